/*
 * Lets the user pick order memos from a list that OrderApi loads in the background, or type them,
 * and hands a comma-separated string to the subclass. The constructor starts the load and only
 * copies the initial string into the field. When a load succeeds, refreshMemorandos builds the
 * checkable list and reruns fillInitialSelection, which checks entries that match by title and
 * leaves only unmatched ones as typed text. A failed or empty load offers a retry. Confirm
 * validates the input, joins the typed text with the checked titles, and closes only when the
 * subclass returns true.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.norterel.restotablet.parent.SSAlertDialog;

import net.norterel.restotablet.parent.SSToast;

import order.adapters.CheckableAdapter;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.mvc.model.MemorandoPedido;

import app.api.OrderApi;

public abstract class MemorandoDialog extends AlertDialog.Builder {
	
	private final Context context;
	/**
	 * Stays empty until a load returns a non-empty list; fillInitialSelection uses that to decide
	 * whether matching is possible.
	 */
	private List<MemorandoPedido> memorandos = Collections.emptyList();
	
	private EditText memorandoInput;
	private Button confirmButton, cleanButton, cancelButton;
	private CheckableAdapter<MemorandoPedido> memorandoAdapter;
	private AlertDialog dialog;
	private RecyclerView memorandoList;
	
	private final String initialMemorandos;
	
	/**
	 * @param initialMemorandos Informe uma String de Memorando separado por vírgula (","). Ví gerará
	 * automaticamente parte da lista de memorandos a ser selecionado baseado nessa string.
	 */
	public MemorandoDialog(Context context, String initialMemorandos) {
		super(context);
		this.context = context;
		this.initialMemorandos = initialMemorandos;
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_memorando, null);
		bindViews(dialogView);
		bindListeners();
		setView(dialogView);		
		// The load is asynchronous, so memorandos is still empty when fillInitialSelection runs
		// next, and the initial string is just placed in the field.
		loadMemorandos();
		fillInitialSelection();
	}
	
	public abstract void onCancelRequested();
	
	public abstract void onCleanRequested();
	
	/**
	 * Chamado quando o usuário seleciona um memorando e clica no botão confirmar.
	 *
	 * @param memorandos Somente as descrições dos memorandos vêm aqui. A implementação deve ficar responsável por
	 * mapear o(s) memorando(s) de volta a um entidade de domínio.
	 * @return verdadeiro caso deseje fechar o dialog chamando {@link android.app.Dialog#dismiss() };
	 */
	public abstract boolean onConfirmRequested(String memorandos);
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(memorandoInput.getWindowToken(), 0);
	}

	private void bindViews(View root) {
		memorandoInput = (EditText) root.findViewById(R.id.inputMemorando);
		confirmButton = (Button) root.findViewById(R.id.btnConfirm);
		cleanButton = (Button) root.findViewById(R.id.btnClean);
		cancelButton = (Button) root.findViewById(R.id.btnCancel);
		memorandoList = (RecyclerView) root.findViewById(R.id.listMemorando);
	}
	
	private boolean hasValidSelection() {
		String typedMemorandos = memorandoInput.getText().toString().trim();
		boolean hasTypedMemorandos = !typedMemorandos.isEmpty();
		if(hasTypedMemorandos) return true;
		
		boolean hasSelectedMemorandos = memorandoAdapter != null && !memorandoAdapter.getSelectedItems().isEmpty();
		if(!hasSelectedMemorandos) {
            SSToast.toastAtencao("Informe algum memorando", 3, (Activity) context);
			return false;
		}
		
		return true;
	}
	
	private void onConfirmClick(View v) {
		if(!hasValidSelection()) return;
		// A false return leaves the dialog open with its current input and checks.
		boolean canCloseDialog = onConfirmRequested(buildSelectedMemorandos());
		if(canCloseDialog) dismissDialog();
	}
	
	private void onCleanClick(View v) {
		onCleanRequested();
		memorandoInput.setText("");
		if(memorandoAdapter != null) {
			// Clears both the adapter's selection list and each item's checked flag, so the list
			// and the adapter agree after the redraw.
			memorandoAdapter.getSelectedItems().clear();
			for(MemorandoPedido m : memorandos) {
				m.setChecked(false);
			}
			memorandoAdapter.notifyDataSetChanged();
		}
	}
	
	private void onCancelClick(View v) {
		onCancelRequested();
		dismissDialog();
	}
	
	private void loadMemorandos() {
		fetchMemorandosAsync();
	}
	
	private void fetchMemorandosAsync() {		
		new MemorandoLoadTask().execute();
	}
		
	private void bindListeners() {
		confirmButton.setOnClickListener(this::onConfirmClick);
		cleanButton.setOnClickListener(this::onCleanClick);
		cancelButton.setOnClickListener(this::onCancelClick);
	}
	
	/**
	 * Has no effect unless create() produced the dialog. Clearing the reference afterwards means
	 * the next create() builds a fresh one.
	 */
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
		// The field is reset first because this also runs after a load, when matched entries must
		// move from the text into checkmarks.
		memorandoInput.setText("");
		if(initialMemorandos == null || initialMemorandos.trim().isEmpty()) return;
		
		if(memorandos.isEmpty()) {
			/*
			 * A lista de memorandos ainda não foi populada, mas a tela foi chamada com
			 * preseleção de algum memorando. Nesse caso o texto é colocado no campo
			 * sem nenhuma verificação.
			 */
			memorandoInput.setText(initialMemorandos);
			return;
		}
		
		StringBuilder codes = new StringBuilder();
		// Example: initial "A,X" with titles "a" and "b". "A" matches "a" ignoring case and is
		// checked; "X" is unmatched and builds "X, ". Parts are not trimmed, so " a" would not
		// match "a".
		for(String s : initialMemorandos.split(",")) {
			boolean found = false;
			
			for(MemorandoPedido m : memorandos) {
				if(m.getTitle().equalsIgnoreCase(s)) {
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
			// Drops the trailing ", " added after the last unmatched part, so "X, " becomes "X".
			if(codes.charAt(codes.length()-2) == ',') {
				memorandoInput.setText(codes.substring(0, codes.length()-2));
			} else {
				memorandoInput.setText(codes);
			}
		}
		
		// Lets the adapter pick up the checked flags set above. This path needs the adapter, which
		// refreshMemorandos creates before calling here.
		memorandoAdapter.updateSelection(memorandos);
		memorandoAdapter.notifyDataSetChanged();
	}
	
	protected void refreshMemorandos() {
		if(memorandos.isEmpty()) return;

		// The adapter is created only on the first successful load. Later loads keep it and rely
		// on updateSelection in fillInitialSelection.
		if(memorandoAdapter == null) {
			memorandoAdapter = new CheckableAdapter<>(memorandos);
			memorandoList.setAdapter(memorandoAdapter);
		}

		fillInitialSelection();
	}
	
	/**
	 * Concatena as descrições dos memorandos separado por ","
	 */
	private String buildSelectedMemorandos() {
		if(memorandoAdapter == null) return memorandoInput.getText().toString().trim();
		StringBuilder builder = new StringBuilder(memorandoInput.getText().toString().trim());
		
		if(builder.length() > 0) builder.append(",");
		
		for(MemorandoPedido m : memorandoAdapter.getSelectedItems()) {
			builder.append(m.getTitle().trim());
			builder.append(",");
		}
		
		// Example: typed "X" with "A" and "B" checked gives "X,", then "X,A,B,", and this cut
		// yields "X,A,B". hasValidSelection ensures the builder is never empty here, so the end
		// index is never negative.
		return builder.substring(0, builder.length() - 1);
	}
	
	private class MemorandoLoadTask extends AsyncTask<Void, Void, List<MemorandoPedido>> {
					
		/**
		 * Written on the background thread and read in onPostExecute. Each task instance has its
		 * own, so a retry starts without the previous error.
		 */
		private GenericException loadError;
		private ProgressDialog progressDialog;

		@Override
		protected List<MemorandoPedido> doInBackground(Void... params) {
			try {
				return OrderApi.getInstance().getMemorandos();
			} catch(GenericException e) {
				loadError = e;
			}
			
			// Failure yields an empty list, so onPostExecute handles errors and empty results the
			// same way.
			return Collections.emptyList();
		}
		
		@Override
		protected void onPostExecute(List<MemorandoPedido> result) {
			try {
				boolean hasError = loadError != null;
				boolean hasMemorandos = result != null && !result.isEmpty();

				if(hasError || !hasMemorandos) {
					/*
					 * Não conseguiu baixar e mostra uma mensagem perguntando 
					 * ao usuário se deseja tentar novamente
					 */
					String msg = "Falhou ao recuperar o(s) memorando(s).";
					if(loadError != null)
						msg += "\n" + loadError.getMessage();

					msg += "\nDeseja tentar novamente ?";

					// Yes starts a fresh load through loadMemorandos, which creates a new task
					// because an AsyncTask instance can run only once. No just closes the prompt.
					SSAlertDialog dialog = new SSAlertDialog(context, "Atenção", msg, R.drawable.questao,
							true, context.getString(R.string.yes), context.getString(R.string.no)) {

						@Override
						public boolean onCancelClicked() {
							return true;
						}

						@Override
						public boolean onOkClicked() {
							loadMemorandos();
							return true;
						}
					};

					dialog.setCancelable(false);
					dialog.show();
					return;
				}

				/* Baixou a lista de memorandos com sucesso, então agora...*/

				memorandos = result;
				refreshMemorandos();
			} finally {
				// Runs on the retry path too, so the progress dialog opened in onPreExecute is
				// closed before any prompt waits for the user.
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
		@Override
		protected void onPreExecute() {
    		// Indeterminate and not cancelable, so the user waits until onPostExecute closes it.
    		progressDialog = ProgressDialog.show(context, null, "Aguarde...", true, false);
		}
	}
}
