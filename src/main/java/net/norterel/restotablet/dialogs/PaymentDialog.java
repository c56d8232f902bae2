/*
 * Records one payment against a bill. It shows the total and remaining amounts, reads an amount
 * from a currency field and a payment type from a spinner. A text watcher keeps amountToPay in
 * step with the field. On confirm, that amount is copied into the selected FormaPagamento, which
 * is then validated and passed to onConfirm; the dialog closes only when onConfirm returns true.
 * addPaymentSuggestion lets the caller pre-fill an amount and a type after construction, and show
 * and dismiss share one AlertDialog so repeated show calls reuse the open one.
 */
package net.norterel.restotablet.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.tasks.adapter.SimpleAdapter;
import net.norterel.restotablet.utils.CurrencyTextWatcher;
import net.norterel.restotablet.utils.NumberFormatUtil;

public abstract class PaymentDialog extends AlertDialog.Builder {
    private final Double totalBill;
    private final Double remainingToPay;
    private final List<FormaPagamento> paymentTypes;
    /**
     * Mirrors the amount field: it is updated on every text change and read on confirm. It stays 0
     * until the field is edited or a suggestion is set.
     */
    private Double amountToPay = 0D;

    private TextView labelRemainingToPay;
    private TextView labelTotalBill;
    private EditText inputAmoutToPay;
    private Spinner spinnerPaymentTypes;
    private Button btnConfirm;
    private Button btnCancel;

    private AlertDialog dialog;

    public PaymentDialog(@NonNull Context context, @NonNull Double remainingToPay, @NonNull Double totalBill, @NonNull List<FormaPagamento> paymentTypes) {
        super(context);
        this.totalBill = totalBill;
        this.remainingToPay = remainingToPay;
        this.paymentTypes = paymentTypes;
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_payment, null);

        injectResources(view);
        setListeners();
        setView(view);
        fillData();
    }

    private void injectResources(View view) {
        labelRemainingToPay = (TextView) view.findViewById(R.id.labelRemainingToPay);
        labelTotalBill = (TextView) view.findViewById(R.id.labelTotalBill);
        inputAmoutToPay = (EditText) view.findViewById(R.id.inputAmountToPay);
        spinnerPaymentTypes = (Spinner) view.findViewById(R.id.spinnerPaymentTypes);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
    }

    private void setListeners(){
        btnConfirm.setOnClickListener(onClickConfirm);
        btnCancel.setOnClickListener(onClickCancel);
        inputAmoutToPay.addTextChangedListener(new CurrencyTextWatcher(inputAmoutToPay) {
            @Override
            public void afterTextChanged(Editable s) {
                // The parent watcher's handling runs first, and only then is the parsed value
                // stored.
                super.afterTextChanged(s);
                amountToPay = getValueAsDouble();
            }
        });
    }

    abstract public boolean onConfirm(FormaPagamento pagamento);

    abstract public void onCancel();

    private final View.OnClickListener onClickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FormaPagamento pagamento = (FormaPagamento) spinnerPaymentTypes.getSelectedItem();
            // The amount is written into the spinner's own FormaPagamento object, so it stays on
            // that list item even if validation fails or the dialog is later cancelled.
            pagamento.setValor(amountToPay);
            if(!isValid(pagamento)) return;

            if(onConfirm(pagamento)){
                dismiss();
            }
        }
    };

    private final View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCancel();
            dismiss();
        }
    };

    private void fillData(){
        spinnerPaymentTypes.setAdapter(new SimpleAdapter(getContext(), paymentTypes));
        Context context = getContext();
        // The amounts are passed as format arguments to the string resources, which decide how
        // they are displayed.
        labelTotalBill.setText(context.getString(R.string.total_bill, totalBill));
        labelRemainingToPay.setText(context.getString(R.string.remaining_to_pay, remainingToPay));
    }

    private boolean isValid(FormaPagamento pagamento) {
        // Checks run in order and stop at the first failure: no type chosen, then a zero amount,
        // then an amount above the remaining balance.
        if( pagamento.isNone() ) {
            Toast.makeText(getContext(), "Selecione uma forma de pagamento", Toast.LENGTH_LONG ).show();
            return false;
        }

        if(Double.compare(pagamento.getValor(), 0D) == 0) {
            inputAmoutToPay.setError("Informe o valor maior que zero");
            Toast.makeText(getContext(), "Informe o valor maior que zero", Toast.LENGTH_LONG ).show();
            return false;
        }

        // only cash payments may exceed the remaining amount
        if(!pagamento.isMoney() && pagamento.getValor() > remainingToPay){
            // With 50.00 remaining, 60.00 of a non-cash type is rejected here, while the same
            // 60.00 in cash passes.
            inputAmoutToPay.setError("Informe o valor abaixo ou igual o saldo restante a pagar");
            Toast.makeText(getContext(), "Informe o valor abaixo ou igual o saldo restante a pagar", Toast.LENGTH_LONG ).show();
            return false;
        }

        return true;
    }

    private void dismiss(){
        if (dialog != null){
            // The keyboard is hidden before dismissing, while the amount field still has a window
            // token.
            hideKeyboard();
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public AlertDialog show() {
        // Reuses the open dialog instead of showing a second one. dismiss resets the field.
        if(dialog != null) return dialog;

        dialog = super.show();
        return dialog;
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputAmoutToPay.getWindowToken(), 0);
    }

    public void addPaymentSuggestion(@NonNull FormaPagamento pagamentoSugestao) {
        // A null suggestion leaves the dialog unchanged.
        if(pagamentoSugestao == null) return;

        // Setting the text fires the currency watcher, which updates amountToPay as if the user
        // had typed the value.
        inputAmoutToPay.setText(NumberFormatUtil.formatCurrency(pagamentoSugestao.getValor()));
        int index = 0;
        // The spinner's positions follow paymentTypes, because that list backs its adapter, so the
        // loop index is the position to select. If no id matches, the current selection is kept.
        for(FormaPagamento pagamento : paymentTypes){
            if(pagamentoSugestao.getId().equals(pagamento.getId())){
                spinnerPaymentTypes.setSelection(index);
                break;
            }
            index++;
        }
    }
}
