/*
 * Serves as the home screen after login. Button taps and options-menu items lead to order entry,
 * billing, transfers, deletions, settings and exit, while access to cashier work depends on the
 * device profile. onCreate reads the profile from stored settings. For a cashier profile, the
 * cashier status is taken from memory, then from settings, and failing both from a background API
 * call; handleCashierStatus then either asks to open the cashier, insists on closing after 24
 * hours, or enables the opened layout. Opening or closing the cashier always goes through a login
 * dialog and UserPermissionTask, and opening may first run ProfileRenewTask when
 * mustRenewConnection is set, which resetCashierState does whenever a child screen reports the
 * cashier closed. Results from child screens come back through onActivityResult, keyed by
 * RequestCodeHelper ordinals, and updateButtonsState keeps the buttons in step with perfil and
 * cashierStatus.
 */
package net.norterel.restotablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.support.AppSettings;
import app.support.InputDialog;
import app.support.RobotoFontHelper;
import app.support.UnlockServiceDialog;
import app.support.WaiterLoginDialog2;
import app.support.ScanHelper;
import app.support.SimpleCipher;
import app.support.WaitingAlertMonitor;
import app.support.AppVersionHelper;
import app.support.SoundPlayer;
import app.support.DialogHelper;
import app.support.WifiHelper;

import net.norterel.restotablet.fragment.AbrirCaixaActivity;
import net.norterel.restotablet.fragment.FecharCaixaActivity;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.RequestCodeHelper;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO.ChavePermissao;
import net.norterel.restotablet.reports.EncerrarVendaActivity;
import net.norterel.restotablet.service.RequestOrdersFromDeviceService;
import net.norterel.restotablet.tasks.CargaDeCardapio;
import net.norterel.restotablet.tasks.CashierPrintTask;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.ExcluirActivityV14;
import net.norterel.restotablet.tasks.LoginActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;
import net.norterel.restotablet.tasks.PedidosListarActivity;
import net.norterel.restotablet.tasks.PerfilActivity;
import net.norterel.restotablet.tasks.SolicitarContaActivity;
import net.norterel.restotablet.tasks.TransferirActivityV14;

import app.ui.TabletApplication;

import app.api.RestaurantApi;
import app.api.UserValidator;

import app.ui.dialogs.SessionInfoSheet;

import net.norterel.restotablet.tasks.CashierPositionTask;
import net.norterel.restotablet.tasks.CloseConnectionTask;

/**
 * The activity is the click listener of every menu button and the long-click listener of the
 * new-order button, so onClick and onLongClick switch on the view id. Both cast the view to
 * Button, which holds because only buttons register these listeners.
 */
public class MenuActivity extends SSActivity implements View.OnClickListener,
		View.OnCreateContextMenuListener, View.OnLongClickListener {
	/**
	 * Application-level Wi-Fi service; the options menu uses it to toggle Wi-Fi and to label that
	 * item with the action a tap will take.
	 */
	private WifiManager wifiManager;
	private Button btnNovosPedidos;
	private Button btnSolicitarConta;
	private Button btnConsultas;
	private Button btnCloseAttendance;
	private Button btnConfiguracoes;
	private Button btnSair;
	private Button btnTransfer;
	private Button btnExcluir;
	private Button btnDesbloquearAtendimento;
	private Button btnOpenCashier;
	private Button btnCloseCashier;
	/**
	 * Device profile read from settings in onCreate. While it is null, initCashierState sends the
	 * user to PerfilActivity. Its isCaixa() decides whether the cashier buttons and print items
	 * are shown at all.
	 */
	private Perfil perfil = null;
	/**
	 * In-memory cashier status. Null means unknown or reset, and getCashierStatus then falls back
	 * to the copy kept in settings.
	 */
	private CaixaStatus cashierStatus = null;
	// indica que a conexão do perfil precisa ser renovada antes de abrir o caixa
	private boolean mustRenewConnection;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scan result is checked before any request-code branch, so a request that ScanHelper
		// recognises as a barcode read is never treated as a child-screen result. Otherwise at
		// most one branch matches, by request ordinal and result code.
		String scanResult = ScanHelper.parseScanResult(requestCode, resultCode,
				data);

		if (scanResult != null) {
			try {
				// The scanned text is used as the attendance number; the empty string and false
				// flag are passed through unchanged.
				CheckAtendimentoActivity.consultarAtendimento(scanResult, "",
						this, false);
			} catch (Exception e) {
				Log.e("SSResto",
						"Error when check service number.", e);
				SSToast.toastInfo("Problema com a leitura do Código de Barras(Dado lido: '" + scanResult + "')", 2, this);
			}
		} else if (RequestCodeHelper.REQUEST_PRINT_BILL
				.matchesOrdinal(requestCode)
				&& ResultCodeHelper.CASHIER_CLOSED.matchesCode(resultCode)) {
			// The bill, transfer, delete and close-attendance screens can each answer
			// CASHIER_CLOSED, and every one of them is handled the same way: the state is reset
			// and the menu falls back to the not-opened layout.
			resetCashierState();
		} else if (RequestCodeHelper.TRANSFER_ORDER
				.matchesOrdinal(requestCode)
				&& ResultCodeHelper.CASHIER_CLOSED.matchesCode(resultCode)) {
			resetCashierState();
		} else if (RequestCodeHelper.EXCLUDE_ORDER.matchesOrdinal(requestCode)
				&& ResultCodeHelper.CASHIER_CLOSED.matchesCode(resultCode)) {
			resetCashierState();
		} else if (RequestCodeHelper.CLOSE_ATTENDANCE
				.matchesOrdinal(requestCode)
				&& ResultCodeHelper.CASHIER_CLOSED.matchesCode(resultCode)) {
			resetCashierState();
		} else if (RequestCodeHelper.OPEN_CASHIER.matchesOrdinal(requestCode)
				&& Activity.RESULT_OK == resultCode) {
			// Takes the status returned by the open-cashier screen as the new in-memory status, so
			// the buttons switch to the opened layout without another API call.
			cashierStatus = (CaixaStatus) data.getSerializableExtra(BundleKey.CAIXA_STATUS
					.name());
			updateButtonsState(perfil, cashierStatus);
		} else if (RequestCodeHelper.CLOSE_CASHIER.matchesOrdinal(requestCode)
				&& Activity.RESULT_OK == resultCode) {
			// A successful close resets the state, which also marks the connection for renewal
			// before the next opening.
			resetCashierState();
		} else if (RequestCodeHelper.PERFIL.matchesOrdinal(requestCode)
				&& Activity.RESULT_OK == resultCode) {
			Perfil newProfile = (Perfil) data
					.getSerializableExtra(BundleKey.PERFIL.name());
			perfil = newProfile;
			// Status is passed as null here, so a cashier profile gets the not-opened layout until
			// a status is loaded or returned.
			updateButtonsState(perfil, null);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (((Button) v).getId()) {
		case R.id.btnMenuNovosPedidos:
			// Order entry needs the preferred Wi-Fi; when ensurePreferredWifi returns false,
			// nothing opens. The barcode setting then decides whether the table comes from a scan
			// or is typed into CheckAtendimentoActivity.
			if (WifiHelper.ensurePreferredWifi(this, true)) {
				if (AppSettings.isMesaPeloCodBar(this)) {
					scanAttendanceCode();
				} else {
					i = new Intent(this, CheckAtendimentoActivity.class);
					startActivity(i);
				}
			}
			break;
		case R.id.btnMenuSolicitarConta:
			i = new Intent(this, SolicitarContaActivity.class);
			// Started for result so a CASHIER_CLOSED answer from the bill screen can reset the
			// cashier state.
			startActivityForResult(i,
					RequestCodeHelper.REQUEST_PRINT_BILL.ordinal());
			break;
		case R.id.btnMenuConsultas:
			i = new Intent(this, ConsultasActivity.class);
			startActivity(i);
			break;
		case R.id.btnMenuCloseAttendance:
			if (isDemoMode()) {
				SSToast.toastAtencao("Não disponível no modo de demonstração",
						2, this);
			} else {
				// All three nulls open the close-attendance screen with no pending payment;
				// checkPendingPayment passes stored values to the same method.
				startCloseAttendance(null, null, null);
			}
			break;
		case R.id.btnMenuConfiguracoes:
			// Settings and exit are refused while the device is locked; isBlocked also shows the
			// warning toast, so nothing else is needed here.
			if (!isBlocked()) {
				SSAlertDialog d = new SSAlertDialog(
						this, "Atenção",
						"Quaisquer alterações nas configurações podem impossibilitar a utilização do sistema. Deseja realmente acessar configurações?",
						R.drawable.atencao, true) {
					@Override
					public boolean onCancelClicked() {
						return true;
					}

					@Override
					public boolean onOkClicked() {
						Intent it = new Intent(MenuActivity.this,
								ConfiguracoesActivity.class);
						MenuActivity.this.startActivity(it);
						return true;
					}
				};
				d.setBtnOkText(getString(R.string.yes));
				d.setBtnCancelText(getString(R.string.no));
				d.show();
			}
			break;
		case R.id.btnMenuSair:
			if (!isBlocked()) {
				confirmExit();
			}
			break;
		case R.id.btnMenuTransfer:
			i = new Intent(this, TransferirActivityV14.class);
			startActivityForResult(i,
					RequestCodeHelper.TRANSFER_ORDER.ordinal());
			break;
		case R.id.btnMenuExcluir:
			i = new Intent(this, ExcluirActivityV14.class);
			startActivityForResult(i,
					RequestCodeHelper.EXCLUDE_ORDER.ordinal());
			break;
		case R.id.btnMenuDesbloquearAtendimento:
			unlockAttendance();
			break;
		case R.id.btnMenuOpenCashier:
			// Opening and closing the cashier both require a login carrying the matching
			// permission before anything else happens.
			checkPermissionThen(ChavePermissao.ABRIR_CAIXA);
			break;
		case R.id.btnMenuCloseCashier:
			checkPermissionThen(ChavePermissao.FECHAR_CAIXA);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuactivity);
		// The profile must be loaded here, before initCashierState at the end of onCreate, because
		// every cashier decision reads perfil.
		initProfile();

		// DESATIVA O BLOQUEIO DE TELA DO APARELHO
		KeyguardManager mKeyGuardManager;

		mKeyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock mLock = mKeyGuardManager
				.newKeyguardLock("keyguard");
		mLock.disableKeyguard();

		// Lets code on the main thread do disk and network work without StrictMode reporting it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()

		.permitAll().build();

		StrictMode.setThreadPolicy(policy);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.custom_actionbar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar
				.setBackgroundDrawable(new ColorDrawable(
						Color.parseColor("#296DC7")));

		// Every button gets this activity as click listener; only the new-order button also gets
		// the long-click handler.
		btnNovosPedidos = (Button) findViewById(R.id.btnMenuNovosPedidos);
		btnNovosPedidos.setOnClickListener(this);
		btnNovosPedidos.setOnLongClickListener(this);
		btnSolicitarConta = (Button) findViewById(R.id.btnMenuSolicitarConta);
		btnSolicitarConta.setOnClickListener(this);
		btnConsultas = (Button) findViewById(R.id.btnMenuConsultas);
		btnConsultas.setOnClickListener(this);
		btnCloseAttendance = (Button) findViewById(R.id.btnMenuCloseAttendance);
		btnCloseAttendance.setOnClickListener(this);
		btnConfiguracoes = (Button) findViewById(R.id.btnMenuConfiguracoes);
		btnConfiguracoes.setOnClickListener(this);
		btnSair = (Button) findViewById(R.id.btnMenuSair);
		btnSair.setOnClickListener(this);
		btnTransfer = (Button) findViewById(R.id.btnMenuTransfer);
		btnTransfer.setOnClickListener(this);
		btnExcluir = (Button) findViewById(R.id.btnMenuExcluir);
		btnExcluir.setOnClickListener(this);
		btnDesbloquearAtendimento = (Button) findViewById(R.id.btnMenuDesbloquearAtendimento);
		btnDesbloquearAtendimento.setOnClickListener(this);
		btnOpenCashier = (Button) findViewById(R.id.btnMenuOpenCashier);
		btnOpenCashier.setOnClickListener(this);
		btnCloseCashier = (Button) findViewById(R.id.btnMenuCloseCashier);
		btnCloseCashier.setOnClickListener(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// When the stored user name equals the fixed value in this check and the stored password
		// is blank after trimming, the device id is shown in an alert.
		if (AppSettings.getUsuario(this).equalsIgnoreCase("fulano")
				&& AppSettings.getSenha(this).trim().length() == 0) {
			DialogHelper.showAlert(this, "ID do Equipamento",
					AppSettings.getDeviceId(TabletApplication.getInstance()));
		}

		// Starts the waiting-orders timer. onStart and onRestart refresh its count, and onStop and
		// onDestroy reset it.
		WaitingAlertMonitor.startTimer(this);

		// Order matters: the buttons were looked up above, then cashier state is set up, and last
		// a payment left pending in settings reopens the close-attendance screen on top.
		registerContextMenuButtons();
		initCashierState();
		checkPendingPayment();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater blowup = getMenuInflater();
		blowup.inflate(R.menu.menumenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Resets the waiting-order count and clears the application cache before the superclass
		// teardown.
		WaitingAlertMonitor.resetCount();

		Log.i("CACHE", "Limpando o cache...");

		TabletApplication.clearCache(this);

		Log.i("CACHE", "Cache limpo!");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back and Search (and Home, when it is delivered), so those keys
		// cannot leave this menu; leaving goes through the exit button and its confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLongClick(View v) {
		switch (((Button) v).getId()) {
		// A long press takes the opposite route to a tap: with barcode tables enabled it opens
		// typed entry, otherwise it starts a scan. Unlike onClick, it does not check the preferred
		// Wi-Fi.
		case R.id.btnMenuNovosPedidos:
			if (AppSettings.isMesaPeloCodBar(this)) {
				Intent i = new Intent(this, CheckAtendimentoActivity.class);
				startActivity(i);
			} else {
				scanAttendanceCode();
			}
			break;
		}

		// Returning true consumes the long press, so no click follows on release.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SSAlertDialog d;
		Intent it;
		// Every handled item returns true. The one exception is the menu load when the
		// preferred-Wi-Fi check fails, which returns false.
		switch (item.getItemId()) {
		case R.id.menumenu_Sobre:
			DialogInterface.OnClickListener onClickFechar = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			AlertDialog.Builder msgBoxSobre = new AlertDialog.Builder(this);
			msgBoxSobre.setIcon(R.drawable.icone);
			msgBoxSobre.setTitle("Sobre o SS Restô Android");
			msgBoxSobre
					.setMessage("Aplicativo desenvolvido pela Exemplo Software com a finalidade de facilitar o atendimento em negócios de alimentação. \nApresenta as seguintes funcionalidades:\n- Realização de pedidos\n- Pedido da impressão da conta\n- Posição atual do atendimento\n- Cardápio eletrônico\n\nVersão: "
							+ LoginActivity.appVersion
							+ "\n\nSite: www.exemplo.example\nContato: +55(11)5555-0100");
			msgBoxSobre.setPositiveButton("Fechar", onClickFechar);
			msgBoxSobre.show();
			break;
		case R.id.menumenu_PedidosPendentes:
			if (!isBlocked()) {
				// Clears the static instance held by NovosPedidos2Activity before listing pending
				// orders; the frommenu extra tells the list it was opened from this menu.
				NovosPedidos2Activity.instance = null;
				it = new Intent(this, PedidosListarActivity.class);
				it.putExtra("frommenu", true);
				startActivity(it);
			}

			break;
		case R.id.menumenu_EfetuarCarga:
			// Loading the whole menu needs the preferred Wi-Fi and an unlocked device, and runs
			// only after a yes in the confirmation dialog.
			if (WifiHelper.ensurePreferredWifi(this, true)) {
				if (!isBlocked()) {
					d = new SSAlertDialog(this,
							"Carga de Produtos",
							"Deseja carregar todo o cardápio para o equipamento agora? Dependendo da quantidade de produtos pode demorar alguns minutos.",
							R.drawable.questao, true) {
						@Override
						public boolean onCancelClicked() {
							return true;
						}

						@Override
						public boolean onOkClicked() {
							Intent i = new Intent(MenuActivity.this,
									CargaDeCardapio.class);
							MenuActivity.this.startActivity(i);
							return true;
						}
					};
					d.setBtnOkText(getString(R.string.yes));
					d.setBtnCancelText(getString(R.string.no));
					d.show();
				}
			} else {
				return false;
			}

			break;
		case R.id.menumenu_LigarWiFi:
			if (!isBlocked()) {
				// Sets Wi-Fi to the opposite of its current state; onPrepareOptionsMenu relabels
				// this item each time the menu is shown.
				wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
			}
			break;
		case R.id.menumenu_Bloqueio:
			toggleBlock();
			break;
		case R.id.menumenu_impressaoPosicaoCaixa:
			// Both opening and position prints get the server's cashier back. When it comes back
			// closed, an alert is shown and local state is reset, so the menu stops offering
			// opened-cashier actions.
			new CashierPositionTask(this) {
				@Override
				protected void onPostExecute(Caixa cashier) {
					super.onPostExecute(cashier);
					if (cashier != null && cashier.isCashierClosed()) {
						showCashierClosedAlert();
						resetCashierState();
					}
				}
			}.execute();
			break;
		case R.id.menumenu_impressaoAbertura:
			new CashierPrintTask(
					MenuActivity.this,
					CashierPrintTask.Type.ABERTURA) {
				@Override
				protected void onPostExecute(Caixa cashier) {
					super.onPostExecute(cashier);
					if (cashier != null && cashier.isCashierClosed()) {
						showCashierClosedAlert();
						resetCashierState();
					}
				}
			}.execute();
			break;
		case R.id.menumenu_impressaoFechamento:
			// The closing print has no post-execute override, so its result never changes local
			// cashier state.
			new CashierPrintTask(
					MenuActivity.this,
					CashierPrintTask.Type.FECHAMENTO)
					.execute();
			break;
		case R.id.menumenu_sessionInfo:
			// Shows the current profile and in-memory status; either may be null.
			new SessionInfoSheet(this, perfil, cashierStatus).show();
			break;
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown, so labels and visibility follow the current Wi-Fi
		// state, waiting count, lock setting and cashier status.
		MenuItem item = menu.findItem(R.id.menumenu_LigarWiFi);
		if (item != null) {
			item.setTitle(wifiManager.isWifiEnabled() ? "Desligar WiFi" : "Ligar WiFi");
		}

		item = menu.findItem(R.id.menumenu_PedidosPendentes);
		if (item != null) {
			// Pending orders are listed only while the monitor counts at least one waiting order.
			item.setVisible(WaitingAlertMonitor.getWaitingCount(this) > 0);
		}

		item = menu.findItem(R.id.menumenu_Teste);
		item.setVisible(false);

		item = menu.findItem(R.id.menumenu_Bloqueio);
		if (item != null) {
			// The lock item stays hidden unless the settings allow locking. When shown, its title
			// and icon name the action a tap performs: Desbloquear with the closed lock while
			// locked, Bloquear with the open lock otherwise.
			item.setVisible(false);
			if (AppSettings.isAceitaBloqueio(this)) {
				boolean isBlocked = AppSettings.isBloqueado(this);
				item.setTitle(isBlocked ? "Desbloquear" : "Bloquear");
				item.setIcon(isBlocked ? R.drawable.lock : R.drawable.lock_open);
				item.setVisible(true);
			}
		}

		// For a non-cashier profile, the print items keep the visibility defined in the menu
		// resource.
		updatePrintMenuItems(menu);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WaitingAlertMonitor.refreshCount(this);

		// If the menu load is not complete, the user is sent back to login and this screen
		// finishes.
		if (!AppSettings.isCargaCompleta(this)) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		WaitingAlertMonitor.refreshCount(this);

		if (!AppSettings.isCargaCompleta(this)) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		WaitingAlertMonitor.resetCount();
	}

	/**
	 * Reads the lock flag and, as a side effect, toasts when locked, so callers only need to skip
	 * their action on true.
	 */
	public boolean isBlocked() {
		boolean isBlocked = AppSettings.isBloqueado(this);
		if (isBlocked) {
			SSToast.toastAtencao("Operação bloqueada",
					2, this);
		}
		return isBlocked;
	}

	/**
	 * Sends HAS_CLOSE_CASHIER as true with the profile and the given status. RESULT_OK back under
	 * CLOSE_CASHIER resets the cashier state.
	 */
	private void startCloseCashierActivity(CaixaStatus cashierStatus) {
		Intent intent = new Intent(this,
				FecharCaixaActivity.class);
		intent.putExtra(BundleKey.HAS_CLOSE_CASHIER.name(), true);
		intent.putExtra(BundleKey.PERFIL.name(), MenuActivity.this.perfil);
		intent.putExtra(BundleKey.CAIXA_STATUS.name(), cashierStatus);
		startActivityForResult(intent,
				RequestCodeHelper.CLOSE_CASHIER.ordinal());
	}

	private void startProfileActivity() {
		Intent intent = new Intent(this, PerfilActivity.class);
		startActivityForResult(intent, RequestCodeHelper.PERFIL.ordinal());
	}

	private void scanAttendanceCode() {
		ScanHelper.startScan(this);
	}

	/**
	 * Called whenever the cashier is known to be closed. It forgets the in-memory status, forces a
	 * profile renewal before the next opening, and redraws a cashier profile in the not-opened
	 * layout. The copy saved in settings is left untouched here, so getCashierStatus can still
	 * return it after this.
	 */
	private void resetCashierState() {
		cashierStatus = null;
		mustRenewConnection = true;
		updateButtonsState(perfil, null);
	}

	private void renewProfile() {
		ProfileRenewTask task = new MenuActivity.ProfileRenewTask();
		task.execute();
	}

	private void loadCashierStatus() {
		CashierStatusTask task = new CashierStatusTask();
		task.execute();
	}

	private void confirmExit() {
		// On yes, it plays a sound, stops the order-request service, closes the server connection
		// in the background and finishes. unregisterDevice starts its task only when the profile
		// has a connection id.
		SoundPlayer.play(this, R.raw.voz06);
		SSAlertDialog d = new SSAlertDialog(
				this, "Sair",
				"Confirma a saida do sistema?", R.drawable.questao, true) {
			@Override
			public boolean onCancelClicked() {
				return true;
			}

			@Override
			public boolean onOkClicked() {
				SoundPlayer.play(MenuActivity.this,
						R.raw.voz03);
				RequestOrdersFromDeviceService
						.stopService(MenuActivity.this.getApplicationContext());
				unregisterDevice();
				MenuActivity.this.finish();
				return true;
			}
		};
		d.setBtnOkText(getString(R.string.yes));
		d.setBtnCancelText(getString(R.string.no));
		d.show();
	}

	/**
	 * Applies the Roboto font to each menu button; it registers no context menu.
	 */
	private void registerContextMenuButtons() {
		RobotoFontHelper.applyRobotoFont(this, btnConfiguracoes);
		RobotoFontHelper.applyRobotoFont(this, btnConsultas);
		RobotoFontHelper.applyRobotoFont(this, btnNovosPedidos);
		RobotoFontHelper.applyRobotoFont(this, btnSair);
		RobotoFontHelper.applyRobotoFont(this, btnSolicitarConta);
		RobotoFontHelper.applyRobotoFont(this, btnCloseAttendance);
		RobotoFontHelper.applyRobotoFont(this, btnTransfer);
		RobotoFontHelper.applyRobotoFont(this, btnExcluir);
		RobotoFontHelper.applyRobotoFont(this, btnDesbloquearAtendimento);
		RobotoFontHelper.applyRobotoFont(this, btnCloseCashier);
		RobotoFontHelper.applyRobotoFont(this, btnOpenCashier);
	}

	private void unlockAttendance() {
		UnlockServiceDialog unlockServiceDialog = new UnlockServiceDialog(this) {
			@Override
			public void onUnlockRequested(UsuarioDTO user,
					String serviceNumber) {
			}
		};
		unlockServiceDialog.show();
	}

	/**
	 * A single-button notice that back or an outside touch cannot dismiss, because setCancelable
	 * is false.
	 */
	private void showCashierClosedAlert() {
		SSAlertDialog alert = new SSAlertDialog(
				this, "Atenção",
				"O servidor informou que o caixa está fechado.", R.drawable.questao,
				false, "OK", "") {
			@Override
			public boolean onOkClicked() {
				return true;
			}

			@Override
			public boolean onCancelClicked() {
				return true;
			}
		};
		alert.setCancelable(false);
		alert.show();
	}

	private void updateButtonsState(Perfil profile, CaixaStatus caixaStatus) {
		// Chooses one of three layouts. A cashier with an opened status shows the close buttons
		// and enables transfer, delete, bill and queries. A cashier with a null or not-opened
		// status shows only the open button and disables those four. Any other profile hides all
		// three cashier buttons and enables everything. Example: isCaixa() true with a null status
		// picks the second layout.
		if (profile != null && profile.isCaixa()) {
			if (caixaStatus != null && !caixaStatus.isNotOpened()) {
				btnCloseAttendance.setVisibility(View.VISIBLE);
				btnCloseCashier.setVisibility(View.VISIBLE);
				btnOpenCashier.setVisibility(View.GONE);

				btnTransfer.setEnabled(true);
				btnExcluir.setEnabled(true);
				btnSolicitarConta.setEnabled(true);

				btnConsultas.setEnabled(true);
			} else {
				btnCloseAttendance.setVisibility(View.GONE);
				btnCloseCashier.setVisibility(View.GONE);
				btnOpenCashier.setVisibility(View.VISIBLE);

				btnTransfer.setEnabled(false);
				btnExcluir.setEnabled(false);
				btnSolicitarConta.setEnabled(false);

				btnConsultas.setEnabled(false);
			}
		} else {
			btnCloseAttendance.setVisibility(View.GONE);
			btnCloseCashier.setVisibility(View.GONE);
			btnOpenCashier.setVisibility(View.GONE);
			enableButtons();
		}
	}

	private void updatePrintMenuItems(Menu menu) {
		// The items are looked up before the cashier check but changed only for a cashier profile.
		// An opened status shows the opening and position prints; any other status, null included,
		// shows only the closing print.
		MenuItem printCashierOpen = menu
				.findItem(R.id.menumenu_impressaoAbertura);
		MenuItem printCashierClose = menu
				.findItem(R.id.menumenu_impressaoFechamento);
		MenuItem printCashierPosition = menu
				.findItem(R.id.menumenu_impressaoPosicaoCaixa);

		if (!MenuActivity.this.isCashierMode()) {
			return;
		}

		CaixaStatus caixaStatus = getCashierStatus();
		if (caixaStatus != null && !(caixaStatus.isNotOpened())) {
			printCashierOpen.setVisible(true);
			printCashierClose.setVisible(false);
			printCashierPosition.setVisible(true);
		} else {
			printCashierClose.setVisible(true);
			printCashierOpen.setVisible(false);
			printCashierPosition.setVisible(false);
		}
	}

	private void checkPermissionThen(final ChavePermissao permission) {
		// The permission code is stored on the user object itself. UserPermissionTask later reads
		// it back with fromCodigo to choose between opening and closing.
		WaiterLoginDialog2 dialog = new WaiterLoginDialog2(
				this) {
			@Override
			public void onLoginConfirmed(UsuarioDTO user) {
				user.setPermissao(permission.getCodigo());
				UserPermissionTask task = new MenuActivity.UserPermissionTask();
				task.execute(user);
			}
		};
		dialog.show();
	}

	private void handleCashierStatus(CaixaStatus status) {
		// status must be non-null. Not opened asks to open; opened for 24 hours disables the
		// buttons and insists on closing; anything else reports the opening time and shows the
		// opened layout. In every case the status is saved to settings and memory right after the
		// dialog appears, so the dialog callbacks, which run later, see it in cashierStatus.
		if (status.isNotOpened()) {
			askOpenCashier(status);
		} else if (status.isCaixaAberto24h()) {
			disableButtons();
			askCloseCashierAfter24h(status);
		} else {
			showCashierOpenedMessage(status);
			updateButtonsState(perfil, status);
		}
		AppSettings.setCashier(this, status);
		cashierStatus = status;
	}

	private void askCloseCashierAfter24h(CaixaStatus status) {
		// The question embeds the opening date and time. The dialog cannot be cancelled; yes leads
		// to the close-cashier login, and no returns false, unlike the other handlers here, after
		// toasting a request to close the cashier.
		String question = getString(
				R.string.ask_close_cashier_after24h_opened, status.getDataHoraAbertura());

		SSAlertDialog alert = new SSAlertDialog(
				this, "Atenção", question, R.drawable.questao,
				true, getString(R.string.yes), getString(R.string.no)) {
			@Override
			public boolean onOkClicked() {
				MenuActivity.this.checkPermissionThen(ChavePermissao.FECHAR_CAIXA);
				return true;
			}

			@Override
			public boolean onCancelClicked() {
				SSToast.toastAtencao("Por favor, fechar o caixa !", 2,
						MenuActivity.this);
				return false;
			}
		};
		alert.setCancelable(false);
		alert.show();
	}

	private void askOpenCashier(final CaixaStatus status) {
		// Declining redraws with the same not-opened status, which keeps only the open button
		// available; accepting runs the open-cashier login.
		SSAlertDialog alert = new SSAlertDialog(
				this, "Atenção", getString(R.string.ask_open_cashier),
				R.drawable.questao, true, getString(R.string.yes),
				getString(R.string.no)) {
			@Override
			public boolean onOkClicked() {
				MenuActivity.this.checkPermissionThen(ChavePermissao.ABRIR_CAIXA);
				return true;
			}

			@Override
			public boolean onCancelClicked() {
				MenuActivity.this.updateButtonsState(MenuActivity.this.perfil, status);
				return true;
			}
		};
		alert.setCancelable(false);
		alert.show();
	}

	private void checkPendingPayment() {
		// Either a stored entry id or a last paid order is enough to reopen the close-attendance
		// screen with the stored attendance; when both are null, nothing is pending.
		String lancamentoId = AppSettings.getLancamento(this);
		PedidoPagamento pedidoPagamento = AppSettings.getLastPedidoPago(this);
		if (lancamentoId == null && pedidoPagamento == null) {
			return;
		}
		String atendimento = AppSettings.getAtendimento(this);
		startCloseAttendance(atendimento, pedidoPagamento, lancamentoId);
	}

	private void initCashierState() {
		// No profile sends the user to profile selection, whose result sets perfil. A cashier
		// profile uses the known status or fetches one; a non-cashier profile leaves the buttons
		// as the layout defines them.
		if (isProfileMissing()) {
			startProfileActivity();
		} else if (isCashierMode()) {
			CaixaStatus cashier = getCashierStatus();
			if (cashier == null) {
				loadCashierStatus();
			} else {
				updateButtonsState(perfil, cashier);
				handleCashierStatus(cashier);
			}
		}
	}

	private boolean isProfileMissing() {
		return perfil == null;
	}

	private void unregisterDevice() {
		if (perfil != null && perfil.getConexaoId() != null) {
			new CloseConnectionTask().execute(perfil.getConexaoId());
		}
	}

	private void disableButtons() {
		// Leaves the exit, open-cashier and close-cashier buttons untouched, so the forced close
		// after 24 hours can still proceed.
		btnConsultas.setEnabled(false);
		btnConfiguracoes.setEnabled(false);
		btnDesbloquearAtendimento.setEnabled(false);
		btnExcluir.setEnabled(false);
		btnTransfer.setEnabled(false);
		btnNovosPedidos.setEnabled(false);
		btnCloseAttendance.setEnabled(false);
		btnSolicitarConta.setEnabled(false);
	}

	private void enableButtons() {
		// Counterpart of disableButtons over the same eight buttons.
		btnConsultas.setEnabled(true);
		btnConfiguracoes.setEnabled(true);
		btnDesbloquearAtendimento.setEnabled(true);
		btnExcluir.setEnabled(true);
		btnTransfer.setEnabled(true);
		btnNovosPedidos.setEnabled(true);
		btnCloseAttendance.setEnabled(true);
		btnSolicitarConta.setEnabled(true);
	}

	private CaixaStatus getCashierStatus() {
		// Memory comes first, then settings, and the stored copy is cached in the field. The
		// result stays null when neither holds a status.
		if (cashierStatus == null) {
			cashierStatus = AppSettings.getCashier(this);
		}
		return cashierStatus;
	}

	private boolean isCashierMode() {
		return perfil == null ? false : perfil.isCaixa();
	}

	private boolean isDemoMode() {
		return AppSettings.isAppInDemoMode();
	}

	private void loadProfile() {
		perfil = AppSettings.getPerfil(this);
	}

	private void showCashierOpenedMessage(CaixaStatus status) {
		SSAlertDialog.showAtencao(this, "Atenção",
				getString(R.string.cashier_is_opened, status.getDataHoraAbertura()));
	}

	private void initProfile() {
		loadProfile();
	}

	/**
	 * Fetches the status off the main thread for the profile's connection id and the stored user
	 * id. An exception and a null result are told apart, and only a null result offers a retry. A
	 * modal, non-cancelable progress dialog covers the call and is dismissed in finally whichever
	 * branch runs.
	 */
	private class CashierStatusTask extends
			AsyncTask<Void, Void, CaixaStatus> {
		private ProgressDialog progressDialog;

		private Exception error;

		@Override
		protected CaixaStatus doInBackground(Void... params) {
			try {
				// Reaches perfil without a null check; only initCashierState starts this task, and
				// only for a cashier profile, so perfil is set.
				Integer companyId = AppSettings
						.getUsuarioId(MenuActivity.this.getBaseContext());
				RestaurantApi api = RestaurantApi.getInstance();
				CaixaStatus status = api.getCashierStatus(
						perfil.getConexaoId(), companyId);
				return status;
			} catch (Exception e) {
				Log.e("SSResto",
						"Error while retrieving info from cashier in API.", e);
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(final CaixaStatus result) {
			try {
				if (error != null) {
					SSAlertDialog.showErro(
							MenuActivity.this, "Falha",
							"Falhou ao recuperar informações do caixa.");
				} else if (result == null) {
					SSAlertDialog alert = new SSAlertDialog(
							MenuActivity.this,
							"Atenção",
							"Algo inesperado ocorreu, não foi possível recuperar as informações do caixa.\nDeseja tentar novamente?",
							R.drawable.questao, true,
							MenuActivity.this.getString(R.string.yes),
							MenuActivity.this.getString(R.string.no)) {
						@Override
						public boolean onOkClicked() {
							// The retry starts a fresh task, since an AsyncTask instance can be
							// executed only once.
							MenuActivity.this.loadCashierStatus();
							return true;
						}

						@Override
						public boolean onCancelClicked() {
							return true;
						}
					};
					alert.setCancelable(false);
					alert.show();
				} else {
					// The buttons are laid out before handleCashierStatus, so the 24-hour case can
					// disable them afterwards.
					updateButtonsState(perfil, result);
					handleCashierStatus(result);
				}
			} finally {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MenuActivity.this, null,
					"Aguarde, recuperando informações do caixa.", true, false);
		}
	}

	/**
	 * Asks the API for a new profile. On success it stores the profile in memory and settings,
	 * clears the renewal flag and calls openCashierFlow again. Errors and null results are handled
	 * the same way as in CashierStatusTask.
	 */
	private class ProfileRenewTask extends
			AsyncTask<Void, Void, Perfil> {
		private Exception error;
		private ProgressDialog progressDialog;

		@Override
		protected Perfil doInBackground(Void... arg0) {
			try {
				Integer companyId = AppSettings
						.getUsuarioId(MenuActivity.this.getBaseContext());
				// The app's version name is what is sent as the device value.
				String device = AppVersionHelper
						.getVersionName(MenuActivity.this.getBaseContext());
				Perfil profile = RestaurantApi.getInstance()
						.getProfile(companyId, device);
				return profile;
			} catch (Exception e) {
				Log.e("SSResto",
						"Error while generate new conectionId using API.", e);
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Perfil profile) {
			try {
				if (error != null) {
					SSAlertDialog.showErro(
							MenuActivity.this, "Falha",
							"Falhou ao renovar a conexão.");
				} else if (profile == null) {
					SSAlertDialog d = new SSAlertDialog(
							MenuActivity.this,
							"Atenção",
							"Algo inesperado ocorreu ao tentar renovar a conexão.\nDeseja tentar novamente?",
							R.drawable.questao, true,
							MenuActivity.this.getString(R.string.yes),
							MenuActivity.this.getString(R.string.no)) {
						@Override
						public boolean onOkClicked() {
							MenuActivity.this.renewProfile();
							return true;
						}

						@Override
						public boolean onCancelClicked() {
							return true;
						}
					};
					d.setCancelable(false);
					d.show();
				} else {
					perfil = profile;
					AppSettings.setPerfil(MenuActivity.this, profile);
					mustRenewConnection = false;
					openCashierFlow();
				}
			} finally {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog
					.show(MenuActivity.this,
							null,
							"Aguarde, renovando a conexão do perfil do dispositivo",
							true, false);
		}
	}

	private void openCashierFlow() {
		// Example: after resetCashierState the flag is true, so the first call starts
		// ProfileRenewTask. Its success sets the flag false and calls back here, and this time
		// AbrirCaixaActivity opens with HAS_CLOSE_CASHIER false. The flag starts false on a fresh
		// activity.
		boolean shouldRenew = mustRenewConnection;
		if (shouldRenew) {
			renewProfile();
		} else {
			Intent intent = new Intent(this,
					AbrirCaixaActivity.class);
			intent.putExtra(BundleKey.HAS_CLOSE_CASHIER.name(), false);
			intent.putExtra(BundleKey.PERFIL.name(), MenuActivity.this.perfil);
			startActivityForResult(intent,
					RequestCodeHelper.OPEN_CASHIER.ordinal());
		}
	}

	private void startCloseAttendance(String atendimento,
			PedidoPagamento pagamento, String lancamentoId) {
		// Any of the three arguments may be null. The profile and the in-memory status go along so
		// the closing screen knows the cashier context.
		Intent intent = new Intent(this,
				EncerrarVendaActivity.class);
		intent.putExtra(BundleKey.PEDIDO_PAGAMENTO.name(), pagamento);
		intent.putExtra(BundleKey.LANCAMENTO_ID.name(), lancamentoId);
		intent.putExtra(BundleKey.ATENDIMENTO.name(), atendimento);
		intent.putExtra(BundleKey.PERFIL.name(), perfil);
		intent.putExtra(BundleKey.CAIXA_STATUS.name(), cashierStatus);
		startActivityForResult(intent,
				RequestCodeHelper.CLOSE_ATTENDANCE.ordinal());
	}

	/**
	 * Validates the login off the main thread. An exception gives false and shows a failure alert;
	 * a plain false says the user is invalid. On success, the permission code set in
	 * checkPermissionThen picks opening or closing, and any other code does nothing.
	 */
	private class UserPermissionTask extends
			AsyncTask<UsuarioDTO, Void, Boolean> {
		private ProgressDialog progressDialog;

		private Exception error;
		private UsuarioDTO user;

		@Override
		protected Boolean doInBackground(UsuarioDTO... params) {
			try {
				// Only the first user is used; the field keeps it so onPostExecute can read its
				// permission.
				user = params[0];
				UserValidator validator = UserValidator.getInstance();
				return validator.validateUser(user);
			} catch (Exception e) {
				Log.e("SSResto",
						"Error while check user has permission to working like cashier.",
						e);
				error = e;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean isValidUser) {
			try {
				if (error != null) {
					SSAlertDialog.showErro(
							MenuActivity.this, "Falha",
							"Falhou ao validar usuário.");
				} else if (isValidUser != null && isValidUser) {
					ChavePermissao permission = ChavePermissao
							.fromCodigo(user.getPermissao());
					if (ChavePermissao.ABRIR_CAIXA == permission) {
						openCashierFlow();
					} else if (ChavePermissao.FECHAR_CAIXA == permission) {
						// Closing uses the current in-memory status, which may be null if the
						// state was reset.
						startCloseCashierActivity(cashierStatus);
					}
				} else {
					SSAlertDialog.showAtencao(
							MenuActivity.this, "Atenção",
							"Usuário inválido.");
				}
			} finally {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MenuActivity.this, null,
					"Aguarde, verificando usuário...", true, false);
		}
	}

	public void toggleBlock() {
		// Locking needs no password. Unlocking asks for one and compares it with the stored
		// password, ignoring case and surrounding spaces. The lock flag is read again inside
		// onConfirm, so the flip uses its value at confirm time.
		final boolean isBlocked = AppSettings.isBloqueado(this);
		if (isBlocked) {
			InputDialog dialog = new InputDialog(this,
					"Bloqueio", "Informe a senha de "
							+ (isBlocked ? "desbloqueio" : "bloqueio"), "*",
					InputDialog.TYPE_TEXT) {
				@Override
				public boolean onCancel() {
					return true;
				}

				@Override
				public boolean onConfirm(String password) {
					try {
						String currentPassword = AppSettings
								.getSenha(MenuActivity.this);
						boolean isBlocked = AppSettings
								.isBloqueado(MenuActivity.this);
						// A server login stores the password ciphered, so the typed one is ciphered
						// the same way; the demo stores it plain.
						String typed = AppSettings.isDemoActive(MenuActivity.this) ? password.trim()
								: SimpleCipher.encrypt(password.trim(), "");
						if (typed.toLowerCase().trim()
								.compareTo(currentPassword.toLowerCase().trim()) == 0) {
							AppSettings.setBloqueado(MenuActivity.this,
									!isBlocked);
							SSToast.toastInfo(
									isBlocked ? "desbloqueado" : "bloqueado",
									2, MenuActivity.this);
						} else {
							SSToast.toastAtencao("Senha inválida",
									2, MenuActivity.this);
						}
					} catch (Exception e) {
						// Any failure while reading or ciphering the password ends in an error
						// alert and leaves the lock flag as it was.
						SSAlertDialog.showErro(MenuActivity.this, "Desbloqueio", "Não foi possível verificar a senha.");
					}
					return true;
				}
			};
			// The dialog itself is passed as the positive-button listener.
			dialog.setPositiveButton(R.string.confirm, dialog);
			dialog.show();
		} else {
			AppSettings.setBloqueado(this, true);
			SSToast
					.toastInfo("bloqueado", 2, this);
		}
	}
}
