/*
 * Runs the tablet's main screen. It shows a three-column grid of attendances fetched from the
 * restaurant API, either the user's own or all of them, and builds boom menus whose buttons depend
 * on the logged profile, the cashier status, the admin flag and the lock state. After creation,
 * checkSession resolves the cashier status for a cashier profile (the cached field, then
 * AppSettings, then a server call) and loads the attendances; setupMenus rebuilds every menu from
 * scratch whenever that status changes. Sensitive actions first ask for a login carrying a
 * permission code and validate it in a background task before launching another screen.
 * onActivityResult then reads each screen's result to reset or update the cashier state and reload
 * the list.
 */
package net.norterel.restotablet;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ConfigurationRepository;
import app.api.RestaurantApi;
import app.api.UserValidator;
import app.support.AppSettings;
import app.support.AppVersionHelper;
import app.support.InputDialog;
import app.support.ScanHelper;
import app.support.SimpleCipher;
import app.support.SoundPlayer;
import app.support.UnlockServiceDialog;
import app.support.WaiterLoginDialog2;
import app.support.WaitingAlertMonitor;
import app.support.WifiHelper;
import app.ui.TabletApplication;
import app.ui.dialogs.MemorandoDialog;
import app.ui.dialogs.SessionInfoSheet;

import com.google.android.material.snackbar.Snackbar;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.nightonke.boommenu.Util;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import net.norterel.restotablet.tasks.CashierPositionTask;
import net.norterel.restotablet.tasks.CloseConnectionTask;
import net.norterel.restotablet.tasks.UserAuthorizationTask;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.fragment.AbrirCaixaActivity;
import net.norterel.restotablet.fragment.FecharCaixaActivity;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.RequestCodeHelper;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.integration.MachineCardPaymentFactory;
import net.norterel.restotablet.mvc.model.AttendanceDTO;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Configuration;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO.ChavePermissao;
import net.norterel.restotablet.reports.EncerrarVendaActivity;
import net.norterel.restotablet.service.RequestOrdersFromDeviceService;
import net.norterel.restotablet.tasks.CashierPrintTask;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.ClienteBuscarActivity;
import net.norterel.restotablet.tasks.DeliveriesActivity;
import net.norterel.restotablet.tasks.ExcluirActivityV14;
import net.norterel.restotablet.tasks.LoginActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;
import net.norterel.restotablet.tasks.PedidosListarActivity;
import net.norterel.restotablet.tasks.PerfilEditActivity;
import net.norterel.restotablet.tasks.SolicitarContaActivity;
import net.norterel.restotablet.tasks.TransferirActivityV14;
import net.norterel.restotablet.tasks.adapter.AttendanceRecyclerViewAdapter;

import net.norterel.restotablet.parent.SSActivity;

import static net.norterel.restotablet.helper.RequestCodeHelper.CLOSE_ATTENDANCE;
import static net.norterel.restotablet.helper.RequestCodeHelper.CLOSE_CASHIER;
import static net.norterel.restotablet.helper.RequestCodeHelper.EXCLUDE_ORDER;
import static net.norterel.restotablet.helper.RequestCodeHelper.NEW_ORDER;
import static net.norterel.restotablet.helper.RequestCodeHelper.OPEN_CASHIER;
import static net.norterel.restotablet.helper.RequestCodeHelper.PENDING_ORDERS;
import static net.norterel.restotablet.helper.RequestCodeHelper.PERFIL;
import static net.norterel.restotablet.helper.RequestCodeHelper.REQUEST_PRINT_BILL;
import static net.norterel.restotablet.helper.RequestCodeHelper.SETTINGS;
import static net.norterel.restotablet.helper.RequestCodeHelper.TRANSFER_ORDER;
import static net.norterel.restotablet.helper.ResultCodeHelper.CASHIER_CLOSED;
import static net.norterel.restotablet.helper.ResultCodeHelper.CLOSED_ATTENDANCE;
import static net.norterel.restotablet.mvc.model.request.UsuarioDTO.ChavePermissao.ABRIR_CAIXA;
import static net.norterel.restotablet.mvc.model.request.UsuarioDTO.ChavePermissao.FECHAR_CAIXA;
import static net.norterel.restotablet.tasks.adapter.AttendanceRecyclerViewAdapter.AttendanceAction.UNLOCK_ATTENDANCE;

/**
 * Overrides the SSActivity hooks findViews, initData, setupToolbar, setupListeners and
 * onViewReady; nothing in this class calls them, so the order they run in comes from SSActivity.
 */
public class MainActivity extends SSActivity {

    /**
     * Floating main menu. setupMainMenu clears and refills its builders, and the number of
     * builders picks its SC_n_1 layout.
     */
    private BoomMenuButton mainMenuButton;
    /**
     * Stays null until setupCloseAttendanceMenu first runs. That method inflates it once and adds
     * it to the CoordinatorLayout holding the main menu, and later rebuilds only clear and refill
     * its builders.
     */
    private BoomMenuButton closeAttendanceMenuButton;
    /**
     * Toolbar menu, filled in this order: Perfil, Caixa (cashier profiles only), Pedidos Pendentes
     * (only with waiting orders), the lock entry (only when locking is allowed) and Sair.
     */
    private BoomMenuButton toolbarMenuButton;

    /**
     * Pull-to-refresh reloads the list. Each load task turns its spinner off at once and shows
     * progressBar instead.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Submenus opened by boom() from the Perfil and Caixa toolbar entries. The cashier one is
     * hidden and only filled for cashier profiles.
     */
    private BoomMenuButton profileMenuButton;
    private BoomMenuButton cashierMenuButton;

    /**
     * Three-column grid of attendance cards. loadAttendances detaches its adapter at the start of
     * every load, so the old cards disappear while new data is fetched.
     */
    private RecyclerView attendanceList;

    protected ProgressBar progressBar;

    /**
     * Null until the first successful load. The field keeps the last adapter even after
     * loadAttendances detaches it from the list, and updateAdapter pushes new permissions into
     * that object.
     */
    private AttendanceRecyclerViewAdapter attendanceAdapter;
    /**
     * At most one task of each kind is tracked. loadAttendances cancels the previous one of the
     * same kind before starting another, and each task clears its own reference when it finishes.
     */
    private MyAttendancesTask myAttendancesTask;
    private AllAttendancesTask allAttendancesTask;
    /**
     * Read once from the shared Configuration in initData. It stays false when no configuration is
     * loaded, which disables the counter-sale question.
     */
    private boolean counterSaleEnabled;
    private ImageButton btnFilterMyAttendances;

    /**
     * Starts true, so the first load fetches the user's own attendances. The filter button flips
     * it and the toolbar title.
     */
    private boolean showMyAttendances = true;
    private Toolbar toolbar;
    /**
     * Loaded from AppSettings in initData and replaced by ConnectionRenewTask. A null profile
     * makes checkSession force a new login, and isCashierProfile treats it as a non-cashier.
     */
    private Perfil perfil;
    /**
     * In-memory copy of the cashier status kept in AppSettings. Read it through getCashierStatus,
     * which refills it from AppSettings when null; resetCashierState clears both copies.
     */
    private CaixaStatus cashierStatus;
    /**
     * Set by resetCashierState. While true, openCashier fetches a fresh profile before it opens
     * the cashier screen.
     */
    private boolean needsConnectionRenewal;
    /**
     * UNLOCK_ATTENDANCE goes through the memo dialog and starts no screen. Every other action
     * builds its own intent and is started with its own request code, which onActivityResult later
     * matches.
     */
    private final AttendanceRecyclerViewAdapter.AttendanceActionListener attendanceActionListener =
            new AttendanceRecyclerViewAdapter.AttendanceActionListener() {
                @Override
                public void onAttendanceAction(AttendanceDTO attendance, AttendanceRecyclerViewAdapter.AttendanceAction action) {
                    if (UNLOCK_ATTENDANCE == action) {
                        unlockAttendance(attendance.getAtendimento());
                        return;
                    }

                    final Intent intent = action.createIntent(MainActivity.this);
                    // The attendance number travels as a String extra, which is the same type
                    // startCloseAttendance uses for ATENDIMENTO.
                    intent.putExtra(BundleKey.ATENDIMENTO.name(), String.valueOf(attendance.getAtendimento()));
                    intent.putExtra(BundleKey.PERFIL.name(), perfil);
                    // The status extra is only added when a status is cached, so the target screen
                    // may find it missing.
                    if (cashierStatus != null) {
                        intent.putExtra(BundleKey.CAIXA_STATUS.name(), cashierStatus);
                    }
                    startActivityForResult(intent, action.getRequestCode());
                }
            };

    /**
     * The button index is ignored; the entry only initializes the card payment integration with
     * this activity.
     */
    private final OnBMClickListener extraFunctionsListener = index -> openMachineCardPayment(index);

    private final OnBMClickListener profileListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            // Opens the profile submenu. Its entries are built in setupProfileMenu.
            profileMenuButton.boom();
        }
    };
    private final OnBMClickListener cashierListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            cashierMenuButton.boom();
        }
    };
    private final OnBMClickListener profileInfoListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            // Passes the field as is, not through getCashierStatus, so the sheet receives null
            // when no status has been cached yet.
            new SessionInfoSheet(MainActivity.this, perfil, cashierStatus).show();
        }
    };
    /**
     * Supply flow: login, permission code ABRIR_CAIXA, server authorization, then
     * SuprimentoActivity with the profile. The base onPostExecute runs first, and isAuthorized()
     * is read after it; a denied user gets no screen from this code.
     */
    private final OnBMClickListener supplyListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            new WaiterLoginDialog2(MainActivity.this) {
                @Override
                public void onLoginConfirmed(UsuarioDTO user) {
                    user.setPermissao(ChavePermissao.ABRIR_CAIXA.getCodigo());
                    new UserAuthorizationTask(MainActivity.this) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            if (isAuthorized()) {
                                final Intent intent = new Intent(MainActivity.this, SuprimentoActivity.class);
                                intent.putExtra(BundleKey.PERFIL.name(), perfil);
                                startActivity(intent);
                            }
                        }
                    }.execute(user);
                }
            }.show();
        }
    };
    /**
     * Withdrawal flow: the same steps and the same ABRIR_CAIXA permission code as supply, but the
     * target is SangriaActivity.
     */
    private final OnBMClickListener withdrawalListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            new WaiterLoginDialog2(MainActivity.this) {
                @Override
                public void onLoginConfirmed(UsuarioDTO user) {
                    user.setPermissao(ChavePermissao.ABRIR_CAIXA.getCodigo());
                    new UserAuthorizationTask(MainActivity.this) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            if (isAuthorized()) {
                                final Intent intent = new Intent(MainActivity.this, SangriaActivity.class);
                                intent.putExtra(BundleKey.PERFIL.name(), perfil);
                                startActivity(intent);
                            }

                        }
                    }.execute(user);
                }
            }.show();
        }
    };
    private final OnBMClickListener editProfileListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            editProfile();
        }
    };
    /**
     * The closing report requires the FECHAR_CAIXA permission. After authorization,
     * printCashierReport may also find the cashier already closed on the server and reset local
     * state.
     */
    private final OnBMClickListener printCloseListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            new WaiterLoginDialog2(MainActivity.this) {
                @Override
                public void onLoginConfirmed(final UsuarioDTO user) {
                    user.setPermissao(ChavePermissao.FECHAR_CAIXA.getCodigo());
                    new UserAuthorizationTask(MainActivity.this) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            if (isAuthorized()) {
                                printCashierReport(CashierPrintTask.Type.FECHAMENTO);
                            }
                        }
                    }.execute(user);
                }
            }.show();
        }
    };
    /**
     * The opening report is gated by the ABRIR_CAIXA permission code and prints the ABERTURA type.
     */
    private final OnBMClickListener printOpeningListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            new WaiterLoginDialog2(MainActivity.this) {
                @Override
                public void onLoginConfirmed(final UsuarioDTO user) {
                    user.setPermissao(ChavePermissao.ABRIR_CAIXA.getCodigo());
                    new UserAuthorizationTask(MainActivity.this) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            if (isAuthorized()) {
                                printCashierReport(CashierPrintTask.Type.ABERTURA);
                            }
                        }
                    }.execute(user);
                }
            }.show();
        }
    };
    /**
     * Gated by its own POSICAO_CAIXA permission code, unlike the other print entries.
     */
    private final OnBMClickListener cashierPositionListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            new WaiterLoginDialog2(MainActivity.this) {
                @Override
                public void onLoginConfirmed(final UsuarioDTO user) {
                    user.setPermissao(ChavePermissao.POSICAO_CAIXA.getCodigo());
                    new UserAuthorizationTask(MainActivity.this) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            if (isAuthorized()) {
                                printCashierPosition();
                            }
                        }
                    }.execute(user);
                }
            }.show();
        }
    };

    /**
     * requirePermission sends ABRIR_CAIXA into CashierPermissionTask. On a valid user that task
     * calls openCashier, which may first renew the connection.
     */
    private final OnBMClickListener openCashierListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            requirePermission(ChavePermissao.ABRIR_CAIXA);
        }
    };
    /**
     * Demo mode stops here with a toast. Otherwise the submenu with Encerrar Mesa and Encerrar
     * Delivery opens.
     */
    private final OnBMClickListener closeAttendanceListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            if(isDemoMode()){
                SSToast.toastAtencao("Não disponível no modo de demonstração", 2, MainActivity.this);
                return;
            }
            // This entry is only added by setupCloseAttendanceMenu, which has inflated the submenu
            // by then, so the field is set when this runs.
            closeAttendanceMenuButton.boom();
        }
    };
    /**
     * Opens the close-sale screen with no attendance, payment or entry preset.
     */
    private final OnBMClickListener closeTableListener = index -> closeTable(index);
    /**
     * Delivery closing needs the DELIVERY permission and starts DeliveriesActivity without
     * expecting a result.
     */
    private final OnBMClickListener closeDeliveryListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            new WaiterLoginDialog2(MainActivity.this) {
                @Override
                public void onLoginConfirmed(final UsuarioDTO user) {
                    user.setPermissao(ChavePermissao.DELIVERY.getCodigo());
                    new UserAuthorizationTask(MainActivity.this) {
                        @Override
                        protected void onPostExecute(final Boolean success) {
                            super.onPostExecute(success);
                            if (isAuthorized()) {
                                startActivity(new Intent(MainActivity.this, DeliveriesActivity.class));
                            }
                        }
                    }.execute(user);
                }
            }.show();
        }
    };
    /**
     * Leads through the FECHAR_CAIXA permission check to FecharCaixaActivity. A RESULT_OK from
     * that screen resets the cashier state.
     */
    private final OnBMClickListener closeCashierListener = index -> requestCashierClose(index);
    private final OnBMClickListener printBillListener = index -> printBill(index);
    /**
     * The preferred-Wi-Fi check runs first and aborts the click on failure. The counter-sale
     * question appears only for a cashier profile with counter sales enabled and a known, opened
     * cashier. For example, a waiter profile always goes straight to startNewOrder.
     */
    private final OnBMClickListener newOrderListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(int index) {
            if (!WifiHelper.ensurePreferredWifi(MainActivity.this, true)) {
                return;
            }
            if (isCashierProfile() && counterSaleEnabled && getCashierStatus() != null && !getCashierStatus().isNotOpened()) {
                confirmCounterSale();
            } else {
                startNewOrder();
            }
        }
    };
    private final OnBMClickListener consultasListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            startActivity(new Intent(MainActivity.this, ConsultasActivity.class));
        }
    };
    /**
     * Transfer and exclusion screens return CASHIER_CLOSED when the server reports the cashier
     * closed; onActivityResult then resets local cashier state.
     */
    private final OnBMClickListener transferListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            startActivityForResult(new Intent(MainActivity.this, TransferirActivityV14.class), TRANSFER_ORDER.ordinal());
        }
    };
    private final OnBMClickListener excludeListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            startActivityForResult(new Intent(MainActivity.this, ExcluirActivityV14.class), EXCLUDE_ORDER.ordinal());
        }
    };
    /**
     * Passes no attendance number, so the unlock dialog opens without a preset service number,
     * unlike unlocking from a card.
     */
    private final OnBMClickListener unlockListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            unlockAttendance(null);
        }
    };
    /**
     * isLocked both blocks and shows the "Operação bloqueada" toast. Settings open only after the
     * user confirms the warning, and the SETTINGS result rebuilds the toolbar menu.
     */
    private final OnBMClickListener settingsListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(final int index) {
            if(!isLocked()) {
                final SSAlertDialog dialog = new SSAlertDialog(MainActivity.this, "Atenção", "Quaisquer alterações nas configurações podem impossibilitar a utilização do sistema. Deseja realmente acessar configurações?", R.drawable.atencao, true) {
                    @Override
                    public boolean onCancelClicked() {
                        return true;
                    }

                    @Override
                    public boolean onOkClicked() {
                        Intent intent = new Intent(MainActivity.this, ConfiguracoesActivity.class);
                        intent.putExtra(BundleKey.FROM_MAIN.name(), true);
                        startActivityForResult(intent, SETTINGS.ordinal());
                        return true;
                    }
                };
                dialog.setBtnOkText(getString(R.string.yes));
                dialog.setBtnCancelText(getString(R.string.no));
                dialog.show();
            }
        }
    };

    private final OnBMClickListener exitListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(int index) {
            // A locked device cannot exit; isLocked already showed the toast.
            if(isLocked())
                return;
            confirmExit();
        }
    };

    /**
     * Locking blocks this entry too. The SETTINGS-like PENDING_ORDERS result rebuilds the toolbar
     * so the entry disappears once no orders are waiting.
     */
    private final OnBMClickListener pendingOrdersListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(int index) {
            if(!isLocked()) {
                // Resets the static instance shared with NovosPedidos2Activity before the
                // list screen opens.
                NovosPedidos2Activity.instance = null;
                final Intent listaPedidos = new Intent(MainActivity.this, PedidosListarActivity.class);
                // The "frommenu" extra marks that the list was opened from this menu.
                listaPedidos.putExtra("frommenu", true);
                startActivityForResult(listaPedidos, PENDING_ORDERS.ordinal());
            }
        }
    };
    private final OnBMClickListener lockListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(int index) {
            toggleLock();
        }
    };

    /**
     * Flips between the user's own attendances and all attendances, changing the icon and toolbar
     * title to match, then reloads with the new mode.
     */
    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(showMyAttendances){
                showMyAttendances = false;
                btnFilterMyAttendances.setImageResource(R.drawable.ic_ballot);
                toolbar.setTitle("Atendimentos");
            }else {
                showMyAttendances = true;
                btnFilterMyAttendances.setImageResource(R.drawable.ic_close_attendance_table);
                toolbar.setTitle("Meus Atendimentos");
            }
            loadAttendances();
        }
    };


    /**
     * The button index is unused; closing always needs the FECHAR_CAIXA permission.
     */
    private void requestCashierClose(int idx) {
        requirePermission(ChavePermissao.FECHAR_CAIXA);
    }

    /**
     * The button index is unused; all close-sale fields are passed as null.
     */
    private void closeTable(int idx) {
        startCloseAttendance(null, null, null);
    }

    /**
     * When this screen returns CASHIER_CLOSED, onActivityResult resets the cashier state and
     * reloads the attendances.
     */
    private void printBill(int idx) {
        final Intent intent = new Intent(MainActivity.this, SolicitarContaActivity.class);
        startActivityForResult(intent, REQUEST_PRINT_BILL.ordinal());
    }

    private void refreshAttendances() {
        loadAttendances();
    }

    /**
     * Detaches the current adapter only if one was ever created. Both task kinds receive the unit
     * id from AppSettings. Only the running task of the selected kind is cancelled before its
     * replacement starts.
     */
    private void loadAttendances() {
        if (null != attendanceAdapter)
            attendanceList.setAdapter(null);

        if(showMyAttendances){
            cancelMyAttendancesTask();
            myAttendancesTask = new MyAttendancesTask();
            myAttendancesTask.execute(AppSettings.getUnidade(this));
        }else{
            cancelAllAttendancesTask();
            allAttendancesTask = new AllAttendancesTask();
            allAttendancesTask.execute(AppSettings.getUnidade(this));
        }

    }

    private void loadProfile() {
        perfil = AppSettings.getPerfil(this);
    }

    /**
     * Stops the device order-polling service, closes the server connection when the profile has
     * one, then finishes all activities through finishAll.
     */
    private void logout() {
        RequestOrdersFromDeviceService.stopService(getApplicationContext());
        syncDevice();
        finishAll();
    }

    /**
     * Clears the cached and the stored status and forces a profile renewal before the next cashier
     * opening. The menus are rebuilt right away, and they read the status through getCashierStatus().
     */
    private void resetCashierState() {
        cashierStatus = null;
        AppSettings.clearCashier(this);
        needsConnectionRenewal = true;
        setupMenus();
    }

    /**
     * With barcode table selection on, the scan result is caught at the top of onActivityResult.
     * Otherwise CheckAtendimentoActivity returns NEW_ORDER, which rebuilds the toolbar and reloads
     * the list.
     */
    private void startNewOrder() {
        if (AppSettings.isMesaPeloCodBar(this)) {
            scanBarcode();
        } else {
            startActivityForResult(new Intent(MainActivity.this, CheckAtendimentoActivity.class), NEW_ORDER.ordinal());
        }
    }

    /**
     * Anchored to the attendance list and shows the cashier's opening date and time through the
     * cashier_is_opened string.
     */
    private void showCashierOpenedMessage(CaixaStatus cashier) {
        Snackbar.make(attendanceList, getString(R.string.cashier_is_opened, cashier.getDataHoraAbertura()), Snackbar.LENGTH_LONG).show();
    }

    /**
     * When renewal is pending, ConnectionRenewTask fetches a new profile, clears the flag and
     * calls this method again. The second call then reaches the else branch and opens
     * AbrirCaixaActivity with HAS_CLOSE_CASHIER set to false.
     */
    private void openCashier() {
        if (needsConnectionRenewal) {
            renewConnection();
        } else {
            final Intent intent = new Intent(this, AbrirCaixaActivity.class);
            intent.putExtra(BundleKey.HAS_CLOSE_CASHIER.name(), false);
            intent.putExtra(BundleKey.PERFIL.name(), perfil);
            startActivityForResult(intent, OPEN_CASHIER.ordinal());
        }
    }

    /**
     * Every argument may be null: closeTable passes none, while restorePendingPayment passes the
     * stored attendance, payment and entry. The cashier status field is sent as is, possibly null.
     */
    private void startCloseAttendance(String atendimento, PedidoPagamento pedidoPagamento, String lancamento) {
        final Intent intent = new Intent(MainActivity.this, EncerrarVendaActivity.class);
        intent.putExtra(BundleKey.PEDIDO_PAGAMENTO.name(), pedidoPagamento);
        intent.putExtra(BundleKey.LANCAMENTO_ID.name(), lancamento);
        intent.putExtra(BundleKey.ATENDIMENTO.name(), atendimento);
        intent.putExtra(BundleKey.PERFIL.name(), perfil);
        intent.putExtra(BundleKey.CAIXA_STATUS.name(), cashierStatus);
        startActivityForResult(intent, CLOSE_ATTENDANCE.ordinal());
    }

    /**
     * The parameter shadows the field. CashierPermissionTask passes the field, so a null status
     * reaches FecharCaixaActivity unchanged.
     */
    private void startCloseCashier(CaixaStatus cashierStatus) {
        final Intent intent = new Intent(MainActivity.this, FecharCaixaActivity.class);
        intent.putExtra(BundleKey.HAS_CLOSE_CASHIER.name(), true);
        intent.putExtra(BundleKey.PERFIL.name(), perfil);
        intent.putExtra(BundleKey.CAIXA_STATUS.name(), cashierStatus);
        startActivityForResult(intent, CLOSE_CASHIER.ordinal());
    }

    private void startEditProfile() {
        final Intent intent = new Intent(MainActivity.this, PerfilEditActivity.class);
        intent.putExtra(BundleKey.PERFIL.name(), perfil);
        startActivityForResult(intent, PERFIL.ordinal());
    }

    /**
     * A new layout manager and adapter are built on every successful load. The adapter captures
     * the current profile and cashier status, and later changes reach it only through
     * updateAdapter.
     */
    private void showAttendances(final List<AttendanceDTO> attendances) {
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        attendanceList.setLayoutManager(layoutManager);

        attendanceAdapter = new AttendanceRecyclerViewAdapter(attendances, perfil, cashierStatus, attendanceActionListener);
        attendanceList.setAdapter(attendanceAdapter);
    }

    private void scanBarcode() {
        ScanHelper.startScan(this);
    }

    /**
     * Builds a text-only row with white text. The toolbar, profile and cashier menus that use
     * these rows are laid out by setMenuPlace as HAM_n.
     */
    private HamButton.Builder createSimpleButton(String title,
                                                                          OnBMClickListener onclickListener) {
        return new HamButton.Builder()
                .normalText(title)
                .normalTextColor(Color.WHITE)
                .listener(onclickListener);
    }

    /**
     * Builds a rounded-rectangle tile, not a circle, with 10dp corners and its text at the bottom.
     * Its piece uses the same color as the button, so the closed menu shows each button's color.
     */
    @TargetApi(23)
    private TextInsideCircleButton.Builder createButton(int iconResource, String text, OnBMClickListener onclickListener,
                                                          int normalColor, int highlightedColor) {
        return new TextInsideCircleButton.Builder()
                .isRound(false)
                .buttonCornerRadius(Util.dp2px(10f))
                .shadowCornerRadius(Util.dp2px(10f))
                .textPadding(new Rect(0, 0, 0, 40))
                .normalImageRes(iconResource)
                .normalText(text)
                .textGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .listener(onclickListener)
                .normalColorRes(normalColor)
                .highlightedColorRes(highlightedColor)
                .pieceColorRes(normalColor);
    }

    /**
     * Does nothing before the first successful load. Otherwise the existing cards re-evaluate
     * their actions for the new profile and cashier status.
     */
    private void updateAdapter(Perfil perfil, CaixaStatus caixaStatus) {
        if (attendanceAdapter == null)
            return;
        attendanceAdapter.refreshPermissions(perfil, caixaStatus);
    }
   private void renewConnection() {
        new ConnectionRenewTask().execute();
    }

    /**
     * Runs the base task first. If the server answers that the cashier is closed, the user is
     * warned and local state is reset, which also rebuilds the menus. A null result skips both
     * steps.
     */
    private void printCashierReport(CashierPrintTask.Type type) {
        new CashierPrintTask(this, type) {
            @Override
            protected void onPostExecute(final Caixa cashier) {
                super.onPostExecute(cashier);
                if (null != cashier && cashier.isCashierClosed()) {
                    warnCashierClosedByServer();
                    resetCashierState();
                }
            }
        }.execute();
    }

    /**
     * Mirrors printCashierReport: a closed cashier reported by the server resets local state the
     * same way.
     */
    private void printCashierPosition() {
        new CashierPositionTask(this) {
            @Override
            protected void onPostExecute(final Caixa cashier) {
                super.onPostExecute(cashier);
                if (null != cashier && cashier.isCashierClosed()) {
                    warnCashierClosedByServer();
                    resetCashierState();
                }
            }
        }.execute();
    }

    /**
     * Each call starts a new CashierStatusTask. Both checkSession, when no status is stored, and
     * the task's retry dialog use it.
     */
    private void retryCashierStatus() {
        new CashierStatusTask().execute();
    }

    /**
     * Plays one voice clip when asking and another on confirmation, just before logout.
     */
    private void confirmExit(){
        SoundPlayer.play(this, R.raw.voz06);
        SSAlertDialog dialog = new SSAlertDialog(MainActivity.this, "Sair", "Confirma a saida do sistema?", R.drawable.questao, true) {
            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                SoundPlayer.play(MainActivity.this, R.raw.voz03);
                logout();
                return true;
            }
        };
        dialog.setBtnOkText(getString(R.string.yes));
        dialog.setBtnCancelText(getString(R.string.no));
        dialog.show();
    }

    /**
     * The enum name comes from the builder count. For example, a toolbar with Perfil, Caixa and
     * Sair has three rows and uses HAM_3 for both buttons and pieces. Enum.valueOf throws
     * IllegalArgumentException when no constant exists for that count.
     */
    private void setMenuPlace(BoomMenuButton boomMenuButton){
        String placeEnum = "HAM_" + boomMenuButton.getBuilders().size();
        boomMenuButton.setButtonPlaceEnum(ButtonPlaceEnum.valueOf(placeEnum));
        boomMenuButton.setPiecePlaceEnum(PiecePlaceEnum.valueOf(placeEnum));
    }

    private boolean isNotLoggedIn() {
        // A missing profile is what checkSession uses to force a new login.
        return (perfil == null);
    }

    private boolean isCashierProfile() {
        // A null profile counts as non-cashier, so cashier menus and status checks are skipped.
        return (perfil == null) ? false : perfil.isCaixa();
    }

    private boolean isDemoMode() {
        return AppSettings.isAppInDemoMode();
    }

    /**
     * Shown when the cashier has been open for too long. Yes goes through the FECHAR_CAIXA
     * permission to FecharCaixaActivity. No shows a toast and returns false from onCancelClicked,
     * where every other dialog here returns true.
     */
    private void warnCashierOpenTooLong(CaixaStatus cashierStatus){
        final String message = getString(R.string.ask_close_cashier_after24h_opened, cashierStatus.getDataHoraAbertura());

        SSAlertDialog dialog = new SSAlertDialog(MainActivity.this, "Atenção", message, R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
            @Override
            public boolean onCancelClicked() {
                SSToast.toastAtencao("Por favor, fechar o caixa !", 2, MainActivity.this);
                return false;
            }

            @Override
            public boolean onOkClicked() {
                requirePermission(ChavePermissao.FECHAR_CAIXA);
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * servicoNumber is null from the main menu and the card's attendance number from a card
     * action. Clean and cancel do nothing, and confirming passes the typed memo on as the unlock
     * key.
     */
    private void unlockAttendance(final Integer servicoNumber) {
        final MemorandoDialog memorandoDialog = new MemorandoDialog(this, null) {
            @Override
            public void onCleanRequested() { }

            @Override
            public void onCancelRequested() { }

            @Override
            public boolean onConfirmRequested(String memorando) {
                sendUnlockRequest(servicoNumber, memorando);
                return true;
            }
        };
        memorandoDialog.setCancelable(false)
                .show();
    }
    /**
     * Yes starts the ABRIR_CAIXA permission flow; No leaves the cashier closed, and the menus keep
     * offering Abrir Caixa.
     */
    private void askOpenCashier() {
        SSAlertDialog dialog = new SSAlertDialog(MainActivity.this, "Atenção", getString(R.string.ask_open_cashier), R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                requirePermission(ChavePermissao.ABRIR_CAIXA);
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Yes starts a counter sale without expecting a result, marked with VENDA_BALCAO, through the
     * client search when configured or straight to the order screen. No falls back to a normal new
     * order.
     */
    private void confirmCounterSale(){
        SSAlertDialog dialog = new SSAlertDialog(MainActivity.this, "Atenção", "Lançamento Balcão ?", R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
            @Override
            public boolean onCancelClicked() {
                startNewOrder();
                return true;
            }

            @Override
            public boolean onOkClicked() {
                // Both branches assign the intent before use, so the null initializer is never
                // read.
                Intent it = null;
                if(AppSettings.isPesquisarCliente(MainActivity.this)){
                    it = new Intent(MainActivity.this, ClienteBuscarActivity.class);
                }else{
                    it = new Intent(MainActivity.this, NovosPedidos2Activity.class);
                }
                it.putExtra(BundleKey.VENDA_BALCAO.name(), true);
                startActivity(it);
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Locking needs no password, but unlocking asks for the stored one. Either way, success
     * rebuilds the toolbar so its entry reads Desbloquear or Bloquear.
     */
    private void toggleLock(){
        boolean isLocked = AppSettings.isBloqueado(this);
        if(isLocked){
            InputDialog dlgInput = new InputDialog(this, "Bloqueio", "Informe a senha de " + (isLocked?"desbloqueio":"bloqueio"), "*", InputDialog.TYPE_TEXT) {
                @Override
                public boolean onCancel() {
                    return true;
                }
                @Override
                public boolean onConfirm(String value) {
                    try {
                        String senha = AppSettings.getSenha(MainActivity.this);
                        boolean blocked = AppSettings.isBloqueado(MainActivity.this);
                        // A server login stores the password ciphered, so the typed one is ciphered
                        // the same way; the demo stores it plain. The match ignores case and
                        // surrounding whitespace.
                        String typed = AppSettings.isDemoActive(MainActivity.this) ? value.trim() : SimpleCipher.encrypt(value.trim(), "");
                        if (typed.toLowerCase().trim().compareTo(senha.toLowerCase().trim()) == 0) {
                            // Inverts the lock state read when the user confirms, not the state
                            // seen when the dialog opened.
                            AppSettings.setBloqueado(MainActivity.this, !blocked);
                            SSToast.toastInfo(blocked ? "desbloqueado" : "bloqueado", 2, MainActivity.this);
                            setupToolbarMenu();
                        } else {
                            SSToast.toastAtencao("Senha inválida", 2, MainActivity.this);
                        }
                    }catch (Exception ex) {
                        SSAlertDialog.showErro(MainActivity.this, "Desbloqueio", "Não foi possível verificar a senha.");
                    }
                    return true;
                }
            };
            dlgInput.setPositiveButton(R.string.confirm, dlgInput);
            dlgInput.show();
        }else{
            AppSettings.setBloqueado(MainActivity.this, true);
            SSToast.toastInfo("bloqueado", 2, MainActivity.this);
            setupToolbarMenu();
        }
    }

    /**
     * Opens the service-unlock dialog with the memo as key and the optional service number. Only a
     * completed unlock reloads the attendance list.
     */
    private void sendUnlockRequest(Integer servicoNumber, String unlockKey) {
        final UnlockServiceDialog unlockDialog = new UnlockServiceDialog(this) {
            @Override
            public void onUnlocked() {
                loadAttendances();
            }

            @Override
            public void onUnlockRequested(UsuarioDTO user, String unlockKey) {
            }
        };
        unlockDialog.setUnlockKey(unlockKey).setServiceNumber(servicoNumber).show();
    }

    /**
     * cancel(true) may interrupt the network call, and a cancelled AsyncTask gets onCancelled
     * instead of onPostExecute. The stale result is therefore never shown, and the progress bar is
     * left to the next task.
     */
    private void cancelAllAttendancesTask(){
        if(allAttendancesTask == null)
            return;

        allAttendancesTask.cancel(true);
        allAttendancesTask = null;
    }

    /**
     * Information only, with a single OK button; callers reset the cashier state right after
     * showing it.
     */
    private void warnCashierClosedByServer() {
        final SSAlertDialog dialog = new SSAlertDialog(MainActivity.this, "Atenção", "O servidor informou que o caixa está fechado.", R.drawable.questao, false, "OK", "") {
            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void cancelMyAttendancesTask(){
        if(myAttendancesTask == null)
            return;

        myAttendancesTask.cancel(true);
        myAttendancesTask = null;
    }

    /**
     * The EDITAR_PERFIL permission code rides in the user DTO. A valid user opens
     * PerfilEditActivity, and its result code (PERFIL) is not handled in onActivityResult.
     */
    private void editProfile() {
        new WaiterLoginDialog2(MainActivity.this) {
            @Override
            public void onLoginConfirmed(UsuarioDTO user) {
                user.setPermissao(ChavePermissao.EDITAR_PERFIL.getCodigo());
                new EditProfilePermissionTask().execute(user);
            }
        }.show();
    }

    /**
     * A missing profile blocks the screen behind a non-cancelable dialog that goes back to login.
     * For a cashier, a stored status is applied at once; otherwise CashierStatusTask fetches it,
     * and on success that task also rebuilds the menus and loads attendances again.
     */
    private void checkSession() {
        if (isNotLoggedIn()) {
            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Atenção").setMessage("Favor efetuar login novamente.").setPositiveButton("Sair",
                    (dialog, which) -> logoutAndLogin(dialog, which)
            ).setCancelable(false).show();
        } else {
            if (isCashierProfile()) {
                final CaixaStatus cashierStatus = getCashierStatus();
                if (null == cashierStatus)
                    retryCashierStatus();
                else
                    applyCashierStatus(cashierStatus);
            }
            loadAttendances();
        }
    }
    /**
     * The permission code travels inside the user DTO. CashierPermissionTask decodes it to choose
     * between opening and closing the cashier, and any other code does nothing after validation.
     */
    private void requirePermission(final ChavePermissao permission) {
        new WaiterLoginDialog2(MainActivity.this) {
            @Override
            public void onLoginConfirmed(UsuarioDTO user) {
                user.setPermissao(permission.getCodigo());
                new CashierPermissionTask().execute(user);
            }
        }.show();
    }


    /**
     * Reads the entry and last paid order saved in AppSettings, so an interrupted payment resumes
     * after the screen is recreated.
     */
    private void restorePendingPayment() {
        final String lancamento = AppSettings.getLancamento(this);
        final PedidoPagamento pedidoPagamento = AppSettings.getLastPedidoPago(this);

        // Either a stored lancamento or a stored last paid order is enough to resume closing the
        // attendance kept under AppSettings.getAtendimento.
        if(lancamento != null || pedidoPagamento != null) {
            startCloseAttendance(AppSettings.getAtendimento(this), pedidoPagamento, lancamento);
        }
    }

    /**
     * Chooses exactly one message: a closed cashier asks to open it, one open for too long asks to
     * close it, and any other shows the opening time. The status is then saved to AppSettings and
     * the field. Menus are not rebuilt here; callers do that.
     */
    private void applyCashierStatus(CaixaStatus cashierStatus) {
        if (cashierStatus.isNotOpened())
            askOpenCashier();
        else if (cashierStatus.isCaixaAberto24h())
            warnCashierOpenTooLong(cashierStatus);
        else
            showCashierOpenedMessage(cashierStatus);

        AppSettings.setCashier(this, cashierStatus);
        this.cashierStatus = cashierStatus;
    }

    /**
     * Only a profile with a connection id has a server connection to close.
     */
    private void syncDevice(){
        if(perfil != null && perfil.getConexaoId() != null){
            new CloseConnectionTask().execute(perfil.getConexaoId());
        }
    }

    /**
     * Has a side effect: a locked device shows a toast before false is returned to the caller.
     */
    private boolean isLocked() {
        boolean isLocked = AppSettings.isBloqueado(this);
        if(isLocked)
            SSToast.toastAtencao("Operação bloqueada", 2, this);
        return isLocked;
    }


    /**
     * Non-cashier profiles get neither the Caixa toolbar row nor the submenu contents. The submenu
     * is refilled on each call so it matches the current cashier status.
     */
    private void setupCashierMenu() {
        if (isCashierProfile()) {
            cashierMenuButton.setVisibility(View.INVISIBLE);
            cashierMenuButton.clearBuilders();
            cashierMenuButton.setCacheOptimization(true);

            toolbarMenuButton.addBuilder(createSimpleButton("Caixa", cashierListener));
            setupCashierPrintButtons();

            setMenuPlace(cashierMenuButton);
        }
    }

    /**
     * A missing or unopened cashier offers Abrir Caixa. An open one offers Fechar Caixa, plus the
     * close-attendance submenu only when the cashier has not been open too long.
     */
    private void setupMainCashierButton(CaixaStatus cashier){
        if(!isCashierProfile()){
            return;
        }

        if (cashier == null || cashier.isNotOpened()) {
            final TextInsideCircleButton.Builder openCashierMenu = createButton(R.drawable.ic_open_cashier,
                "Abrir Caixa",
                openCashierListener,
                R.color.menu_button_open_cashier,
                R.color.menu_button_open_cashier_pressed);

            mainMenuButton.addBuilder(openCashierMenu);
        } else {
            if(!cashier.isCaixaAberto24h()){
                setupCloseAttendanceMenu();
            }

            final TextInsideCircleButton.Builder closeCashierMenu = createButton(R.drawable.ic_close_cashier,
                    "Fechar Caixa",
                    closeCashierListener,
                    R.color.menu_button_close_cashier,
                    R.color.menu_button_close_cashier_pressed);
            mainMenuButton.addBuilder(closeCashierMenu);
        }
    }

    /**
     * Adds the Encerrar Atendimento tile, then refills the submenu with two tiles: close table and
     * close delivery.
     */
    private void setupCloseAttendanceMenu(){
        final TextInsideCircleButton.Builder closeAttendanceMenu = createButton(R.drawable.ic_close_attendance,
                "Encerrar Atendimento",
                closeAttendanceListener,
                R.color.menu_button_close_attendance,
                R.color.menu_button_close_attendance_pressed);
        mainMenuButton.addBuilder(closeAttendanceMenu);

        // Inflated only once; later rebuilds reuse the same view, so it is never added to the
        // layout twice.
        if (closeAttendanceMenuButton == null) {
            closeAttendanceMenuButton = (BoomMenuButton) View.inflate(this, R.layout.boom_menu_close_attendance, null);
            ((CoordinatorLayout) mainMenuButton.getParent()).addView(closeAttendanceMenuButton);
        }

        closeAttendanceMenuButton.clearBuilders();
        closeAttendanceMenuButton.setCacheOptimization(true);

        final TextInsideCircleButton.Builder closeTableMenu = createButton(R.drawable.ic_close_attendance_table,
                "Encerrar Mesa",
                closeTableListener,
                R.color.menu_button_close_attendance_table,
                R.color.menu_button_close_attendance_table_pressed);
        closeAttendanceMenuButton.addBuilder(closeTableMenu);


        final TextInsideCircleButton.Builder closeDeliveryMenu = createButton(R.drawable.ic_close_attendance_delivery,
                "Encerrar Delivery",
                closeDeliveryListener,
                R.color.menu_button_close_attendance_delivery,
                R.color.menu_button_close_attendance_delivery_pressed);
        closeAttendanceMenuButton.addBuilder(closeDeliveryMenu);

    }

    /**
     * Novo Pedido is always first. A cashier profile whose cashier is unknown, unopened or open
     * too long gets only that tile from here. Other profiles get all six: new order, bill,
     * queries, transfer, exclusion and unlock.
     */
    private void setupAttendanceButtons(CaixaStatus cashier) {
        final TextInsideCircleButton.Builder newOrderMenu = createButton(R.drawable.ic_menu_button_new_order,
                "Novo Pedido", newOrderListener, R.color.menu_button_new_order,
                R.color.menu_button_new_order_pressed);
        mainMenuButton.addBuilder(newOrderMenu);

        if (isCashierProfile() && (cashier == null || cashier.isNotOpened() || cashier.isCaixaAberto24h())) {
            return;
        }

        final TextInsideCircleButton.Builder printBillMenu = createButton(R.drawable.ic_menu_button_print_bill,
                "Imprimir a Conta", printBillListener, R.color.menu_button_print_bill,
                R.color.menu_button_print_bill_pressed);
        mainMenuButton.addBuilder(printBillMenu);

        final TextInsideCircleButton.Builder confersMenu = createButton(R.drawable.ic_menu_button_confer,
                "Consultas", consultasListener, R.color.menu_button_confer,
                R.color.menu_button_confer_pressed);
        mainMenuButton.addBuilder(confersMenu);

        final TextInsideCircleButton.Builder transferMenu = createButton(R.drawable.ic_transferencia,
                "Transferência", transferListener, R.color.menu_button_transfer,
                R.color.menu_button_transfer_pressed);
        mainMenuButton.addBuilder(transferMenu);

        final TextInsideCircleButton.Builder excludeMenu = createButton(R.drawable.ic_exclusao,
                "Excluir", excludeListener, R.color.menu_button_exclude,
                R.color.menu_button_exclude_pressed);
        mainMenuButton.addBuilder(excludeMenu);

        final TextInsideCircleButton.Builder unlockMenu = createButton(R.drawable.ic_desbloqueio,
                "Desbloquear Atendimento", unlockListener, R.color.menu_button_unlock_table,
                R.color.menu_button_unlock_table_pressed);
        mainMenuButton.addBuilder(unlockMenu);
    }

    /**
     * The entry appears only when locking is allowed, and its label follows the current lock
     * state.
     */
    private void setupLockButton(){
        if(AppSettings.isAceitaBloqueio(this)){
            boolean isLocked = AppSettings.isBloqueado(this);
            toolbarMenuButton.addBuilder(createSimpleButton(isLocked?"Desbloquear":"Bloquear", lockListener));
        }
    }

    /**
     * Order is attendance tiles, then cashier tiles, then settings. For example, a cashier with an
     * open cashier and an admin login gets 6 + 2 + 1 = 9 tiles, so SC_9_1 and DOT_9_1 are used; a
     * single tile uses SC_1 and DOT_1.
     */
    private void setupMainMenu() {
        mainMenuButton.clearBuilders();
        mainMenuButton.setCacheOptimization(true);

        setupAttendanceButtons(getCashierStatus());
        setupMainCashierButton(getCashierStatus());
        setupSettingsButton();

        final int size = mainMenuButton.getBuilders().size();
        if (size == 1) {
            mainMenuButton.setButtonPlaceEnum(ButtonPlaceEnum.SC_1);
            mainMenuButton.setPiecePlaceEnum(PiecePlaceEnum.DOT_1);
        } else {
            mainMenuButton.setButtonPlaceEnum(ButtonPlaceEnum.valueOf("SC_" + size + "_1"));
            mainMenuButton.setPiecePlaceEnum(PiecePlaceEnum.valueOf("DOT_" + size + "_1"));
        }
    }

    /**
     * Rebuilt after unlocking, settings, pending orders and new orders, so the lock label, Caixa
     * row and pending entry stay current. Sair is always last.
     */
    private void setupToolbarMenu() {
        toolbarMenuButton.clearBuilders();
        toolbarMenuButton.setCacheOptimization(true);

        setupProfileMenu();
        setupCashierMenu();
        setupPendingOrdersButton();
        setupLockButton();

        toolbarMenuButton.addBuilder(createSimpleButton("Sair", exitListener));

        setMenuPlace(toolbarMenuButton);
    }

    /**
     * The Perfil row opens the submenu built right after it, with two fixed entries.
     */
    private void setupProfileMenu() {
        toolbarMenuButton.addBuilder(createSimpleButton("Perfil", profileListener));

        profileMenuButton.clearBuilders();
        profileMenuButton.setCacheOptimization(true);

        profileMenuButton.addBuilder(createSimpleButton("Informações da Perfil/Sessão", profileInfoListener));
        profileMenuButton.addBuilder(createSimpleButton("Editar Perfil", editProfileListener));
    }

    /**
     * Only admin logins see the settings tile, and it is always the last tile.
     */
    private void setupSettingsButton() {
        if(AppSettings.isAdmin(this)){
            final TextInsideCircleButton.Builder settingsMenu = createButton(R.drawable.ic_menu_button_settings,
                    "Configurações", settingsListener, R.color.menu_button_settings,
                    R.color.menu_button_settings_pressed);
            mainMenuButton.addBuilder(settingsMenu);
        }
    }

    /**
     * Both menus are cleared and rebuilt from current state, so it is safe to call after any
     * change to profile, cashier status or lock.
     */
    private void setupMenus() {
        setupMainMenu();
        setupToolbarMenu();
    }

    @Override
    protected void onViewReady() {
        setupMenus();
    }

    @Override
    protected void findViews() {
        // The toolbar menu button is looked up inside the toolbar view, the other views from the
        // activity layout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarMenuButton = (BoomMenuButton) toolbar.findViewById(R.id.boomOptionsMenu);

        profileMenuButton = (BoomMenuButton) findViewById(R.id.boomOptionsPerfilMenu);
        cashierMenuButton = (BoomMenuButton) findViewById(R.id.boomOptionsCaixaMenu);

        attendanceList = (RecyclerView) findViewById(R.id.attendanceList);
        mainMenuButton = (BoomMenuButton) findViewById(R.id.boomMainMenu);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLoadAttendance);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        btnFilterMyAttendances = (ImageButton) findViewById(R.id.btnFilterMyAttendances);
    }

    @Override
    protected void initData() {
        // The profile must be loaded before checkSession and the menu builders read it.
        loadProfile();

        Configuration config = ConfigurationRepository.getInstance().getConfiguration();
        if (null != config) {
            counterSaleEnabled = config.isPermiteVendaBalcao();
        }
    }

    @Override
    protected void setupToolbar() {
        if (null != toolbar)
            setSupportActionBar(toolbar);
    }


    @Override
    protected void setupListeners() {
        // Pull-to-refresh reloads in the current filter mode.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshAttendances());
        btnFilterMyAttendances.setOnClickListener(filterClickListener);
    }

    /**
     * A barcode scan is checked first for every request code. A parsed service number goes to the
     * attendance lookup and skips all other handling, and the remaining branches then dispatch on
     * the request code.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent dataIntent) {
        final String serviceNumber = ScanHelper.parseScanResult(requestCode, resultCode, dataIntent);
        if (null != serviceNumber) {
            try {
                CheckAtendimentoActivity.consultarAtendimento(serviceNumber, "", this, Boolean.FALSE);
            } catch (Exception e) {
                Log.e("SSResto", "Error when check service number.", e);
                SSToast.toastInfo("Problema com a leitura do Código de Barras(Dado lido: '" + serviceNumber + "')", 2, this);
            }
        } else {

            // A finished new-order flow may change pending orders, so the toolbar is rebuilt and
            // the list reloaded.
            if (NEW_ORDER.matchesOrdinal(requestCode)) {
                setupToolbarMenu();
                loadAttendances();
            } else if (REQUEST_PRINT_BILL.matchesOrdinal(requestCode)) {
                if (CASHIER_CLOSED.matchesCode(resultCode)) {
                    resetCashierState();
                    loadAttendances();
                }
            } else if (TRANSFER_ORDER.matchesOrdinal(requestCode)) {
                if (CASHIER_CLOSED.matchesCode(resultCode)) {
                    resetCashierState();
                }
            } else if (EXCLUDE_ORDER.matchesOrdinal(requestCode)) {
                if (CASHIER_CLOSED.matchesCode(resultCode)) {
                    resetCashierState();
                }
            } else if (CLOSE_ATTENDANCE.matchesOrdinal(requestCode)) {
                // Both codes are checked independently, so a result matching either one triggers
                // its own step.
                if (CASHIER_CLOSED.matchesCode(resultCode)) {
                    resetCashierState();
                    // After the reset the field is null, so the cards re-evaluate with no cashier
                    // status.
                    updateAdapter(perfil, cashierStatus);
                }
                if (CLOSED_ATTENDANCE.matchesCode(resultCode)) {
                    loadAttendances();
                }
            } else if (OPEN_CASHIER.matchesOrdinal(requestCode)) {
                // The new status from the extra is kept only in the field, not in AppSettings. The
                // menus and cards then switch to the opened-cashier buttons.
                if (RESULT_OK == resultCode) {
                    cashierStatus = (CaixaStatus) dataIntent.getSerializableExtra(BundleKey.CAIXA_STATUS.name());
                    setupMenus();
                    updateAdapter(perfil, cashierStatus);
                }
            } else if (CLOSE_CASHIER.matchesOrdinal(requestCode)) {
                // A closed cashier clears both stored copies, so the menus fall back to Abrir
                // Caixa and the closing report.
                if (RESULT_OK == resultCode) {
                    resetCashierState();
                    updateAdapter(perfil, cashierStatus);
                }
            } else if (PENDING_ORDERS.matchesOrdinal(requestCode)
                || SETTINGS.matchesOrdinal(requestCode)) {
                setupToolbarMenu();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onDestroy(){
        // Resets the waiting-order count and clears the application cache when this screen is
        // destroyed.
        WaitingAlertMonitor.resetCount();
        Log.i("CACHE", "Limpando o cache...");
        TabletApplication.clearCache(this);
        Log.i("CACHE", "Cache limpo!");
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // Order matters: the session and cashier checks run first, then any interrupted payment is
        // resumed, then the waiting-order timer starts.
        super.onPostCreate(savedInstanceState);
        checkSession();
        restorePendingPayment();
        WaitingAlertMonitor.startTimer(this);
    }

    @Override
    protected void onRestart() {
        // Android calls onStart after onRestart, so on a restart this refresh and the
        // incomplete-load check run in both methods.
        super.onRestart();
        WaitingAlertMonitor.refreshCount(this);
        if(!AppSettings.isCargaCompleta(this)){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WaitingAlertMonitor.refreshCount(this);
        // An incomplete data load sends the user back to LoginActivity and closes this screen.
        if(!AppSettings.isCargaCompleta(this)){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The waiting-order count is reset while the screen is not visible and refreshed again in
        // onStart.
        WaitingAlertMonitor.resetCount();
    }

    /**
     * Starts login in a fresh task, clearing the back stack, and then runs the normal logout.
     */
    private void logoutAndLogin(DialogInterface dialog, int which) {
        final Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        logout();
    }

    /**
     * The menu index is ignored.
     */
    private void openMachineCardPayment(int index) {
        MachineCardPaymentFactory.initialize(this);
    }

    /**
     * Classe para tentar recuperar uma nova conexão.
     */
    private class ConnectionRenewTask extends AsyncTask<Void, Void, Perfil> {

        /**
         * Set only when the API call throws; onPostExecute checks it before looking at the result.
         */
        private Exception error;
        private ProgressDialog progressDialog;

        /**
         * Fetches a fresh profile for the stored user id and the app's version name. It returns
         * null on failure.
         */
        @Override
        protected Perfil doInBackground(final Void... params) {
            try {
                final Integer usuarioId = AppSettings.getUsuarioId(getBaseContext());
                final String version = AppVersionHelper.getVersionName(getBaseContext());
                return RestaurantApi.getInstance().getProfile(usuarioId, version);
            } catch (Exception e) {
                Log.e("SSResto", "Error while generate new conectionId using API.", e);
                error = e;
            }
            return null;
        }

        /**
         * There are three outcomes: an exception shows an error, a null profile offers a retry,
         * and a profile is saved before opening the cashier. The finally block closes the progress
         * dialog on every path.
         */
        @Override
        protected void onPostExecute(final Perfil result) {
            try {
                if (null != error) {
                    SSAlertDialog.showErro(MainActivity.this, "Falha", "Falhou ao renovar a conexão.");
                    return;
                }

                if (null == result) {
                    final SSAlertDialog confirmDialog = new SSAlertDialog(MainActivity.this, "Atenção", "Algo inesperado ocorreu ao tentar renovar a conexão.\nDeseja tentar novamente?", R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
                        @Override
                        public boolean onCancelClicked() {
                            return true;
                        }

                        @Override
                        public boolean onOkClicked() {
                            renewConnection();
                            return true;
                        }
                    };
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                    return;
                }

                // With the flag cleared, the recursive openCashier call now opens
                // AbrirCaixaActivity instead of renewing again.
                perfil = result;
                AppSettings.setPerfil(MainActivity.this, perfil);
                needsConnectionRenewal = false;
                openCashier();
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(MainActivity.this, null, "Aguarde, renovando a conexão do perfil do dispositivo", true, false);
        }
    }

    /**
     * Validates a login whose DTO carries a permission code, then opens or closes the cashier
     * depending on that code.
     */
    private class CashierPermissionTask extends AsyncTask<UsuarioDTO, Void, Boolean> {

        private Exception error;
        private ProgressDialog progressDialog;
        /**
         * Kept so onPostExecute can read back which permission was requested.
         */
        private UsuarioDTO user;

        @Override
        protected Boolean doInBackground(final UsuarioDTO... params) {
            try {
                user = params[0];
                return UserValidator.getInstance().validateUser(user);
            } catch (Exception e) {
                Log.e("SSResto", "Error while check user has permission to working like cashier.", e);
                error = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (null != error) {
                    SSAlertDialog.showErro(MainActivity.this, "Falha", "Falhou ao validar usuário.");
                    return;
                }
                if (result != null && result) {
                    // For example, a code matching ABRIR_CAIXA calls openCashier, while
                    // FECHAR_CAIXA opens the closing screen with the cached status.
                    final ChavePermissao permissao = ChavePermissao.fromCodigo(user.getPermissao());
                    if (ABRIR_CAIXA == permissao) {
                        openCashier();
                    } else if (FECHAR_CAIXA == permissao) {
                        startCloseCashier(cashierStatus);
                    }
                } else {
                    // A false or null result both count as an invalid user.
                    SSAlertDialog.showAtencao(MainActivity.this, "Atenção", "Usuário inválido.");
                }

            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, null, "Aguarde, verificando usuário...", true, false);
        }
    }

    /**
     * Same validation as CashierPermissionTask, but a valid user always leads to profile editing,
     * whatever code is set.
     */
    private class EditProfilePermissionTask extends AsyncTask<UsuarioDTO, Void, Boolean> {

        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(final UsuarioDTO... params) {
            try {
                final UsuarioDTO user = params[0];
                return UserValidator.getInstance().validateUser(user);
            } catch (Exception e) {
                Log.e("SSResto", "Error while check user has permission to edit Perfil.", e);
                error = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                if (null != error) {
                    SSAlertDialog.showErro(MainActivity.this, "Falha", "Falhou ao validar usuário.");
                    return;
                }
                if (result != null && result) {
                    startEditProfile();
                } else {
                    SSAlertDialog.showAtencao(MainActivity.this, "Atenção", "Usuário inválido.");
                }

            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, null, "Aguarde, verificando usuário...", true, false);
        }
    }

    /**
     * Fetches the cashier status using the profile's connection id and the stored user id.
     * checkSession only starts it once a profile exists.
     */
    private class CashierStatusTask extends AsyncTask<Void, Void, CaixaStatus> {

        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected CaixaStatus doInBackground(final Void... params) {
            try {
                final Integer usuarioId = AppSettings.getUsuarioId(getBaseContext());
                return RestaurantApi.getInstance().getCashierStatus(perfil.getConexaoId(), usuarioId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving info from cashier in API.", e);
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final CaixaStatus result) {
            try {
                if (null != error) {
                    SSAlertDialog.showErro(MainActivity.this, "Falha", "Falhou ao recuperar informações do caixa.");
                    return;
                }
                // A missing result and a result flagged with a server error both offer a retry.
                // The server's message is appended only when one exists.
                if (null == result || result.hasError()) {
                    final String errorMessage = (result != null && result.hasError()) ? "Algo inesperado ocorreu, não foi possível recuperar as informações do caixa.\nServer error: " + result.getErrorMessage() : "Algo inesperado ocorreu, não foi possível recuperar as informações do caixa.";
                    final SSAlertDialog confirmDialog = new SSAlertDialog(MainActivity.this, "Atenção", errorMessage + "\nDeseja tentar novamente?", R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
                        @Override
                        public boolean onCancelClicked() {
                            return true;
                        }

                        @Override
                        public boolean onOkClicked() {
                            retryCashierStatus();
                            return true;
                        }
                    };
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                    return;
                }

                // A fresh status is applied and stored, then the menus are rebuilt and the list
                // loaded for the new state.
                applyCashierStatus(result);
                setupMenus();
                loadAttendances();
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, null, "Aguarde, recuperando informações do caixa.", true, false);
        }
    }

    /**
     * Classe para recuperar atendimentos da API.
     */
    private class AllAttendancesTask extends AsyncTask<Integer, Void, List<AttendanceDTO>> {

        /**
         * Set only when the API call throws.
         */
        private Exception error;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        private void showProgress() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate();
        }

        private void hideProgress() {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Fetches all attendances of the unit. A failure is recorded and an empty list returned
         * instead.
         */
        @Override
        protected List<AttendanceDTO> doInBackground(final Integer... params) {
            try {
                final Integer unidadeId = params[0];
                return RestaurantApi.getInstance().getAttendances(unidadeId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving attendances from API.", e);
                error = e;
            }
            return Collections.emptyList();
        }

        @Override
        protected void onPostExecute(final List<AttendanceDTO> attendances) {
            try {
                // An error, a null list and an empty list all show the same retry dialog, so a
                // unit with no attendances also prompts. MyAttendancesTask stays silent on empty.
                if (null != error || null == attendances || attendances.isEmpty()) {
                    final SSAlertDialog confirmDialog = new SSAlertDialog(MainActivity.this, "Atenção", "Atendimentos não encontrados.\nDeseja tentar novamente ?", R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
                        @Override
                        public boolean onCancelClicked() {
                            return true;
                        }

                        @Override
                        public boolean onOkClicked() {
                            loadAttendances();
                            return true;
                        }
                    };
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                    return;
                }

                showAttendances(attendances);
            } finally {
                hideProgress();
                // Clears the reference so loadAttendances does not cancel a finished task.
                allAttendancesTask = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // The swipe spinner stops at once, and the separate progress bar shows the load
            // instead.
            swipeRefreshLayout.setRefreshing(false);
            showProgress();
        }
    }

    /**
     * Loads the user's own attendances. Unlike AllAttendancesTask, only an exception offers a
     * retry.
     */
    private class MyAttendancesTask extends AsyncTask<Integer, Void, List<AttendanceDTO>> {

        private Exception error;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        private void showProgress() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate();
        }

        private void hideProgress() {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected List<AttendanceDTO> doInBackground(final Integer... params) {
            try {
                final Integer usuarioId = params[0];
                // The argument comes from loadAttendances, which passes the unit id from
                // AppSettings.
                return RestaurantApi.getInstance().getMyAttendances(usuarioId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving attendances from API.", e);
                error = e;
            }
            return Collections.emptyList();
        }

        @Override
        protected void onPostExecute(final List<AttendanceDTO> attendances) {
            try {
                if (null != error) {
                    final SSAlertDialog confirmDialog = new SSAlertDialog(MainActivity.this, "Atenção", "Atendimentos não encontrados.\nDeseja tentar novamente ?", R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {
                        @Override
                        public boolean onCancelClicked() {
                            return true;
                        }

                        @Override
                        public boolean onOkClicked() {
                            loadAttendances();
                            return true;
                        }
                    };
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                    return;
                }

                // An empty list leaves the grid empty without a dialog, because loadAttendances
                // already detached the old adapter.
                if (null == attendances || attendances.isEmpty()) {
                    return;
                }

                showAttendances(attendances);
            } finally {
                hideProgress();
                // Cleared in finally so later loads do not try to cancel a task that has finished.
                myAttendancesTask = null;
            }
        }

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(false);
            showProgress();
        }
    }


    private void setupPendingOrdersButton() {
        // The toolbar entry appears only while orders are waiting; a count of zero leaves it out.
        final int pendingCount = WaitingAlertMonitor.getWaitingCount(this);
        if (pendingCount > 0) {
            toolbarMenuButton.addBuilder(createSimpleButton("Pedidos Pendentes", pendingOrdersListener));
        }
    }


    private void setupCashierPrintButtons() {
        final CaixaStatus cashier = getCashierStatus();
        // A closed or unknown cashier offers only the closing report. An open one offers the
        // opening report, the current position, supply and withdrawal.
        if (cashier == null || cashier.isNotOpened()) {
            cashierMenuButton.addBuilder(createSimpleButton("Imprimir Fechamento", printCloseListener));
        } else {
            cashierMenuButton.addBuilder(createSimpleButton("Imprimir Abertura", printOpeningListener));
            cashierMenuButton.addBuilder(createSimpleButton("Posição do Caixa", cashierPositionListener));
            cashierMenuButton.addBuilder(createSimpleButton("Suprimento", supplyListener));
            cashierMenuButton.addBuilder(createSimpleButton("Sangria", withdrawalListener));
        }

        // When the auxiliary payment flow is enabled, the extra-functions row is added whatever
        // the cashier status is.
        if(MachineCardPaymentFactory.isEnableAuxFlow()){
            cashierMenuButton.addBuilder(
                createSimpleButton(
                    getString(R.string.label_funcoes_extra),
                    extraFunctionsListener
                )
            );
        }
    }

    /**
     * Fills the field from AppSettings on first use. If AppSettings holds nothing, the field stays
     * null, and later calls read AppSettings again.
     */
    private CaixaStatus getCashierStatus() {
        CaixaStatus retval = cashierStatus;
        if (null == retval) {
            retval = AppSettings.getCashier(this);
            cashierStatus = retval;
        }
        return retval;
    }
}
