/*
 * Lets the user pick predefined notes for one product, or type them, and hands a comma-separated
 * string to the subclass. The notes are read synchronously from ObservacaoDao, so matching of the
 * initial string against note texts already happens during construction. Confirm validates the
 * input, joins the typed text with the checked titles, and closes only when the subclass returns
 * true. Clean resets both the text and the checks.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.database.ObservacaoDao;

import net.norterel.restotablet.parent.SSToast;

import app.support.AppSettings;

import order.adapters.CheckableAdapter;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Observacao;

public abstract class ObservacaoDialog extends AlertDialog.Builder {
	
	private final Context context;
	private List<Observacao> observacoes = Collections.emptyList();
	
	private EditText observacaoInput;
	private Button confirmButton, cleanButton, cancelButton;
	private CheckableAdapter<Observacao> observacaoAdapter;
	private AlertDialog dialog;
	private RecyclerView observacaoList;
	
	private final String initialObservacoes;

	public ObservacaoDialog(Context context, Long idProduto, String initialObservacoes) {
		super(context);
		this.context = context;
		this.initialObservacoes = initialObservacoes;
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_observacao, null);
		bindViews(dialogView);
		bindListeners();
		setView(dialogView);
		// Must come before fillInitialSelection, which needs observacoes filled to build the
		// adapter and match the initial string.
		loadObservacoes(context, idProduto);
		fillInitialSelection();
	}
	
	public abstract void onCancelRequested();
	
	public abstract void onCleanRequested();
	
	/**
	 * Chamado quando o usuário seleciona uma observacao e clica no botão confirmar.
	 *
	 * @param observacoes Somente as descrições das observacões vêm aqui. A implementação deve ficar responsável por
	 * mapear a(s) observacao(es) de volta a um entidade de domínio.
	 * @return verdadeiro caso deseje fechar o dialog chamando {@link android.app.Dialog#dismiss() };
	 */
	public abstract boolean onConfirmRequested(String observacoes);
	
	private void onConfirmClick(View v) {
		// Validation runs first, so an empty confirm never reaches the subclass.
		if(!hasValidSelection()) return;
		boolean canCloseDialog = onConfirmRequested(buildSelectedObservacoes());
		if(canCloseDialog) dismissDialog();
	}
	
	private void onCleanClick(View v) {
		onCleanRequested();
		observacaoInput.setText("");
		if(observacaoAdapter != null) {
			observacaoAdapter.getSelectedItems().clear();
			// Unchecking each item as well as clearing the selection list keeps the two in step
			// for the redraw.
			for(Observacao m : observacoes) {
				m.setChecked(false);
			}
			observacaoAdapter.notifyDataSetChanged();
		}
	}
	
	private void onCancelClick(View v) {
		onCancelRequested();
		dismissDialog();
	}
	
	private void loadObservacoes(Context context, Long idProduto) {
		ObservacaoDao observacaoDao = new ObservacaoDao(context);
		
		try {

			// Both queries pass the same show-all setting, so the count and the list cover the
			// same notes.
			int observacoesCount = observacaoDao.countByProduct(idProduto
					, AppSettings.isObservPredefExibeTodas(context));
			
			// A product id of 0 or a zero count shows a toast and leaves observacoes empty, so the
			// dialog offers only the text field.
			if(idProduto == 0) {
				SSToast.toastAtencao("Informe primeiro o código do produto.", 3, (Activity) context);
				return;
			}
			
			if(observacoesCount <= 0) {
				SSToast.toastAtencao("Não existem observações cadastradas para este produto.", 3, (Activity) context);
				return;
			}
			
			observacoes = observacaoDao.findByProduct(idProduto, AppSettings.isObservPredefExibeTodas(context));
		} finally {
			// Placed in finally so the DAO is finalized on the early returns as well as after the
			// query.
			observacaoDao.finalize();
		}
	}
	
	private void bindListeners() {
		confirmButton.setOnClickListener(this::onConfirmClick);
		cleanButton.setOnClickListener(this::onCleanClick);
		cancelButton.setOnClickListener(this::onCancelClick);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(observacaoInput.getWindowToken(), 0);
	}

	private void bindViews(View root) {
		observacaoInput = (EditText) root.findViewById(R.id.inputObservacao);
		
		confirmButton = (Button) root.findViewById(R.id.btnConfirm);
		cleanButton = (Button) root.findViewById(R.id.btnClean);
		cancelButton = (Button) root.findViewById(R.id.btnCancel);
		observacaoList = (RecyclerView) root.findViewById(R.id.listObservacoes);
	}
	
	private boolean hasValidSelection() {
		String typedObservacoes = observacaoInput.getText().toString().trim();
		boolean hasTypedObservacoes = !typedObservacoes.isEmpty();
		if(hasTypedObservacoes) return true;
		
		boolean hasSelectedObservacoes = observacaoAdapter != null && !observacaoAdapter.getSelectedItems().isEmpty();
		if(!hasSelectedObservacoes) {
			SSToast.toastAtencao("Informe alguma observação", 3, (Activity) context);
			return false;
		}
		
		return true;
	}
	
	private void dismissDialog() {
		if(dialog != null) {
			hideKeyboard();
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public AlertDialog create() {
		if(dialog != null) return dialog;
		return dialog = super.create();
	}
	
	private void fillInitialSelection() {
		// Builds the adapter first because the matching below updates it. With an empty list no
		// adapter exists, and the method stops at the empty check before touching it.
		refreshObservacoes();
		if(initialObservacoes == null || initialObservacoes.trim().isEmpty()) return;

		if(observacoes.isEmpty()) {
			/*
			 * A lista de observacao ainda não foi populada, mas a tela foi chamada com
			 * preseleção de alguma observacao. Nesse caso o texto é colocado no campo
			 * sem nenhuma verificação.
			 */
			observacaoInput.setText(initialObservacoes);
			return;
		}

		StringBuilder codes = new StringBuilder();
		// Example: initial "Sem sal,Extra" with a note whose text is "sem sal". The first part is
		// checked, and "Extra" is unmatched and becomes "Extra, ", which is trimmed to "Extra"
		// below. Parts are compared untrimmed.
		for(String s : initialObservacoes.split(",")) {
			boolean found = false;
			
			for(Observacao m : observacoes) {
				if(m.getTexto().equalsIgnoreCase(s)) {
					found = true;
					m.setChecked(true);
					break;
				}
			}
			
			if(!found) {
				codes.append(s);
				if(codes.length() > 0) codes.append(", ");
			}
		}
		
		if(codes.length() > 0) {
			// Removes the ", " that follows the last unmatched part.
			if(codes.charAt(codes.length()-2) == ',') {
				observacaoInput.setText(codes.substring(0, codes.length()-2));
			} else {
				observacaoInput.setText(codes);
			}
		}
		
		observacaoAdapter.updateSelection(observacoes);
		observacaoAdapter.notifyDataSetChanged();
	}
	
	protected void refreshObservacoes() {
		// Creates a new adapter on every call with a non-empty list, replacing any earlier one on
		// the RecyclerView.
		if(observacoes.isEmpty()) return;
		observacaoAdapter = new CheckableAdapter<>(observacoes);
		observacaoList.setAdapter(observacaoAdapter);
	}
	
	/**
	 * Concatena as descrições das observações separado por ","
	 */
	private String buildSelectedObservacoes() {
		// Without an adapter the list was empty, so only the typed text counts.
		if(observacaoAdapter == null) return observacaoInput.getText().toString().trim();
		StringBuilder builder = new StringBuilder(observacaoInput.getText().toString().trim());
		
		if(builder.length() > 0) builder.append(",");
		
		for(Observacao m : observacaoAdapter.getSelectedItems()) {
			// The output uses getTitle(), while initial matching uses getTexto(). Example:
			// typed "A" with B checked gives "A,B". Empty input with no selection is blocked
			// earlier by hasValidSelection.
			builder.append(m.getTitle().trim());
			builder.append(",");
		}
		
		// Cuts the final comma; hasValidSelection guarantees at least one character before it.
		return builder.substring(0, builder.length() - 1);
	}
}
