/*
 * Lets a user delete order items of a restaurant attendance after a login check, then closes the
 * screen. onCreate reads the attendance and cashier unit and binds the views; onPostCreate calls
 * loadAttendance, which either prompts for a number or runs FetchOrdersTask to fill the list.
 * Deleting runs as a strict chain: excludeOrders takes the selection, requestPassword collects a
 * memo text, validateUserPermission logs a user in, ValidateUserTask checks the delete permission,
 * and only then ExcludeOrdersTask builds the DTO from the shared fields and sends it. Marking all
 * items is left to subclasses, which may also swap the list adapter.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.support.AppSettings;
import app.support.InputDialog;
import app.support.WaiterLoginDialog2;

import app.api.OrderApi;
import app.api.RestaurantApi;
import app.api.UserValidator;

import app.ui.dialogs.MemorandoDialog;
import app.ui.dialogs.SubAttendanceDialog;

import order.adapters.OrderDetailAdapter;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.mvc.model.PedidoDetalhe;
import net.norterel.restotablet.mvc.model.request.PedidoDetalheDTO;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.response.ResultResponse;

public class ExcluirActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected RecyclerView ordersView;

    protected Button excludeButton;

    protected Button markAllButton;

    /**
     * Attendance number as text. It is set from the intent and then by each loadAttendance call
     * with a non-blank value, and it is parsed as an int for the sub-attendance dialog and the
     * unlock call.
     */
    protected String attendanceId;

    /**
     * Unit read from the settings. It is sent as text when fetching and as an int in the DTO.
     */
    protected int cashierId;

    /**
     * Memo text from MemorandoDialog. It prefills the next dialog, is sent as the DTO memo, and
     * becomes null when the user clears it.
     */
    protected String password;

    /**
     * User from the login dialog. buildOrderDto and the unlock check read it, so both depend on
     * the login step having run first.
     */
    protected UsuarioDTO user;

    /**
     * Items picked for deletion. excludeOrders takes them from the adapter, and each fetch resets
     * them to null. The list stays empty when the user confirmed the delete-all prompt.
     */
    protected List<PedidoDetalhe> selectedOrders;

    /**
     * Next action of the mark-all button: true marks and false unmarks. toggleMarkAll flips it
     * after each tap.
     */
    private boolean markAll = true;

    protected TextView subAttendanceLabel;

    /**
     * Chosen sub-attendance tag, empty by default. It is passed as the third fetch parameter and
     * in the DTO.
     */
    protected String subAttendance = "";

    protected CheckBox printCheckBox;

    protected final View.OnClickListener excludeClickListener = v -> onExcludeClicked(v);

    protected final View.OnClickListener markAllClickListener = v -> onMarkAllClicked(v);

    private void loadAttendanceId() {
        final Intent intent = getIntent();
        // If the extra is absent this is null, and loadAttendance then asks for a number instead
        // of fetching.
        attendanceId = intent.getStringExtra(BundleKey.ATENDIMENTO.name());
    }

    private void setupSubAttendanceLabel() {
        if (!AppSettings.isSubAttendance(this)) return;

        subAttendanceLabel = findViewById(R.id.labelSubAttendance);
        subAttendanceLabel.setOnClickListener(subAttendanceClickListener);

        subAttendanceLabel.setVisibility(View.VISIBLE);
        updateSubAttendanceLabel("TODOS");
    }

    private void updateSubAttendanceLabel(final String tag) {
        final String label = getString(R.string.label_sub_attendance, (tag == null || tag.trim().isEmpty()) ? "TODOS" : tag);
        subAttendanceLabel.setText(label);
    }

    private final View.OnClickListener subAttendanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubAttendanceDialog subDialog = new SubAttendanceDialog(
                    ExcluirActivity.this,
                    Integer.parseInt(attendanceId),
                    subAttendance) {

                @Override
                public void onConfirmed() {
                }

                @Override
                public boolean onTagSelected(final String choice) {
                    // Storing the choice before reloading makes FetchOrdersTask send it as
                    // params[2], so the list is fetched again for that tag.
                    subAttendance = choice;
                    updateSubAttendanceLabel(choice);
                    loadAttendance(attendanceId);

                    return true;
                }

                @Override
                public void onCleared() {
                }
            };

            subDialog.setCancelable(false).show();
        }
    };

    private void applyPrintDefault() {
        if (AppSettings.isAutoPrintOnFinish(this)) {
            printCheckBox.setChecked(true);
            // Disabling the box keeps it checked, which matches shouldPrint ignoring the box while
            // the setting is on.
            printCheckBox.setEnabled(false);
        }
    }

    protected boolean shouldPrint() {
        if (AppSettings.isAutoPrintOnFinish(this)) return true; // Forçar impressão.

        return printCheckBox.isChecked();
    }

    private void onExcludeClicked(final View view) {
        excludeOrders();
    }

    private void onMarkAllClicked(final View view) {
        toggleMarkAll();
    }

    private void loadAttendance(final String attendance) {
        // A null or blank number opens the input dialog, whose confirm calls back here. The user
        // is asked again until a non-blank number is entered or the dialog is cancelled.
        if (attendance == null || attendance.trim().isEmpty()) {
            askAttendanceNumber();
        } else {
            attendanceId = attendance;
            setTitle("Atendimento: " + attendance);
            fetchOrders(attendance, String.valueOf(cashierId));
        }
    }

    protected void requestPassword() {
        new MemorandoDialog(this, password) {

            @Override
            public boolean onConfirmRequested(final String value) {
                // The memo is stored first so buildOrderDto can read it later; confirming always
                // moves on to the login step.
                password = value;
                validateUserPermission();
                return true;
            }

            @Override
            public void onCancelRequested() {
            }

            @Override
            public void onCleanRequested() {
                // Clearing sets the memo to null, so the DTO then carries no memo.
                password = null;
            }
        }
            .setCancelable(false)
            .show();
    }

    protected void validateUserPermission() {
        new WaiterLoginDialog2(this) {

            @Override
            public void onLoginConfirmed(final UsuarioDTO user) {
                // Stamping the delete permission code on the user makes ValidateUserTask check
                // that right, not just the credentials.
                user.setPermissao(UsuarioDTO.ChavePermissao.EXCLUIR.getCodigo());
                // Kept on the activity so the DTO and the unlock check in ExcludeOrdersTask can
                // use it.
                ExcluirActivity.this.user = user;
                new ValidateUserTask().execute(user);
            }
        }.show();
    }

    protected void excludeOrders() {
        // There is no adapter while a load runs or after a failed or empty load, so the button
        // does nothing then.
        if (ordersView.getAdapter() == null) return;

        final OrderDetailAdapter adapter = (OrderDetailAdapter) ordersView.getAdapter();
        selectedOrders = adapter.getSelectedItems();
        // With nothing selected the user is asked first. Choosing "Sim" continues the same chain
        // with an empty selection.
        if (selectedOrders.isEmpty()) {
            new AlertDialog.Builder(this)
                .setTitle("Exclusão")
                .setMessage("Não existe nenhum item selecionado.\nDeseja excluir todos os itens do atendimento ?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        requestPassword();
                    }
                })
                .setNegativeButton("Não", null)
                .show();

            return;
        } else {
            requestPassword();
        }
    }

    protected void loadCashierId() {
        cashierId = AppSettings.getUnidade(this);
    }

    protected void toggleMarkAll() {
        if (markAll) {
            markAllButton.setText("Desmarcar Todos");
            markAllItems();
        } else {
            markAllButton.setText("Marcar Todos");
            unmarkAllItems();
        }

        markAll = !markAll;
    }

    protected void clearAdapter() {
        if (ordersView == null) return;

        ordersView.setAdapter(null);
    }

    protected void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        subAttendanceLabel = findViewById(R.id.labelSubAttendance);
        printCheckBox = findViewById(R.id.print);
        markAllButton = findViewById(R.id.btn_marcar_todos);
        ordersView = findViewById(R.id.list);
        excludeButton = findViewById(R.id.btnExclude);
    }

    protected void bindListeners() {
        subAttendanceLabel.setOnClickListener(subAttendanceClickListener);
        excludeButton.setOnClickListener(excludeClickListener);
        markAllButton.setOnClickListener(markAllClickListener);
    }

    protected void markAllItems() {
        // The base always throws, so the mark-all button works only in a subclass that overrides
        // both this and unmarkAllItems.
        throw new RuntimeException("Esse método deve ser implementado na subclasse apenas");
    }

    protected void unmarkAllItems() {
        throw new RuntimeException("Esse método deve ser implementado na subclasse apenas");
    }

    protected void showOrders(final List<PedidoDetalhe> orderList) {
        // A null or empty list leaves the button and list untouched; FetchOrdersTask handles that
        // case before calling here.
        if (orderList == null || orderList.isEmpty()) return;

        excludeButton.setVisibility(View.VISIBLE);

        ordersView.setLayoutManager(new LinearLayoutManager(this));

        final OrderDetailAdapter adapter = new OrderDetailAdapter(orderList);
        ordersView.setAdapter(adapter);
    }

    protected void fetchOrders(final String attendance, final String cashier) {
        // Drops the selection and the list of the previous attendance before the new list arrives.
        selectedOrders = null;
        clearAdapter();

        final FetchOrdersTask task = new FetchOrdersTask();
        // The argument order matches params[0..2] in doInBackground: attendance, cashier unit,
        // then sub-attendance.
        task.execute(attendance, cashier, subAttendance);
    }

    private void showCashierClosedDialog() {
        final SSAlertDialog closedDialog = new SSAlertDialog(this,
                "Atenção",
                "O servidor informou que o caixa está fechado.",
                R.drawable.questao, false,
                "Voltar", "") {
            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                // Clearing the stored cashier and returning CASHIER_CLOSED as the result lets the
                // calling screen react once this one closes.
                AppSettings.clearCashier(ExcluirActivity.this.getApplicationContext());
                ExcluirActivity.this.setResult(ResultCodeHelper.CASHIER_CLOSED.getCode());
                ExcluirActivity.this.supportFinishAfterTransition();
                return true;
            }
        };
        closedDialog.setCancelable(false);
        closedDialog.show();
    }

    protected PedidoDetalheDTO buildOrderDto() {
        final PedidoDetalheDTO dto = new PedidoDetalheDTO();
        dto.setAtendimento(attendanceId);
        dto.setUnidade(cashierId);
        dto.setImprimir(shouldPrint());
        // The items chosen in excludeOrders, or an empty list after the delete-all prompt.
        dto.setPedidoProdutosID(selectedOrders);
        // The base screen sends no whole orders; a subclass can fill this list.
        dto.setPedidosID(Collections.emptyList());
        // Needs user to be set, which only happens after the login dialog, so this must run after
        // validateUserPermission.
        dto.setUsuario(user.getId());
        dto.setMemorando(password);
        dto.setSubAtendimento(subAttendance);
        return dto;
    }

    protected void askAttendanceNumber() {
        // Integer input; confirming feeds the text back into loadAttendance.
        new InputDialog(this, "Atendimento", "Informe o número do atendimento", "", InputDialog.TYPE_INTEGER) {

            @Override
            public boolean onCancel() {
                return true;
            }

            @Override
            public boolean onConfirm(final String string) {
                loadAttendance(string);
                return true;
            }
        }
        .setCancelable(false)
        .show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluir);

        // The views are bound before applyPrintDefault and bindListeners, which use the checkbox
        // and the buttons.
        loadAttendanceId();
        bindViews();
        applyPrintDefault();
        bindListeners();
        loadCashierId();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_excluir, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                askAttendanceNumber();
                return true;
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toolbar becomes the action bar before loadAttendance runs, so the attendance title
        // set there shows on it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupSubAttendanceLabel();
        // The first load starts only after the screen is fully built; a missing intent extra
        // triggers the number prompt here.
        loadAttendance(attendanceId);
    }

    /**
     * Loads the attendance's order details off the UI thread behind a cancelable progress dialog.
     * Errors are kept in exception and reported on the UI thread.
     */
    private class FetchOrdersTask extends AsyncTask<String, Void, List<PedidoDetalhe>> {

        private ProgressDialog progressDialog;

        private Exception exception;

        @Override
        protected List<PedidoDetalhe> doInBackground(final String... params) {
            try {
                final PedidoDetalhe orderReq = new PedidoDetalhe();
                orderReq.setAttendanceNumber(params[0]);
                orderReq.setUnitNumber(params[1]);
                orderReq.setSubAttendance(params[2]);

                return OrderApi.getInstance().getOrderDetails(orderReq);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving orders to transfer from API.", e);
                exception = e;
                // The empty list is returned on error, but onPostExecute checks exception first,
                // so the user sees the failure dialog instead of the "no orders" toast.
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(final List<PedidoDetalhe> orderList) {
            try {
                if (exception != null) {
                    SSAlertDialog.showErro(ExcluirActivity.this, "Falha", "Falhou ao recuperar os pedidos.");
                    return;
                }

                if (orderList == null || orderList.isEmpty()) {
                    SSToast.toastAtencao("Não existe nenhum pedido para esse atendimento.", 2, ExcluirActivity.this);
                    // An empty result prompts for another number and removes any list still shown.
                    askAttendanceNumber();
                    clearAdapter();
                    return;
                }

                showOrders(orderList);

            } finally {
                // The finally block dismisses the dialog on every path, including the early
                // returns.
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ExcluirActivity.this,
                    null,
                    getString(R.string.waiting_load_data),
                    true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            // Cancelling the dialog cancels the task; AsyncTask then calls
                            // onCancelled instead of onPostExecute, so no list is shown.
                            FetchOrdersTask.this.cancel(true);
                        }
                    });
        }
    }

    /**
     * Checks on a background thread that the logged-in user holds the delete permission, and
     * starts the deletion only if the check passes.
     */
    private class ValidateUserTask extends AsyncTask<UsuarioDTO, Void, Boolean> {

        private ProgressDialog progressDialog;

        private Exception exception;

        @Override
        protected Boolean doInBackground(final UsuarioDTO... params) {
            try {
                return UserValidator.getInstance().validateUser(params[0]);
            } catch (Exception e) {
                Log.e("SSResto", "Error while check user has permission to transfer orders.", e);
                exception = e;
                // A failed call yields false, but onPostExecute reports the stored exception
                // before looking at the result.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean isOk) {
            try {
                if (exception != null) {
                    SSAlertDialog.showErro(ExcluirActivity.this, "Falha", "Falhou ao validar usuário.");
                    return;
                }

                // A null or false result stops the chain with an invalid-user warning; nothing is
                // deleted.
                if (isOk == null || !isOk) {
                    SSAlertDialog.showAtencao(ExcluirActivity.this, "Atenção", "Usuário inválido.");
                    return;
                }

                // Deletion starts only here, after a successful check.
                final ExcludeOrdersTask task = new ExcludeOrdersTask();
                task.execute();
            } finally {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ExcluirActivity.this,
                    null, "Aguarde, verificando usuário...", true);
        }
    }

    /**
     * Builds the DTO, unlocks the attendance when allowed, and sends the deletion. It then routes
     * the server's answer to the cashier-closed dialog, a success toast with close, or a warning.
     */
    private class ExcludeOrdersTask extends AsyncTask<Void, Void, ResultResponse> {

        private ProgressDialog progressDialog;

        private Exception exception;

        @Override
        protected ResultResponse doInBackground(final Void... nothing) {
            try {
                // The DTO is built on the background thread from the activity's fields as they
                // stand when the task runs.
                final PedidoDetalheDTO orderDto = buildOrderDto();

                // Validando usuário específico para desbloquear atendimento.
                final UsuarioDTO uDbl = new UsuarioDTO();
                uDbl.setId(user.getId());
                uDbl.setNome(user.getNome());
                uDbl.setSenha(user.getSenha());
                uDbl.setPermissao(UsuarioDTO.ChavePermissao.DESBLOQUEAR.getCodigo());

                // The attendance is unlocked only when the same user also holds the unlock
                // permission. On false the deletion is still sent, without unlocking.
                final Boolean isOk = UserValidator.getInstance().validateUser(uDbl);
                if (isOk) {
                    RestaurantApi.getInstance().unlockAttendance(Integer.parseInt(attendanceId));
                }

                return OrderApi.getInstance().deleteOrder(orderDto);
            } catch (Exception e) {
                Log.e("SSResto", "Error while exclude orders using API.", e);
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ResultResponse response) {
            try {
                if (exception != null) {
                    SSAlertDialog.showErro(ExcluirActivity.this, "Falha", "Falhou ao excluir os itens.");
                    return;
                }

                // The cashier-closed flag is checked before the success flag, so that case always
                // wins.
                if (response != null && response.isCashierClosed()) {
                    showCashierClosedDialog();
                } else if (response != null && response.getSuccess() != null && response.getSuccess()) {
                    SSToast.toastInfo("Exclusão realizada com sucesso.", 2, ExcluirActivity.this);
                    supportFinishAfterTransition();
                } else {
                    // A null response, or a null or blank message, gives "Exclusão falhou."; a
                    // message "X" is shown as a line break followed by X.
                    final String msg = (response == null || response.getMessage() == null || response.getMessage().trim().isEmpty())
                            ? "Exclusão falhou."
                            : "\n" + response.getMessage();
                    SSAlertDialog.showAtencao(ExcluirActivity.this, "Atenção", msg);
                }
            } finally {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ExcluirActivity.this,
                    null, "Aguarde, enviando dados...", true);
        }
    }
}
