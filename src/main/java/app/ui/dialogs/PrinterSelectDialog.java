/*
 * Fetches the unit's printers in the background, shows them as a single-choice list, and passes
 * the chosen one to the subclass. A progress bar is visible while loading. On success,
 * refreshPrinters builds the radio adapter once and preselects the printer named in the saved
 * profile. Confirm requires a selection and closes only when onConfirmRequested returns true.
 */
package app.ui.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.norterel.restotablet.parent.SSToast;

import order.adapters.Checkable;

import order.adapters.RadioAdapter;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Impressora;
import net.norterel.restotablet.mvc.model.Perfil;

import app.api.RestaurantApi;

import app.support.AppSettings;

/**
 * Lista as impressoras para o usuário e permite que ele selecione uma.
 */
public abstract class PrinterSelectDialog extends AlertDialog.Builder {
	
	private final Context context;
	private List<Impressora> printers = Collections.emptyList();

	private Button confirmButton, cancelButton;
	private AlertDialog dialog;
	private RecyclerView printerList;
	private ProgressBar progressBar;

	private RadioAdapter<Impressora> printerAdapter;
	
	public PrinterSelectDialog(Context context) {
		super(context);
		this.context = context;
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_printer_select, null);
		bindViews(dialogView);
		bindListeners();
		setView(dialogView);
		// The load is asynchronous, so the list stays empty, and confirm shows a toast, until it
		// finishes.
		loadPrinters();

		setTitle("Selecione uma impressora");
	}
	
	public abstract void onCancelRequested();
	public abstract boolean onConfirmRequested(Impressora printer);

	private void bindViews(View root) {
		confirmButton = (Button) root.findViewById(R.id.btnConfirm);
		cancelButton = (Button) root.findViewById(R.id.btnCancel);
		printerList = (RecyclerView) root.findViewById(R.id.printerList);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
	}

	private boolean hasSelectedPrinter() {
		// Covers both a list that never loaded and a loaded list with nothing chosen.
		if(printerAdapter == null || printerAdapter.getSelected() == null) {
			SSToast.toastAtencao("Selecione uma impressora.", 3, (Activity) context);
			return false;
		}
		
		return true;
	}
	
	private void onConfirmClick(View v) {
		if(!hasSelectedPrinter()) return;
		boolean canCloseDialog = onConfirmRequested(getSelectedPrinter());
		if(canCloseDialog) dismissDialog();
	}
	
	
	private void onCancelClick(View v) {
		onCancelRequested();
		dismissDialog();
	}

	private void loadPrinters() {
		new PrinterLoadTask().execute();
	}
	
	private void bindListeners() {
		confirmButton.setOnClickListener(this::onConfirmClick);
		cancelButton.setOnClickListener(this::onCancelClick);
	}
	
	/**
	 * Clearing the cached dialog lets a later create() build a new one.
	 */
	private void dismissDialog() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
		
	@Override
	public AlertDialog create() {
		if(dialog != null) return dialog;
		return dialog = super.create();
	}

	private void selectSavedPrinter() {
		Perfil perfil = getProfile();
		
		boolean found = false;
		for(Checkable c : printers) {
			// Matching ignores case and stops at the first printer whose title equals the
			// profile's saved name.
			if(c.getTitle().equalsIgnoreCase(perfil.getImpressoraNome())) {
				found = true;
				c.setChecked(true);
				break;
			}
		}
		
		// With no match the adapter is left as it is, so nothing is preselected.
		if(!found) return;
		printerAdapter.registerSelected(printers);
		printerAdapter.notifyDataSetChanged();
	}
	
	protected void refreshPrinters() {
		if(printers.isEmpty()) return;
		// The adapter is built only once; later calls just reapply the saved selection.
		if(printerAdapter == null) {
			printerAdapter = new RadioAdapter<>(printers);
			printerList.setAdapter(printerAdapter);
		}

		selectSavedPrinter();
	}
	
	private Perfil getProfile() {
		return AppSettings.getPerfil(context);
	}
	
	private Impressora getSelectedPrinter() {
		return printerAdapter == null ? null : printerAdapter.getSelected();
	}

	private class PrinterLoadTask extends AsyncTask<Void, Void, List<Impressora>> {
						
		private Exception loadError;

		private void hideProgress() {
			progressBar.clearAnimation();
			progressBar.setVisibility(View.GONE);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
		private void showProgress() {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.animate();
		}

		@Override
		protected List<Impressora> doInBackground(Void... params) {
			try {
				RestaurantApi api = RestaurantApi.getInstance();
				// The unit comes from the app settings, read through the builder's context.
				return api.getPrinters(AppSettings.getUnidade(getContext()));
			} catch(Exception e) {
				loadError = e;
			}
			
			// Any exception yields an empty list, and loadError tells onPostExecute to show the
			// message.
			return Collections.emptyList();
		}
		
		@Override
		protected void onPostExecute(List<Impressora> result) {
			try {

				// Errors are reported by toast with no retry. An empty result returns silently
				// below and keeps the previous list.
				if(loadError != null) {
					/*
					 * Não conseguiu baixar e mostra uma mensagem de erro ao usuário
					 */
					String msg = "Falhou ao recuperar a(s) impressora(s).";
					if(loadError != null)
						msg += "\n" + loadError.getMessage();

					SSToast.toastAtencao(msg, 3, (Activity) context);
					return;
				}

				/* Baixou a lista de impressoras com sucesso, então agora...*/

				if(result == null || result.isEmpty()) return;
				printers = result;
				refreshPrinters();
			} finally {
				// Placed in finally so the progress bar is hidden on the error, empty and success
				// paths.
				hideProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the bar is visible for the whole
			// load.
			showProgress();
		}
	}
}
