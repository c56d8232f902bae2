/*
 * Lets the user pick a payment type, a secondary type and a number of installments for the order
 * passed in the launching Intent. It runs the payment through PagSeguroGateway on a background
 * AsyncTask and finishes with the filled order under RESULT_OK, or with an error message under
 * RESULT_CANCELED. Overridden hooks from SSActivity fill the fields: setupViews needs the views
 * from findViews and the order from readIntentExtras, so it depends on both having run first.
 * Gateway events are shown in a progress dialog, where events 16 and 17 grow and reset a row of
 * asterisks.
 */
package net.norterel.restotablet.integration.pagseguro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagEventData;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagEventListener;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagPaymentData;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.tasks.adapter.OptionsAdapter;
import net.norterel.restotablet.utils.NumberFormatUtil;

public class PagSeguroPaymentActivity extends SSActivity {

    private Toolbar toolbar;
    private PagSeguroGateway gateway;
    /**
     * This is the order read from the Intent extras, and it is replaced by the filled order after
     * a successful payment.
     */
    private PedidoPagamento pedido;
    private TextView remainingToPayLabel;
    private Spinner paymentTypesSpinner;
    private Spinner secondaryTypesSpinner;

    private NumberPicker installmentsPicker;
    private View installmentsContainer;

    /**
     * The views are looked up in findViews, and findViewById finds them only after this layout has
     * been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pag_seguro_payment);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pag_seguro_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns RESULT_CANCELED with a fixed message. Each actionPay tap starts a new
        // PaymentTask.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent i = new Intent();
                i.putExtra(BundleKey.ERROR_MESSAGE.name(), "Operação cancelada pelo usuário.");
                setResult(RESULT_CANCELED, i);
                finish();
                return true;
            case R.id.actionPay:
                new PaymentTask().execute();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        // The launching Intent must carry extras with a PedidoPagamento under this key. With no
        // extras, getExtras returns null and this line throws.
        pedido = (PedidoPagamento)getIntent().getExtras().getSerializable(BundleKey.PEDIDO_PAGAMENTO.name());
    }

    private void setupPaymentTypesAdapter() {

        // The listeners, createPaymentRequest and fillPaymentOrder all use the selected item id as
        // the type code.
        OptionsAdapter<Long> optionsAdapter = new OptionsAdapter<>(this, PagSeguroGateway.getPaymentTypes());
        paymentTypesSpinner.setAdapter(optionsAdapter);
    }

    private void setupSecondaryTypesAdapter() {
        OptionsAdapter<Long> optionsAdapter = new OptionsAdapter<>(this, PagSeguroGateway.getSecondaryPaymentTypes());
        secondaryTypesSpinner.setAdapter(optionsAdapter);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        setupPaymentTypesAdapter();
        setupSecondaryTypesAdapter();

        remainingToPayLabel.setText( getString(R.string.remaining_to_pay, pedido.getValor() ) );
        // The range is 1 to 12 and the wheel wraps, so scrolling past 12 returns to 1.
        installmentsPicker.setMinValue(1);
        installmentsPicker.setMaxValue(12);
        installmentsPicker.setWrapSelectorWheel(true);

    }

    @Override
    protected void initGateway() {
        super.initGateway();

        // PaymentTask uses this gateway, so it must be set before Pay is tapped.
        gateway = PagSeguroGateway.getInstance(this);
    }

    @Override
    protected void findViews() {
        super.findViews();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        remainingToPayLabel = (TextView)findViewById(R.id.labelRemainingToPay);
        paymentTypesSpinner = (Spinner)findViewById(R.id.spinnerPaymentTypes);
        secondaryTypesSpinner = (Spinner)findViewById(R.id.spinnerPaymentSecondaryTypes);
        installmentsPicker = (NumberPicker)findViewById(R.id.numberPickerInstallments);
        installmentsContainer = findViewById(R.id.containerInstallments);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        // Home-as-up is what makes the android.R.id.home case in onOptionsItemSelected reachable.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        paymentTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any type other than id 1 resets the hidden controls, so hidden choices never
                // reach the request. For example, moving off id 1 with secondary id 2 and 6
                // installments sends the secondary item at position 0 and 1 installment.
                if (l == 1) {
                    secondaryTypesSpinner.setVisibility(View.VISIBLE);
                } else {
                    secondaryTypesSpinner.setVisibility(View.GONE);
                    secondaryTypesSpinner.setSelection(0);
                    installmentsContainer.setVisibility(View.GONE);
                    installmentsPicker.setValue(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        secondaryTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Installments appear only for secondary ids 2 and 3. Any other id hides them and
                // resets the count to 1.
                if (l == 2 || l == 3) {
                    installmentsContainer.setVisibility(View.VISIBLE);
                } else {
                    installmentsContainer.setVisibility(View.GONE);
                    installmentsPicker.setValue(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * This is called from doInBackground and builds the request from whatever the controls hold at
     * that moment.
     */
    private PlugPagPaymentData createPaymentRequest() {
        // Spinner item ids are narrowed to int, and the amount is NumberFormatUtil.toLong of the order
        // value narrowed to int.
        return new PlugPagPaymentData( (int)paymentTypesSpinner.getSelectedItemId(),
                NumberFormatUtil.toLong(pedido.getValor()).intValue(),
                (int) secondaryTypesSpinner.getSelectedItemId(),
                installmentsPicker.getValue(), "RESTO", true);
    }

    private PedidoPagamento fillPaymentOrder(PedidoPagamento pedidoPagamento, PlugPagTransactionResult res) {
        // res.getAmount() must parse as a long, or NumberFormatException is thrown. Type, secondary type
        // and installments come from the current screen state, not from the response.
        pedidoPagamento.setValorPago( NumberFormatUtil.toDouble( Long.parseLong(res.getAmount() ) ) );
        pedidoPagamento.setCodFormaPagamento( String.valueOf( paymentTypesSpinner.getSelectedItemId() ) );
        pedidoPagamento.setCodTipoFormaPagamento( String.valueOf( secondaryTypesSpinner.getSelectedItemId() ) );
        pedidoPagamento.setNumParcelas((long)installmentsPicker.getValue());

        // This runs after the fields taken from the screen are set, so any of the same fields it
        // sets keep its values.
        PagSeguroGateway.applyTransactionResult(pedidoPagamento, res);
        return pedidoPagamento;
    }

    /**
     * The flow runs in this order: onPreExecute shows the dialog, doInBackground runs the payment,
     * gateway events reach onProgressUpdate through publishProgress, and onPostExecute ends the
     * activity. passwordLength belongs to one task, so each new task starts at zero.
     */
    private class PaymentTask extends AsyncTask<Void, PlugPagEventData, PlugPagTransactionResult> {

        private ProgressDialog progressDialog;
        private int passwordLength = 0;

        /**
         * publishProgress hands each gateway event to onProgressUpdate on the UI thread.
         */
        private final PlugPagEventListener progressListener = progress -> publishProgress(progress);

        /**
         * Events 16, 16, 16 leave passwordLength at 3 and give "SENHA: ***". A following 17 resets
         * it to 0, so "SENHA: " is shown with no asterisks. A value of 12.5 prints as 12.50.
         */
        private String buildProgressMessage(int status) {
            StringBuilder sb = new StringBuilder();
            if (status == 16) {
                passwordLength++;
            }
            if (status == 17) {
                passwordLength = 0;
            }
            if (passwordLength > 0) {
                for (int i = passwordLength; i > 0; i--) {
                    sb.append("*");
                }
            }
            return String.format("VALOR: %.2f\nSENHA: %s", pedido.getValor(), sb.toString());
        }

        @Override
        protected PlugPagTransactionResult doInBackground(Void... voids) {
            // Atacha o listener de progresso antes de iniciar o pagamento
            gateway.getPaymentHandler().setEventListener(progressListener);
            // This blocks the background thread until the gateway returns a result.
            PlugPagTransactionResult res = gateway.doPayment(createPaymentRequest());

            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is indeterminate and cannot be cancelled. It is created before
            // doInBackground starts so that onProgressUpdate and onPostExecute can use it.
            progressDialog = ProgressDialog.show(PagSeguroPaymentActivity.this, null, "Aguarde...", true, false);
        }

        @Override
        protected void onPostExecute(final PlugPagTransactionResult res) {
            super.onPostExecute(res);

            try {
                // Any nonzero res.getResult() is treated as a failure. The result is set only when
                // "Fechar" is pressed, with res.getMessage() as the error message.
                if (res.getResult() != 0) {
                    // Errors
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PagSeguroPaymentActivity.this);
                    dialogBuilder.setTitle("Atenção");
                    dialogBuilder.setMessage(res.getMessage());
                    dialogBuilder.setPositiveButton("Fechar", (dialogInterface, i) ->  {
                        Intent it = new Intent();
                        it.putExtra(BundleKey.ERROR_MESSAGE.name(), res.getMessage());
                        setResult(RESULT_CANCELED, it);
                        finish();
                    });
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();
                    return;
                }

                // On success the order is filled and returned under RESULT_OK. If res.getAmount()
                // fails to parse, the exception still passes through the finally block below.
                pedido = fillPaymentOrder(pedido, res);

                Intent it = new Intent();
                it.putExtra(BundleKey.PEDIDO_PAGAMENTO.name(), pedido);
                setResult(RESULT_OK, it);

                finish();
            } finally {
                // This runs on every path, including the early error return and an exception
                // thrown by fillPaymentOrder.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onProgressUpdate(PlugPagEventData... values) {
            super.onProgressUpdate(values);

            // The listener publishes one event per call, so only the first element is read.
            PlugPagEventData progress = values[0];

            String progressMessage = progress.getCustomMessage();

            // Events 16 and 17 replace the gateway's message with the value and asterisk text.
            if (progress.getEventCode() == 16 || progress.getEventCode() == 17) {
                progressMessage = buildProgressMessage(progress.getEventCode());
            }

            // A blank message keeps the text already in the dialog.
            if (progressMessage.trim().isEmpty()) {
                return;
            }

            progressDialog.setMessage(progressMessage);
        }
    }
}
