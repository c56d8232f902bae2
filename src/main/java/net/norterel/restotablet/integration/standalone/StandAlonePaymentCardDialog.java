/*
 * Collects the NSU and authorization code for a card payment taken with no device integration, in
 * an AlertDialog built by this builder subclass. The constructor inflates the layout, finds the
 * views, wires the buttons and shows the payment name and amount. Confirm validates both fields,
 * builds a PedidoPagamento from the FormaPagamento and passes it to the subclass's onConfirm,
 * while cancel calls onCancel. The shown dialog is kept in a field so that show and dismiss work
 * on one instance.
 */
package net.norterel.restotablet.integration.standalone;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.utils.NumberFormatUtil;

public abstract class StandAlonePaymentCardDialog extends AlertDialog.Builder {

    /**
     * Source of both the label text and the PedidoPagamento built on confirm.
     */
    private final FormaPagamento formaPagamento;

    //Input values
    private EditText inputAuthCode;
    private EditText inputNSU;
    private Button btnConfirm;
    private Button btnCancel;
    /**
     * Set by show and cleared by dismiss; null means no dialog is on screen, which makes a second
     * dismiss a no-op.
     */
    private AlertDialog dialog;

    private TextView labelAmountPaid;

    public StandAlonePaymentCardDialog(@NonNull Context context, @NonNull FormaPagamento formaPagamento) {
        super(context);

        this.formaPagamento = formaPagamento;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_payment_card_standalone, null);

        injectResources(view);
        setListeners();
        // Back or a touch outside cancels the same way as the cancel button.
        setOnCancelListener(dialogInterface -> onClickCancel.onClick(btnCancel));

        setView(view);

        fillData();

    }

    private final View.OnClickListener onClickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String authCode = inputAuthCode.getText().toString().trim();
            String nsu = inputNSU.getText().toString().trim();

            // Only the first empty field gets an error: with both blank, the auth code field is
            // marked and the NSU is not checked. Input is trimmed first, so spaces alone count as
            // empty.
            if (!isValid(authCode, nsu)) {
                return;
            }

            PedidoPagamento pagamento = PedidoPagamento.fromFormaPagamento(formaPagamento);
            pagamento.setNsu(nsu);
            pagamento.setCodAutorizacaoTrans(authCode);

            // A false result keeps the dialog open, so the subclass can reject the payment and let
            // the user correct the fields.
            if (onConfirm(pagamento)) {
                dismiss();
            }

        }
    };

    private final View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            onCancel();

            dismiss();

        }
    };

    private void injectResources(View view) {

        labelAmountPaid = (TextView) view.findViewById(R.id.labelAmountPaid);
        inputNSU = (EditText) view.findViewById(R.id.inputNSU);
        inputAuthCode = (EditText) view.findViewById(R.id.inputAuthCode);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

    }

    private void setListeners() {
        btnConfirm.setOnClickListener(onClickConfirm);
        btnCancel.setOnClickListener(onClickCancel);
    }

    private void fillData() {
        // Shows the payment name followed by its value formatted as currency; the value is turned
        // into a double for NumberFormatUtil.
        labelAmountPaid.setText(formaPagamento.getNome()+": "+NumberFormatUtil.formatCurrency(formaPagamento.getValor().doubleValue()));
    }

    private boolean isValid(String authCode, String nsu) {

        if (authCode.isEmpty()) {
            inputAuthCode.setError("Infome o código de autorização.");
            return false;
        }

        if (nsu.isEmpty()) {
            inputNSU.setError("Infome o NSU.");
            return false;
        }

        return true;

    }

    private void dismiss() {

        if (dialog != null) {
            hideKeyboard();
            dialog.dismiss();
            dialog = null;
        }

    }

    public abstract boolean onConfirm(PedidoPagamento pedidoPagamento);

    public abstract void onCancel();

    @Override
    public AlertDialog show() {
        // A repeated call returns the dialog already on screen instead of building a second one.
        if (dialog != null) return dialog;
        dialog = super.show();
        return dialog;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view inside the dialog gives the same window token, so the NSU field serves to close
        // the keyboard for the whole dialog.
        imm.hideSoftInputFromWindow(inputNSU.getWindowToken(), 0);
    }
}
