/*
 * Lets a user move the order items of one attendance to another: it reads the attendance number
 * from the launching intent, fetches its order details in the background and lists them for
 * selection. onCreate binds views, listeners and the unit number, and onPostCreate then installs
 * the toolbar and starts the first load, so the unit number is already set when loadOrders runs. A
 * transfer passes through confirmTransfer, the memo dialog, the waiter login, ValidateUserTask and
 * TransferTask, each started from the callback of the one before. The fields attendance,
 * targetAttendance, password, user, selectedOrders and subAttendance carry state between those
 * steps and feed buildTransferRequest.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import order.adapters.OrderDetailAdapter;
import app.api.OrderApi;
import app.api.UserValidator;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;
import app.ui.dialogs.MemorandoDialog;
import app.ui.dialogs.SubAttendanceDialog;
import app.support.AppSettings;
import app.support.InputDialog;
import app.support.WaiterLoginDialog2;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.mvc.model.PedidoDetalhe;
import net.norterel.restotablet.mvc.model.request.PedidoDetalheDTO;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.response.ResultResponse;

public class TransferirActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected CheckBox printCheckBox;
    protected EditText targetTable;
    protected TextView subAttendanceLabel;
    protected RecyclerView itemList;
    protected Button transferButton;
    protected Button markAllButton;

    /**
     * Source attendance number as text; set from the intent, replaced by every non-blank call of
     * loadAttendance, and compared with the target in validateTargetDifferent.
     */
    protected String attendance;
    protected String targetAttendance;
    /**
     * Memo typed in the memo dialog; kept between attempts so the dialog reopens with it, set to
     * null by its clean action, and sent as the request's memo.
     */
    protected String password;
    protected int cashierId;
    /**
     * Waiter returned by the login dialog; its id goes into the transfer request.
     */
    protected UsuarioDTO user;
    /**
     * Items picked in the list at confirmation; reset to null on each reload and sent even when
     * empty.
     */
    protected List<PedidoDetalhe> selectedOrders;
    protected String subAttendance = "";
    /**
     * Which action the mark-all button performs next; starts true and flips after every click.
     */
    private boolean selectAllNext = true;

    /**
     * The keyboard's done action in the target field starts the same confirmation as the transfer
     * button; other actions return false so default handling still runs.
     */
    protected final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if( EditorInfo.IME_ACTION_DONE == actionId ){
                confirmTransfer();
                return true;
            }

            return false;
        }
    };

    protected final View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmTransfer();
        }
    };

    protected final View.OnClickListener markAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The label always names the opposite of the action just performed. In this class
            // selectAll and unselectAll throw unless a subclass overrides them.
            if( selectAllNext ){
                markAllButton.setText("Desmarcar Todos");
                selectAll();
            }
            else {
                markAllButton.setText("Marcar Todos");
                unselectAll();
            }

            selectAllNext = !selectAllNext;
        }
    };

    private final View.OnClickListener subAttendanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Integer.parseInt throws if the attendance text is not numeric. Picking a label
            // stores it, refreshes the caption and reloads the orders filtered by it.
            new SubAttendanceDialog(TransferirActivity.this, Integer.parseInt(TransferirActivity.this.attendance), TransferirActivity.this.subAttendance){
                @Override
                public boolean onTagSelected(String label) {
                    TransferirActivity.this.subAttendance = label;
                    updateSubAttendanceLabel(label);
                    loadAttendance(TransferirActivity.this.attendance);

                    return true;
                }

                @Override
                public void onConfirmed() {}

                @Override
                public void onCleared() {}
            }.setCancelable(false).show();
        }
    };

    /**
     * Validates the target, captures the selection and target, then starts authorization; with
     * nothing selected it first asks whether to transfer everything, and only Sim continues.
     */
    protected void confirmTransfer(){

        if( !validateTargetNotEmpty() )
            return;

        if( !validateTargetDifferent() )
            return;

        // No adapter means no list has loaded yet or a reload is running, so there is nothing to
        // transfer.
        if( itemList.getAdapter() == null )
            return;

        // The cast relies on showOrders of this class having set an OrderDetailAdapter; a subclass
        // that changes the adapter also replaces this method.
        selectedOrders = ((OrderDetailAdapter) itemList.getAdapter()).getSelectedItems();

        targetAttendance = targetTable.getText().toString().trim();
        if( selectedOrders.isEmpty() ){

            new AlertDialog.Builder(TransferirActivity.this)
                    .setTitle("Transferência")
                    .setMessage("Não existe nenhum item selecionado.\nDeseja transferir todos os itens do atendimento ?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            askAuthorization();
                        }
                    })
                    .setNegativeButton("Não", null)
                    .show();

            return;
        }

        askAuthorization();
    }

    private void setupSubAttendance(){

        if( !AppSettings.isSubAttendance(this) )
            return;

        subAttendanceLabel = (TextView)findViewById(R.id.labelSubAttendance);
        subAttendanceLabel.setOnClickListener(subAttendanceClickListener);
        subAttendanceLabel.setVisibility(View.VISIBLE);

        updateSubAttendanceLabel("TODOS");
    }

    protected boolean validateTargetNotEmpty(){

        if( targetTable.getText().toString().trim().isEmpty() ){
            SSToast.toastAtencao("Favor informar o atendimento de destino.", 2, this);
            return false;
        }

        return true;
    }

    /**
     * Compares the trimmed target with attendance as strings, so target " 12 " against attendance
     * "12" is rejected, while "012" passes.
     */
    protected boolean validateTargetDifferent(){

        if( targetTable.getText().toString().trim().equals(this.attendance) ){
            SSToast.toastAtencao("Favor informar o atendimento de destino diferente.", 2, this);
            return false;
        }

        return true;
    }


    private void readAttendanceFromIntent(){

        Intent intent = getIntent();
        this.attendance = intent.getStringExtra(BundleKey.ATENDIMENTO.name());
    }

    /**
     * With auto-print on, the box is forced checked and disabled so printing cannot be switched
     * off; shouldPrint also reads the setting directly.
     */
    protected void setupPrintCheckBox(){

        if(  AppSettings.isAutoPrintOnFinish(this) ){
            printCheckBox.setChecked(true);
            printCheckBox.setEnabled(false);
        }
    }

    protected void bindViews(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        targetTable = (EditText) findViewById(R.id.tableTarget);
        subAttendanceLabel = (TextView) findViewById(R.id.labelSubAttendance);
        printCheckBox = (CheckBox) findViewById(R.id.print);
        itemList = (RecyclerView) findViewById(R.id.list);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        markAllButton = (Button) findViewById(R.id.btn_marcar_todos);
    }

    protected void bindListeners(){

        transferButton.setOnClickListener(transferClickListener);
        targetTable.setOnEditorActionListener(editorActionListener);
        subAttendanceLabel.setOnClickListener(subAttendanceClickListener);
        markAllButton.setOnClickListener(markAllClickListener);
    }

    /**
     * Always throws; a subclass that uses the mark-all button must override both this and
     * selectAll.
     */
    protected void unselectAll(){
        throw new RuntimeException("Esse método deve ser implementado na subclasse apenas");
    }

    protected void selectAll(){
        throw new RuntimeException("Esse método deve ser implementado na subclasse apenas");
    }

    /**
     * Null or empty lists leave the screen as it was; the transfer button is made visible only
     * here, once orders exist.
     */
    protected void showOrders(List<PedidoDetalhe> orders){

        if( orders == null || orders.isEmpty() )
            return;

        transferButton.setVisibility(View.VISIBLE);

        itemList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setAdapter(new OrderDetailAdapter(orders));
    }

    /**
     * Clears the old selection and adapter before the background load, so a confirm during the
     * load finds no adapter and stops.
     */
    protected void loadOrders(String attendance, String cashier){

        this.selectedOrders = null;
        itemList.setAdapter(null);
        new LoadOrdersTask().execute(attendance, cashier, subAttendance);
    }

    /**
     * Unit number from settings; passed as the cashier argument of each load and as the request's
     * unit.
     */
    protected void loadCashierId(){

        this.cashierId = AppSettings.getUnidade(this);
    }

    /**
     * The setting takes precedence over the checkbox.
     */
    protected boolean shouldPrint(){

        if(  AppSettings.isAutoPrintOnFinish(this) )
            return true;

        return printCheckBox.isChecked();
    }

    /**
     * Runs on TransferTask's background thread and reads fields set on the UI thread by
     * confirmTransfer, askAuthorization and validateUser. The order-ID list is always empty here;
     * subclasses can fill it.
     */
    protected PedidoDetalheDTO buildTransferRequest(){

        PedidoDetalheDTO request = new PedidoDetalheDTO();
        request.setAtendimento(this.attendance);
        request.setAtendimentoDestino(this.targetAttendance);
        request.setUnidade(cashierId);
        request.setImprimir(shouldPrint());
        request.setPedidoProdutosID(selectedOrders);
        request.setPedidosID(Collections.emptyList());
        // user is set by the login callback before ValidateUserTask starts, so it is non-null on
        // this path.
        request.setUsuario(user.getId());
        request.setMemorando(password);
        request.setSubAtendimento(this.subAttendance);

        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transferir);

        // Must run before onPostCreate, which loads the attendance read here.
        readAttendanceFromIntent();

        bindViews();
        setupPrintCheckBox();
        bindListeners();

        // Set in onCreate so cashierId is ready before onPostCreate triggers the first load.
        loadCashierId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transferir, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        // Search lets the user load a different attendance.
        if (id == R.id.search) {
            askAttendanceNumber();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toolbar was bound in onCreate; it has to become the support action bar before
        // getSupportActionBar is called.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupSubAttendance();

        // A missing attendance in the intent leads to the number prompt instead of a load.
        this.loadAttendance(this.attendance);
    }

    protected void askAttendanceNumber(){

        // Confirming loads the typed number, and a blank entry makes loadAttendance prompt again;
        // cancelling only closes the dialog and keeps the current list.
        new InputDialog(this, "Atendimento", "Informe o número do atendimento", "", InputDialog.TYPE_INTEGER){

            @Override
            public boolean onConfirm(String input) {

                loadAttendance(input);

                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }

        }.setCancelable(false).show();
    }

    /**
     * Stores the number, shows it in the title and reloads; input "15" gives the title
     * "Atendimento: 15" and a load for unit cashierId.
     */
    private void loadAttendance(String attendance){

        if( attendance == null || attendance.trim().isEmpty() ){
            askAttendanceNumber();
            return;
        }

        this.attendance = attendance;

        setTitle("Atendimento: " + this.attendance);

        this.loadOrders(attendance, String.valueOf(this.cashierId));
    }

    private void updateSubAttendanceLabel(String subAttendance){

        String label;
        if( subAttendance == null || subAttendance.trim().isEmpty() )
            label = "TODOS";
        else
            label = subAttendance;

        subAttendanceLabel.setText(getString(R.string.label_sub_attendance, label));
    }

    /**
     * Opens with the last memo; confirming stores it and moves on to the waiter login.
     */
    protected void askAuthorization(){

        new MemorandoDialog(this, this.password) {

            @Override
            public boolean onConfirmRequested(String memorando) {
                password = memorando;

                // ensure user is allowed to do this operation
                validateUser();

                return true;
            }

            @Override
            public void onCleanRequested() {
                password = null;
            }

            @Override
            public void onCancelRequested() {}

        }.setCancelable(false).show();
    }

    /**
     * The logged-in user is tagged with the transfer permission code before the server check, so
     * the check is made for that permission.
     */
    protected void validateUser(){

        new WaiterLoginDialog2(TransferirActivity.this) {

            @Override
            public void onLoginConfirmed(UsuarioDTO user) {

                user.setPermissao(UsuarioDTO.ChavePermissao.TRANSFERENCIA.getCodigo());
                TransferirActivity.this.user = user;

                new ValidateUserTask().execute(

                    user
                );
            }

        }.show();
    }

    /**
     * Asks the server whether the logged-in user may transfer; only a true result starts
     * TransferTask, so every transfer passes this check.
     */
    private class ValidateUserTask extends AsyncTask<UsuarioDTO, Void, Boolean> {

        private ProgressDialog progressDialog;

        private Exception error;

        @Override
        protected void onPreExecute(){

            progressDialog = ProgressDialog.show(TransferirActivity.this, null, "Aguarde, verificando usuário...", true);
        }

        @Override
        protected Boolean doInBackground(UsuarioDTO ...params) {

            try {
                return UserValidator.getInstance().validateUser(params[0]);
            }
            catch (Exception ex){

                // Any exception counts as invalid and is kept so onPostExecute shows a failure
                // message instead of "Usuário inválido".
                Log.e("SSResto", "Error while check user has permission to transfer orders.", ex);

                error = ex;

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean valid) {

            try{

                // check on error
                if( error != null ){

                    SSAlertDialog.showErro(TransferirActivity.this, "Falha", "Falhou ao validar usuário.");
                    return;
                }

                // A null result from the validator counts as invalid.
                if( valid != null && valid ){
                    new TransferTask().execute();
                }
                else
                    SSAlertDialog.showAtencao(TransferirActivity.this, "Atenção", "Usuário inválido.");
            }
            finally{
                // The finally block dismisses the progress dialog on every branch, including the
                // early return.
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends the request built from the current fields; the result is checked in order: exception,
     * cashier closed, success flag, then the server message.
     */
    private class TransferTask extends AsyncTask<Void, Void, ResultResponse> {

        private ProgressDialog progressDialog;

        private Exception error;

        @Override
        protected void onPreExecute(){

            progressDialog = ProgressDialog.show(TransferirActivity.this, null, "Aguarde, enviando dados...", true);
        }

        @Override
        protected ResultResponse doInBackground(Void ...voids) {

            try {

                PedidoDetalheDTO request = buildTransferRequest();

                return OrderApi.getInstance().transferOrder(request);
            }
            catch (Exception ex){

                Log.e("SSResto", "Error while transfer orders using API.", ex);

                error = ex;

                return null;
            }
        }

        @Override
        protected void onPostExecute(ResultResponse results) {

            try{

                // check on error
                if( error != null ){

                    SSAlertDialog.showErro(TransferirActivity.this, "Falha", "Falhou ao transferir os itens.");
                    return;
                }

                // check if cashier is closed
                if( results != null && results.isCashierClosed() ){

                    showCashierClosedDialog();
                    return;
                }

                // check if the transfer succeeded
                if( results != null && results.getSuccess() != null && results.getSuccess() ){

                    SSToast.toastInfo("Transferência realizada com sucesso.", 2, TransferirActivity.this);
                    TransferirActivity.this.supportFinishAfterTransition();
                }
                else{

                    String message;
                    // A null response or a missing or blank message falls back to a generic text;
                    // otherwise the server message is shown after a line break.
                    if( results == null || results.getMessage() == null || results.getMessage().trim().isEmpty() )
                        message = "Transferência falhou.";
                    else
                        message = "\n" + results.getMessage();
                    SSAlertDialog.showAtencao(TransferirActivity.this, "Atenção", message);
                }
            }
            finally{
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by backing out; Voltar clears the stored cashier, sets
     * CASHIER_CLOSED as the activity result and closes the screen.
     */
    private void showCashierClosedDialog(){

        SSAlertDialog dialog = new SSAlertDialog(this, "Atenção", "O servidor informou que o caixa está fechado.", R.drawable.questao, false, "Voltar", ""){

            @Override
            public boolean onOkClicked() {

                AppSettings.clearCashier(TransferirActivity.this.getApplicationContext());
                TransferirActivity.this.setResult(ResultCodeHelper.CASHIER_CLOSED.getCode());
                TransferirActivity.this.supportFinishAfterTransition();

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

    /**
     * Fetches order details for the attendance, unit and sub-attendance, passed as params in that
     * order.
     */
    private class LoadOrdersTask extends AsyncTask<String, Void, List<PedidoDetalhe>> {

        private ProgressDialog progressDialog;

        private Exception error;

        @Override
        protected void onPreExecute(){

            // The progress dialog can be cancelled; doing so cancels the task, and a cancelled
            // AsyncTask skips onPostExecute, so no list is shown.
            progressDialog = ProgressDialog.show(TransferirActivity.this, null, getString(R.string.waiting_load_data), true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LoadOrdersTask.this.cancel(true);
                }
            });
        }

        @Override
        protected List<PedidoDetalhe> doInBackground(String ...params) {

            try {

                PedidoDetalhe detail = new PedidoDetalhe();
                detail.setAttendanceNumber(params[0]);
                detail.setUnitNumber(params[1]);
                detail.setSubAttendance(params[2]);

                return OrderApi.getInstance().getOrderDetails(detail);
            }
            catch (Exception ex){

                Log.e("SSResto", "Error while retrieving orders to transfer from API.", ex);

                error = ex;

                // This empty list never reaches the screen, because onPostExecute checks error
                // first.
                return Collections.<PedidoDetalhe>emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<PedidoDetalhe> items) {

            try{

                // check on error
                if( error != null ){

                    SSAlertDialog.showErro(TransferirActivity.this, "Falha", "Falhou ao recuperar os pedidos.");
                    return;
                }

                // An attendance with no orders, or a null response, reopens the number prompt.
                if( items == null || items.isEmpty() ){

                    SSToast.toastAtencao("Não existe nenhum pedido para esse atendimento.", 2, TransferirActivity.this);
                    TransferirActivity.this.askAttendanceNumber();
                    return;
                }

                showOrders(items);
            }
            finally{
                progressDialog.dismiss();
            }
        }
    }
}
