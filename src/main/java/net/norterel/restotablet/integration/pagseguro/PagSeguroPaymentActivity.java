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

import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.Toolbar;

import b.a.a.a.a.a.h_2;
import b.a.a.a.a.a.i_2;
import b.a.a.a.a.a.k_2;
import b.a.a.a.a.a.o;

import net.norterel.restotablet.R;
import net.norterel.restotablet.constants.ExtraKey;
import net.norterel.restotablet.fragment.BaseActivity;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.tasks.adapters.OptionsAdapter;
import net.norterel.restotablet.utils.MoneyFormat;

/**
 * Collects payment type, secondary type and installments for a PedidoPagamento and reports the
 * outcome through setResult. Cancel and failure both return RESULT_CANCELED with an ERROR_MESSAGE
 * extra.
 */
public class PagSeguroPaymentActivity extends BaseActivity {

    private Toolbar toolbar;
    private PagSeguroGateway gateway;
    private PedidoPagamento pedido;
    private TextView remainingToPayLabel;
    private Spinner paymentTypesSpinner;
    private Spinner secondaryTypesSpinner;

    private NumberPicker installmentsPicker;
    private View installmentsContainer;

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

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent i = new Intent();
                // Home navigation counts as a user cancel. It is reported the same way as a failed
                // payment.
                i.putExtra(ExtraKey.ERROR_MESSAGE.name(), "Operação cancelada pelo usuário.");
                setResult(RESULT_CANCELED, i);
                t();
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

        // Requires the PEDIDO_PAGAMENTO extra. With no extras at all, getExtras() returns null and
        // this line throws.
        pedido = (PedidoPagamento)getIntent().getExtras().getSerializable(ExtraKey.PEDIDO_PAGAMENTO.name());
    }

    private void setupPaymentTypesAdapter() {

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

        // pedido must already be read here, because its value fills the label.
        remainingToPayLabel.setText( getString(R.string.remaining_to_pay, pedido.getValor() ) );
        // Installments range from 1 to 12. Wrapping lets the wheel roll from 12 back to 1.
        installmentsPicker.setMinValue(1);
        installmentsPicker.setMaxValue(12);
        installmentsPicker.setWrapSelectorWheel(true);

    }

    @Override
    protected void initGateway() {
        super.initGateway();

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

        C(toolbar);
        w().w(true);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        paymentTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Item id 1 shows the secondary spinner. Any other id hides it and resets the
                // secondary selection and the installments, so hidden fields carry no stale values
                // into the request.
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
                // Ids 2 and 3 show the installments picker. Any other id hides it and falls back
                // to a single installment.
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

    private k_2 createPaymentRequest() {
        // Spinner item ids are narrowed to int, and the amount is MoneyFormat.toCents of the order
        // value narrowed to int.
        return new k_2( (int)paymentTypesSpinner.getSelectedItemId(),
                MoneyFormat.toCents(pedido.getValor()).intValue(),
                (int) secondaryTypesSpinner.getSelectedItemId(),
                installmentsPicker.getValue(), "RESTO", true);
    }

    private PedidoPagamento fillPaymentOrder(PedidoPagamento pedidoPagamento, o res) {
        // res.a() must parse as a long, or NumberFormatException is thrown. Type, secondary type
        // and installments come from the current screen state, not from the response.
        pedidoPagamento.setValorPago( MoneyFormat.fromCents( Long.parseLong(res.a() ) ) );
        pedidoPagamento.setTipoPagamento( String.valueOf( paymentTypesSpinner.getSelectedItemId() ) );
        pedidoPagamento.setTipoSecundario( String.valueOf( secondaryTypesSpinner.getSelectedItemId() ) );
        pedidoPagamento.setParcelas((long)installmentsPicker.getValue());

        PagSeguroGateway.applyTransactionResult(pedidoPagamento, res);
        return pedidoPagamento;
    }

    private class PaymentTask extends AsyncTask<Void, h_2, o> {

        private ProgressDialog progressDialog;
        /**
         * Counts the asterisks shown. A new task is created for each payment, so every payment
         * starts at zero.
         */
        private int passwordLength = 0;

        /**
         * Forwards handler progress through publishProgress, so onProgressUpdate receives it on
         * the UI thread.
         */
        private final i_2 progressListener = progress -> publishProgress(progress);

        /**
         * Status 16 adds one asterisk and 17 clears them. Example: three 16s in a row produce
         * "SENHA: ***". %.2f follows the device locale's decimal separator.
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
        protected o doInBackground(Void... voids) {
            // Atacha o listener de progresso antes de iniciar o pagamento
            gateway.getPaymentHandler().e(progressListener);
            // Blocks this background thread until the gateway returns a result.
            o res = gateway.doPayment(createPaymentRequest());

            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(PagSeguroPaymentActivity.this, null, "Aguarde...", true, false);
        }

        @Override
        protected void onPostExecute(final o res) {
            super.onPostExecute(res);

            try {
                // Any nonzero res.f() is treated as a failure. The result is set only when
                // "Fechar" is pressed, with res.e() as the error message.
                if (res.f() != 0) {
                    // Errors
                    final b_2.a_2 dialogBuilder = new b_2.a_2(PagSeguroPaymentActivity.this);
                    dialogBuilder.n("Atenção");
                    dialogBuilder.g(res.e());
                    dialogBuilder.l("Fechar", (dialogInterface, i) ->  {
                        Intent it = new Intent();
                        it.putExtra(ExtraKey.ERROR_MESSAGE.name(), res.e());
                        setResult(RESULT_CANCELED, it);
                        t();
                    });
                    dialogBuilder.d(false);
                    dialogBuilder.p();
                    // The finally block still dismisses the progress dialog before the error
                    // dialog's button is pressed.
                    return;
                }

                pedido = fillPaymentOrder(pedido, res);

                Intent it = new Intent();
                it.putExtra(ExtraKey.PEDIDO_PAGAMENTO.name(), pedido);
                setResult(RESULT_OK, it);

                t();
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onProgressUpdate(h_2... values) {
            super.onProgressUpdate(values);

            // Only the first value is read; publishProgress here always sends exactly one.
            h_2 progress = values[0];

            String progressMessage = progress.b();

            // Statuses 16 and 17 replace the handler's text with the amount and masked password
            // message.
            if (progress.c() == 16 || progress.c() == 17) {
                progressMessage = buildProgressMessage(progress.c());
            }

            // Blank messages are dropped, so the dialog keeps its previous text.
            if (progressMessage.trim().isEmpty()) {
                return;
            }

            progressDialog.setMessage(progressMessage);
        }
    }
}
