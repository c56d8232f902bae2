/*
 * Lets the user split one ordered item across sub-attendances. It loads the sub-attendances of an
 * attendance and shows them in a selectable list beside the item's name and price line, then sends
 * the chosen ones as a RateioItem. Loading starts in the constructor on an AsyncTask and fills the
 * list when it returns. Confirming needs at least one selected row and starts a second AsyncTask
 * that posts the split. Success calls onRateioSaved and closes the dialog. A failure offers a
 * retry that rebuilds the request from the current selection. Cancel calls onCancelled and closes.
 */
package app.ui.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.api.OrderApi;
import app.support.AppSettings;
import app.support.StringUtils;
import app.ui.TabletApplication;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import order.adapters.RateioItemAdapter;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.RateioItem;
import net.norterel.restotablet.mvc.model.RateioItemSubAtendimento;

public abstract class RateioItemDialog extends AlertDialog.Builder {

	private AlertDialog dialog;
	private TextView itemNameLabel;
	private TextView itemDetailsLabel;
	private Button confirmButton;
	private Button cleanButton;
	private Button cancelButton;
	private RecyclerView subAttendanceList;
	/**
	 * Stays empty until the load task succeeds. showSubAttendances returns early while it is
	 * empty.
	 */
	private List<RateioItemSubAtendimento> subAttendances = Collections.emptyList();
	private ProgressBar progressBar;
	/**
	 * Created on the first non-empty load and null otherwise, which hasSelectedSubAttendance and
	 * onCleanClick check before use.
	 */
	private RateioItemAdapter selectionAdapter;
	private final Integer attendanceId;
	private final int deviceId;
	private final Context context;
	private final PedidoAtendimentoDTO order;

	public abstract void onRateioSaved();

	public abstract void onCancelled();

	/**
	 * The unit id (deviceId) is read once here and sent with both the load and the submit.
	 */
	public RateioItemDialog(Context _context, Integer _attendanceId, PedidoAtendimentoDTO orderData) {
		super(_context);

		this.context = _context;
		this.attendanceId = _attendanceId;
		this.deviceId = AppSettings.getUnidade(getContext());
		this.order = orderData;

		LayoutInflater inflater = LayoutInflater.from(_context);
		View view = inflater.inflate(R.layout.dialog_rateio_item, null);

		bindViews(view);
		bindListeners();

		setView(view);

		// init() only starts the background load. The list is filled later, in the task's
		// onPostExecute.
		init();
		bindOrderInfo();
	}

	protected void showSubAttendances() {

		if (this.subAttendances.isEmpty())
			return;

		// The adapter is made only once, so a later call keeps the rows and selection already
		// shown.
		if (null == this.selectionAdapter) {
			this.selectionAdapter = new RateioItemAdapter(this.subAttendances, this.order);
			this.subAttendanceList.setAdapter(this.selectionAdapter);
		}

		this.bindOrderInfo();
	}

	private void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Sends the split on a background thread. An exception is kept in a field so
	 * onPostExecute can report it on the UI thread.
	 */
	private class SubmitRateioTask extends AsyncTask<Void, Void, RateioItem> {
		private Exception onProcessFail;
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the back key cannot close it; onPostExecute
			// dismisses it.
			progress = ProgressDialog.show(context, null, "Aguarde, enviando rateio...", true, false);
		}

		@Override
		protected RateioItem doInBackground(Void... params) {

			try {

				// Any exception, including one thrown while building the request, ends up in
				// onProcessFail with a null result.
				return OrderApi.getInstance().splitItem(buildRateioItem());

			} catch (Exception exception) {
				onProcessFail = exception;
				return null;
			}
		}

		@Override
		protected void onPostExecute(RateioItem result) {

			try {

				// Success needs all three: no exception, a response, and no error flagged in that
				// response.
				if (null == this.onProcessFail && null != result && !result.hasError()) {
					onRateioSaved();
					dismissDialog();
				} else {
					// Message priority: the exception text if one was thrown, else a fixed message
					// for a null response, else the server's error message. Each one ends with a
					// retry question.
					String errorMessage = (null != this.onProcessFail)
							? "Ocorreu um erro durante o processamento do rateio.\n"
							+ "Deseja tentar novamente ?\n\nErro:"
							+ this.onProcessFail.getMessage()
							: (result == null ? "Error ao processar o rateio(API)." : result.getErrorMessage()) + "\nDeseja tentar novamente ?";

					SSAlertDialog dialog = new SSAlertDialog(context, "Ratear Item", errorMessage, R.drawable.error, true) {

						@Override
						public boolean onOkClicked() {
							// Retry starts a new task, so buildRateioItem reads whatever rows are
							// selected at that moment.
							submitRateio();
							return true;
						}

						@Override
						public boolean onCancelClicked() {
							return true;
						}
					};

					dialog.setBtnOkText(context.getString(R.string.yes));
					dialog.setBtnCancelText(context.getString(R.string.no));
					dialog.setCancelable(false);
					dialog.show();
				}

			} finally {

				// Runs on both paths. The retry dialog is already shown by then, and a retry opens
				// its own progress dialog in onPreExecute.
				this.progress.dismiss();
				this.progress = null;

			}
		}
	}

	/**
	 * Precondition: selectionAdapter is non-null, which onConfirmClick ensures before the first
	 * submit. The attendance and unit ids are widened to Long, and a missing order product id is
	 * sent as null.
	 */
	private RateioItem buildRateioItem() {

		List<RateioItemSubAtendimento> selectedItems = this.selectionAdapter.getSelectedItems();

		RateioItem rateioItem = new RateioItem();

		rateioItem.setSubAtendimentos(selectedItems);
		rateioItem.setAtendimento(Long.valueOf(this.attendanceId));
		rateioItem.setUnidade(Long.valueOf(this.deviceId));
		rateioItem.setPedidoProdutoId((this.order.getPedidoProdutoID() == null) ? null : Long.valueOf(this.order.getPedidoProdutoID()));

		return rateioItem;
	}

	private void bindOrderInfo() {
		// Header lines: the product id followed by the name passed through substring1Based with
		// bounds 1 and 20, then quantity, price and unit total in the form "qty X price = total".
		String itemName = order.getProdutoID() + " " + StringUtils.substring1Based(order.getProdutoNome(), 1, 20)
				.trim();

		String itemDetails = StringUtils.padLeft(order.getQuantidade(), 5) + " X "
				+ StringUtils.padLeft(TabletApplication.formatCurrency(order.getPreco().doubleValue()), 6)
				+ " = " + TabletApplication.formatNumber(order.getTotalUn().doubleValue());

		itemNameLabel.setText(itemName);
		itemDetailsLabel.setText(itemDetails);
	}

	private void bindViews(View view) {
		confirmButton = (Button) view.findViewById(R.id.btnConfirm);
		cleanButton = (Button) view.findViewById(R.id.btnClean);
		cancelButton = (Button) view.findViewById(R.id.btnCancel);
		subAttendanceList = (RecyclerView) view.findViewById(R.id.listMemorando);
		itemNameLabel = (TextView) view.findViewById(R.id.labelItemName);
		itemDetailsLabel = (TextView) view.findViewById(R.id.labelItemDetails);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	}

	private void init() {
		fetchSubAttendances();
	}

	private void onConfirmClick(View _view) {

		// se nao foi selecionado nenhum que envie uma mensage
		if (!hasSelectedSubAttendance()) {
			return;
		}

		submitRateio();
	}

	private boolean hasSelectedSubAttendance() {

		// The adapter is null when the load failed or returned nothing, so that case gets the same
		// warning as an empty selection. The context is cast to Activity for the toast, so it must
		// be one.
		if (null == this.selectionAdapter || this.selectionAdapter.getSelectedCount() == 0) {
			SSToast.toastAtencao("Por favor selecione um Sub-Atendimento.", 3, (Activity) context);

			return false;
		}

		return true;
	}

	private void onCleanClick(View _view) {
		if (null != this.selectionAdapter) {
			// notifyDataSetChanged redraws the rows so the cleared selection shows.
			this.selectionAdapter.clearSelection();
			this.selectionAdapter.notifyDataSetChanged();
		}
	}

	private void onCancelClick(View _view) {
		onCancelled();
		dismissDialog();
	}

	private void fetchSubAttendances() {

		LoadRateioSubAttendancesTask task = new LoadRateioSubAttendancesTask();
		task.execute();

	}

	private void submitRateio() {

		SubmitRateioTask task = new SubmitRateioTask();
		task.execute();

	}

	private void bindListeners() {
		confirmButton.setOnClickListener(confirmListener);
		cleanButton.setOnClickListener(cleanListener);
		cancelButton.setOnClickListener(cancelListener);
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
		// Builder.show() calls create(). Caching the instance lets dismissDialog and both tasks
		// close the dialog that is actually on screen.
		if (null != dialog) {
			return dialog;
		}

		return dialog = super.create();
	}

	private class LoadRateioSubAttendancesTask extends AsyncTask<Void, Void, List<String>> {

		private Exception onProcessFailed;

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> result;

			try {
				// An exception becomes an empty list here and is reported in onPostExecute.
				result = OrderApi.getInstance().getSubAttendances(attendanceId, deviceId);

			} catch (Exception exception) {
				this.onProcessFailed = exception;
				result = Collections.emptyList();
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			try {

				// A failed call and a null or empty list are handled alike. An alert is shown
				// whose OK button closes this dialog without calling onCancelled.
				if (null != this.onProcessFailed || null == result || result.isEmpty()) {
					String errorMessage = "Falhou ao recuperar o(s) sub-atendimento(s).";

					if (null != this.onProcessFailed) {
						errorMessage += "\n" + this.onProcessFailed.getMessage();
					}

					SSAlertDialog dialog = new SSAlertDialog(context, "Atenção", errorMessage, R.drawable.error, false) {

						@Override
						public boolean onOkClicked() {
							dismissDialog();
							return true;
						}

						@Override
						public boolean onCancelClicked() {
							return true;
						}
					};

					dialog.setBtnOkText("Fechar");
					dialog.setCancelable(false);
					dialog.show();

					return;
				}

				subAttendances = RateioItemSubAtendimento.buildRateio(result, order);

				showSubAttendances();

			} finally {
				// finally runs even after the early return above, so the progress bar is hidden on
				// every path.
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
