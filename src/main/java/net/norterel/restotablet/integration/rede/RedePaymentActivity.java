/*
 * Activity that takes an order from its intent extras, lets the user pick a payment type and, for
 * installment credit types, an installment count from 1 to 12, and starts the external payment
 * activity through the gateway client's builder. The pay menu action launches the payment; its
 * result comes back in onActivityResult. An authorized payment is registered through the gateway
 * and returned as RESULT_OK carrying the order. Every other outcome, including the up button, ends
 * with RESULT_CANCELED and a message under the ERROR_MESSAGE key.
 */
package net.norterel.restotablet.integration.rede;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import k.a.a.a_2;
import k.a.a.c_2;
import k.a.a.d_2;
import k.a.a.i_2;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.RequestCodeHelper;
import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.tasks.adapter.OptionsAdapter;
import net.norterel.restotablet.utils.NumberFormatUtil;

public class RedePaymentActivity extends SSActivity {

    private PedidoPagamento order;
    private Toolbar toolbar;
    private TextView remainingLabel;
    private Spinner paymentTypeSpinner;
    private NumberPicker installmentPicker;
    private View installmentsContainer;
    private RedeIntegration gateway;

    /**
     * The request code is the ordinal of REDE_DO_PAYMENT, which onActivityResult checks. A bad
     * payment type is only logged and toasted, so the user can choose again without the activity
     * closing.
     */
    private void startPayment() {
        try {
            Intent intent = buildPaymentIntent();
            startActivityForResult(intent, RequestCodeHelper.REDE_DO_PAYMENT.ordinal());
        } catch (IllegalArgumentException e) {
            Log.e("SSResto", e.getMessage(), e);
            SSToast.toastAtencao(e.getMessage(), 1, this);
        }
    }

    private Intent buildPaymentIntent() {
        // The spinner's selected item id serves as the payment type key, so adapter ids must line
        // up with the values findPaymentType recognises.
        a_2 paymentType = RedeIntegration.findPaymentType((int) paymentTypeSpinner.getSelectedItemId());

        if (paymentType == null) {
            throw new IllegalArgumentException("Forma de pagamento desconhecida.");
        }

        d_2 builder = gateway.getClient().e(paymentType, NumberFormatUtil.toLong(order.getValor()));
        // The installment count is always sent, and it is 1 for non-installment types because the
        // spinner listener resets the picker on every change.
        builder.c(installmentPicker.getValue());

        return builder.b();
    }

    private void finishWithError(String errorMessage) {
        Intent error = new Intent();
        // Callers read the reason from the ERROR_MESSAGE key of the returned intent.
        error.putExtra(BundleKey.ERROR_MESSAGE.name(), errorMessage);

        setResult(Activity.RESULT_CANCELED, error);
        closeActivity();
    }

    private void setupPaymentTypes() {
        OptionsAdapter adapter = new OptionsAdapter<>(this, RedeIntegration.getPaymentTypes());
        paymentTypeSpinner.setAdapter(adapter);
    }

    @Override
    protected void readExtras() {
        super.readExtras();
        // The order must arrive as a Serializable under PEDIDO_PAGAMENTO. If the intent has no
        // extras, getExtras() returns null and this throws.
        order = (PedidoPagamento) getIntent().getExtras()
                .getSerializable(BundleKey.PEDIDO_PAGAMENTO.name());
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        setupPaymentTypes();
        remainingLabel.setText(getString(R.string.remaining_to_pay, order.getValor()));

        installmentPicker.setMinValue(1);
        installmentPicker.setMaxValue(12);
        // With wrapping, scrolling past 12 returns to 1.
        installmentPicker.setWrapSelectorWheel(true);
    }

    @Override
    protected void initGateway() {
        super.initGateway();
        gateway = RedeIntegration.getInstance(this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        toolbar = findViewById(R.id.toolbar);
        remainingLabel = findViewById(R.id.labelRemainingToPay);
        paymentTypeSpinner = findViewById(R.id.spinnerPaymentTypes);
        installmentPicker = findViewById(R.id.numberPickerInstallments);
        installmentsContainer = findViewById(R.id.containerInstallments);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resetting to 1 keeps a count chosen for an earlier credit type from carrying
                // over to another type.
                installmentPicker.setValue(1);
                // The item id is compared with the enum ordinals, so installment credit types only
                // show the picker when the adapter's ids equal those ordinals.
                Long paymentType = id;
                // Installments are only chosen for installment credit payments
                installmentsContainer.setVisibility(paymentType == a_2.CREDITO_PARCELADO.ordinal()
                        || paymentType == a_2.CREDITO_PARCELADO_EMISSOR.ordinal() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Results for other request codes are ignored, and the activity stays open.
        if (!RequestCodeHelper.REDE_DO_PAYMENT.matchesOrdinal(requestCode)) return;

        String errorMessage = null;

        // Any result other than RESULT_OK, such as the user leaving the payment app, ends this
        // screen as cancelled.
        if (Activity.RESULT_OK != resultCode) {
            errorMessage = "Operação cancelada.";
            finishWithError(errorMessage);
            return;
        }

        c_2 result = i_2.d(data);

        // DECLINED, FAILED and any status outside the listed cases close with an error.
        switch (result.f()) {
            case DECLINED:
                errorMessage = "Pagamento recusado.";
                break;
            case FAILED:
                errorMessage = "Pagamento falhou.";
                break;
            case AUTHORIZED:
                processAuthorized(order, result);
                return;
            default:
                errorMessage = "Pagamento não autorizado.";
                break;
        }

        finishWithError(errorMessage);
    }

    private void processAuthorized(final PedidoPagamento order, c_2 response) {
        // The payment type is stored as the spinner id converted to text, together with the chosen
        // installment count. The payment is registered before the result is set.
        gateway.registerPayment(order, response, String.valueOf(paymentTypeSpinner.getSelectedItemId()), installmentPicker.getValue());
        Intent data = new Intent();
        data.putExtra(BundleKey.PEDIDO_PAGAMENTO.name(), order);
        setResult(Activity.RESULT_OK, data);
        closeActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rede_payment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the actionPay item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_pag_seguro_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button is treated as a cancellation, so the caller gets RESULT_CANCELED with a
        // message instead of a plain finish.
        if (id == android.R.id.home) {
            finishWithError("Operação cancelada pelo usuário.");
            return true;
        }

        if (id == R.id.actionPay) {
            startPayment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
