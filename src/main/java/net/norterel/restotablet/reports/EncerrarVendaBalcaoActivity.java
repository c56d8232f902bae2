/*
 * Runs the checkout of a counter sale on the tablet. Payments are collected until the balance
 * reaches zero, the server is asked to close the attendance, and then the fiscal document or a
 * non-fiscal receipt is fetched and printed before the screen finishes with a result code. The
 * activity can also cancel the attendance after an optional supervisor login and a cancellation
 * code. Each server call runs in an AsyncTask whose UI-thread callback opens the next dialog or
 * task, so control moves from dialog to task to dialog. These steps share paidPayments, pedidos,
 * lancamentoId, attendanceClosed, cpfNota and the card handler state.
 */
package net.norterel.restotablet.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.api.ConfigurationRepository;
import app.api.RestaurantApi;
import app.api.UserValidator;

import app.database.PedidoDao;

import app.support.AppSettings;
import app.support.InputDialog;
import app.support.InputMasks;
import app.support.MoneyFormat;
import app.support.WaiterLoginDialog2;

import app.ui.dialogs.CancelAttendanceDialog;
import app.ui.dialogs.PaymentDialog;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import net.norterel.restotablet.integration.MachineCardPaymentIntegration;
import net.norterel.restotablet.integration.MachineCardPaymentListener;
import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.integration.MachineCardPaymentFactory;
import net.norterel.restotablet.integration.print.ReceiptPrinter;
import net.norterel.restotablet.mvc.model.AtendimentoBalcaoDTO;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.ContentBody;
import net.norterel.restotablet.mvc.model.DFEStatus;
import net.norterel.restotablet.mvc.model.EncerrarVendaDTO;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.ImpressaoProducao;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.VendaCupomDTO;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.response.AtendimentoBalcaoDTOResponse;

/**
 * Relies on the inherited fields orders, tipAmount, serviceAmount, unitId, amountTextView and
 * optionalView, which this class reads and updates.
 */
public class EncerrarVendaBalcaoActivity extends RptPosicaoDaMesaActivity {
    /**
     * At most one fiscal query task is referenced here, because startFiscalDocument cancels the
     * previous task before replacing it.
     */
    protected FiscalDocumentTask fiscalDocumentTask;
    /**
     * At most one receipt task is referenced here, because startReceiptPrint cancels the previous
     * task before replacing it.
     */
    protected ReceiptPrintTask receiptTask;
    /**
     * Payments accepted so far, each stamped by addPayment and sent with pedidos in the close
     * request. clearAttendanceData sets this to null after a close or a cancel.
     */
    private List<PedidoPagamento> paidPayments = new ArrayList<>();
    /**
     * Orders read from the local PedidoDao store by loadSessionData. These are separate from the
     * inherited orders list taken from the intent, and they are what the close and cancel requests
     * send.
     */
    private List<Pedido> pedidos;
    /**
     * Production print data from the close response, which printProductionTicket prints.
     */
    private ImpressaoProducao impressaoProducao;
    /**
     * Created lazily by payWithCard. onDestroy unbinds it and drops it.
     */
    protected MachineCardPaymentIntegration cardPaymentHandler;
    protected List<FormaPagamento> paymentTypes;
    /**
     * Card method chosen while the machine was disconnected. It is held here until the listener's
     * onServiceBound charges it and clears the field.
     */
    protected FormaPagamento pendingPayment;
    protected CaixaStatus caixaStatus;
    protected Perfil perfil2;

    /**
     * Set from the close response. It is non-null only between a successful close and the end of
     * fiscal or receipt printing, and while set it routes Pay and Back to the fiscal or receipt query.
     */
    protected String lancamentoId;
    /**
     * Set once the server accepts the close. Afterwards validateBeforePayment no longer reopens
     * the change dialog while the document query is retried.
     */
    protected boolean attendanceClosed;
    /**
     * Digits typed in the CPF prompt and sent with the close request. It stays empty, or keeps the
     * last value typed, when the prompt is cancelled.
     */
    private String cpfNota = "";

    /**
     * Change owed once the balance is covered. It stays null until updateBalance first brings the
     * balance to zero or below.
     */
    private Double changeAmount;

    /**
     * Nulled and replaced by startCloseAttendance, so a retry never runs alongside an older close.
     */
    protected CloseAttendanceTask closeAttendanceTask;

    @Override
    public boolean isBalcao() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited orders list used for validation and for the attendance id. The
        // locally stored orders are loaded separately in the next call.
        loadPedidosFromIntent();
        loadSessionData();
        // Runs asynchronously, so Pay pressed before the fetch returns finds paymentTypes null and
        // validateBeforePayment refuses it.
        loadPaymentTypes();
        optionalView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the card machine service if it is connected, so the binding does not outlive the
        // screen.
        releaseCardPayment();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It asks to cancel the attendance, and after a server close
        // it offers the pending document query instead.
        confirmCancelAttendance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_encerrar_venda_balcao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.actionPay) {
            onPayClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * cancel(true) may interrupt the running request. Nulling the field lets a new task be
     * created, since an AsyncTask instance executes only once.
     */
    private void cancelCloseTask() {
        if (closeAttendanceTask == null) {
            return;
        }

        closeAttendanceTask.cancel(true);
        closeAttendanceTask = null;
    }

    private void cancelFiscalTask() {
        if (fiscalDocumentTask == null) {
            return;
        }

        fiscalDocumentTask.cancel(true);
        fiscalDocumentTask = null;
    }

    private void cancelReceiptTask() {
        if (receiptTask == null) {
            return;
        }

        receiptTask.cancel(true);
        receiptTask = null;
    }

    /**
     * After a server close, a cancel request only offers the pending fiscal dialog. When
     * configuration requires it, a login must first pass UserPermissionTask. Otherwise the
     * cancellation code is asked for directly.
     */
    private void handleCancelAttendance() {
        if (lancamentoId != null) {
            showPendingFiscalDialog();
            return;
        }

        final boolean requiresAuth = ConfigurationRepository.getInstance().getConfiguration().isExigeSenhaDeCancelamento();
        if (requiresAuth) {
            checkCancelPermission();
            return;
        }

        showCancelPasswordDialog();
    }


    /**
     * Clearing lancamentoId stops Pay and Back from resuming the document query. Passing true also
     * finishes the activity.
     */
    private void resetLancamento(final boolean closeScreen) {
        lancamentoId = null;
        if (closeScreen) {
            finish();
        }
    }

    /**
     * Builds the request from the first intent order's attendance id, the stored orders and every
     * payment taken, after cancelling any close still running.
     */
    private void startCloseAttendance() {
        cancelCloseTask();
        closeAttendanceTask = new CloseAttendanceTask();

        final AtendimentoBalcaoDTO dto = AtendimentoBalcaoDTO.create(getAtendimentoId(), pedidos, paidPayments);
        closeAttendanceTask.execute(dto);
    }

    /**
     * Called after a successful close or cancel. It drops the in-memory orders and payments and
     * deletes every order in the local store.
     */
    private void clearAttendanceData() {
        pedidos = null;
        paidPayments = null;
        new PedidoDao(this).deleteAll();
    }

    private void loadPedidosFromIntent() {
        final Intent intent = getIntent();
        this.orders = intent.getParcelableArrayListExtra(BundleKey.PEDIDO_ATENDIMENTO.name());
    }

    /**
     * Uses the lancamentoId of the first intent order as the attendance id. It returns null for a
     * null or empty list or a null first entry.
     */
    private String getAtendimentoId() {
        return orders == null || orders.isEmpty() || orders.get(0) == null ? null
                : orders.get(0).getLancamentoId();
    }

    private boolean validateBeforePayment() {
        if (orders == null || orders.isEmpty()) {
            SSToast.toastAtencao("Atendimento sem itens", 1, this);
            return false;
        }

        if (paymentTypes == null || paymentTypes.isEmpty()) {
            SSToast.toastAtencao("Sem formas de pagamento", 1, this);
            return false;
        }

        // When the balance is already covered but the server has not closed yet, Pay reopens the
        // change dialog. That leads on to the CPF prompt and the close instead of another payment.
        if (!attendanceClosed && tipAmount <= 0) {
            showChangeDialog(changeAmount);
            return false;
        }

        return true;
    }

    private void startCardPayment(final FormaPagamento formaPagamento) {
        cardPaymentHandler.makePaymet(formaPagamento);
    }

    private void onPayClicked() {
        if (!validateBeforePayment()) {
            return;
        }

        // A non-null lancamentoId means the server already closed the sale and only the fiscal
        // document or receipt is pending, so Pay queries it again instead of taking money.
        if (lancamentoId != null) {
            resumePendingDocument();
            return;
        }

        showPaymentSelection();
    }

    /**
     * With a DFE computer in the profile, the fiscal document is polled. Otherwise a non-fiscal
     * receipt is fetched.
     */
    private void resumePendingDocument() {
        if (perfil2.hasComputadorDFE()) {
            startFiscalDocument();
        } else {
            startReceiptPrint();
        }
    }

    private void loadSessionData() {
        // May be null. The close handler checks for that before setting lancamentoId, so
        // resumePendingDocument can use perfil2 unchecked.
        perfil2 = AppSettings.getPerfil(this);
        caixaStatus = AppSettings.getCashier(this);

        final PedidoDao dao = new PedidoDao(this);
        pedidos = dao.findAll();
    }

    /**
     * Prints only when the close response carried production data and the production-print setting
     * is on. The inverse of that same setting is sent as a flag in the close request.
     */
    private void printProductionTicket() {
        if (impressaoProducao == null) {
            return;
        }

        if (!AppSettings.isPrintProductionDoc(this)) {
            return;
        }

        final ReceiptPrinter printer = ReceiptPrinter.getInstance();
        printer.printProductionDocuments(getBaseContext(), impressaoProducao);
    }

    /**
     * Stamps the payment with the profile's connection and the unit, records it, and then
     * recalculates the balance. That may reopen payment selection or move on to the change dialog.
     */
    private void addPayment(final PedidoPagamento pagamento) {
        pagamento.setConexaoId(perfil2.getConexaoId());
        pagamento.setUnidade(unitId);
        paidPayments.add(pagamento);

        SSToast.toastInfo("Pagamento realizado com sucesso", 2, this);
        updateBalance(pagamento);
    }

    private void startFiscalDocument() {
        cancelFiscalTask();
        this.fiscalDocumentTask = new FiscalDocumentTask();
        fiscalDocumentTask.execute();
    }

    private void startReceiptPrint() {
        cancelReceiptTask();
        this.receiptTask = new ReceiptPrintTask();
        receiptTask.execute();
    }

    private void loadPaymentTypes() {
        final FetchPaymentTypesTask task = new FetchPaymentTypesTask();
        // The result reaches paymentTypes only when the fetch succeeds with a non-empty list.
        task.execute(AppSettings.getUsuarioId(this));
    }

    private void confirmCancelAttendance() {
        final SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", "Deseja cancelar o atendimento ?", R.drawable.questao, true
                , getString(R.string.yes), getString(R.string.no)) {

            @Override
            public boolean onCancelClicked() {
                // nao ...
                return true;
            }

            @Override
            public boolean onOkClicked() {
                // Yes goes through handleCancelAttendance, which picks between the
                // pending-document dialog, the login check and the cancellation code prompt.
                handleCancelAttendance();
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Adds the change line only for a positive value. OK opens the CPF prompt, which then starts
     * the close.
     */
    private void showChangeDialog(final Double change) {
        String message = "Vamos encerrar o atendimento.";
        if (change != null && change > 0) {
            message += "\nTroco: " + MoneyFormat.formatCurrency(change);
        }

        final SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", message, R.drawable.questao, false
                , getString(R.string.general_ok), "") {

            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                // sim
                showCpfDialog();
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showPaymentSelection() {
        // The dialog receives the remaining balance in tipAmount, together with serviceAmount and
        // the loaded methods.
        PaymentDialog dialog = new PaymentDialog(this, tipAmount, serviceAmount, paymentTypes) {

            @Override
            public boolean onConfirmRequested(final FormaPagamento formaPagamento) {
                // Card methods go through the machine integration, and its listener records the
                // payment on success. Other methods are recorded at once from the chosen method.
                if (formaPagamento.isCardPayment()) {
                    payWithCard(formaPagamento);
                } else {
                    addPayment(PedidoPagamento.fromFormaPagamento(formaPagamento));
                }

                return true;
            }

            @Override
            public void onCancelRequested() {
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showCancelPasswordDialog() {
        final CancelAttendanceDialog dialog = new CancelAttendanceDialog(this) {
            @Override
            public void onCancelConfirmed(final String cancellationCode) {
                // The typed cancellation code is sent to the server together with the attendance
                // id and the stored orders.
                final CancelAttendanceTask task = new CancelAttendanceTask();
                task.execute(cancellationCode);
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showCpfDialog() {
        final InputDialog inputDialog = new InputDialog(this, "Atendimento"
                , "Informe o número do CPF para nota fiscal eletrônica", ""
                , InputDialog.TYPE_CPF) {

            @Override
            public boolean onConfirm(final String value) {
                // Mask characters are removed before the CPF is stored for the close request.
                cpfNota = InputMasks.stripMaskChars(value);
                startCloseAttendance();
                return true;
            }

            @Override
            public boolean onCancel() {
                // Skipping the CPF still starts the close, with cpfNota left as it was.
                startCloseAttendance();
                return false;
            }
        };

        inputDialog.show();

    }

    /**
     * Reached from Back or cancel after a close. Yes queries the pending document again, while
     * Sair finishes with the document unprinted and no result code set.
     */
    private void showPendingFiscalDialog() {
        final String msg = "Documento Fiscal pendente, deseja consultar novamente ou sair ?";

        final SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", msg
                , R.drawable.questao
                , true, getString(R.string.yes), "Sair") {

            @Override
            public boolean onCancelClicked() {
                finish();
                return true;
            }

            @Override
            public boolean onOkClicked() {
                resumePendingDocument();
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * OK clears the stored cashier and returns CASHIER_CLOSED to the caller before finishing.
     */
    private void showCashierClosedDialog() {
        final SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", "O servidor informou que o caixa está fechado."
                , R.drawable.questao
                , false, "Voltar", "") {

            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                AppSettings.clearCashier(getApplicationContext());
                setResult(ResultCodeHelper.CASHIER_CLOSED.getCode());
                finish();
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void checkCancelPermission() {
        final WaiterLoginDialog2 dialog = new WaiterLoginDialog2(this) {

            @Override
            public void onLoginConfirmed(final UsuarioDTO dto) {
                // The login is checked against the counter-sale cancel permission code, not only
                // against the credentials.
                dto.setPermissao(UsuarioDTO.ChavePermissao.CANCELAR_VENDA_BALCAO.getCodigo());
                new UserPermissionTask().execute(dto);
            }
        };

        dialog.setCancelable(false);
        dialog.show();
    }


    private void payWithCard(final FormaPagamento formaPagamento) {
        // Created on first use with the shared listener and reused for later card payments.
        if (cardPaymentHandler == null) {
            cardPaymentHandler = MachineCardPaymentFactory.create(this, cardPaymentListener);
        }

        // A disconnected handler is asked to connect, and the chosen payment is kept in
        // pendingPayment until onServiceBound charges it.
        if (!cardPaymentHandler.isConected()) {
            pendingPayment = formaPagamento;
            cardPaymentHandler.bind();
            return;
        }

        startCardPayment(formaPagamento);
    }

    /**
     * The Handler created on the UI thread runs the retry there after delay milliseconds. The
     * non-cancelable progress dialog covers the wait and is dismissed just before the fiscal task
     * shows its own.
     */
    private void scheduleFiscalRetry(final long delay) {

        final ProgressDialog progressDialog = ProgressDialog.show(EncerrarVendaBalcaoActivity.this, null
                , "Aguardando Documento Fiscal...", true, false);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
                startFiscalDocument();
            }
        }, delay);
    }

    /**
     * tipAmount holds the remaining balance. For example, with tipAmount 50, serviceAmount 50 and
     * a payment of 60, tipAmount becomes -10 and the displayed value is 50 - (-10) = 60. The
     * balance is covered, so changeAmount is 60 - 50 = 10. That is always the negated balance.
     */
    private void updateBalance(final PedidoPagamento payment) {
        tipAmount -= payment.getValorPago();
        final Double change = serviceAmount - tipAmount;
        showRemainingValue(change);

        // A positive balance reopens payment selection right away, so several methods can be
        // combined.
        if (tipAmount > 0) {
            showPaymentSelection();
        } else {
            changeAmount = change - serviceAmount;
            showChangeDialog(changeAmount);
        }
    }

    /**
     * Unbinds only a connected handler. The field is nulled either way, so a later card payment
     * builds a new one.
     */
    private void releaseCardPayment() {
        if (cardPaymentHandler != null && cardPaymentHandler.isConected()) {
            cardPaymentHandler.unbind();
        }

        cardPaymentHandler = null;
    }

    private void showRemainingValue(final Double value) {
        amountTextView.setText(MoneyFormat.formatCurrency(value));
    }

    /**
     * Fetches the payment methods available to a user id. On failure it records the exception and
     * returns an empty list, so onPostExecute checks error before emptiness to tell the two apart.
     */
    private final class FetchPaymentTypesTask extends AsyncTask<Integer, Void, List<FormaPagamento>> {
        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected List<FormaPagamento> doInBackground(Integer... params) {
            try {
                final Integer usuarioId = params[0];
                final RestaurantApi api = RestaurantApi.getInstance();
                return api.getPaymentMethods(usuarioId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving payment types from API.", e);
                error = e;
            }

            return Collections.emptyList();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(EncerrarVendaBalcaoActivity.this, null
                    , "Aguarde, recuperando formas de pagamento...", true);
        }

        @Override
        protected void onPostExecute(final List<FormaPagamento> list) {
            try {
                if (error != null) {
                    SSAlertDialog.showErro(EncerrarVendaBalcaoActivity.this, "Falha", "Falhou ao recuperar as formas de pagamento.");
                    return;
                }

                if (list == null || list.isEmpty()) {
                    SSToast.toastAtencao("Não existe formas de pagamento cadastradas."
                            , 2, EncerrarVendaBalcaoActivity.this);
                    return;
                }

                paymentTypes = list;
            } finally {
                // Runs on every branch, including the early returns, so the progress dialog never
                // stays open.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Sends the close request and handles its outcome. The handling covers cashier closed, a retry
     * prompt for any other failure, and on success clearing local data and moving to printing or
     * finishing.
     */
    private final class CloseAttendanceTask extends AsyncTask<AtendimentoBalcaoDTO, Void, AtendimentoBalcaoDTOResponse> {
        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected AtendimentoBalcaoDTOResponse doInBackground(AtendimentoBalcaoDTO... params) {
            try {
                final AtendimentoBalcaoDTO dto = params[0];
                final RestaurantApi api = RestaurantApi.getInstance();
                // cpfNota is read when the task runs, so the CPF typed just before
                // startCloseAttendance is included.
                return api.closeCounterAttendance(dto, !AppSettings.isPrintProductionDoc(getBaseContext()), cpfNota);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao fechar atedimento.", e);
                error = e;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(EncerrarVendaBalcaoActivity.this, null, "Encerrando o atendimento..."
                    , true, false);
        }

        @Override
        protected void onPostExecute(final AtendimentoBalcaoDTOResponse response) {
            try {
                if (error != null || response == null || response.hasError()) {
                    // Cashier-closed is checked before the retry prompt because it ends the screen
                    // instead.
                    if (response != null && response.isCashierClosed()) {
                        showCashierClosedDialog();
                        return;
                    }

                    // An exception message takes precedence over the API message. A null response
                    // without an exception gets a generic text.
                    String msg = error != null
                            ? "Error ao tentar encerrar o atendimento.\n" + error.getMessage()
                            : (response == null ? "Error ao tentar encerrar o atendimento(API)." : response.getErrorMessage());
                    msg += "\nTentar novamente?";

                    final SSAlertDialog confirmDialog = new SSAlertDialog(EncerrarVendaBalcaoActivity.this, "Atenção", msg
                            , R.drawable.questao, true
                            , getString(R.string.yes), getString(R.string.no)) {

                        @Override
                        public boolean onCancelClicked() {
                            // nao
                            return true;
                        }

                        @Override
                        public boolean onOkClicked() {
                            // sim
                            startCloseAttendance();
                            return true;
                        }
                    };
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                    return;
                }

                // Local orders and payments are cleared as soon as the server accepts. From here
                // on only lancamentoId drives the document retries.
                clearAttendanceData();
                attendanceClosed = true;
                impressaoProducao = response.getImpressaoProducao();

                // Without a stored profile or an embedded printer the tablet neither prints nor
                // waits for a fiscal document, and it finishes here without setting a result code.
                if (perfil2 == null || !perfil2.isImpressoraEmbarcada()) {
                    Toast.makeText(getBaseContext(), "Atendimento encerrado com sucesso", Toast.LENGTH_LONG)
                            .show();
                    finish();
                    return;
                }

                printProductionTicket();
                // Set only after the profile check above, so resumePendingDocument can rely on
                // perfil2 being non-null.
                lancamentoId = response.getLancamentoId();

                if (perfil2.hasComputadorDFE()) {
                    // Waits 10 seconds under the waiting dialog before the first fiscal query.
                    scheduleFiscalRetry(10000);
                } else {
                    startReceiptPrint();
                }
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Sends the cancellation code for the current attendance and either finishes or offers a
     * retry.
     */
    private final class CancelAttendanceTask extends AsyncTask<String, Void, ContentBody> {
        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected ContentBody doInBackground(String... params) {
            try {
                final String senha = params[0];
                final RestaurantApi api = RestaurantApi.getInstance();
                return api.cancelAttendance(getAtendimentoId(), senha, pedidos);
            } catch (Exception e) {
                Log.e("SSResto", "Error while cancel attendance.", e);
                error = e;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(EncerrarVendaBalcaoActivity.this, null, "Cancelando atendimento..."
                    , true, false);
        }

        @Override
        protected void onPostExecute(final ContentBody contentBody) {
            try {
                // Success needs no exception and a non-null body without an error, so a null body
                // counts as a failure.
                if (error == null && (contentBody == null || contentBody.hasError()) == false) {
                    Toast.makeText(EncerrarVendaBalcaoActivity.this, "Cancelamento efetuado com sucesso", Toast.LENGTH_LONG)
                            .show();

                    clearAttendanceData();
                    finish();
                    return;
                }

                String msg = error != null
                        ? "Erro ao cancelar atendimento.\nTentar novamente ou Sair ?\n" + error.getMessage()
                        : "Erro ao cancelar atendimento.\nTentar novamente ou Sair ?"
                        + (contentBody == null ? "" : "\nErro(API): " + contentBody.getErrorMessage());
                // Tentar goes back through handleCancelAttendance, so the login check and code
                // prompt are repeated. Sair clears local orders and payments and leaves even
                // though the server did not confirm.
                final SSAlertDialog dialog = new SSAlertDialog(EncerrarVendaBalcaoActivity.this, "Atenção", msg, R.drawable.questao
                        , true, "Tentar", "Sair") {

                    @Override
                    public boolean onCancelClicked() {
                        //nao
                        clearAttendanceData();
                        finish();
                        return true;
                    }

                    @Override
                    public boolean onOkClicked() {
                        // sim
                        handleCancelAttendance();
                        return true;
                    }
                };
                dialog.setCancelable(false);
                dialog.show();
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Checks a login against the cancel permission and, when it passes, opens the cancellation
     * code prompt.
     */
    private final class UserPermissionTask extends AsyncTask<UsuarioDTO, Void, Boolean> {
        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(UsuarioDTO... params) {
            // The default FALSE means an exception also yields false. onPostExecute checks error
            // first, so that case shows a failure instead of an invalid-user message.
            Boolean result = Boolean.FALSE;

            try {
                result = UserValidator.getInstance().validateUser(params[0]);
            } catch (Exception e) {
                Log.e("SSResto", "Error while check user has permission to cancel sale.", e);
                error = e;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(EncerrarVendaBalcaoActivity.this, null
                    , "Aguarde, verificando usuário...", true, false);
        }

        @Override
        protected void onPostExecute(final Boolean valid) {
            try {
                if (error != null) {
                    SSAlertDialog.showErro(EncerrarVendaBalcaoActivity.this, "Falha", "Falhou ao validar usuário.");
                    return;
                }

                // A null result is treated as an invalid user.
                if (valid != null && valid) {
                    showCancelPasswordDialog();
                    return;
                }

                SSAlertDialog.showAtencao(EncerrarVendaBalcaoActivity.this, "Atenção", "Usuário inválido.");
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Queries the fiscal document for lancamentoId and either prints it and finishes or shows a
     * retry dialog whose choices depend on the DFE status.
     */
    private final class FiscalDocumentTask extends AsyncTask<Void, Void, EncerrarVendaDTO> {
        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected EncerrarVendaDTO doInBackground(Void... params) {
            try {
                final RestaurantApi api = RestaurantApi.getInstance();
                return api.getFiscalSale(lancamentoId);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao recuperar os dados para impressao fiscal do lancamento: " + lancamentoId, e);
                error = e;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(EncerrarVendaBalcaoActivity.this, null, "Aguardando Documento Fiscal..."
                    , true, false);
        }

        @Override
        protected void onPostExecute(final EncerrarVendaDTO result) {
            try {
                if (error != null || result == null || result.hasError()) {
                    String msg = error != null
                            ? "Error ao tentar recuperar Documento Fiscal.\n" + error.getMessage()
                            : (result == null ? "Error ao tentar recuperar Documento Fiscal(API)." : result.getErrorMessage());
                    msg += "\nTentar novamente ?";

                    // A null status marks a request failure. In showFiscalError it falls to the
                    // last branch, so No still retries after 5 seconds.
                    showFiscalError(msg, null);
                    return;
                }

                final DFEStatus dfeStatus = DFEStatus.fromId(result.getStatus());
                // Only sent or already printed documents count as done. The receipt is printed
                // through the API helper using the profile's electronic coupon setting, and the
                // toast notes when the fiscal data is missing.
                if (DFEStatus.DFE_ENVIADO == dfeStatus || DFEStatus.DFE_IMPRESSO == dfeStatus) {
                    final RestaurantApi api = RestaurantApi.getInstance();
                    api.printReceipt(EncerrarVendaBalcaoActivity.this, result, perfil2.getCupomFiscalEletronico());

                    String msg = dfeStatus.getMsg();
                    if (result.getDocumentoFiscal() == null) {
                        msg += "\nDFe inválido(Sem dados Fiscal).";
                    }

                    Toast.makeText(EncerrarVendaBalcaoActivity.this, msg, Toast.LENGTH_LONG).show();
                    // Returns CLOSED_ATTENDANCE to the caller, then clears lancamentoId and
                    // finishes.
                    setResult(ResultCodeHelper.CLOSED_ATTENDANCE.getCode());
                    resetLancamento(true);
                } else {
                    showFiscalError(dfeStatus.getMsg(), dfeStatus);
                }
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Builds the Yes/No dialog for a fiscal failure. dfeStatus is null for request errors and
         * holds the parsed status otherwise.
         */
        private void showFiscalError(final String msg, final DFEStatus dfeStatus) {
            final SSAlertDialog dialog = new SSAlertDialog(EncerrarVendaBalcaoActivity.this, "Atenção", msg, R.drawable.questao, true
                    , getString(R.string.yes), getString(R.string.no)) {


                @Override
                public boolean onCancelClicked() {

                    // Error-type statuses send the customer to the cashier and finish. Sent or
                    // printed documents finish quietly, and any other status, including null,
                    // waits 5 seconds and queries again.
                    if (DFEStatus.DFE_ERRO == dfeStatus
                            || DFEStatus.DFE_AGUARDANDO_INTEGRADOR == dfeStatus
                            || DFEStatus.DFE_TENT_ATINGIDA == dfeStatus
                            || DFEStatus.DFE_DESCONHECIDO == dfeStatus
                            ) {
                        SSToast.toastAtencao("Erro no DFe, favor diriga-se ao caixa, para imprimir Documento Fiscal.",
                                4, EncerrarVendaBalcaoActivity.this);
                        resetLancamento(true);
                    } else if (DFEStatus.DFE_IMPRESSO == dfeStatus || DFEStatus.DFE_ENVIADO == dfeStatus) {
                        resetLancamento(true);
                    } else {
                        scheduleFiscalRetry(5000);
                    }

                    return true;
                }

                @Override
                public boolean onOkClicked() {
                    // Yes queries again immediately unless the document is already sent or
                    // printed.
                    if (DFEStatus.DFE_IMPRESSO == dfeStatus || DFEStatus.DFE_ENVIADO == dfeStatus) {
                        resetLancamento(true);
                    } else {
                        startFiscalDocument();
                    }
                    return true;
                }
            };

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Fetches the non-fiscal sale receipt for lancamentoId, prints it on the device and finishes
     * with CLOSED_ATTENDANCE, or offers a retry.
     */
    private final class ReceiptPrintTask extends AsyncTask<Void, Void, VendaCupomDTO> {
        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected VendaCupomDTO doInBackground(final Void... params) {
            try {
                return RestaurantApi.getInstance().getSaleReceipt(lancamentoId);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao recuperar os dados para impressao do comprovante nao fiscal do lancamento: "
                        + lancamentoId, e);
                error = e;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(EncerrarVendaBalcaoActivity.this, null
                    , "Aguardando Comprovante...", true, false);
        }

        @Override
        protected void onPostExecute(final VendaCupomDTO venda) {
            try {
                if (error != null || venda == null || venda.hasError()) {
                    String msg = error != null
                            ? "Error ao tentar recuperar o comprovante.\n" + error.getMessage()
                            : (venda == null ? "Error ao tentar recuperar o comprovante(API)." : venda.getErrorMessage());
                    msg += "\nTentar novamente ?";
                    showReceiptError(msg);
                    return;
                }

                final ReceiptPrinter printer = ReceiptPrinter.getInstance();
                printer.printNonFiscalReceipt(EncerrarVendaBalcaoActivity.this, venda);

                Toast.makeText(EncerrarVendaBalcaoActivity.this, "Comprovante impresso", Toast.LENGTH_LONG).show();
                // Same result code as the fiscal path, so the caller sees one outcome for either
                // document.
                setResult(ResultCodeHelper.CLOSED_ATTENDANCE.getCode());
                resetLancamento(true);
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Yes starts a new receipt task. No leaves lancamentoId set and the screen open, so Pay or
         * Back can resume the query later.
         */
        private void showReceiptError(final String msg) {
            final SSAlertDialog dialog = new SSAlertDialog(EncerrarVendaBalcaoActivity.this, "Atenção"
                    , msg, R.drawable.questao, true
                    , getString(R.string.yes), getString(R.string.no)) {


                @Override
                public boolean onCancelClicked() {
                    return true;
                }

                @Override
                public boolean onOkClicked() {
                    startReceiptPrint();
                    return true;
                }
            };

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Receives the card machine callbacks. One progress dialog field is shared by the start and
     * result callbacks and is closed before each outcome is shown.
     */
    private final MachineCardPaymentListener cardPaymentListener = new MachineCardPaymentListener() {

        private ProgressDialog progressDialog;

        @Override
        public void onStartServiceBind() {
        }

        @Override
        public void onServiceBoundError(PaymentCardIntegrationException e) {
        }

        @Override
        public void onServiceUnbound() {
        }

        @Override
        public void onPaymentError(PaymentCardIntegrationException e) {
            dismissProgress();
            SSAlertDialog.showErro(EncerrarVendaBalcaoActivity.this, "Falha", "Falhou ao realizar o pagamento."
                    + (e == null || e.getMessage() == null ? "" : "\n" + e.getMessage()));
        }

        @Override
        public void onPaymentStart() {
            // Any earlier dialog is dismissed first, so only one is ever held.
            dismissProgress();
            progressDialog = ProgressDialog.show(EncerrarVendaBalcaoActivity.this, null, "Aguarde...", true, false);
        }

        private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onServiceBound() {
            // A card payment chosen while the machine was not connected is charged now.
            if (pendingPayment != null) {
                final FormaPagamento formaPagamento = pendingPayment;
                pendingPayment = null;
                startCardPayment(formaPagamento);
            }
        }

        @Override
        public void onPayment(PedidoPagamento pedidoPagamento) {
            dismissProgress();
            // A successful charge is recorded the same way as a non-card payment, which recomputes
            // the balance.
            addPayment(pedidoPagamento);
        }

        @Override
        public void onPaymentCancel() {
            dismissProgress();
            SSToast.toastAtencao("Pagamento foi cancelado.", 1, EncerrarVendaBalcaoActivity.this);
        }
    };

}
