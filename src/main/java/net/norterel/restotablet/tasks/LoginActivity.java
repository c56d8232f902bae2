/*
 * Runs the tablet's login screen: it restores saved credentials, plays voice cues and, when
 * Execute is pressed and phone-state permission is held, runs attemptLogin. attemptLogin first
 * checks three built-in user names (developer, demo, config), each of which opens its own screen;
 * any other user is authenticated against the server and must then receive an access ticket. A
 * valid ticket starts the session and a chain of background tasks: SyncDataTask, then
 * FetchPerfilTask, then CashierStatusTask for cashier profiles, ending in MainActivity. The public
 * static fields keep license text, app version and ticket beyond the life of this activity
 * instance. The options menu covers product loading, demo mode, server and network settings,
 * device info and QR scanning, and a scanned QR code can fill the credentials and start a login by
 * itself.
 */
package net.norterel.restotablet.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonSyntaxException;

import app.ui.TabletApplication;

import app.api.ConfigurationRepository;
import app.api.RestaurantApi;
import app.database.DatabaseVersion;
import app.server.ServerHttpClient;
import app.server.ServerUrls;

import app.support.AndroidDeviceIdProvider;
import app.support.AppSettings;
import app.support.AppVersionHelper;
import app.support.DataSyncHelper;
import app.support.DeviceIdProvider;
import app.support.DialogHelper;
import support.DisplayHelper;
import app.support.InputDialog;
import app.support.JsonHelper;
import app.support.ObservationDialog;
import app.support.ScanHelper;
import app.support.SimpleCipher;
import app.support.SoundPlayer;
import app.support.StoragePermissionChecker;
import app.support.WifiHelper;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.ConfiguracoesActivity;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.MenuActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.RequestCodeHelper;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.QrCodeData;
import net.norterel.restotablet.mvc.model.Usuario;
import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSEditText;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.service.RequestOrdersFromDeviceService;

/**
 * Only the Cancel button is routed to onClick; Execute has its own listener, and onLongClick
 * returns false so long presses are left to the default handling.
 */
public class LoginActivity extends SSActivity implements View.OnClickListener, View.OnCreateContextMenuListener, View.OnLongClickListener {
	
	/**
	 * Static copies of the credentials last put into the fields by loadLoginValues; they are reset
	 * to empty when login saving is off.
	 */
	private static String savedUsuario = "";
	private static String savedSenha = "";
	
	/** Informa se a tela de login já foi exibida desde que o app 
	 * foi aberto pela última vez
	 */
	public static boolean loginShown = false; 
	/**
	 * Set only while loadLoginValues fills the fields, so the user-name TextWatcher can tell
	 * program changes apart from typing and leaves the password alone.
	 */
	private boolean updatingLoginFields = false;
	/**
	 * Starts as the database version and is replaced by the package versionName, so the database
	 * version stays only when the package lookup fails.
	 */
	public static String appVersion = "";
	
	/**
	 * These three are set together by updateLicenseLabel each time it runs, including from
	 * onResume.
	 */
	public static String licenca = "";
	public static String nomeFantasia = "";
	public static String licencaDescricao = "";
	/**
	 * Holds the last ticket text returned by the server in attemptLogin, whether it was accepted
	 * or not.
	 */
	public static String bilhete = "";
	
	Button btnExecutar;
	Button btnCancelar;
	private TextView txtLicenca; //Label que mostrará a licença
	private TextView txtMarcaNaoHomologada; //Label que mostrará marca não homologada
	private SSEditText editUsuario; //editLoginUsuario;
	private SSEditText editSenha; //editLoginSenha
	private TextView txtDeviceUniqueId;//deviceUniqueId
	private TextView txtDataExpiracao; //Label com a versão do app
	private CheckBox cbSalvarLogin;

	/**
	 * The result comes back through onActivityResult under the PERFIL request code and goes on to
	 * onPerfilLoaded.
	 */
	private void openPerfilActivity() {		
		Intent perfilIntent = new Intent(LoginActivity.this, PerfilActivity.class);
        startActivityForResult(perfilIntent, RequestCodeHelper.PERFIL.ordinal());
	}	

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
		
	/**
	 * The cast to Button holds because this listener is only attached to the two buttons, and only
	 * the Cancel id does anything here.
	 */
	@Override
	public void onClick(View v) {
		Button button = (Button)v;
		
		if(button.getId() == R.id.btnLoginCancelar) {
			// Clearing the flag makes the next login screen play the intro voice again.
			loginShown = false;
			playVoice(R.raw.voz03);
			if(!cbSalvarLogin.isChecked()) {
				// When saving is unchecked, the stored login is overwritten with empty values
				// before the app closes.
				AppSettings.saveLogin(this, "", "", false, false, 0);
			}			
			
			// Encerra a aplicacao						
			finish();			
		}
	}

	@Override	
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		// The layout has to be set before any findViewById call below, or those lookups return
		// null.
		setContentView(R.layout.loginactivity);
		
		editUsuario = (SSEditText)findViewById(R.id.editLoginUsuario);
		editSenha = (SSEditText)findViewById(R.id.editLoginSenha);
		cbSalvarLogin = (CheckBox)findViewById(R.id.cbLoginSalvar);

		// Swaps the default action bar title for a custom view with the app name and paints both
		// the bar and the custom view's parent the same blue.
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.custom_actionbar, null);
		TextView title = (TextView) v.findViewById(R.id.title_text);
		title.setText(getResources().getString(R.string.app_name));
		actionBar.setCustomView(v);
		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#296DC7")));			
		((View)actionBar.getCustomView().getParent()).setBackgroundColor(Color.parseColor("#296DC7"));		
		
		// Lifts all thread-policy checks on the main thread; attemptLogin makes its server calls
		// straight from the click handler, not from a background task.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		txtLicenca = (TextView)findViewById(R.id.txtLoginLicenca);
		
		appVersion = String.valueOf(DatabaseVersion.getVersion());	
		try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("LOGIN_APPVER", ex.getMessage());
        }
		txtDataExpiracao = (TextView)findViewById(R.id.txtLoginActivityDataExpiracao);
		txtDataExpiracao.setText(appVersion);
		
		btnExecutar = (Button)findViewById(R.id.btnLoginExecutar);
		btnCancelar = (Button)findViewById(R.id.btnLoginCancelar);
		btnExecutar.setOnClickListener(onExecuteClickListener);
		btnCancelar.setOnClickListener(this);
		// Both buttons get the long-click listener, which does not consume the event.
		btnExecutar.setOnLongClickListener(this);
		btnCancelar.setOnLongClickListener(this);
			
		// Le os dados do login salvos
		loadLoginValues();							
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Offers the demo product load only when no load has been made yet and the stored user is
		// the demo user.
		if (!AppSettings.isCargaLoaded(this) && AppSettings.isDemoUser(this)) {
			showDemoLoadPrompt();
		}
		
		// Toca o som introdutório apenas na primeira exibição da tela de login
		if(loginShown == false) {			
			playVoice(R.raw.voz01);
		}
		loginShown = true;
		
		// Quando mudar o usuário limpa a senha
		editUsuario.addTextChangedListener(new TextWatcher() {		     
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any user-name change made by typing clears both the password field and the
				// stored password, so a saved password never remains attached to a different user.
				if(updatingLoginFields == false) {            
					editSenha.setText("");
					AppSettings.setSenha(LoginActivity.this, "");
				}				
		    }
	        
			@Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        
			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
				
		txtDeviceUniqueId = (TextView)findViewById(R.id.labelDeviceUniqueId);
		showDeviceId();
		
		txtMarcaNaoHomologada = (TextView)findViewById(R.id.txtMarcaNaoHomologada);
		// The warning label is emptied only when the connectivity check passes; otherwise it keeps
		// its layout text.
		if(AppSettings.isConnectivityOk(this)) {
            txtMarcaNaoHomologada.setText("");
        }
		
    	// The true argument is passed here as in startProductLoad; the boolean result is not used
    	// at this call.
    	WifiHelper.ensurePreferredWifi(this, true);
	}

	private void playVoice(int opensom) {
		SoundPlayer.play(this, opensom);
	}
	
	/**
	 * A null id leaves the label empty; any other value is shown through the terminal string
	 * resource.
	 */
	private void showDeviceId() {
		DeviceIdProvider provider = AndroidDeviceIdProvider.getInstance(this);
		final String deviceId = provider.getDeviceIdOrFallback();
		txtDeviceUniqueId.setText(deviceId == null?"": getString(R.string.terminal, deviceId));
	}
	
	/**
	 * Asks only for permissions the manifest declares and that are still missing; when all are
	 * granted no request is made. Both branches use the LOCAL_PERMISSIONS code, so the answers
	 * reach onRequestPermissionsResult.
	 */
	private void requestMissingPermissions() {
		String[] requestedPermissions = getRequestedPermissions();
    	requestedPermissions = filterMissingPermissions(requestedPermissions);
		if(requestedPermissions.length > 0) {
			// Android 6.0+ Request permissions to run dangerous operations.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(requestedPermissions, RequestCodeHelper.LOCAL_PERMISSIONS.ordinal());
			} else {
				ActivityCompat.requestPermissions(this, requestedPermissions, RequestCodeHelper.LOCAL_PERMISSIONS.ordinal());
			}
		}
	}
	
	/**
	 * Returns the subset not yet granted; a null or empty input gives an empty array, never null,
	 * so the caller's length check always works.
	 */
	private String[] filterMissingPermissions(String[] permissions) {
    	List<String> filteredPermissions = new ArrayList<>();
    	if(permissions != null && permissions.length > 0) {
    		for(String permission: permissions) {
    			if(ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
    				filteredPermissions.add(permission);
    			}
    		}    		
    	}    	
    	return filteredPermissions.toArray(new String[0]);
    }
	
	/**
	 * Reads the permission list from the manifest; returns null if the package lookup fails, which
	 * filterMissingPermissions turns into an empty array.
	 */
	private String[] getRequestedPermissions() {
		String[] requestedPermissions = null;
		try {
			requestedPermissions = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SSResto",  "Package name not found", e);
		}
		return requestedPermissions;
	}

	/**
	 * Called only from onCreate; fills the fields and the checkbox from stored settings when
	 * saving is on, and empties them otherwise.
	 */
	private void loadLoginValues() {
		if(AppSettings.getSalvarLogin(this)) {
			// The guard wraps both setText calls, because setting the user name fires the watcher
			// synchronously.
			updatingLoginFields = true;
			savedUsuario = AppSettings.getUsuario(this);
			savedSenha = AppSettings.getSenha(this);
			cbSalvarLogin.setChecked(true);
			editUsuario.setText(savedUsuario);
			editSenha.setText(savedSenha);
			updatingLoginFields = false;
		} else {
			savedUsuario = "";
			savedSenha = "";
			cbSalvarLogin.setChecked(false);
			editUsuario.setText(savedUsuario);
			editSenha.setText(savedSenha);
		}
	}

	/**
	 * Yes copies the bundled raw resources through AppSettings; No does nothing more. Both
	 * handlers return true.
	 */
	private void showDemoLoadPrompt() {
		SSAlertDialog confirmDialog = new SSAlertDialog(this, "Carga Pendente",
				"É necessário completar uma carga de produtos para começar a utilizar o equipamento.\nDeseja efetuar uma carga de produtos de demonstração agora?",
				R.drawable.questao, true) {
			@Override
			public boolean onOkClicked() {
				AppSettings.copyRawResources(LoginActivity.this);
				return true;
			}
			@Override
			public boolean onCancelClicked() {
				return true;
			}
		};
		// Modifica a text do botao positvo
		confirmDialog.setBtnOkText("Sim");
		confirmDialog.setBtnCancelText("Não");
		confirmDialog.show();
	}

	/**
	 * Runs on the UI thread. Every path, including the early returns, ends in the finally block,
	 * which re-enables Execute one second later.
	 */
	private void attemptLogin() {
		try {
			// A login started while the activity is closing is ignored, though the finally block
			// still runs.
			if(LoginActivity.this.isFinishing() == true){ return;}

			// Only the enciphered form of the trimmed password reaches the server branch through
			// Usuario; the built-in user checks below compare the raw field text.
			String senha = editSenha.getTrimmedText();
			String baseHumana = "";

			baseHumana = SimpleCipher.encrypt(senha, baseHumana);
			senha = baseHumana;

			// Bilhete de modo de demonstração do app com limitação de tempo de algumas transações
			AppSettings.setModoDemo(this, false);

			// Usuário do desenvolvedor com acesso às configurações ocultas
			if(editUsuario.textEquals("devuser") && editSenha.textMatchesAny("PASSWORD_1,PASSWORD_2")) {
				if(editSenha.textEquals("PASSWORD_1")) {
					SoundPlayer.playWithCheck(this, R.raw.imperialmarch, false);
					// Cancel only stops the music. OK sets admin, saves the login, opens a session
					// with no user id and opens MenuActivity. Both handlers return false.
					SSAlertDialog confirmDialog = new SSAlertDialog(LoginActivity.this, "") {
						@Override
						public boolean onCancelClicked() {
							SoundPlayer.stop(); return false;
						}
						@Override
						public boolean onOkClicked() {
							AppSettings.setAdmin(LoginActivity.this, true);
							AppSettings.saveLogin(LoginActivity.this, "devuser", "darth vader", true, true, 1);
							// Indica à aplicação o login
							TabletApplication.getInstance().onInitSession(null, "devuser");
							LoginActivity.this.updateLicenseLabel();
							Intent intMenu = new Intent(LoginActivity.this, MenuActivity.class);
							LoginActivity.this.startActivity(intMenu);
							LoginActivity.this.finish();
							SoundPlayer.stop();
							return false;			
						}
					};
					confirmDialog.setIcon(R.drawable.photo).setTitle("Criador").setMessage(R.string.desenvolvedor);
					confirmDialog.setBtnOkText("Fechar Janela");
					confirmDialog.show();
				} else {
					AppSettings.setAdmin(this, true);
					AppSettings.saveLogin(this, "devuser", "", true, true, 1);
					updateLicenseLabel();
					Intent intMenu = new Intent(LoginActivity.this, MenuActivity.class);
					startActivity(intMenu); finish(); 
				}
			} else if(editUsuario.textEquals("demo") && editSenha.textEquals("demo")) {

				if (!AppSettings.isCargaCompleta(this)) {
					showDemoLoadPrompt();
					return;
				}

				AppSettings.setAdmin(this, false);
				AppSettings.enableDemoMode(this, false);
				AppSettings.setDemoDefaults(this);
				TabletApplication.getInstance().onInitSession(null, "demo");
				updateLicenseLabel();
				SSToast.toastInfo("Modo de demonstração. Seja bem vindo!", 1, this);
				playVoice(R.raw.voz11);
				Intent intMenu = new Intent(LoginActivity.this, MenuActivity.class);
				startActivity(intMenu); finish();
			} else if(editUsuario.textEquals("config") && editSenha.textEquals("config")) {

				// Devices whose brand fails the compatibility check get the list of supported
				// brands and are kept out of configuration.
				if (!AppSettings.isCompatibleDevice(this)) {
					showAlert("Marca Incompatível", AppSettings.buildCompatibleBrandsMessage(this));
					return;
				}
				
				String currentServer = AppSettings.getActiveServer(this);
				
				if (currentServer.equalsIgnoreCase("")) { // Se ainda não foi definido o servidor
					AppSettings.setAdmin(this, true);
					AppSettings.saveLogin(LoginActivity.this, "config", "config", true, true, 1);
					LoginActivity.this.updateLicenseLabel();
					Intent intentConfig = new Intent(LoginActivity.this, ConfiguracoesActivity.class);
					startActivity(intentConfig);
				} else {
					showReconfigurePrompt();
				}
			} else if (ServerHttpClient.ensureReadyForSync(this)) {
				// Agrupa usuario e senha
				Usuario userCandidate = new Usuario(editUsuario.getTrimmedText(), senha);

				// Usuario is built from the trimmed name and enciphered password; isAutenticado
				// decides whether the pair was accepted.
				if(userCandidate.isAutenticado() == true) { // Usuário e senha válidos
					// The id, name, password and admin flag are saved before the ticket check, so
					// they stay stored even if the ticket is refused.
					AppSettings.setUsuarioId(this, userCandidate.getId());
					AppSettings.setUsuario(this, userCandidate.getNome());
					AppSettings.setSenha(this, userCandidate.getSenha());
					AppSettings.setIsAdmin(this, userCandidate.isAdministrador());

					// Obtém o bilhete de acesso do servidor
					bilhete = ServerHttpClient.fetchText(this, ServerUrls.buildTicketUrl(), true);
					
					// A ticket must start with "B:" after trimming. "B:N..." means the access
					// limit was reached and only shows an alert, while any other "B:" value, such
					// as "B:1", starts the session.
					if(bilhete.trim().startsWith("B:") == true) { // Formato correto do bilhete
						if(bilhete.trim().startsWith("B:N") == true) { // Limite de acessos atingido
						    playVoice(R.raw.voz10);
						    
							showAlert("Acesso", "Limite de acessos atingido.");
						} else {							
							updateLicenseLabel();
										
							playVoice(R.raw.voz15);
										
							// Salvar o Bilhete apenas quando o app for validado pelo servidor
							AppSettings.setBilhete(this, bilhete);
							
							// Pega a referencia para o contexto do app
							TabletApplication app = TabletApplication.getInstance();
							// Indica à aplicação o login
							app.onInitSession(userCandidate.getId(), userCandidate.getNome());
							onSessionStart(userCandidate.getNome(), AppSettings.getConfigValue(this, "NomeFantasia"));														 
							refreshAppState();
							
							RequestOrdersFromDeviceService.Companion.startService(getApplicationContext());

							syncData();
						}
					} else { //formato do bilhete não é válido
						playVoice(R.raw.voz10);
						showAlert("Acesso", "Bilhete de acesso malformado.");
					}					
				} else { // Usuário e senha inválidos
					playVoice(R.raw.voz16);
					showAlert("Erro", "Autenticação inválida.");
				}
			}
		} finally {
			// Habilita novamente o botão executar após um segundo
			new Handler().postDelayed(() -> enableExecuteButton(), 1000L);
		}		
	}

	private void showAlert(String title, String message) {
		DialogHelper.showAlert(this, title, message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
		String scanResult = ScanHelper.parseScanResult(requestCode, resultCode, extras);
		if(scanResult != null){
			handleQrCodeContent(scanResult);
		} else if(RequestCodeHelper.PERFIL.matchesOrdinal(requestCode) && RESULT_OK == resultCode) {
			final Perfil perfil = (Perfil)extras.getSerializableExtra(BundleKey.PERFIL.name());
			onPerfilLoaded(perfil);
		}
	}

	/**
	 * QR content is Base64 text holding JSON for QrCodeData. The server settings are applied
	 * before the credentials, so a login started by fillCredentials goes to the scanned server.
	 */
	private void handleQrCodeContent(String scanResult) {
		try {
			byte[] decoded = Base64.decode(scanResult, Base64.DEFAULT);
			String decodedString = new String(decoded);
			QrCodeData qrCodeData = JsonHelper.fromJson(decodedString, QrCodeData.class);

			applyQrCodeConfig(qrCodeData);
			fillCredentials(qrCodeData.getLogin(), qrCodeData.getPassword());
		} catch (JsonSyntaxException | IllegalArgumentException ex) {
			String errorMessage = null;
			if(ex instanceof JsonSyntaxException) {
				Log.e("SSResto", "Error when deserialize QrCodeData.", ex);
				errorMessage = getString(R.string.error_read_qr_code, ex.getMessage());
			} else {
				Log.e("SSResto", "Error when decoder content from QrCode read.", ex);
				errorMessage = getString(R.string.error_read_qr_code, ex.getMessage());
			}
			SSToast.toastAtencao(errorMessage, 2, this);
		}
	}

	/**
	 * A blank login changes nothing. A login without a password only fills the user field. With
	 * both, attemptLogin runs at once, without the phone-state permission check done by
	 * onExecuteClicked.
	 */
	private void fillCredentials(String login, String password) {
		if(login == null || login.trim().isEmpty()) {
			return;
		}
		// The user name must be set before the password: this setText fires the watcher, which
		// clears the password field.
		editUsuario.setText(login);
		if(password == null || password.trim().isEmpty()) {
			return;
		}
		editSenha.setText(password);
		attemptLogin();
	}

	/**
	 * A blank address keeps the current server; otherwise the address is saved both as the Wi-Fi
	 * server and as the main server.
	 */
	private void applyQrCodeConfig(QrCodeData qrCodeData) {
		String serverAddress = qrCodeData.getServerAddress();
		if(serverAddress == null || serverAddress.trim().isEmpty()) {
			return;
		}
		AppSettings.setServidorWifi(this, serverAddress);
		AppSettings.setServidor(this, serverAddress);
	}

	private void syncData() {
		new SyncDataTask().execute();
	}

	private void refreshAppState() {
		TabletApplication app = TabletApplication.getInstance();
		app.onInitData();
	}

	private void enableExecuteButton() {
		btnExecutar.setEnabled(true);
	}

	/**
	 * Execute is kept off the activity's onClick so that method only has to handle Cancel.
	 */
	private final View.OnClickListener onExecuteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onExecuteClicked(v);
		}
	};

	/**
	 * Execute is disabled at once and turned back on only by attemptLogin's delayed re-enable or
	 * by the permission branch below.
	 */
	private void onExecuteClicked(View v) {
		//desabilita o botão executar enquanto processa
		btnExecutar.setEnabled(false);
		// The checkbox state is stored before the attempt, whatever its outcome.
		AppSettings.setSalvarLogin(this, cbSalvarLogin.isChecked());

		DeviceIdProvider deviceIdProvider = AndroidDeviceIdProvider.getInstance(this);
		if (deviceIdProvider.hasPhoneStatePermission()) {
			attemptLogin();
		} else {
			SSToast.toastAtencao("Por favor, permitir acesso as informações do dispositivo.", 2, this);
			deviceIdProvider.requestPhoneStatePermission(this);
			// attemptLogin did not run, so nothing else would re-enable the button; it is turned
			// back on here.
			btnExecutar.setEnabled(true);
		}
	}

	private void onSessionStart(String userName, String nomeFantasia) {

	}

	/**
	 * Demo mode always gives fixed values. Otherwise the license must start with "D:" and be
	 * longer than two characters, and the trade name must not be empty: "D:12" with a name shows
	 * "Licenciado para", while "D:" alone asks for a product load.
	 */
	public void updateLicenseLabel() {
		if (AppSettings.isDemoMode(this)) {
			licenca = "D:DEMO";
			nomeFantasia = "Empresa Exemplo";
			licencaDescricao = "Licença de Demonstração";
		} else {
			licenca = AppSettings.getLicenca(this);
			nomeFantasia = AppSettings.getConfigValue(this, "NomeFantasia");
			
			if(licenca.trim().startsWith("D:") == true && licenca.trim().length() > 2 && nomeFantasia.length() > 0) {
				licencaDescricao = "Licenciado para " + nomeFantasia;				
			} else {
				licencaDescricao = "Efetue a carga para obter a licença do equipamento.";
			}
		}
		txtLicenca.setText(licencaDescricao);
	}
	
	/**
	 * Stops silently when the preferred Wi-Fi check fails; otherwise it asks before opening the
	 * product-load screen.
	 */
	public void startProductLoad() {
		if(!WifiHelper.ensurePreferredWifi(this, true)) {
			return;
		}

		SSAlertDialog cargaDeCardapioListener = new SSAlertDialog(this,
				"Carga de Produtos",
				"Deseja realizar uma nova carga de produtos?",
				R.drawable.questao, true) {
			@Override
			public boolean onOkClicked() {
				startActivity(new Intent(LoginActivity.this, CargaDeCardapio.class));
				return true;
			}

			@Override
			public boolean onCancelClicked() {
				return true;
			}
		};
		// Modifica a text do botao positvo
		cargaDeCardapioListener.setBtnOkText("Sim"); cargaDeCardapioListener.setBtnCancelText("Não");
		cargaDeCardapioListener.show();
	}

	/**
	 * The new address is saved before the ping so the ping goes to it. If the ping fails, the old
	 * address is restored and the dialog reopens, repeating until a server answers or the user
	 * cancels.
	 */
	private void openServerConfigDialog() {
		final String currentServer = AppSettings.getActiveServer(this);
		
		InputDialog inputDialog = new InputDialog(this, "Configurações", "Endereço do Servidor",
				currentServer, InputDialog.TYPE_TEXT) {
			@Override
			public boolean onCancel() {
				return true;
			}
			@Override
			public boolean onConfirm(String newServerAddress) {
				AppSettings.setServidorWifi(LoginActivity.this, newServerAddress);
				AppSettings.setServidor(LoginActivity.this, newServerAddress);

				if (!ServerHttpClient.pingServer(LoginActivity.this)) {
					SSToast.toastAtencao("Servidor inválido ou inativo", 2, LoginActivity.this);
					AppSettings.setServidorWifi(LoginActivity.this, currentServer);
					AppSettings.setServidor(LoginActivity.this, currentServer);
					openServerConfigDialog();
				}

				return true;
			}
		};
		// The dialog is its own positive-button listener, which is how onConfirm gets the typed
		// value.
		inputDialog.setPositiveButton(R.string.confirm, inputDialog);
		inputDialog.show();
	}

	private void openNetworkConfigDialog() {
		// When Wi-Fi is connected, the prompt shows the current SSID as a hint for the preferred
		// network name.
		String networkName = WifiHelper.isWifiConnected() ?
				"Nome da rede preferencial (rede atual é a " + WifiHelper.getWifiSsid(this) + ")" : "Nome da rede preferêncial";
		InputDialog inputDialog = new InputDialog(this, "Configurações", networkName,
				AppSettings.getRedePreferencialNome(this), InputDialog.TYPE_TEXT) {
			@Override
			public boolean onCancel() {
				return true;
			}
			@Override
			public boolean onConfirm(String newServerNetworkName) {
				AppSettings.setRedePreferencialNome(LoginActivity.this, newServerNetworkName);
				return true;
			}
		};
		inputDialog.setPositiveButton(R.string.confirm, inputDialog);
		inputDialog.show();
	}

	/**
	 * Filling the user field fires the watcher and clears the password, so the password is filled
	 * afterwards. Without a complete product load it shows the load prompt and stays on this
	 * screen.
	 */
	private void openDemoModeDialog() {
		new SSAlertDialog(this, "Modo de Demonstração", "Entrar agora no modo de demonstração?", R.drawable.questao, true) {
			@Override
			public boolean onOkClicked() {
				editUsuario.setText("demo");
				editSenha.setText("demo");

				if (!AppSettings.isCargaCompleta(LoginActivity.this)) {
					showDemoLoadPrompt();
					return true;
				}

				AppSettings.setAdmin(LoginActivity.this, false);
				AppSettings.enableDemoMode(LoginActivity.this, true);
				AppSettings.setDemoDefaults(LoginActivity.this);
				updateLicenseLabel();
				SSToast.toastInfo("Modo de demonstração. Seja bem vindo!", 1, LoginActivity.this);
				playVoice(R.raw.voz11);
				Intent intMenu = new Intent(LoginActivity.this, MenuActivity.class);
				startActivity(intMenu); finish();

				return true;
			}

			@Override
			public boolean onCancelClicked() {
				return true;
			}
		}.show();
	}

	/**
	 * Yes clears every preference first, then stores admin rights and the config login before
	 * opening settings; No leaves everything as it was.
	 */
	private void showReconfigurePrompt() {
		SSAlertDialog confirmDialog = new SSAlertDialog(LoginActivity.this,
				"Reconfigurar Aplicativo?",
				"O aplicativo já havia sido configurado.\nDeseja zerar as configurações do aplicativo e entrar na tela de configurações?",
				R.drawable.questao, true) {
			@Override
			public boolean onCancelClicked() {
				return true;
			}
			@Override
			public boolean onOkClicked() {
				AppSettings.clearPreferences(LoginActivity.this); //ZERA APP
				AppSettings.setAdmin(LoginActivity.this, true);
				AppSettings.saveLogin(LoginActivity.this, "config", "config", true, true, 1);
				Intent intentConfig = new Intent(LoginActivity.this, ConfiguracoesActivity.class);
				startActivity(intentConfig);
				return true;
			}
		};
		// Modifica a text do botao positvo
		confirmDialog.setBtnOkText("Sim"); confirmDialog.setBtnCancelText("Não");
		confirmDialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loginmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Back, Home and Search are consumed, so the Cancel button is the way out of this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {				
		switch(keyCode)  {
			case KeyEvent.KEYCODE_BACK: return true;  //Back key
			case KeyEvent.KEYCODE_HOME: return true;  //Home key
			case KeyEvent.KEYCODE_SEARCH: return true; //Search key
		}
	
		return super.onKeyDown(keyCode, msg);		
	}
	
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	
	/**
	 * Every item is handled here and the method always returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Itens do menu
		int id = item.getItemId();				
        switch (id) {
            case R.id.mnSobre: {
                // An empty listener: the close button only dismisses the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setIcon(R.drawable.icone);
                alert.setTitle("Sobre o SS Restô Android");
                alert.setMessage("Aplicativo desenvolvido pela Empresa Exemplo com a finalidade de facilitar o atendimento em negócios de alimentação. \nApresenta as seguintes funcionalidades:\n- Realização de pedidos\n- Pedido da impressão da conta\n- Posição atual do atendimento\n- Cardápio eletrônico\n\nVersão: " + AppVersionHelper.getVersionName(this) + "\n\nSite: www.empresaexemplo.example\nContato: +55(00)0000-0000");
                alert.setPositiveButton("Fechar", listener);
                alert.show();
                break;
            }
            case R.id.mnCarga: {
                startProductLoad();
                break;
            }
            case R.id.mnDemonstracao: {
                openDemoModeDialog();
                break;
            }
            case R.id.mnConfigurarIpServidor: {
                openServerConfigDialog();
                break;
            }
            case R.id.mnConfigurarRedePreferencial: {
                openNetworkConfigDialog();
                break;
            }
            case R.id.mnHardInfo: {
                showHardwareInfo();
                break;
            }
            case R.id.scanQrCode: {
                startScanQr();
                break;
            }
            case R.id.menuPrivacyPolicy: {
                new AlertDialog.Builder(this).setTitle("Política de Privacidade")
                        .setMessage(getString(R.string.privacyPolicyText))
                        .setPositiveButton("Fechar", null)
                        .show();
                break;
            }

            // This item is hidden by onPrepareOptionsMenu, so it is not shown in the menu.
            case R.id.menumenu_Teste: {
                ObservationDialog.showWithSelection(this, "GELADISSIMA,SEM ACUCAR,SEM CEBOLA");
                break;
            }
        }
		
		return true;
	}

	private void showHardwareInfo() {
		String info = buildHardwareInfo();

		new SSAlertDialog(LoginActivity.this, "Dados do Equipamento", info, R.drawable.informacao, false) {
			@Override
			public boolean onOkClicked() {
				return true;
			}

			@Override
			public boolean onCancelClicked() {
				return true;
			}
		}.show();
	}

	/**
	 * Builds one line per field; Build.SERIAL and the display values are read as the platform and
	 * DisplayHelper return them.
	 */
	private String buildHardwareInfo() {
		String info = "Hardware: " + Build.HARDWARE + "\n";
		info += "Placa: " + Build.BOARD + "\n";
		info += "Produto: " + Build.PRODUCT + "\n";
		info += "Fabricante: " + Build.MANUFACTURER + "\n";
		info += "Modelo: " + Build.MODEL + "\n";
		info += "Dispositivo: " + Build.DEVICE + "\n";
		info += "Display: " + Build.DISPLAY + "\n";
		info += "Bootloader: " + Build.BOOTLOADER + "\n";
		info += "Serial: " + Build.SERIAL + "\n";
		info += "Tipo: " + Build.TYPE + "\n";
		info += "Densidade: " + DisplayHelper.getDensity() + "\n";
		info += "Largura da Tela: " + DisplayHelper.getScreenWidth(this) + "\n";
		info += "Altura da Tela: " + DisplayHelper.getScreenHeight(this) + "\n";
		info += "Values Folder: " + getString(R.string.screen) + "\n";

		return info;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
        // The null check lets the menu resource omit the test item.
        MenuItem testItem = menu.findItem(R.id.menumenu_Teste);
        if (testItem != null) {
			testItem.setVisible(false);
        }
		return super.onPrepareOptionsMenu(menu);
	}	
	
	/**
	 * Permissions are requested after onCreate has finished, once the views are set up.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		requestMissingPermissions();
	}
	
	/**
	 * When the device-id provider reports this result as its own, app data is reloaded and the
	 * terminal label shown again. The storage check runs for every result, and its return value is
	 * not used.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		DeviceIdProvider provider = AndroidDeviceIdProvider.getInstance(this);
		if(provider.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
			refreshAppState();
			showDeviceId();
		}

		StoragePermissionChecker.isStoragePermissionGranted(requestCode, permissions, grantResults);
	}
		
	/**
	 * Rebuilt on each resume, so license changes made on other screens, such as after a product
	 * load, appear on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateLicenseLabel();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	/**
	 * Gets the device profile for the stored user id and app version. An exception is kept in
	 * error for onPostExecute; it is not rethrown.
	 */
	private class FetchPerfilTask extends AsyncTask<Void, Void, Perfil> {

		private Exception error;
		private ProgressDialog progressDialog;

		@Override
		protected Perfil doInBackground(Void... args) {
			try {
				Integer userId = AppSettings.getUsuarioId(getBaseContext());
				String version = AppVersionHelper.getVersionName(getBaseContext());

				return RestaurantApi.getInstance().getProfile(userId, version);
			} catch(Exception ex) {
				Log.e("SSResto", "Error while retrieving perfil if exists from device using API to consult.", ex);
				error = ex;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Perfil perfil) {
			try {
				// On failure only an error alert is shown, and the user stays on the login screen.
				if(error != null) {
					SSAlertDialog.showErro(LoginActivity.this, "Falha", "Falhou ao recuperar o perfil.");
					return;
				}

				// No profile on the server clears the stored one and sends the user to choose one
				// in PerfilActivity.
				if(perfil == null) {
					AppSettings.clearPerfil(getBaseContext());
					openPerfilActivity();
					return;
				}

				AppSettings.setPerfil(getBaseContext(), perfil);
				onPerfilLoaded(perfil);
			} finally {
				// Runs on every path, so the dialog shown in onPreExecute is always dismissed.
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, null, "Aguarde, recuperando o perfil do dispositivo", true, false);
		}
	}

	private void fetchPerfil() {
		(new FetchPerfilTask()).execute();
	}

	/**
	 * Null or non-cashier profiles go straight to MainActivity; cashier profiles first load the
	 * cashier status.
	 */
	private void onPerfilLoaded(Perfil perfil) {
		if(perfil == null || !perfil.isCaixa()) {
			openMainActivity();
			return;
		}

		(new CashierStatusTask()).execute(perfil);
	}

	/**
	 * The profile is kept in a field so the retry dialog can pass it back to onPerfilLoaded.
	 */
	private class CashierStatusTask extends AsyncTask<Perfil, Void, CaixaStatus> {

		private Exception error;
		private ProgressDialog progressDialog;
		private Perfil perfil;

		@Override
		protected CaixaStatus doInBackground(Perfil... perfils) {
			try {
				Integer userId = AppSettings.getUsuarioId(getBaseContext());
				perfil = perfils[0];

				return RestaurantApi.getInstance().getCashierStatus(perfil.getConexaoId(), userId);
			} catch(Exception ex) {
				Log.e("SSResto", "Error while retrieving info from cashier in API.", ex);
				error = ex;
			}
			return null;
		}

		@Override
		protected void onPostExecute(CaixaStatus status) {
			try {
				if(error != null) {
					SSAlertDialog.showErro(LoginActivity.this, "Falha", "Falhou ao recuperar informações do caixa.");
					return;
				}

				// A null status with no error opens a dialog that cannot be cancelled: Yes retries
				// with a new task, and No goes on to MainActivity without cashier data.
				if(status == null) {
					SSAlertDialog retryListener = new SSAlertDialog(LoginActivity.this,
						"Atenção",
						"Algo inesperado ocorreu, não foi possível recuperar as informações do caixa.\nDeseja tentar novamente?",
						R.drawable.questao, true, getString(R.string.yes), getString(R.string.no)) {

						@Override
						public boolean onOkClicked() {
							onPerfilLoaded(perfil);
							return true;
						}

						@Override
						public boolean onCancelClicked() {
							openMainActivity();
							return true;
						}
					};

					retryListener.setCancelable(false);
					retryListener.show();

					return;
				}

				// The cashier status is stored before MainActivity opens.
				AppSettings.setCashier(getBaseContext(), status);
				openMainActivity();
			} finally {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, null, "Aguarde, recuperando informações do caixa.", true, false);
		}
	}

	/**
	 * Reloads the configuration, then syncs the local database; the sync result decides the next
	 * step.
	 */
	private class SyncDataTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;

		@Override
		protected Boolean doInBackground(Void... args) {
			// Recarrega as configurações
			ConfigurationRepository.getInstance().refreshConfiguration();
			return DataSyncHelper.syncDatabase(getBaseContext());
		}

		@Override
		protected void onPostExecute(Boolean value) {
			try {
				// Both null and false count as failure. Continuar still fetches the profile, while
				// Cancel leaves the user on the login screen after the session has already
				// started.
				if(value == null || !value) {
					SSAlertDialog continueListener = new SSAlertDialog(LoginActivity.this,
							"Atenção",
							"Algo inesperado ocorreu, não foi possível sincronizar as informações.",
							R.drawable.questao, true, "Continuar", getString(R.string.cancel)) {
						@Override
						public boolean onOkClicked() {
							fetchPerfil();
							return true;
						}

						@Override
						public boolean onCancelClicked() {
							return true;
						}
					};

					continueListener.setCancelable(false);
					continueListener.show();

					return;
				}

				fetchPerfil();
			} finally {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, null, "Aguarde, sincronizando informações...", true, false);
		}
	}

	/**
	 * Finishing here takes the login screen off the back stack once the main screen opens.
	 */
	private void openMainActivity() {
		Intent intMenu = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intMenu); finish();
	}
}
