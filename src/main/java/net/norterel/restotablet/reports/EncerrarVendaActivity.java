/*
 * Takes a table's attendance from payment to a closed sale. Payment methods load in the
 * background, and once orders load the screen asks the server to lock the attendance. Payments are
 * then taken until nothing is left to pay: card methods go through the card machine integration
 * and every other method is registered directly. After that the attendance is closed with an
 * optional CPF, and on a tablet with an embedded printer the fiscal document or a non-fiscal
 * receipt is fetched and printed. pendingPayment and launchId record how far the flow got and are
 * also read from the intent extras, so onPostCreate can resume from the step already reached. Each
 * server call runs in an AsyncTask whose onPostExecute starts the next step on the UI thread.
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
import android.widget.Toast;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.support.AppSettings;
import app.support.InputDialog;
import app.support.InputMasks;
import app.support.MoneyFormat;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.integration.MachineCardPaymentFactory;
import net.norterel.restotablet.integration.print.ReceiptPrinter;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.DFEStatus;
import net.norterel.restotablet.mvc.model.EncerrarVendaDTO;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.VendaCupomDTO;

import app.api.RestaurantApi;

import app.ui.dialogs.PaymentDialog;

import net.norterel.restotablet.integration.MachineCardPaymentIntegration;
import net.norterel.restotablet.integration.MachineCardPaymentListener;
import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException;

/**
 * Encerra o atendimento atual da mesa,
 * usa {@link PaymentDialog} como dialogo auxiliar de pagamentos.
 *
 */
public class EncerrarVendaActivity extends RptPosicaoDaMesaActivity {

    /**
     * Read from the intent extras. Here only its 24h flag is used, in
     * showUnregisteredPaymentDialog, and the value is passed on when the menu restarts this
     * screen.
     */
    protected CaixaStatus cashierStatus;
    /**
     * Guarda a ultima operacao de pagamento.
     */
    protected PedidoPagamento pendingPayment;
    /**
     * Holds a card method chosen while the machine was not yet bound. onServiceBound charges it,
     * or onServiceBoundError clears it; it is cleared before charging so a second bind event does
     * not charge it again.
     */
    protected FormaPagamento selectedPayment;
    /**
     * Stays null until LoadPaymentTypesTask returns a non-empty list. Until then canPay refuses to
     * open the payment dialog.
     */
    protected List<FormaPagamento> paymentTypes;
    /**
     * When not null, the server has closed the attendance and its fiscal document or receipt is
     * still outstanding. It is set from the close response or from the intent, and only
     * finishAttendance clears it.
     */
    protected String launchId; // Usado no DFE
    /**
     * Digits of the CPF with the mask removed, sent with the close request. It stays empty when
     * the CPF dialog is cancelled.
     */
    private String cpf = "";
    /**
     * Each task field holds at most one task of its kind. The matching cancel method stops the
     * task and nulls the field before a new task is assigned.
     */
    protected FiscalDocumentTask fiscalTask;
    protected PrintReceiptTask printTask;
    protected RegisterPaymentTask registerTask;
    protected CloseAttendanceTask closeTask;
    /**
     * Set only when BlockAttendanceTask succeeds. It keeps onOrdersLoaded from locking twice and
     * decides whether onDestroy releases the lock.
     */
    private boolean attendanceBlocked;
    /**
     * True once the server has closed the attendance, or at start when a launch id is pending.
     * While it is true, canPay skips the totalized check and unblockAttendance leaves the lock in
     * place.
     */
    protected boolean attendanceClosed;
    /**
     * Created lazily by payWithCard and reused for later card payments. releaseCardPayment unbinds
     * it and sets it back to null.
     */
    protected MachineCardPaymentIntegration cardPayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras restore any pending payment and launch id before onPostCreate checks them.
        // Payment types arrive later on a background task, so paying is refused until they do.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        loadPaymentTypes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_encerrar_venda, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The steps run in this order: the registration in flight is cancelled, the card machine
        // is unbound, and the server lock is released only if this screen took it.
        super.onDestroy();
        cancelRegisterTask();
        releaseCardPayment();
        unblockAttendance(attendanceNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The pay action goes through canPay and resumes any step already reached. The other item
        // restarts this screen with the same profile and cashier status; finish() removes the
        // current instance so only the new one stays on the back stack.
        if (id == R.id.actionPay) {
            payAttendance();
            return true;
        } else if (id == R.id.nova_consulta) {
            Intent intent = new Intent(this, EncerrarVendaActivity.class);
            intent.putExtra(BundleKey.PERFIL.name(), perfil);
            intent.putExtra(BundleKey.CAIXA_STATUS.name(), cashierStatus);
            startActivity(intent);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onOrdersLoaded() {
        // The lock is requested only when the attendance has orders and this screen does not
        // already hold it, so loading the orders again does not lock a second time.
        if (hasOrders() && !attendanceBlocked) {
            startBlockTask(attendanceNumber);
        }
    }

    @Override
    public void onBackPressed() {
        // Back cannot leave the screen while a payment is unregistered or a document is
        // outstanding. An unregistered payment is checked first, and a retry dialog is shown
        // instead of leaving.
        if (pendingPayment != null) {
            showRegisterRetryDialog();
            return;
        }
        if (launchId != null) {
            showDfeRequestDialog();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Checar se existe pagamento(s) pendente(s)
        resumePendingPayment();
    }

    /**
     * Registra o pagamento atual com o servidor do cliente.
     */
    private void registerPayment(PedidoPagamento payment) {
        // Any earlier registration is cancelled first, so only one request for a payment is in
        // flight.
        cancelRegisterTask();
        // Connection, unit and attendance are written on every call. A payment resent from a retry
        // dialog therefore carries the current ids, not the ones it had when first built.
        payment.setConexaoId(perfil.getConexaoId());
        payment.setUnidade(unitId);
        payment.setAtendimento(attendanceNumber);
        registerTask = new RegisterPaymentTask();
        registerTask.execute(payment);

        // Guarda o ultimo pagamento para qualquer init
        pendingPayment = payment;
    }

    // Encerra o atendimento que sera redirecionado para a impressao.
    private void startCloseAttendance() {
        // Cancelling the previous close task first means a retry from the error dialog does not
        // run two closes at once.
        cancelCloseTask();
        closeTask = new CloseAttendanceTask();
        closeTask.execute();
    }

    /**
     * Called directly, from the retry dialogs, and by the delayed runnable in
     * waitForFiscalDocument.
     */
    private void fetchFiscalDocument() {
        cancelFiscalTask();
        fiscalTask = new FiscalDocumentTask();
        fiscalTask.execute();
    }

    private void resumePendingDocument() {
        // Only a known profile without a DFE computer prints the non-fiscal receipt. A null
        // profile falls into the else branch and fetches the fiscal document.
        if (perfil != null && !perfil.hasComputadorDFE()) {
            printReceipt();
        } else {
            fetchFiscalDocument();
        }
    }

    private void printReceipt() {
        cancelPrintTask();
        printTask = new PrintReceiptTask();
        printTask.execute();
    }

    /**
     * launchId is cleared before persistSession, so the stored launch and attendance are removed
     * and a restart does not resume this sale. Every caller in this class passes true, which
     * closes the screen.
     */
    private void finishAttendance(boolean finished) {
        launchId = null;
        persistSession();
        if (finished) {
            finish();
        }
    }

    private void resumePendingPayment() {
        // A launch id takes priority over a pending payment, because a closed attendance only
        // lacks its document. Setting attendanceClosed keeps canPay from showing the totalized
        // dialog again.
        if (launchId != null) {
            attendanceClosed = true;
            showFiscalRetryDialog();
        } else if (pendingPayment != null) {
            showUnregisteredPaymentDialog();
        }
    }

    /**
     * Verifica se podemos aceitar pagamentos.
     */
    private boolean canPay() {
        // The checks run in this order and stop at the first failure, each with its own toast. For
        // example, with no attendance number the toast asks for one, whatever the state of the
        // orders.
        if (attendanceNumber == null) {
            SSToast.toastAtencao("Informe o atendimento", Toast.LENGTH_LONG, this);
            return false;
        } else if (orders == null || orders.isEmpty()) {
            SSToast.toastAtencao("Atendimento sem itens", Toast.LENGTH_LONG, this);
            return false;
        } else if (paymentTypes == null || paymentTypes.isEmpty()) {
            SSToast.toastAtencao("Sem formas de pagamento", Toast.LENGTH_LONG, this);
            return false;
        }
        // While the attendance is still open, a tipAmount of zero or less means nothing remains to
        // pay. The totalized dialog, which leads to the CPF request and the close, is shown in
        // place of a payment dialog. Example: with tipAmount 0, showTotalizedDialog(null) shows no
        // change line and canPay returns false.
        if (!attendanceClosed) {
            if (tipAmount <= 0) {
                showTotalizedDialog(null);
                return false;
            }
        }
        return true;
    }

    // Carrega o dialog para receber o pagamento que pode ser em especie
    // ou via cartao de debito/credito.
    private void payAttendance() {
        // Resumes the furthest step already reached before offering a new payment: fetch the
        // fiscal document or receipt when a launch id exists, resend an unregistered payment, and only
        // otherwise open the payment dialog.
        if (canPay()) {
            // Evitar pagamentos duplicados
            if (launchId != null) {
                resumePendingDocument();
            } else if (pendingPayment != null) {
                registerPayment(pendingPayment);
            } else {
                showPaymentMethodDialog();
            }
        }
    }

    /**
     * Pagamento usando cartoes de credito ou debito na maquina de cartao.
     */
    private void payWithCard(FormaPagamento payment) {
        // The factory runs once for each instance of this screen. The integration reports every
        // event to paymentCallback.
        if (cardPayment == null) {
            cardPayment = MachineCardPaymentFactory.create(this, paymentCallback);
        }

        // When the machine is not ready, this call only stores the chosen method in
        // selectedPayment and starts the machine; onServiceBound then charges it.
        if (!cardPayment.isConected()) {
            selectedPayment = payment;
            cardPayment.bind();
            return;
        }
        dispatchCardPayment(payment);
    }

    /**
     * Both the direct path and onServiceBound charge through this method. The result arrives later
     * through paymentCallback.
     */
    private void dispatchCardPayment(FormaPagamento payment) {
        cardPayment.makePaymet(payment);
    }

    // Com saldo restante pede outra forma de pagamento, senao mostra o total.
    private void handlePaymentResult(PedidoPagamento payment) {
        // When the server reports a remaining balance, the next method is asked for; otherwise the
        // sale is totalized with the change the server returned. Example: with a balance of 40 the
        // payment dialog opens again, and with none and change 5 the totalized dialog shows
        // "Troco" with 5 formatted.
        if (payment.hasSaldo()) {
            showPaymentMethodDialog();
        } else {
            showTotalizedDialog(payment.getTroco());
        }
    }

    private void releaseCardPayment() {
        // The machine is unbound only when connected. The field is nulled in every case, so the
        // next payWithCard builds a new integration.
        if (cardPayment != null && cardPayment.isConected()) {
            cardPayment.unbind();
        }
        cardPayment = null;
    }

    private void unblockAttendance(Integer number) {
        // A closed attendance is left as it is. Only a lock this screen got is released, so a
        // table that another cashier is closing stays locked.
        if (attendanceBlocked && !attendanceClosed && attendanceNumber != null && hasOrders()) {
            // This runs from onDestroy, so a failure can only be shown as a toast and is not
            // retried.
            new UnblockAttendanceTask().execute(number);
        }
    }

    /**
     * Carrega todas as formas de pagamento que ested disponiveis no servidor
     * do cliente para esta mesa.
     */
    private void loadPaymentTypes() {
        // The user id stored in AppSettings is sent so the server returns the methods for that
        // user.
        new LoadPaymentTypesTask().execute(AppSettings.getUsuarioId(this));
    }

    // -- Dialogs de controle -- //
    private void showPaymentMethodDialog() {
        // The dialog receives tipAmount, serviceAmount and the loaded methods. A card method goes
        // to the machine, and any other method is turned into a PedidoPagamento and registered
        // straight away.
        PaymentDialog paymentDialog = new PaymentDialog(this, tipAmount, serviceAmount, paymentTypes) {
            @Override
            public boolean onConfirmRequested(FormaPagamento payment) {
                if (payment.isCardPayment()) {
                    payWithCard(payment);
                } else {
                    registerPayment(PedidoPagamento.fromFormaPagamento(payment));
                }
                return true;
            }

            @Override
            public void onCancelRequested() {
                // NOOP
            }
        };
        // The dialog cannot be dismissed with back, so the user leaves it only through its
        // buttons.
        paymentDialog.setCancelable(false);
        paymentDialog.show();
    }

    private void showTotalizedDialog(Double change) {
        String message = "Atendimento totalizado";
        // The change line is added only for a positive value. Example: with change 2.5 the message
        // gets "\nTroco: " followed by 2.5 in currency format; with null or 0 only the first line
        // shows.
        if (change != null && change > 0) {
            message += "\nTroco: " + MoneyFormat.formatCurrency(change);
        }
        SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", message,
                R.drawable.questao, false,
                getString(R.string.confirm), "") {
            @Override
            public boolean onOkClicked() {
                // Confirming leads to the CPF request, and both answers to that request end by
                // closing the attendance.
                requestCpf();
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return false;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void requestCpf() {
        InputDialog dialog = new InputDialog(this, "Atendimento",
                "Informe o número do CPF para nota fiscal eletrônica",
                "", InputDialog.TYPE_CPF) {
            @Override
            public boolean onConfirm(String input) {
                // Both the confirm and cancel paths start the close. Only confirm replaces cpf, so
                // cancelling keeps whatever value it already held.
                cpf = InputMasks.stripMaskChars(input);
                startCloseAttendance();
                return true;
            }

            @Override
            public boolean onCancel() {
                startCloseAttendance();
                return false;
            }
        };
        dialog.show();
    }

    /**
     * Mostra o dialog para reenviar o pagamento ou descartar
     * da pilha.
     */
    private void showUnregisteredPaymentDialog() {
        // With a 24h cashier the message offers to discard the payment; otherwise it says the
        // payment must be registered. The same flag is passed to the dialog together with the
        // "Descartar" label.
        boolean is24hCashier = cashierStatus != null && cashierStatus.isCaixaAberto24h();
        String message = "Existe um pagamento já efetuado e não registrado no servidor.";
        if (is24hCashier) {
            message += "\nDescartar o pagamento ?";
        } else {
            message += "\nÉ nescessário registrar o pagamento no servidor.";
        }
        SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", message,
                R.drawable.questao, is24hCashier,
                "Tentar novamente", "Descartar") {
            @Override
            public boolean onOkClicked() {
                // Retrying resends the stored payment as it is, with the ids refreshed in
                // registerPayment.
                registerPayment(pendingPayment);
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                // Discarding drops the payment from memory and from storage, then closes the
                // screen without registering it.
                pendingPayment = null;
                persistPendingPayment();
                finish();
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showRegisterRetryDialog() {
        String message = "Existe um pagamento já efetuado e não registrado no servidor.\nÉ nescessário registrar o pagamento no servidor.";
        SSAlertDialog retryDialog = new SSAlertDialog(this, "Atenção",
                message, R.drawable.questao,
                true,
                "Tentar novamente", getString(R.string.no)) {
            @Override
            public boolean onOkClicked() {
                // Only a retry is offered here. Declining leaves pendingPayment set, so the next
                // back press asks again.
                registerPayment(pendingPayment);
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return true;
            }
        };
        retryDialog.setUseBtnCancel(false);
        retryDialog.setCancelable(false);
        retryDialog.show();
    }

    /**
     * Reached when a failed registration is not retried. Yes drops the payment from memory and
     * storage and closes the screen; No keeps it pending, so back press and pay still resend it.
     */
    private void showDiscardPaymentDialog() {
        SSAlertDialog confirmDialog;
        String message = "Deseja descartar o pagamento ainda não registrado(API) ?";
        confirmDialog = new SSAlertDialog(this, "Atenção", message, R.drawable.questao,
                true, getString(R.string.yes), getString(R.string.no)) {
            @Override
            public boolean onOkClicked() {
                pendingPayment = null;
                persistPendingPayment();
                finish();
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return true;
            }
        };
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * Mostra dialog para tentar recuperar novamente o documento fiscal.
     */
    private void showFiscalRetryDialog() {
        // Shown from onPostCreate when a launch id is already pending. OK continues at the
        // document step chosen by resumePendingDocument.
        String message = "Documento Fiscal pendente de emissão,\nvamos tentar novamente !";
        SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", message,
                R.drawable.questao, false,
                getString(R.string.general_ok), "") {
            @Override
            public boolean onOkClicked() {
                resumePendingDocument();
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showDfeRequestDialog() {
        // Shown from onBackPressed while a launch id is pending. OK goes back into the document
        // step, and back stays blocked until finishAttendance clears the id.
        String message = "Documento Fiscal pendente, iremos solicitar situaçãdo DFE.";
        SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", message,
                R.drawable.questao, false,
                getString(R.string.general_ok), getString(R.string.no)) {
            @Override
            public boolean onOkClicked() {
                resumePendingDocument();
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return true;
            }
        };
        dialog.setUseBtnCancel(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showChange(Double change) {
        // The computed amount goes into totalPaidView after each successful registration.
        totalPaidView.setText(MoneyFormat.formatCurrency(change));
    }

    private void showCashierClosedDialog() {
        SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", "O servidor informou que o caixa está fechado.",
                R.drawable.questao, false,
                "Voltar", "") {
            @Override
            public boolean onOkClicked() {
                // The stored cashier is cleared and CASHIER_CLOSED is set as the result before
                // finishing, so the calling screen can tell this exit apart from a normal close.
                AppSettings.clearCashier(getApplicationContext());
                setResult(ResultCodeHelper.CASHIER_CLOSED.getCode());
                EncerrarVendaActivity.this.finish();
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void waitForFiscalDocument(long timeout) {
        // Shows a non-cancelable progress dialog for timeout milliseconds, then dismisses it and
        // fetches the document. The Handler is created on the UI thread, which every caller runs
        // on, so the runnable also runs there. Example: 10 * 1000 waits ten seconds after the
        // close, and 5 * 1000 waits five between retries.
        final ProgressDialog progress = ProgressDialog.show(EncerrarVendaActivity.this, null,
                "Aguardando Documento Fiscal...", true, false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                fetchFiscalDocument();
            }
        }, timeout);
    }

    private void cancelRegisterTask() {
        if (registerTask != null) {
            // cancel(true) may interrupt the background call. A cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so its result does not drive the flow. The
            // same holds for the three cancel methods below.
            registerTask.cancel(true);
            registerTask = null;
        }
    }

    private void cancelCloseTask() {
        if (closeTask != null) {
            closeTask.cancel(true);
            closeTask = null;
        }
    }

    private void cancelFiscalTask() {
        if (fiscalTask != null) {
            fiscalTask.cancel(true);
            fiscalTask = null;
        }
    }

    private void cancelPrintTask() {
        if (printTask != null) {
            printTask.cancel(true);
            printTask = null;
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Any extra missing from the intent leaves its field null, which resumePendingPayment
        // reads as "nothing pending".
        cashierStatus = (CaixaStatus) intent.getSerializableExtra(BundleKey.CAIXA_STATUS.name());
        launchId = intent.getStringExtra(BundleKey.LANCAMENTO_ID.name());
        pendingPayment = (PedidoPagamento) intent.getSerializableExtra(BundleKey.PEDIDO_PAGAMENTO.name());
    }

    /**
     * API listener, para leitura do cartao de pagamento.
     */
    private final MachineCardPaymentListener paymentCallback = new MachineCardPaymentListener() {
        // The progress dialog covers the time between onPaymentStart and the next result callback.
        // Each handler calls dismissProgress first, so at most one dialog is open.
        private ProgressDialog progress;

        @Override
        public void onStartServiceBind() {
        }

        @Override
        public void onServiceBoundError(PaymentCardIntegrationException e) {
            // The card chosen while the machine was not ready is not charged.
            selectedPayment = null;
            onPaymentError(e);
        }

        @Override
        public void onServiceUnbound() {
        }

        @Override
        public void onPaymentError(PaymentCardIntegrationException e) {
            dismissProgress();
            SSAlertDialog.showErro(EncerrarVendaActivity.this, "Falha", "Falhou ao realizar o pagamento."
                    + (e == null || e.getMessage() == null ? "" : "\n" + e.getMessage()));
        }

        @Override
        public void onPaymentStart() {
            // A second start event replaces the open dialog rather than stacking a new one on top
            // of it.
            dismissProgress();
            progress = ProgressDialog.show(EncerrarVendaActivity.this, null, "Aguarde...", true, false);
        }

        private void dismissProgress() {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        }

        @Override
        public void onServiceBound() {
            // A card payment chosen while the machine was not ready is charged now.
            if (selectedPayment != null) {
                FormaPagamento payment = selectedPayment;
                selectedPayment = null;
                dispatchCardPayment(payment);
            }
        }

        @Override
        public void onPayment(PedidoPagamento payment) {
            // A card charge the machine approved goes straight to registerPayment, which keeps it
            // as pendingPayment until the server confirms it.
            dismissProgress();
            registerPayment(payment);
        }

        @Override
        public void onPaymentCancel() {
            dismissProgress();
            SSToast.toastAtencao("Pagamento foi cancelado.", Toast.LENGTH_LONG, EncerrarVendaActivity.this);
        }
    };

    // -- Tasks -- //

    /**
     * Registra o pedido de pagamento
     */
    private class RegisterPaymentTask extends AsyncTask<PedidoPagamento, Void, PedidoPagamento> {
        /**
         * error records an exception thrown in the background, so onPostExecute can tell it apart
         * from a null reply or an error reported by the server.
         */
        private ProgressDialog progress;
        private Exception error;

        @Override
        protected PedidoPagamento doInBackground(PedidoPagamento... params) {
            try {
                PedidoPagamento pedidoPagamento = params[0];
                // The server's reply is the updated payment, carrying the remaining balance, the
                // change and any error.
                return RestaurantApi.getInstance().registerPayment(pedidoPagamento);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao registrar o pagamento para o atendimento: " + attendanceNumber, e);
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(PedidoPagamento payment) {
            try {
                String message;
                // On failure a closed cashier ends the flow through its own dialog. Otherwise the
                // message comes from the exception, a null reply or the server's text, in that
                // order. pendingPayment is kept, so the finally block stores it and Yes resends
                // it.
                if (error != null || payment == null || payment.hasError()) {
                    if (payment != null && payment.isCashierClosed()) {
                        showCashierClosedDialog();
                        return;
                    }
                    String errorMsg = "";
                    if (error != null) {
                        errorMsg = "Error ao tentar registrar o pagamento.\n" + error.getMessage();
                    } else if (payment == null) {
                        errorMsg = "Error ao tentar registrar o pagamento(API).";
                    } else {
                        errorMsg = payment.getErrorMessage();
                    }

                    message = errorMsg + "\nTentar novamente ?";
                    SSAlertDialog confirmDialog = new SSAlertDialog(EncerrarVendaActivity.this, "Atenção", message,
                            R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
                        @Override
                        public boolean onOkClicked() {
                            registerPayment(pendingPayment);
                            return true;
                        }

                        @Override
                        public boolean onCancelClicked() {
                            showDiscardPaymentDialog();
                            return true;
                        }
                    };
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                    return;
                }
                SSToast.toastInfo("Pagamento realizado com sucesso", 2, EncerrarVendaActivity.this);

                //remove o pagamento
                pendingPayment = null;
                // On success tipAmount takes the remaining balance and the shown amount is
                // serviceAmount minus that balance. Example: with serviceAmount 100 and a balance
                // of 30, tipAmount becomes 30 and 70 is shown.
                tipAmount = payment.getSaldo();
                Double change = serviceAmount - tipAmount;
                showChange(change);

                handlePaymentResult(payment);
            } finally {
                // Persiste o pagamento pendente
                persistPendingPayment();
                // The finally block runs on every path. After a success the cleared payment is
                // removed from storage; after a failure, including a closed cashier, the payment
                // is kept.
                progress.dismiss();
                progress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // The last argument false makes the progress dialog non-cancelable, so the UI stays
            // blocked until the reply arrives.
            progress = ProgressDialog.show(EncerrarVendaActivity.this, null,
                    "Registrando pagamento...", true, false);
        }
    }

    /**
     * Encerra o atendimento.
     */
    private class CloseAttendanceTask extends AsyncTask<PedidoPagamento, Void, PedidoPagamento> {
        private ProgressDialog progress;
        private Exception error;

        @Override
        protected PedidoPagamento doInBackground(PedidoPagamento... payments) {
            try {
                // The attendance number is sent as a string, together with the profile's
                // connection id and the cpf field, which is empty when no CPF was given.
                return RestaurantApi.getInstance().closeAttendance(String.valueOf(attendanceNumber),
                        perfil.getConexaoId(), cpf);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao fechar atedimento: " + attendanceNumber, e);
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(PedidoPagamento payment) {
            try {
                String message;
                // Failures follow the same order as in registration. Declining a retry leaves the
                // attendance open on the server and keeps the screen open.
                if (error != null || payment == null || payment.hasError()) {
                    if (payment != null && payment.isCashierClosed()) {
                        showCashierClosedDialog();
                        return;
                    }
                    String errorMsg = "";
                    if (error != null) {
                        errorMsg = "Error ao tentar encerrar o atendimento.\n" + error.getMessage();
                    } else if (payment == null) {
                        errorMsg = "Error ao tentar encerrar o atendimento(API).";
                    } else {
                        errorMsg = payment.getErrorMessage();
                    }

                    message = errorMsg + "\nTentar novamente?";
                    SSAlertDialog dialog = new SSAlertDialog(EncerrarVendaActivity.this, "Atenção",
                            message, R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
                        @Override
                        public boolean onOkClicked() {
                            startCloseAttendance();
                            return true;
                        }

                        @Override
                        public boolean onCancelClicked() {
                            return true;
                        }
                    };
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }
                // The result code tells the caller that the attendance was closed, even when
                // nothing is printed afterwards.
                setResult(ResultCodeHelper.CLOSED_ATTENDANCE.getCode());
                attendanceClosed = true;
                // Without a stored profile or the embedded printer the flow ends here and nothing is printed on the
                // tablet. With it, launchId identifies the sale for the fiscal or non-fiscal
                // receipt.
                if (perfil == null || !perfil.isImpressoraEmbarcada()) {
                    Toast.makeText(getBaseContext(), "Atendimento encerrado com sucesso", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // Usa a impressora embarcada do tablet.
                // Se o DFE está habilitado consulta o documento fiscal
                launchId = payment.getLancamentoId();
                if (perfil.hasComputadorDFE()) {
                    // Espera dez segundos pela emissao do documento
                    waitForFiscalDocument(10 * 1000);
                } else {
                    printReceipt();
                }
            } finally {
                // Storing the launch id and attendance here lets a restarted screen find the
                // pending document. When launchId is null, the stored values are cleared instead.
                persistSession();
                progress.dismiss();
                progress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(EncerrarVendaActivity.this, null,
                    "Encerrando o atendimento...", true, false);
        }
    }

    /**
     * Carrega todos os meios de pagamentos disponiveis no servidor do cliente.
     */
    private class LoadPaymentTypesTask extends AsyncTask<Integer, Void, List<FormaPagamento>> {

        private ProgressDialog progress;
        private Exception error;

        @Override
        protected List<FormaPagamento> doInBackground(Integer... params) {
            try {
                Integer uid = params[0];
                // On an exception an empty list is returned, but error is also set, so
                // onPostExecute shows the failure dialog and not the "none registered" toast.
                return RestaurantApi.getInstance().getPaymentMethods(uid);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving payment types from API.", e);
                this.error = e;
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<FormaPagamento> paymentTypes) {
            try {
                if (error != null) {
                    SSAlertDialog.showErro(EncerrarVendaActivity.this, "Falha",
                            "Falhou ao recuperar as formas de pagamento.");
                    return;
                }
                // The parameter shadows the field, and the field is assigned only a non-empty
                // list. An empty reply leaves paymentTypes null, so canPay keeps refusing.
                if (paymentTypes == null || paymentTypes.isEmpty()) {
                    SSToast.toastAtencao("Não existe formas de pagamento cadastradas.",
                            2,
                            EncerrarVendaActivity.this);
                    return;
                }
                EncerrarVendaActivity.this.paymentTypes = paymentTypes;
            } finally {
                progress.dismiss();
                progress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(EncerrarVendaActivity.this, null,
                    "Aguarde, recuperando formas de pagamento...", true);
        }
    }

    /**
     * Busca o documento fiscal para impressao.
     */
    private class FiscalDocumentTask extends AsyncTask<Void, Void, EncerrarVendaDTO> {
        private ProgressDialog progress;
        private Exception error;

        /**
         * status is null when the request itself failed. In that case Yes fetches again, and No
         * matches no status branch, so it waits five seconds and fetches again. With a sent or
         * printed status both buttons finish the attendance.
         */
        private void showFiscalErrorDialog(final String message, final DFEStatus status) {
            SSAlertDialog dialog = new SSAlertDialog(EncerrarVendaActivity.this, "Atenção", message,
                    R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
                @Override
                public boolean onOkClicked() {
                    // O pedido de impressao foi enviado com sucesso.
                    if (DFEStatus.DFE_IMPRESSO == status || DFEStatus.DFE_ENVIADO == status) {
                        // Encerra!
                        finishAttendance(true);
                    } else {
                        fetchFiscalDocument();
                    }
                    return true;
                }

                @Override
                public boolean onCancelClicked() {
                    // Error, waiting-for-integrator, attempts-exhausted and unknown statuses end
                    // the flow with a toast. Every other status, and null, keeps polling.
                    if (DFEStatus.DFE_ERRO == status
                            || DFEStatus.DFE_AGUARDANDO_INTEGRADOR == status
                            || DFEStatus.DFE_TENT_ATINGIDA == status
                            || DFEStatus.DFE_DESCONHECIDO == status) {
                        // Avisa que tera de retirar a nota fiscal no caixa.
                        Toast.makeText(EncerrarVendaActivity.this,
                                "Erro no DFe, favor diriga-se ao caixa, para imprimir Documento Fiscal.\n" + status.name(),
                                Toast.LENGTH_LONG).show();
                        // Usuario precisa recuperar a nota fiscal no caixa
                        finishAttendance(true);

                    } else if (DFEStatus.DFE_IMPRESSO == status
                            || DFEStatus.DFE_ENVIADO == status) {
                        finishAttendance(true);
                    } else {
                        // Continua tentando recuperar o documento fiscal
                        waitForFiscalDocument(5 * 1000);
                    }
                    return true;
                }
            };
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected EncerrarVendaDTO doInBackground(Void... params) {
            try {
                // The sale is looked up by the launch id returned when the attendance was closed.
                return RestaurantApi.getInstance().getFiscalSale(launchId);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao recuperar os dados para impressao fiscal do lancamento: " + launchId, e);
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(EncerrarVendaDTO sale) {
            try {
                if (error != null || sale == null || sale.hasError()) {
                    String msg = error != null
                            ? ("Error ao tentar recuperar Documento Fiscal.\n" + error.getMessage())
                            : (sale == null
                            ? "Error ao tentar recuperar Documento Fiscal(API)."
                            : sale.getErrorMessage());

                    showFiscalErrorDialog(msg + "\nTentar novamente ?", null);
                    return;

                }
                // Checar o status do documento fiscal.
                DFEStatus dfeStatus = DFEStatus.fromId(sale.getStatus());
                // Only a sent or printed document is printed, using the profile's electronic
                // coupon setting, and the flow ends. Any other status is shown in the retry
                // dialog.
                if (DFEStatus.DFE_ENVIADO == dfeStatus || DFEStatus.DFE_IMPRESSO == dfeStatus) {
                    RestaurantApi.getInstance().printReceipt(EncerrarVendaActivity.this,
                            sale, perfil.getCupomFiscalEletronico());
                    String message = dfeStatus.getMsg();
                    // A reply with no fiscal document is still printed and still ends the flow;
                    // only the toast mentions it.
                    if (sale.getDocumentoFiscal() == null) {
                        message += "\nDFe inválido(Sem dados Fiscal).";
                    }
                    Toast.makeText(EncerrarVendaActivity.this, message, Toast.LENGTH_LONG).show();

                    setResult(ResultCodeHelper.CLOSED_ATTENDANCE.getCode());
                    finishAttendance(true);
                } else {
                    String message = dfeStatus.getMsg();
                    showFiscalErrorDialog(message, dfeStatus);
                }
            } finally {
                // Runs on every path. While the document is pending the launch id stays stored;
                // after finishAttendance has cleared it, the stored values are removed.
                persistSession();
                progress.dismiss();
                progress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(EncerrarVendaActivity.this, null,
                    "Aguardando Documento Fiscal...", true, false);
        }
    }

    private class PrintReceiptTask extends AsyncTask<Void, Void, VendaCupomDTO> {
        private ProgressDialog progress;
        private Exception error;

        /**
         * No only closes the dialog. launchId stays set, so back press and pay return to the
         * receipt step.
         */
        private void showPrintRetryDialog(String message) {
            SSAlertDialog dialog = new SSAlertDialog(EncerrarVendaActivity.this, "Atenção", message,
                    R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
                @Override
                public boolean onOkClicked() {
                    printReceipt();
                    return true;
                }

                @Override
                public boolean onCancelClicked() {
                    return true;
                }
            };
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected VendaCupomDTO doInBackground(Void... params) {
            try {
                // The non-fiscal receipt is looked up by the same launch id used for the fiscal
                // document.
                return RestaurantApi.getInstance().getSaleReceipt(launchId);
            } catch (Exception e) {
                Log.e("SSResto", "Erro ao recuperar os dados para impressao do comprovante nao fiscal do lancamento: "
                        + launchId, e);
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(VendaCupomDTO receipt) {
            try {
                if (error != null || receipt == null || receipt.hasError()) {
                    String msg = error != null
                            ? ("Error ao tentar recuperar o comprovante.\n" + error.getMessage())
                            : (receipt == null
                            ? "Error ao tentar recuperar o comprovante(API)."
                            : receipt.getErrorMessage());

                    showPrintRetryDialog(msg + "\nTentar novamente ?");
                    return;
                }

                ReceiptPrinter.getInstance().printNonFiscalReceipt(EncerrarVendaActivity.this, receipt);
                Toast.makeText(EncerrarVendaActivity.this, "Comprovante impresso", Toast.LENGTH_LONG).show();
                // After printing, the result code is set and finishAttendance clears the stored
                // launch before closing the screen.
                setResult(ResultCodeHelper.CLOSED_ATTENDANCE.getCode());
                finishAttendance(true);
            } finally {
                progress.dismiss();
                progress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(EncerrarVendaActivity.this, null,
                    "Aguardando Comprovante...", true, false);
        }
    }

    /**
     * Releases the server lock on the attendance. Failures are only shown as a toast, since the
     * screen is already being destroyed.
     */
    private class UnblockAttendanceTask extends AsyncTask<Integer, Void, EncerrarVendaDTO> {
        private ProgressDialog progress;
        private Exception error;

        @Override
        protected EncerrarVendaDTO doInBackground(Integer... params) {
            try {
                Integer number = params[0];
                return RestaurantApi.getInstance().unlockAttendance(number);
            } catch (Exception e) {
                Log.e("SSResto", "Error while unblocking attendance to pay for close.", e);
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(EncerrarVendaDTO attendance) {
            try {
                if (error != null || attendance == null || attendance.hasError()) {
                    String message = error != null
                            ? "Erro ao desbloquear atendimento.\n" + error.getMessage()
                            : ("Erro ao desbloquear atendimento." + (attendance == null
                            ? "" : ("\nErro(API): " + attendance.getErrorMessage())));
                    SSToast.toastAtencao(message, 3, EncerrarVendaActivity.this);
                }

            } finally {
                // Checked for null because onPreExecute skips the dialog when the screen is
                // already destroyed.
                if (progress != null) progress.dismiss();
                progress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Started from onDestroy: a destroyed screen has no window left to show the progress on.
            if (!isDestroyed()) progress = ProgressDialog.show(EncerrarVendaActivity.this, null,
                    "Desbloqueando atendimento...", true, false);
        }
    }

    /**
     * Locks the attendance on the server. On failure the user chooses between retrying and
     * leaving; leaving finishes with attendanceBlocked still false, so onDestroy does not try to
     * unlock.
     */
    private class BlockAttendanceTask extends AsyncTask<Integer, Void, EncerrarVendaDTO> {
        private ProgressDialog progress;
        private Exception error;

        @Override
        protected EncerrarVendaDTO doInBackground(Integer... params) {
            try {
                Integer number = params[0];
                return RestaurantApi.getInstance().lockAttendance(number);
            } catch (Exception e) {
                Log.e("SSResto", "Error while blocking attendance to pay for close.", e);
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(EncerrarVendaDTO attendance) {
            try {
                if (error != null || attendance == null || attendance.hasError()) {
                    String message = error != null
                            ? ("Erro ao bloquear atendimento.\nTentar novamente ou Sair ?\n" + error.getMessage())
                            : ("Erro ao bloquear atendimento.\nTentar novamente ou Sair ?" + (attendance == null
                            ? "" : ("\nErro(API): " + attendance.getErrorMessage())));
                    SSAlertDialog dialog = new SSAlertDialog(EncerrarVendaActivity.this, "Atenção", message,
                            R.drawable.questao, true, "Tentar", "Sair") {
                        @Override
                        public boolean onCancelClicked() {
                            finish();
                            return true;
                        }

                        @Override
                        public boolean onOkClicked() {
                            startBlockTask(attendanceNumber);
                            return true;
                        }
                    };
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }
                // Set only after the server confirms the lock. From then on onDestroy releases it,
                // unless the attendance has been closed.
                attendanceBlocked = true;

            } finally {
                progress.dismiss();
                progress = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(EncerrarVendaActivity.this, null,
                    "Bloqueando atendimento...", true, false);
        }
    }

    private void startBlockTask(Integer number) {
        // A new task is created on each call, because an AsyncTask instance can run only once.
        new BlockAttendanceTask().execute(number);
    }

    private void persistSession() {
        // A null or blank launch id clears both stored keys; otherwise the launch id and the
        // attendance are stored together. Example: "  " trims to empty, so both are cleared.
        if (launchId != null && !launchId.trim().isEmpty()) {
            AppSettings.setLancamento(this, launchId);
            AppSettings.setAtendimento(this, String.valueOf(attendanceNumber));
        } else {
            AppSettings.clearLancamento(this);
            AppSettings.clearAtendimento(this);
        }
    }

    private void persistPendingPayment() {
        // With no pending payment, both the stored payment and the stored attendance are cleared;
        // otherwise both are written, so a restart can offer to resend the payment.
        if (pendingPayment == null) {
            AppSettings.clearLastPedidoPago(this);
            AppSettings.clearAtendimento(this);
        } else {
            // Guarda o pedido de pagamento e o atendimento
            AppSettings.setLastPedidoPago(this, pendingPayment);
            AppSettings.setAtendimento(this, String.valueOf(attendanceNumber));
        }
    }
}
