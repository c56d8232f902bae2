/*
 * Loads a delivery order and the list of payment methods from the server, takes one or more
 * payments until nothing is owed, and then asks the server to close the order. Both fetches start
 * from loadData and run in parallel, and validateDelivery blocks payment until both have arrived.
 * Each payment goes through addPayment and applyPayment, which lower the shared balance in
 * remaining and either reopen the payment dialog or show the closing confirmation. After a
 * successful close, the profile decides the last step: finish at once, wait for a fiscal document,
 * or fetch and print a non-fiscal receipt. Card payments go through a machine integration whose
 * callbacks feed the same addPayment path.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import order.adapters.ProductDeliveryAdapter;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;
import app.api.RestaurantApi;
import net.norterel.restotablet.parent.SSActivity;
import app.ui.dialogs.PaymentDialog;
import net.norterel.restotablet.integration.MachineCardPaymentIntegration;
import net.norterel.restotablet.integration.MachineCardPaymentListener;
import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException;
import app.support.AppSettings;
import app.support.MoneyFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.integration.MachineCardPaymentFactory;
import net.norterel.restotablet.integration.print.ReceiptPrinter;
import net.norterel.restotablet.mvc.model.AtendimentoDelivery;
import net.norterel.restotablet.mvc.model.ContentBody;
import net.norterel.restotablet.mvc.model.DFEStatus;
import net.norterel.restotablet.mvc.model.EncerrarVendaDTO;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.ProdutoDelivery;
import net.norterel.restotablet.mvc.model.VendaCupomDTO;
import net.norterel.restotablet.mvc.model.request.AtendimentoDeliveryDTORequest;

public class EncerrarDelivery extends SSActivity {

    // Campos basicos
    private int companyId;
    /**
     * Order id taken from the intent extras with its dots removed. It keys the delivery, fiscal
     * document and receipt requests.
     */
    private String lancamentoId;
    /**
     * Stays null until FetchDeliveryTask succeeds, and validateDelivery refuses to open payment
     * while it is null.
     */
    private AtendimentoDelivery delivery;
    private List<FormaPagamento> paymentMethods;
    /**
     * Payments recorded so far, in order. Its size picks the next planned method in
     * showPaymentDialog, a non-empty list blocks the back button, and the whole list is sent with
     * the close request.
     */
    private final List<PedidoPagamento> payments = new ArrayList<>();
    private Perfil userProfile;
    /**
     * Each task field holds the task that is running, so the matching run or start method can
     * cancel it before launching a new one on retry.
     */
    private CloseDeliveryTask closeTask;
    private FiscalDocumentTask fiscalTask;
    private ReceiptTask receiptTask;

    /**
     * Created lazily by the first card payment and released in onDestroy.
     */
    private MachineCardPaymentIntegration cardPayment;
    @Nullable
    private Double remaining = null;
    /**
     * Change owed to the customer, computed once remaining reaches zero or below; validateDelivery
     * reuses it when it reopens the closing dialog.
     */
    private Double change;
    /**
     * Card method chosen while the machine was not connected; onServiceBound charges it once the
     * binding completes.
     */
    private FormaPagamento pendingPayment;
    /**
     * Set only when the close request succeeds; after that validateDelivery rejects any new
     * payment.
     */
    private boolean sentToServer;

    // Views
    private Toolbar toolbar;
    private TextView nameView; //labelName
    private TextView lancamentoIdView; //labelLancamentoId
    private TextView phoneView; //labelPhone
    private TextView addressView; //labelAddress
    private RecyclerView productsView; //recyclerViewProds
    private TextView partialValueView; //labelParcialValue
    private TextView advanceLabel; //labelAdiantamento
    private TextView advanceValueView; //labelAdiantamentoValue
    private TextView freightLabel; //labelFrete
    private TextView freightValueView; //labelFreteValue
    private TextView discountLabel; //labelDesconto
    private TextView discountValueView; //labelDescontoValue
    private TextView totalValueView; //labelTotalValue
    private TextView changeLabel; //labelTroco
    private TextView changeValueView; //labelTrocoValue

    /**
     * Runs from the delayed handler in waitForFiscalDocument: it closes the waiting dialog and
     * then starts FiscalDocumentTask.
     */
    private void dismissAndPrintFiscal(ProgressDialog dialog) {
        dialog.dismiss();
        runFiscalTask();
    }

    private void payWithCard(FormaPagamento pagamento) {
        cardPayment.makePaymet(pagamento);
    }

    /**
     * Entry point of the pay menu action; the dialog opens only when every check in
     * validateDelivery passes.
     */
    private void tryOpenPayment() {
        if (!validateDelivery()) {
            return;
        }
        showPaymentDialog();
    }

    @Override
    protected void readExtras() {
        super.readExtras();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // Removes every dot from the id before it is used in requests, so "12.345" becomes
        // "12345".
        lancamentoId = extras.getString(BundleKey.LANCAMENTO_ID.name()).replaceAll("\\.", "");
    }

    @Override
    protected void fillViews() {
        super.fillViews();
        if (this.delivery == null) {
            return;
        }

        // Sets the running balance to the full total each time a fetched delivery is shown.
        remaining = delivery.getValorTotal();

        nameView.setText(delivery.getClienteNome());
        lancamentoIdView.setText(delivery.getLancamentoId());
        phoneView.setText(delivery.getEntregaTelefones());
        addressView.setText(delivery.getAddressLabel());
        showProducts(delivery.getProdutos());
        showTotals();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        toolbar = findViewById(R.id.toolbar);
        nameView = findViewById(R.id.labelName);//nome
        lancamentoIdView = findViewById(R.id.labelLancamentoId);
        phoneView = findViewById(R.id.labelPhone);//fone
        addressView = findViewById(R.id.labelAddress);//ender
        productsView = findViewById(R.id.recyclerViewProds);
        partialValueView = findViewById(R.id.labelParcialValue);
        advanceLabel = findViewById(R.id.labelAdiantamento);
        advanceValueView = findViewById(R.id.labelAdiantamentoValue);
        freightLabel = findViewById(R.id.labelFrete);
        freightValueView = findViewById(R.id.labelFreteValue);
        discountLabel = findViewById(R.id.labelDesconto);
        discountValueView = findViewById(R.id.labelDescontoValue);
        totalValueView = findViewById(R.id.labelTotalValue);
        changeLabel = findViewById(R.id.labelTroco);
        changeValueView = findViewById(R.id.labelTrocoValue);
    }

    @Override
    protected void loadData() {
        super.loadData();
        companyId = AppSettings.getUnidade(this);
        userProfile = AppSettings.getPerfil(this);
        // Both fetches start together and neither waits for the other; companyId is assigned first
        // because FetchDeliveryTask reads it.
        loadPaymentTypes();
        loadDelivery();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void onBackPressed() {
        // Recorded payments exist only in the in-memory list, so leaving is refused until
        // clearPaymentsAndFinish has emptied it after the order is closed.
        if (payments.isEmpty()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Existe pagamento(s) pendente de envio", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encerrar_delivery);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_encerrar_venda_delivery, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unbinds the card machine service before the activity is torn down.
        releaseCardPayment();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionPay:
                tryOpenPayment();
                return true;
            case R.id.actionShowNote:
                showNote();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Tags the payment with the profile's connection id and the unit, stores it, and hands it to
     * applyPayment, which chooses the next screen.
     */
    private void addPayment(PedidoPagamento pagamento) {
        pagamento.setConexaoId(userProfile.getConexaoId());
        pagamento.setUnidade(companyId);
        payments.add(pagamento);
        SSToast.toastInfo("Pagamento realizado com sucesso", 2, this);
        applyPayment(pagamento);
    }

    private void runFiscalTask() {
        // Cancels any earlier fiscal request so that a retry or a second delayed wait never leaves
        // two running at once.
        cancelFiscalTask();
        fiscalTask = new FiscalDocumentTask();
        fiscalTask.execute();
    }

    private void runReceiptTask() {
        // Same single-task rule as runFiscalTask, applied to the non-fiscal receipt.
        cancelReceiptTask();
        receiptTask = new ReceiptTask();
        receiptTask.execute();
    }

    private void loadDelivery() {
        FetchDeliveryTask deliveryTask = new FetchDeliveryTask();
        deliveryTask.execute();
    }

    private void loadPaymentTypes() {
        FetchPaymentTypesTask paymentTypesTask = new FetchPaymentTypesTask();
        paymentTypesTask.execute(AppSettings.getUsuarioId(this));
    }

    private void showNote() {
        // A memo that is null or only whitespace counts as absent and shows a toast instead of a
        // dialog.
        if (delivery.getMemorando() == null || delivery.getMemorando().trim().isEmpty()) {
            Toast.makeText(this, "Sem anotações/memorando", Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(this).setTitle("Memorando").setMessage(delivery.getMemorando()).setCancelable(false).setPositiveButton("Fechar", null).create().show();
        }
    }

    private void showClosingDialog(Double change) {
        String message;
        // A null or non-positive change shows the plain message; only a positive change adds the
        // formatted change line.
        if (change == null || change <= 0) {
            message = "Vamos encerrar o atendimento.";
        } else {
            message = "Vamos encerrar o atendimento.\nTroco: " + MoneyFormat.formatCurrency(change);
        }
        SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", message, R.drawable.questao, false, getString(R.string.general_ok), "") {
            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                // Confirming is the only path that sends the close request; the dialog's cancel
                // button has an empty label.
                EncerrarDelivery.this.startClose();
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showPaymentDialog() {
        // The dialog gets the balance still owed and the full total. A card method only starts the
        // machine flow, and that payment is recorded later by the listener's onPayment; any other
        // method is recorded at once.
        PaymentDialog dialog = new PaymentDialog(this, remaining, delivery.getValorTotal(), paymentMethods) {
            @Override
            public void onCancelRequested() {
            }

            @Override
            public boolean onConfirmRequested(FormaPagamento paymentMethod) {
                if (paymentMethod.isCardPayment()) {
                    startCardPayment(paymentMethod);
                } else {
                    addPayment(PedidoPagamento.fromFormaPagamento(paymentMethod));
                }
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();

        // The delivery may carry a planned list of payment methods. With n payments already
        // recorded, entry n of that list is preselected, so with one payment and a plan of two,
        // entry 1 is chosen; once the plan runs out, nothing is preselected.
        if (delivery.getPrevisaoPagamento() == null || delivery.getPrevisaoPagamento().isEmpty()) {
            return;
        }
        int paymentSize = payments.size();
        if (paymentSize >= delivery.getPrevisaoPagamento().size()) {
            return;
        }
        FormaPagamento payment = delivery.getPrevisaoPagamento().get(paymentSize);
        dialog.selectPaymentMethod(payment);
    }

    private void showCashierClosed() {
        SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", "O servidor informou que o caixa está fechado.", R.drawable.questao, false, "Voltar", "") {
            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                // Clears the stored cashier, returns the CASHIER_CLOSED result code to the caller
                // and closes the screen.
                AppSettings.clearCashier(EncerrarDelivery.this.getApplicationContext());
                EncerrarDelivery.this.setResult(ResultCodeHelper.CASHIER_CLOSED.getCode());
                EncerrarDelivery.this.finishScreen();
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void startCardPayment(FormaPagamento paymentMethod) {
        // The integration is built once and then reused for later card payments on this screen.
        if (cardPayment == null) {
            cardPayment = MachineCardPaymentFactory.create(this, paymentCallback);
        }

        // Sem conexao com a maquina: guarda a forma de pagamento e conecta.
        if (!cardPayment.isConected()) {
            pendingPayment = paymentMethod;
            cardPayment.bind();
            return;
        }

        payWithCard(paymentMethod);
    }

    private void waitForFiscalDocument(long timeToWait) {
        final EncerrarDelivery activity = this;
        // The progress dialog cannot be cancelled by the user and stays up for timeToWait
        // milliseconds; then the handler dismisses it and starts the fiscal fetch.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Aguardando Documento Fiscal...", true, false);
        new Handler().postDelayed(() -> activity.dismissAndPrintFiscal(progressDialog), timeToWait);
    }

    private void applyPayment(PedidoPagamento pagamento) {
        // Worked example with a total of 100: a payment of 60 leaves 40 and an advance of 60, so
        // the payment dialog reopens. A second payment of 50 leaves -10 and an advance of 110, so
        // change = 110 - 100 = 10. An exact payment gives zero change.
        remaining -= pagamento.getValor();
        Double advance = delivery.getValorTotal() - remaining;
        showAdvance(advance);

        // A positive balance asks for another payment; zero or less ends the payment loop and
        // shows the change.
        if (remaining > 0) {
            showPaymentDialog();
        } else {
            change = advance - delivery.getValorTotal();
            showClosingDialog(change);
            showChange(change);
        }
    }

    private void releaseCardPayment() {
        // Unbinds only when a connection exists, and drops the reference either way so the next
        // card payment creates a fresh integration.
        if (cardPayment != null && cardPayment.isConected()) {
            cardPayment.unbind();
        }
        cardPayment = null;
    }

    private void showAdvance(Double value) {
        // The advance row starts hidden and appears after the first payment.
        advanceValueView.setText(MoneyFormat.formatCurrency(value));
        advanceLabel.setVisibility(View.VISIBLE);
        advanceValueView.setVisibility(View.VISIBLE);
    }

    private void showChange(Double value) {
        changeValueView.setText(MoneyFormat.formatCurrency(value));
        changeLabel.setVisibility(View.VISIBLE);
        changeValueView.setVisibility(View.VISIBLE);
    }

    private void cancelCloseTask() {
        if (closeTask == null) {
            return;
        }
        // cancel(true) may interrupt the background request; clearing the field lets the next
        // start method create a new task.
        closeTask.cancel(true);
        closeTask = null;
    }

    private void cancelFiscalTask() {
        if (fiscalTask == null) {
            return;
        }
        fiscalTask.cancel(true);
        fiscalTask = null;
    }

    private void cancelReceiptTask() {
        if (receiptTask == null) {
            return;
        }
        receiptTask.cancel(true);
        receiptTask = null;
    }

    private void clearPaymentsAndFinish(boolean finish) {
        // The list is emptied before finishing, which also lifts the back-button block.
        payments.clear();
        if (finish) {
            finishScreen();
        }
    }

    private void startClose() {
        cancelCloseTask();
        closeTask = new CloseDeliveryTask();
        // Sends the order id with every payment recorded so far; the retry dialog in
        // CloseDeliveryTask calls this again with the same list.
        closeTask.execute(AtendimentoDeliveryDTORequest.forDelivery(delivery.getLancamentoId(), payments));
    }

    private void showTotals() {
        partialValueView.setText(MoneyFormat.formatCurrency(delivery.getValor()));
        totalValueView.setText(MoneyFormat.formatCurrency(delivery.getValorTotal()));
        // Freight and discount rows stay hidden unless their value is present and greater than
        // zero.
        if (delivery.getFrete() != null && delivery.getFrete() > 0) {
            freightValueView.setText(MoneyFormat.formatCurrency(delivery.getFrete()));
            freightLabel.setVisibility(View.VISIBLE);
            freightValueView.setVisibility(View.VISIBLE);
        }
        if (delivery.getDesconto() != null && delivery.getDesconto() > 0) {
            discountValueView.setText(MoneyFormat.formatCurrency(delivery.getDesconto()));
            discountLabel.setVisibility(View.VISIBLE);
            discountValueView.setVisibility(View.VISIBLE);
        }
    }

    private void showProducts(List<ProdutoDelivery> products) {
        // A new adapter is set each time, so a refetch replaces the product list instead of adding
        // to it.
        ProductDeliveryAdapter adapter = new ProductDeliveryAdapter(this, products);
        productsView.setAdapter(adapter);
    }

    private boolean validateDelivery() {
        // The checks run in order: the order has loaded, it has products, payment methods have
        // loaded, and only then the payment state.
        if (delivery == null) {
            SSToast.toastAtencao("Sem Atendimento", Toast.LENGTH_LONG, this);
            return false;
        }
        if (delivery.getProdutos() == null || delivery.getProdutos().isEmpty()) {
            SSToast.toastAtencao("Atendimento sem itens", Toast.LENGTH_LONG, this);
            return false;
        }
        if (paymentMethods == null || paymentMethods.isEmpty()) {
            SSToast.toastAtencao("Sem formas de pagamento", Toast.LENGTH_LONG, this);
            return false;
        }

        // Pagamento ja completo mas atendimento ainda nao encerrado: reabre a confirmacao de encerramento.
        if (!sentToServer && remaining <= 0) {
            showClosingDialog(change);
            return false;
        }
        if (sentToServer) {
            SSToast.toastAtencao("Atendimento já encerrado", Toast.LENGTH_LONG, this);
            return false;
        }
        return true;
    }

    /**
     * Card machine callbacks. onPaymentStart shows a blocking progress dialog, which onPayment,
     * onPaymentError and onPaymentCancel each dismiss. Only onPayment records a payment, through
     * the same addPayment path that other methods use.
     */
    private final MachineCardPaymentListener paymentCallback = new MachineCardPaymentListener() {
        private ProgressDialog progressDialog;

        // Safe to call more than once, because the field is cleared after the dialog is dismissed.
        private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onStartServiceBind() {
        }

        @Override
        public void onServiceBound() {
            // A card payment chosen while the machine was not connected is charged now.
            if (pendingPayment != null) {
                FormaPagamento paymentMethod = pendingPayment;
                // The field is cleared before charging, so a later rebind cannot charge the same
                // method twice.
                pendingPayment = null;
                payWithCard(paymentMethod);
            }
        }

        @Override
        public void onServiceBoundError(PaymentCardIntegrationException e) {
        }

        @Override
        public void onPaymentError(PaymentCardIntegrationException e) {
            dismissProgress();
        }

        @Override
        public void onPaymentStart() {
            // The progress dialog cannot be cancelled and stays up until one of the result
            // callbacks dismisses it.
            progressDialog = ProgressDialog.show(EncerrarDelivery.this, null, "Aguarde...", true, false);
        }

        @Override
        public void onServiceUnbound() {
        }

        @Override
        public void onPayment(PedidoPagamento pagamento) {
            dismissProgress();
            addPayment(pagamento);
        }

        @Override
        public void onPaymentCancel() {
            dismissProgress();
            SSToast.toastAtencao("Pagamento foi cancelado.", Toast.LENGTH_LONG, EncerrarDelivery.this);
        }
    };

    /**
     * Fetches the order for companyId and lancamentoId in the background. An exception only stores
     * the error, and onPostExecute on the UI thread picks the dialog to show.
     */
    private class FetchDeliveryTask extends AsyncTask<Void, Void, AtendimentoDelivery> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected AtendimentoDelivery doInBackground(Void... voids) {
            try {
                RestaurantApi api = RestaurantApi.getInstance();
                return api.getDelivery(companyId, lancamentoId);
            } catch (Exception e) {
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(AtendimentoDelivery delivery) {
            try {
                if (this.error != null) {
                    // A thrown exception shows a single failure message and offers no retry.
                    SSAlertDialog.showErro(EncerrarDelivery.this, "Falha", "Falhou ao recuperar o delivery.");
                    return;
                }
                // A null body or an API error offers a retry: "yes" fetches again, and "Voltar"
                // clears payments and closes the screen.
                if (delivery == null || delivery.hasError()) {
                    String errorMessage = "Operação falhou(API).";
                    if (delivery != null && delivery.hasError()) {
                        errorMessage += "\n" + delivery.getErrorMessage();
                    }
                    errorMessage += "\nTentar novamente?";
                    SSAlertDialog dialog = new SSAlertDialog(EncerrarDelivery.this, "Atenção", errorMessage, R.drawable.questao, true, getString(R.string.yes), "Voltar") {
                        @Override
                        public boolean onCancelClicked() {
                            clearPaymentsAndFinish(true);
                            return true;
                        }

                        @Override
                        public boolean onOkClicked() {
                            loadDelivery();
                            return true;
                        }
                    };
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }
                EncerrarDelivery.this.delivery = delivery;
                // fillViews fills the screen and resets remaining to the total of the order just
                // loaded.
                EncerrarDelivery.this.fillViews();
            } finally {
                // The finally block dismisses the progress dialog on every branch, including the
                // early returns.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(EncerrarDelivery.this, null, "Aguarde, recuperando informação...", true, false);
        }
    }

    /**
     * Sends the close request built by startClose and, on success, moves to the final step. The
     * cashier-closed check applies only when the server answered with a body.
     */
    private class CloseDeliveryTask extends AsyncTask<AtendimentoDeliveryDTORequest, Void, ContentBody> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected ContentBody doInBackground(AtendimentoDeliveryDTORequest... deliveryDTORequests) {
            try {
                RestaurantApi api = RestaurantApi.getInstance();
                return api.closeDelivery(deliveryDTORequests[0]);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao fechar atedimento.", e);
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ContentBody body) {
            try {
                if (this.error == null && body != null && !body.hasError()) {
                    // Set before branching, so a failure while printing cannot reopen payment for
                    // an order that is already closed.
                    sentToServer = true;
                    // With no profile, or a profile without an embedded printer, the screen
                    // finishes at once with CLOSED_ATTENDANCE. A printer together with a fiscal
                    // computer waits 10000 ms before fetching the fiscal document; a printer alone
                    // prints a non-fiscal receipt.
                    if (userProfile == null || !userProfile.isImpressoraEmbarcada()) {
                        Toast.makeText(getBaseContext(), "Atendimento encerrado com sucesso", Toast.LENGTH_LONG).show();
                        EncerrarDelivery.this.setResult(ResultCodeHelper.CLOSED_ATTENDANCE.getCode());
                        EncerrarDelivery.this.finishScreen();
                    } else if (userProfile.hasComputadorDFE()) {
                        EncerrarDelivery.this.waitForFiscalDocument(10000);
                    } else {
                        runReceiptTask();
                    }
                } else if (body != null && body.isCashierClosed()) {
                    showCashierClosed();
                } else {
                    // The error text comes from the exception first, then from a missing body, and
                    // otherwise from the server's own message.
                    String message;
                    if (this.error != null) {
                        message = "Error ao tentar encerrar o atendimento.\n" + this.error.getMessage();
                    } else if (body == null) {
                        message = "Error ao tentar encerrar o atendimento(API).";
                    } else {
                        message = body.getErrorMessage();
                    }
                    message += "\nTentar novamente?";
                    // "Yes" resends the same close request; "no" leaves the screen open with the
                    // payments kept, so the back button stays blocked.
                    SSAlertDialog dialog = new SSAlertDialog(EncerrarDelivery.this, "Atenção", message, R.drawable.questao, true, getString(R.string.yes), EncerrarDelivery.this.getString(R.string.no)) {
                        @Override
                        public boolean onCancelClicked() {
                            return true;
                        }

                        @Override
                        public boolean onOkClicked() {
                            startClose();
                            return true;
                        }
                    };
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(EncerrarDelivery.this, null, "Encerrando o atendimento...", true, false);
        }
    }

    /**
     * Fetches the payment methods for the user id given to execute. On an exception it returns an
     * empty list and records the error, so onPostExecute reports the failure.
     */
    private class FetchPaymentTypesTask extends AsyncTask<Integer, Void, List<FormaPagamento>> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected List<FormaPagamento> doInBackground(Integer... ids) {
            try {
                Integer id = ids[0];
                RestaurantApi api = RestaurantApi.getInstance();
                return api.getPaymentMethods(id);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving payment types from API.", e);
                this.error = e;
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<FormaPagamento> paymentMethods) {
            try {
                if (this.error != null) {
                    SSAlertDialog.showErro(EncerrarDelivery.this, "Falha", "Falhou ao recuperar as formas de pagamento.");
                    return;
                }
                // When the result is empty, the activity field stays unset, so validateDelivery
                // keeps rejecting payment.
                if (paymentMethods == null || paymentMethods.isEmpty()) {
                    SSToast.toastAtencao("Não existe formas de pagamento cadastradas.", 2, EncerrarDelivery.this);
                    return;
                }
                EncerrarDelivery.this.paymentMethods = paymentMethods;
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(EncerrarDelivery.this, null, "Aguarde, recuperando formas de pagamento...", true);
        }
    }

    /**
     * Fetches the fiscal document state for this order once the order has been closed, prints it
     * when it is ready, and otherwise offers to retry.
     */
    private class FiscalDocumentTask extends AsyncTask<Void, Void, EncerrarVendaDTO> {
        private ProgressDialog progressDialog;
        private Exception error;

        /**
         * status is null when the request itself failed. "Yes" fetches again unless the status is
         * final (sent or printed), in which case the screen finishes. "No" tells the user to go to
         * the cashier for the listed error statuses; a null or other pending status waits 5000 ms
         * and fetches again; final statuses finish.
         */
        private void showFiscalError(String message, DFEStatus status) {
            SSAlertDialog dialog = new SSAlertDialog(EncerrarDelivery.this, "Atenção", message, R.drawable.questao, true, getString(R.string.yes), EncerrarDelivery.this.getString(R.string.no)) {
                @Override
                public boolean onCancelClicked() {
                    if (DFEStatus.DFE_ERRO == status
                            || DFEStatus.DFE_AGUARDANDO_INTEGRADOR == status
                            || DFEStatus.DFE_TENT_ATINGIDA == status
                            || DFEStatus.DFE_DESCONHECIDO == status) {
                        SSToast.toastAtencao("Erro no DFe, favor diriga-se ao caixa, para imprimir Documento Fiscal.", 4, EncerrarDelivery.this);
                        clearPaymentsAndFinish(true);
                    } else if (DFEStatus.DFE_IMPRESSO != status && DFEStatus.DFE_ENVIADO != status) {
                        EncerrarDelivery.this.waitForFiscalDocument(5000);
                    } else {
                        clearPaymentsAndFinish(true);
                    }
                    return true;
                }

                @Override
                public boolean onOkClicked() {
                    if (DFEStatus.DFE_IMPRESSO != status && DFEStatus.DFE_ENVIADO != status) {
                        EncerrarDelivery.this.runFiscalTask();
                    } else {
                        clearPaymentsAndFinish(true);
                    }
                    return true;
                }
            };
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected EncerrarVendaDTO doInBackground(Void... voids) {
            try {
                RestaurantApi api = RestaurantApi.getInstance();
                // lancamentoId is the dot-free id read in readExtras.
                return api.getFiscalSale(lancamentoId);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao recuperar os dados para impressao fiscal do lancamento: " + lancamentoId, e);
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(EncerrarVendaDTO fiscalSaleEnd) {
            try {
                // Any failure, whether an exception, a null body or an API error, goes to
                // showFiscalError with a null status.
                if (this.error != null || fiscalSaleEnd == null || fiscalSaleEnd.hasError()) {
                    String message;
                    if (this.error != null) {
                        message = "Error ao tentar recuperar Documento Fiscal.\n" + this.error.getMessage();
                    } else if (fiscalSaleEnd == null) {
                        message = "Error ao tentar recuperar Documento Fiscal(API).";
                    } else {
                        message = fiscalSaleEnd.getErrorMessage();
                    }
                    message += "\nTentar novamente ?";
                    showFiscalError(message, null);
                    return;
                }
                // Turns the numeric status from the server into a DFEStatus, whose message is
                // shown to the user.
                DFEStatus status = DFEStatus.fromId(fiscalSaleEnd.getStatus());
                // Only sent or printed documents are printed; any other status goes through the
                // retry or wait choices in showFiscalError.
                if (DFEStatus.DFE_ENVIADO != status && DFEStatus.DFE_IMPRESSO != status) {
                    showFiscalError(status.getMsg(), status);
                } else {
                    RestaurantApi api = RestaurantApi.getInstance();
                    // Printing uses the profile's electronic fiscal receipt setting, and the
                    // screen then finishes with CLOSED_ATTENDANCE.
                    api.printReceipt(EncerrarDelivery.this, fiscalSaleEnd, userProfile.getCupomFiscalEletronico());
                    String message = status.getMsg();
                    // A response without fiscal data is still treated as finished, but the toast
                    // adds a warning line.
                    if (fiscalSaleEnd.getDocumentoFiscal() == null) {
                        message += "\nDFe inválido(Sem dados Fiscal).";
                    }
                    Toast.makeText(EncerrarDelivery.this, message, Toast.LENGTH_LONG).show();
                    EncerrarDelivery.this.setResult(ResultCodeHelper.CLOSED_ATTENDANCE.getCode());
                    clearPaymentsAndFinish(true);
                }
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(EncerrarDelivery.this, null, "Aguardando Documento Fiscal...", true, false);
        }
    }

    /**
     * Fetches and prints the non-fiscal receipt when the profile has an embedded printer but no
     * fiscal computer.
     */
    private class ReceiptTask extends AsyncTask<Void, Void, VendaCupomDTO> {
        private ProgressDialog progressDialog;
        private Exception error;

        private void showReceiptError(String message) {
            // "Yes" starts a fresh receipt task; "no" only closes the dialog, leaving the screen
            // open with the order already closed.
            SSAlertDialog dialog = new SSAlertDialog(EncerrarDelivery.this, "Atenção", message, R.drawable.questao, true, getString(R.string.yes), EncerrarDelivery.this.getString(R.string.no)) {
                @Override
                public boolean onCancelClicked() {
                    return true;
                }

                @Override
                public boolean onOkClicked() {
                    EncerrarDelivery.this.runReceiptTask();
                    return true;
                }
            };
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected VendaCupomDTO doInBackground(Void... voids) {
            try {
                RestaurantApi api = RestaurantApi.getInstance();
                return api.getSaleReceipt(lancamentoId);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao recuperar os dados para impressao do comprovante nao fiscal do lancamento: " + lancamentoId, e);
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(VendaCupomDTO result) {
            try {
                if (this.error != null || result == null || result.hasError()) {
                    String message;
                    if (this.error != null) {
                        message = "Error ao tentar recuperar o comprovante.\n" + this.error.getMessage();
                    } else if (result == null) {
                        message = "Error ao tentar recuperar o comprovante(API).";
                    } else {
                        message = result.getErrorMessage();
                    }
                    message += "\nTentar novamente ?";
                    showReceiptError(message);
                    return;
                }
                // After printing, the screen returns CLOSED_ATTENDANCE, clears the payments and
                // finishes.
                ReceiptPrinter receiptPrinter = ReceiptPrinter.getInstance();
                receiptPrinter.printNonFiscalReceipt(EncerrarDelivery.this, result);
                Toast.makeText(EncerrarDelivery.this, "Comprovante impresso", Toast.LENGTH_LONG).show();
                EncerrarDelivery.this.setResult(ResultCodeHelper.CLOSED_ATTENDANCE.getCode());
                clearPaymentsAndFinish(true);
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(EncerrarDelivery.this, null, "Aguardando Comprovante...", true, false);
        }
    }
}
