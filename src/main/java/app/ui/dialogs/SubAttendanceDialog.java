/*
 * Lets the user name a sub-attendance, either by typing a new tag or by picking one of the
 * attendance's existing tags from a single-choice list loaded in the background. The constructor
 * starts the load and applies the initial tag at once, which fills the text input. When the load
 * returns, selectInitialTag runs again and moves the tag to the matching list row if there is one.
 * Typing clears any list choice, and confirm refuses text and a choice together. The subclass
 * decides through onTagSelected whether the dialog closes.
 */
package app.ui.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.api.OrderApi;
import app.support.AppSettings;

import net.norterel.restotablet.parent.SSToast;

import order.adapters.RadioAdapter;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.mvc.model.SimpleStringSelection;

public abstract class SubAttendanceDialog extends AlertDialog.Builder {

	private AlertDialog dialog;
	private EditText tagNameInput;
	private Button confirmButton;
	private Button cleanButton;
	private Button cancelButton;
	private RecyclerView list;
	private View inputContainer;
	private ProgressBar progressBar;
	/**
	 * Empty until a load returns tags. Both showSubAttendances and selectInitialTag branch on its
	 * emptiness.
	 */
	private List<SimpleStringSelection> subAttendances = Collections.emptyList();
	private RadioAdapter<SimpleStringSelection> selectionAdapter;
	private final Integer attendanceId;
	private final Context context;
	private final String initialTagName;

	/**
	 * Receives the typed text, else the chosen title, else an empty string. Returning true closes
	 * the dialog.
	 */
	public abstract boolean onTagSelected(String value);

	public abstract void onConfirmed();

	public abstract void onCleared();

	public SubAttendanceDialog(Context _context, Integer _attendanceId, String _initialTagName) {
		super(_context);

		this.context = _context;
		this.initialTagName = _initialTagName;
		this.attendanceId = _attendanceId;

		LayoutInflater inflater = LayoutInflater.from(_context);
		View view = inflater.inflate(R.layout.dialog_sub_atendimento, null);

		bindViews(view);
		bindListeners();

		setView(view);

		init();

		// The load's onPostExecute runs on the UI thread after this constructor returns, so
		// subAttendances is still empty here and the tag goes into the text input.
		selectInitialTag();
	}

	private void selectInitialTag() {

		if (null == this.initialTagName || this.initialTagName.trim().isEmpty())
			return;

		if (this.subAttendances.isEmpty()) {
			this.tagNameInput.setText(this.initialTagName);
			return;
		}

		boolean found = false;
		for (SimpleStringSelection subAtt : this.subAttendances) {
			// The match ignores case, and only the first matching row is checked.
			if (subAtt.getTitle().equalsIgnoreCase(this.initialTagName)) {
				found = true;
				subAtt.setChecked(true);
				break;
			}
		}

		if (found) {
			// Clearing the text fires the TextWatcher, which clears the adapter selection.
			// registerSelected must therefore run after this line, or the checked row would be
			// lost.
			this.tagNameInput.setText("");
			this.selectionAdapter.registerSelected(this.subAttendances);
			this.selectionAdapter.notifyDataSetChanged();
		}
	}

	private void dismissDialog() {
		if (null != this.dialog) {
			// Hides the keyboard while the input is still attached and has a window token.
			this.hideKeyboard();
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.tagNameInput.getWindowToken(), 0);
	}

	protected void showSubAttendances() {

		if (this.subAttendances.isEmpty())
			return;

		if (null == this.selectionAdapter) {
			this.selectionAdapter = new RadioAdapter<>(this.subAttendances);
			this.list.setAdapter(this.selectionAdapter);
		}

		// Runs selectInitialTag again now that rows exist, so an initial tag matching a loaded
		// title becomes a list choice.
		this.selectInitialTag();
	}

	private void bindViews(View view) {
		this.inputContainer = view.findViewById(R.id.inputContainer);
		this.tagNameInput = (EditText) view.findViewById(R.id.inputSubAttendanceTagName);
		this.confirmButton = (Button) view.findViewById(R.id.btnConfirm);
		this.cleanButton = (Button) view.findViewById(R.id.btnClean);
		this.cancelButton = (Button) view.findViewById(R.id.btnCancel);
		this.list = (RecyclerView) view.findViewById(R.id.listMemorando);
		this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	}

	private boolean isTagValid() {

		// Text and a choice can exist together when a row is picked after typing, since only
		// typing clears the choice.
		if (!tagNameInput.getText().toString().trim().isEmpty() && null != selectionAdapter && null != selectionAdapter.getSelected()) {
			SSToast.toastAtencao("Não é possível informar mais que uma descrição", 3, (Activity) context);
			return false;
		}

		return true;
	}

	private void onConfirmClick(View _view) {

		// não permite descrição digitada e selecionada ao mesmo tempo
		if (!isTagValid()) {
			return;
		}
		// só fecha a dialog se o callback aceitar a descrição
		if (onTagSelected(currentTagName())) {
			dismissDialog();
		}

	}

	private void onCleanClick(View _view) {
		// chama o callback
		onCleared();

		// limpa o input
		tagNameInput.setText("");

		// pega o adaptador
		if (null != selectionAdapter) {

			// limpa a selação
			selectionAdapter.clearSelection();

			// atualiza os itens dentro da lista
			for (SimpleStringSelection item : subAttendances) {
				// The model items are unchecked too, because selectInitialTag checks them directly
				// on the model.
				item.setChecked(false);
			}

			// notifica o adaptador para atualizar a lista
			selectionAdapter.notifyDataSetChanged();
		}
	}

	private void onCancelClick(View _view) {
		onConfirmed();
		dismissDialog();
	}

	private String currentTagName() {

		// Typed text takes priority over the list choice.
		if (!tagNameInput.getText().toString().trim().isEmpty())
			return tagNameInput.getText().toString().trim();

		else if (null != selectionAdapter && null != selectionAdapter.getSelected())
			return selectionAdapter.getSelected().getTitle();

		return "";
	}

	private void init() {
		fetchSubAttendances();
	}

	private void fetchSubAttendances() {

		LoadSubAttendanceTagsTask task = new LoadSubAttendanceTagsTask();
		task.execute();

	}

	private void bindListeners() {
		confirmButton.setOnClickListener(confirmListener);
		cleanButton.setOnClickListener(cleanListener);
		cancelButton.setOnClickListener(cancelListener);

		tagNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing before the list has loaded leaves nothing to clear.
				if (null == selectionAdapter) {
					return;
				}

				selectionAdapter.clearSelection();
				selectionAdapter.notifyDataSetChanged();
			}
		});
	}

	private final View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View _view) {
			onConfirmClick(_view);
		}
	};

	private final View.OnClickListener cleanListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onCleanClick(view);
		}
	};

	private final View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onCancelClick(view);
		}
	};

	@Override
	public AlertDialog create() {
		// Builder.show() goes through create(), so the cached instance is the one dismissDialog
		// closes.
		if (null != dialog) {
			return dialog;
		}

		return dialog = super.create();
	}

	private class LoadSubAttendanceTagsTask extends AsyncTask<Void, Void, List<String>> {

		private Exception onProcessFailed;

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> result;

			try {
				// The unit id is read on the background thread for each load.
				result = OrderApi.getInstance().getSubAttendances(attendanceId, AppSettings.getUnidade(getContext()));

			} catch (Exception exception) {
				this.onProcessFailed = exception;
				result = Collections.emptyList();
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<String> result) {

			try {

				// A failed load only warns with a toast and keeps the dialog open for typed input.
				if (null != this.onProcessFailed) {
					String errorMessage = "Falhou ao recuperar o(s) sub-atendimento(s).\n" + this.onProcessFailed.getMessage();

					SSToast.toastAtencao(errorMessage, 3, (Activity) context);

					return;
				}

				// With no existing tags there is no list to show, and the text input remains the
				// way to enter one.
				if (null == result || result.isEmpty()) {
					return;
				}

				subAttendances = SimpleStringSelection.fromStrings(result);

				showSubAttendances();

			} finally {
				// Runs after either early return as well, so the progress bar is hidden on every
				// path.
				hideLoading();
			}
		}

		private void hideLoading() {
			progressBar.clearAnimation();
			progressBar.setVisibility(View.GONE);
		}

		@TargetApi(13)
		private void showLoading() {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.animate();
		}
	}
}
