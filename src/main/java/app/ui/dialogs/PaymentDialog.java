/*
 * Shows the bill total and the amount still owed, lets the user pick a payment method and type an
 * amount, and passes the choice to the subclass. A currency text watcher keeps paidAmount in step
 * with the field. On confirm that amount is copied into the selected method, checked by
 * validatePayment, and handed to onConfirmRequested, which decides whether the dialog closes.
 * selectPaymentMethod can prefill the field and spinner from an existing payment.
 */
package app.ui.dialogs;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import order.adapters.SimpleSpinnerAdapter;

import app.support.CurrencyTextWatcher;

import app.support.MoneyFormat;

import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.FormaPagamento;

public abstract class PaymentDialog extends AlertDialog.Builder {
	
	private final List<FormaPagamento> paymentMethods;
	private final Double totalBill, remainingToPay;
	private TextView remainingToPayLabel, totalBillLabel;
	private EditText amountInput;
	private Spinner paymentTypeSpinner;
	private Button confirmButton, cancelButton;

	/**
	 * Starts at 0, so confirming before any typing fails the zero-amount check.
	 */
	private Double paidAmount = 0d;
	private AlertDialog dialog;
	
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			FormaPagamento selectedPaymentMethod = (FormaPagamento) paymentTypeSpinner.getSelectedItem();
			// The selected object itself is modified before validation, so it carries the amount
			// even when validation fails.
			selectedPaymentMethod.setValor(paidAmount);
			
			if(!validatePayment(selectedPaymentMethod)) return;
			boolean canCloseDialog = onConfirmRequested(selectedPaymentMethod);			
			if(canCloseDialog) dismissDialog();
		}
	};

	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onCancelRequested();
			dismissDialog();
		}
	};
	
	/**
	 * Checks run in order: no method chosen, amount exactly zero, then amount above remainingToPay
	 * for non-money methods. Example with 50 owed: a card payment of 60 is rejected, while a money
	 * payment of 60 passes because isMoney returns before the balance check.
	 */
	private boolean validatePayment(FormaPagamento payment) {
		String error;
		
		if(payment.isNone()) {
			error = "Selecione uma forma de pagamento";
			Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
			return false;
		}
		
		// Only an exact 0.0 fails here, and the error is shown both on the field and as a toast.
		if(Double.compare(payment.getValor(), 0) == 0) {
			error = "Informe o valor maior que zero";
			amountInput.setError(error);
			Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(payment.isMoney()) return true;
		if(payment.getValor() > remainingToPay) {	
			error = "Informe o valor abaixo ou igual o saldo restante a pagar";	
			amountInput.setError(error);
			Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Chamado quando o usuário seleciona uma forma de pagamento e clica no botão confirmar.
	 *
	 * @param formaPagamento o id da forma de pagamento que foi escolhida e o valor pago.
	 * @return verdadeiro caso deseje fechar o dialog chamando {@link android.app.Dialog#dismiss() };
	 */
	public abstract boolean onConfirmRequested(FormaPagamento formaPagamento);
	
	public abstract void onCancelRequested();
	
	public PaymentDialog(Context context, Double remainingToPay, Double totalBill, List<FormaPagamento> paymentMethods) {
		super(context);
		this.totalBill = totalBill;
		this.remainingToPay = remainingToPay;
		this.paymentMethods = paymentMethods;
		
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_payment, null);
		
		bindViews(dialogView);
		bindListeners();
		setView(dialogView);
		fillViews();
	}
	
	private void bindViews(View root) {
		remainingToPayLabel = (TextView) root.findViewById(R.id.labelRemainingToPay);
		totalBillLabel = (TextView) root.findViewById(R.id.labelTotalBill);
		amountInput = (EditText) root.findViewById(R.id.inputAmountToPay);
		paymentTypeSpinner = (Spinner) root.findViewById(R.id.spinnerPaymentTypes);
		confirmButton = (Button) root.findViewById(R.id.btnConfirm);
		cancelButton = (Button) root.findViewById(R.id.btnCancel);
	}
	
	private void bindListeners() {
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(cancelClickListener);

		amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				// Runs after the parent watcher's own handling, then reads the watcher's numeric
				// value into paidAmount.
				paidAmount = getNumericValue();
			}
		});
	}
	
	private void dismissDialog() {
		if(dialog != null) {
			hideKeyboard();
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private void fillViews() {
		paymentTypeSpinner.setAdapter(new SimpleSpinnerAdapter(getContext(), paymentMethods));
		Context context = getContext();
		// The amounts are passed as format arguments of the string resources.
		totalBillLabel.setText(context.getString(R.string.total_bill, totalBill));
		remainingToPayLabel.setText(context.getString(R.string.remaining_to_pay, remainingToPay));
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
	}
	
	@Override
	public AlertDialog create() {
		// Caching lets dismissDialog close the same instance the caller showed.
		if(dialog != null) return dialog;
		return dialog = super.create();
	}
	
	/**
	 * Seleciona o tipo de pagamento informado e preenche o valor dele.
	 *
	 * @param paymentMethod O tipo de pagamento a ser selecionado.
	 */
	public void selectPaymentMethod(FormaPagamento paymentMethod) {
		if(paymentMethod == null) return;
		// setText fires the currency watcher, so paidAmount follows the prefilled value.
		amountInput.setText(MoneyFormat.formatCurrency(paymentMethod.getValor()));
		
		// position is the index in paymentMethods, the same list given to the spinner adapter. If
		// no id matches, the spinner selection stays unchanged.
		int position = 0;
		for(FormaPagamento payment : paymentMethods) {
			if(paymentMethod.getId().equals(payment.getId())) {
				paymentTypeSpinner.setSelection(position);
				break;
			}
			
			position++;
		}
	}
}
