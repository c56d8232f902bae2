/*
 * Lets the user pick a product's observations from a predefined checklist plus free text and
 * returns them as one comma-separated string. On construction it loads the product's observations
 * from ObservacaoDAO, shows them as checkboxes, and splits the existing string so that known
 * entries are pre-checked and the rest go into the text field. Confirm checks that something was
 * entered, joins the free text and the checked items back into a string and passes it to
 * onConfirm; the dialog closes only when that returns true. Clean resets both the text and the
 * checks; cancel notifies and then closes.
 */
package net.norterel.restotablet.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.control.ObservacaoDAO;
import net.norterel.restotablet.mvc.model.Observacao;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.tasks.adapter.SimpleCheckBoxRecyclerViewAdapter;
import net.norterel.restotablet.utils.ConfiguracoesUtils;

public abstract class ObservacaoDialog extends AlertDialog.Builder {
    private final Context context;
    /**
     * Starts as an immutable empty list and is replaced only when the DAO reports observations for
     * the product. While it is empty, no adapter is created.
     */
    private List<Observacao> observacoesList = Collections.emptyList();
    private final String observacoes;
    private EditText inputObservacao;
    private Button btnConfirm;
    private Button btnClean;
    private Button btnCancel;
    private RecyclerView listObservacoes;
    private SimpleCheckBoxRecyclerViewAdapter<Observacao> adapter;
    private AlertDialog dialog;

    public ObservacaoDialog(@NonNull Context context, @NonNull Long produtoId, @NonNull String observacoes) {
        super(context);
        this.context = context;
        this.observacoes = observacoes;

        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_observacao, null);

        injectResources(view);
        setListeners();
        setView(view);
        loadObservacoes(context, produtoId);
        fillData();
    }

    private void loadObservacoes(@NonNull Context context, @NonNull Long produtoId) {
        ObservacaoDAO dao = new ObservacaoDAO(context);
        try {
            int qtd = dao.getQtdPorProduto(produtoId, ConfiguracoesUtils.getConfig_ObservacoesPreDef_ExibirTodas(context));
            // A product id of zero shows a warning and leaves the list empty.
            if (produtoId == 0){
                SSToast.toastAtencao("Informe primeiro o c\u00f3digo do produto.", 3, (Activity)context);
                return;
            }

            // If the product has no observations, a warning is shown and the list stays empty, so
            // the dialog offers free text only.
            if (qtd <= 0){
                SSToast.toastAtencao("N\u00e3o existem observa\u00e7\u00f5es cadastradas para este produto.", 3, (Activity)context);
                return;
            }

            observacoesList = dao.listarPorProduto(produtoId, ConfiguracoesUtils.getConfig_ObservacoesPreDef_ExibirTodas(context));
        } finally {
            // The DAO is released whether the lookup returns early, completes or throws.
            dao.finalize();
        }
    }

    abstract public boolean onConfirm(String input);
    abstract public void onClean();
    abstract public void onCancel();

    private void injectResources(View view) {
        inputObservacao = (EditText) view.findViewById(R.id.inputObservacao);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        btnClean = (Button) view.findViewById(R.id.btnClean);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        listObservacoes = (RecyclerView) view.findViewById(R.id.listObservacoes);
    }

    private void setListeners(){
        btnConfirm.setOnClickListener(onClickConfirm);
        btnClean.setOnClickListener(onClickClean);
        btnCancel.setOnClickListener(onClickCancel);
    }

    private void fillData(){
        populateObservacoes();
        // A null or blank string leaves nothing to pre-fill.
        if(observacoes == null || observacoes.trim().isEmpty()) return;

        // Without a checklist, the whole string goes into the text field unchanged.
        if(observacoesList.isEmpty()) {
            inputObservacao.setText(observacoes);
            return;
        }

        // texts not matching a predefined observation go to the free-text input
        StringBuilder inputObservacao = new StringBuilder();
        // Each piece between commas is compared untrimmed and case-insensitively with the
        // observation names, and the first match is checked. For example, with an observation
        // named A, the string A,B checks A and builds "B, " for the text field.
        for (String text : observacoes.split(",")) {
            boolean encontrou = false;
            for(Observacao observacao : observacoesList){
                if(observacao.getNome().equalsIgnoreCase(text)) {
                    observacao.setSelected(true);
                    encontrou = true;
                    break;
                }
            }
            if(!encontrou){
                inputObservacao.append(text);
                if (inputObservacao.length() > 0) inputObservacao.append(", ");
            }
        }

        if(inputObservacao.length() > 0) {
            // Each unmatched piece is followed by a comma and a space, so those last two
            // characters are dropped: "B, " becomes "B".
            if (inputObservacao.charAt(inputObservacao.length() - 2) == ',')
                this.inputObservacao.setText(inputObservacao.substring(0, inputObservacao.length() - 2));
            else
                this.inputObservacao.setText(inputObservacao);
        }

        // The adapter exists here because the list is non-empty, so populateObservacoes created
        // it. The flags set above become its selection, and then the list is redrawn.
        adapter.populeSelectedItens(observacoesList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created only when there are observations. Elsewhere, a null adapter means
     * free-text-only mode.
     */
    protected void populateObservacoes(){
        if(observacoesList.isEmpty()) return;

        adapter = new SimpleCheckBoxRecyclerViewAdapter<>(observacoesList);
        listObservacoes.setAdapter(adapter);
    }

    private final View.OnClickListener onClickConfirm = view -> {
        if( !isValid() ) return;

        if( onConfirm( getDataFromForm() ) ) {
            dismiss();
        }
    };

    private final View.OnClickListener onClickClean = view -> {
        onClean();
        inputObservacao.setText("");
        if (adapter != null) {
            // Selection is kept in two places, the adapter's list and each item's flag, so both
            // are reset before redrawing.
            adapter.getSelectedItems().clear();
            for (Observacao observacao : observacoesList)
                observacao.setSelected(false);
            adapter.notifyDataSetChanged();
        }
    };

    private final View.OnClickListener onClickCancel = view -> {
        onCancel();
        dismiss();
    };

    private String getDataFromForm(){
        // Without a checklist, the result is just the trimmed free text.
        if(adapter == null) return inputObservacao.getText().toString().trim();

        StringBuilder sb = new StringBuilder(inputObservacao.getText().toString().trim());
        if(sb.length() > 0) sb.append(",");

        for(Observacao o : adapter.getSelectedItems()){
            sb.append(o.getDescription().trim());
            sb.append(",");
        }

        // Drops the trailing comma. For example, free text B with A checked builds "B,A," and
        // returns "B,A". The builder is never empty here because isValid runs first on confirm and
        // requires either text or a checked item.
        return sb.substring(0, sb.length() - 1);
    }

    private boolean isValid() {
        boolean valid = true;

        // The form is valid when the trimmed text is non-empty or, with a checklist, at least one
        // item is checked.
        if( inputObservacao.getText().toString().trim().isEmpty() && (adapter == null || adapter.getSelectedItems().isEmpty()) ) {
            SSToast.toastAtencao( "Informe alguma observa\u00e7\u00e3o", 3, (Activity)context);
            valid = false;
        }

        return valid;
    }

    private void dismiss(){
        if (dialog != null){
            // The keyboard is hidden while the input is still attached, before the dialog goes
            // away.
            hideKeyboard();
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public AlertDialog show() {
        // Repeated calls reuse the open dialog. dismiss clears the field so a later show creates a
        // new one.
        if(dialog != null) return dialog;

        dialog = super.show();
        return dialog;
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputObservacao.getWindowToken(), 0);
    }
}
