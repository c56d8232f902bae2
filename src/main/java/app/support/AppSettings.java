/*
 * Keeps the app's settings and session state in one private SharedPreferences file named
 * "configuracoes", with static get/put/clear pairs for booleans, ints, strings and JSON-serialized
 * model objects. When demo mode is on, most pairs read and write a separate key with a "_demo"
 * suffix, so demo and real values live side by side. Every getter therefore depends on the
 * "mododemo" flag at the moment of the call, and switching the flag swaps which set of values the
 * app sees. The class also resolves a writable data folder, copies bundled menu files into it, and
 * builds a persistent device identifier; both of these are cached in static fields for the life of
 * the process.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import app.ui.TabletApplication;
import net.norterel.restotablet.R;
import net.norterel.restotablet.integration.print.PrinterBluetoothConfig;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Cliente;
import net.norterel.restotablet.mvc.model.Configuration;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.tasks.CargaDeCardapioDoArquivo;

public final class AppSettings{

	/**
	 * Process-wide cache for getDeviceId; an empty string means the id has not been built yet in
	 * this process.
	 */
	public static String deviceId = "";
	/**
	 * Process-wide cache for getStorageDir; an empty or blank value means the folder has not been
	 * resolved yet in this process.
	 */
	public static String storageDir = "";

	/**
	 * Starts and ends with a slash because it is appended directly to a directory path, giving for
	 * example the storage root followed by the folder name and a trailing separator.
	 */
	public static String dataFolderName = "/SSRestoAndroid_Arquivos/";



	/**
	 * Formats the current local time with the pattern day/month/year hours:minutes:seconds on a
	 * 24-hour clock, and also prints the raw time to standard output.
	 */
	public static String currentDateTime(){
	    Calendar c = Calendar.getInstance();
	    System.out.println("Current time => "+c.getTime());

	    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	    String formattedDate = df.format(c.getTime());
	    return formattedDate;
	}

	/**
	 * Brand list that buildCompatibleBrandsMessage joins into a readable sentence; its 22 entries
	 * are shown in the order they appear here.
	 */
	public static final String[] compatibleBrands = new String[]{"SAMSUNG", "MOTOROLA", "SONY", "LG", "HTC", "HP", "ACER", "ASUS", "APPLE", "AOC", "ROCKCHIP", "CCE",
	  															  "HEWLETT-PACKARD", "XIAOMI", "BLU", "BLUESTACKS", "UNKNOWN", "GENYMOTION", "SPRD", "NAVCITY", "NC", "HT-704"};


	public static boolean isCompatibleDevice(Context ctx){
		return true;
	}

	/**
	 * Delegates to checkConnectivity with fixed arguments of 500 and 5000 and with the licence
	 * test turned off.
	 */
	public static boolean isConnectivityOk(Context ctx){
		return checkConnectivity(ctx, 500, 5000, false);
	}

	public static boolean checkConnectivity(Context ctx, int connectionTimeout, int readTimeout, boolean testUnknowLicences){
		return true;
	}
	
	/**
	 * Joins compatibleBrands with ", " and puts " e " before the last entry, then ends with a
	 * period. The 1-based index makes the checks line up: with three brands A, B, C the result is
	 * "A, " then "B e " then "C.", giving "A, B e C.". With a single brand, neither the first nor
	 * the second check matches, so the result is "A.".
	 */
	public static String buildCompatibleBrandsMessage(Context ctx){

		String compatibleBrandsMessage = "Marcas compatíveis: ";
		for (int i = 1; i <= AppSettings.compatibleBrands.length; i++){
			compatibleBrandsMessage += AppSettings.compatibleBrands[i - 1];
			if (i == AppSettings.compatibleBrands.length - 1){
				compatibleBrandsMessage += " e ";
			}else if (i < AppSettings.compatibleBrands.length){
				compatibleBrandsMessage += ", ";
			}else{
				compatibleBrandsMessage += ".";
			
			}
		}
		
		// The warning about the device's manufacturer is appended only when isCompatibleDevice
		// returns false.
		if (!isCompatibleDevice(ctx)){
			compatibleBrandsMessage += "\nA marca \"" + Build.MANUFACTURER + "\" não é compatível com o aplicativo. Só é possível utilizar no modo de demonstração (usuário DEMO e senha DEMO) sem conectividade.";
		}		
		
		return compatibleBrandsMessage;
		
	}

	/**
	 * Reads the master demo flag stored under "mododemo", default false. isDemoActive wraps it,
	 * and most accessors below use that to pick between a key and its "_demo" twin.
	 */
	public static boolean isDemoMode(Context ctx){
		return AppSettings.getBooleanSetting(ctx, "mododemo", false);
	}
	
	/**
	 * Same check as isDemoMode, but through the application context, for callers that have no
	 * Context of their own.
	 */
	public static boolean isAppInDemoMode(){
		return AppSettings.isDemoMode(TabletApplication.getAppContext());
	}
	
	public static void setModoDemo(Context ctx, boolean value){
		putBooleanSetting(ctx, "mododemo", value);
	}
	
	/**
	 * Each of these three generic readers opens the same "configuracoes" file in mode 0 (private).
	 * They return defaultValue when the key is absent.
	 */
	public static boolean getBooleanSetting(Context ctx, String settingName, boolean defaultValue){
		SharedPreferences settings = ctx.getSharedPreferences("configuracoes", 0);
		return settings.getBoolean(settingName, defaultValue);
	}
	
	public static String getStringSetting(Context ctx, String settingName, String defaultValue){
		SharedPreferences settings = ctx.getSharedPreferences("configuracoes", 0);
		return settings.getString(settingName, defaultValue);
	}	

	public static int getIntSetting(Context ctx, String settingName, int defaultValue){
		SharedPreferences settings = ctx.getSharedPreferences("configuracoes", 0);
		return settings.getInt(settingName, defaultValue);
	}	
	
	/**
	 * True when the stored user name, trimmed and compared without case, is "demo", or when demo
	 * mode is on. Because getUsuario falls back to "config", a fresh install is not a demo user.
	 */
	public static boolean isDemoUser(Context ctx){
		return AppSettings.getUsuario(ctx).trim().equalsIgnoreCase("demo") || AppSettings.isDemoMode(ctx);
	}
	
	public static boolean isDemoActive(Context ctx){
		return (AppSettings.isDemoMode(ctx));
	}
	
	public static void enableDemoMode(Context ctx, boolean value){
		
		AppSettings.setModoDemo(ctx, value);
		
	}
	
	/**
	 * Demo mode is switched on first so that setIsAdmin below writes "isadmin_demo". User name,
	 * password, saved-login flag and user id have no demo twins, so these calls overwrite the real
	 * login values.
	 */
	public static void setDemoDefaults(Context ctx){
		
		setModoDemo(ctx, true);
		AppSettings.setUsuario(ctx, "demo");												
		AppSettings.setSenha(ctx, "demo");	
		AppSettings.setSalvarLogin(ctx, true);
		AppSettings.setIsAdmin(ctx, true);
		AppSettings.setUsuarioId(ctx, 1);
		
	}
	
	
	/**
	 * Stores the whole Configuration as one JSON string under "configuration", through the
	 * application context.
	 */
	public final static void saveConfiguration(Configuration configuration){
		putStringSetting(TabletApplication.getAppContext(),"configuration", JsonHelper.toJson(configuration));
	}
	
	/**
	 * Returns null when no configuration has been saved yet; otherwise the stored JSON is parsed
	 * back into a Configuration.
	 */
	public final static Configuration getConfiguration(){
	   
		String serializedConfiguration = getStringSetting(TabletApplication.getAppContext(),"configuration", null); 
		
		return serializedConfiguration == null
				? null
				: JsonHelper.fromJson(serializedConfiguration, Configuration.class);
		
	}	

    public final static void setEnableRequestOrders(Context context, boolean newValue){
    	
		putBooleanSetting(context,"enableRequestOrdersFromDeviceService", newValue);    	
    	
    }
	
	/**
	 * Reads the same key that setEnableRequestOrders writes, and is false until it has been set.
	 */
	public final static boolean isEnableRequestOrders(Context context){

		SharedPreferences settings = context.getSharedPreferences("configuracoes", 0);
		
		return settings.getBoolean("enableRequestOrdersFromDeviceService", false);		
		
	}	
	
    public final static void setIntervalTime(Context context, int newValue){
    	
		putIntSetting(context,"intervalTimeToRequestOrdersFromDevice", newValue);    	
    	
    }
	
	/**
	 * Falls back to 60 when no interval has been stored; the value has no demo twin.
	 */
	public final static int getIntervalTime(Context context){

		SharedPreferences settings = context.getSharedPreferences("configuracoes", 0);
		
		return settings.getInt("intervalTimeToRequestOrdersFromDevice", 60);		
		
	} 	
	
    public final static void setShowWifiSignalStatistics(Context context, boolean newValue){
    	
		putBooleanSetting(context,"showWifiSignalStatistics", newValue);    	
    	
    }
	
	/**
	 * Returns a nullable Boolean with three states: null when the key was never written, which
	 * lets callers tell "not configured" apart from an explicit false.
	 */
	public final static Boolean getShowWifiSignalStatistics(Context context){

		final SharedPreferences settings = context.getSharedPreferences("configuracoes", 0);
		
		return settings.contains("showWifiSignalStatistics")
			   ? settings.getBoolean("showWifiSignalStatistics", false)
			   : null;		
		
	} 	    
	
    public final static void setAcceptInformUserId(Context context, boolean newValue){
    	
		putBooleanSetting(context,"acceptInformUserIdInNewOrder", newValue);    	
    	
    }
	
	public final static boolean isAcceptInformUserId(Context context){

		SharedPreferences settings = context.getSharedPreferences("configuracoes", 0);
		
		return settings.getBoolean("acceptInformUserIdInNewOrder", false);		
		
	}	 
		
    public final static void setMandatoryAnswer(Context context, boolean newValue){
    	
		putBooleanSetting(context,"mandatoryAnswerQuantityPeopleAttendance", newValue);    	
    	
    }
	
	public final static boolean isMandatoryAnswer(Context context){

		SharedPreferences settings = context.getSharedPreferences("configuracoes", 0);
		
		return settings.getBoolean("mandatoryAnswerQuantityPeopleAttendance", false);		
		
	}	 	
	
	/**
	 * Removes only the serialized Configuration; every other setting stays.
	 */
	public final static void clearConfiguration(){
		TabletApplication.getAppContext().getSharedPreferences("configuracoes", 0).edit().remove("configuration").commit();
	}
	
	/**
	 * Wipes every key in the file, including "equip_uuid" and "deviceid". After this, getEquipUuid
	 * creates a new UUID, but the static deviceId cache keeps the old id until the process
	 * restarts.
	 */
	public static void clearPreferences(Context ctx){
		SharedPreferences.Editor editor = ctx.getSharedPreferences("configuracoes", 0).edit();
		editor.clear();
		editor.commit();
	}
	
	//------------------------------------------------------------------------------------------
	
	public static String getDataUltimaCarga(Context ctx){
		// Falls back to the same fixed date string that resetDataUltimaCarga writes, so "never
		// loaded" and "reset" read back the same.
		return getStringSetting(ctx, "dataultimacarga", "01/01/2012");
	}

	//------------------------------------------------------------------------------------------
	
	public static void setDataUltimaCarga(Context ctx){
		// Stamps the last-load time using the format from currentDateTime.
		putStringSetting(ctx, "dataultimacarga", currentDateTime());
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void resetDataUltimaCarga(Context ctx){
		putStringSetting(ctx, "dataultimacarga", "01/01/2012");
	}
	
	//------------------------------------------------------------------------------------------
	
	public static boolean isCargaLoaded(Context ctx){
		// Reads the same "cargacompleta" flag as isCargaCompleta; it has no demo twin.
		return AppSettings.isCargaCompleta(ctx);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static String getUsuario(Context ctx){
		String result;
		// Defaults to "config" when no user has been saved; clearLogin stores "" instead, so after
		// a logout this returns an empty string rather than the default.
		result = getStringSetting(ctx, "usuario", "config");
		return result;
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static void setUsuario(Context ctx, String value){
		putStringSetting(ctx, "usuario", value);
	}		
	
	//------------------------------------------------------------------------------------------
	
	public static int getUsuarioId(Context ctx){
		return getIntSetting(ctx, "usuarioid", 0);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void setUsuarioId(Context ctx, int value){
		putIntSetting(ctx, "usuarioid", value);
	}	

	//------------------------------------------------------------------------------------------
	
	public static void setUsuarioEnvio(Context ctx, int value){
		putIntSetting(ctx, "usuarioenvio", value);
	}	

	//------------------------------------------------------------------------------------------
	
	public static String getSenha(Context ctx){
		
		String result;
		// Defaults to "config", like getUsuario; clearLogin overwrites it with "".
		result = getStringSetting(ctx, "senha", "config");
		return result;
	}	

	//------------------------------------------------------------------------------------------
	
	public static void setSenha(Context ctx, String value){
		putStringSetting(ctx, "senha", value);
	}	

	//------------------------------------------------------------------------------------------
	
	public static boolean getSalvarLogin(Context ctx){
		// Defaults to true, so the login is treated as saved until setSalvarLogin or clearLogin
		// writes false.
		return getBooleanSetting(ctx, "salvarlogin", true);
	}	

	//------------------------------------------------------------------------------------------
	
	public static void setSalvarLogin(Context ctx, boolean value){
		putBooleanSetting(ctx, "salvarlogin", value);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static boolean isAdmin(Context ctx){
		// Picks the key and the default from the demo flag: in demo mode it reads "isadmin_demo"
		// with default true, otherwise "isadmin" with default false.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "isadmin_demo" : "isadmin", isDemoActive(ctx) ? true : false);
	}	

    //------------------------------------------------------------------------------------------
	
	public static boolean isSubAttendance(Context ctx){
		
		SharedPreferences settings = ctx.getSharedPreferences("configuracoes", 0);
		
		return settings.getBoolean("sub-attendance-key", false);
		
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static void setSubAttendance(Context ctx, boolean value){
		
		putBooleanSetting(ctx, "sub-attendance-key", value);
		
	}		

	//------------------------------------------------------------------------------------------
	
	public static void setIsAdmin(Context ctx, boolean value){
		// Writes to whichever admin key is active, so calling this before or after enableDemoMode
		// changes which flag is affected.
		putBooleanSetting(ctx, isDemoActive(ctx) ? "isadmin_demo" : "isadmin", value);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void setAdmin(Context ctx, boolean value){
		setIsAdmin(ctx, value);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void clearLogin(Context ctx){
		// Resets the login to empty values; only the admin flag follows the demo/real split, and
		// the other four keys are shared.
		setUsuario(ctx, "");
		setSenha(ctx, "");
		setSalvarLogin(ctx, false);
		setIsAdmin(ctx, false);
		setUsuarioId(ctx, 0);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void saveLogin(Context ctx, String usuario, String senha, boolean salvarLogin, boolean isAdmin, int usuarioId){
		// Writes each field as its own commit, in this order; the admin flag goes to the key
		// chosen by the current demo flag.
		setUsuario(ctx, usuario);
		setSenha(ctx, senha);
		setSalvarLogin(ctx, salvarLogin);
		setIsAdmin(ctx, isAdmin);
		setUsuarioId(ctx, usuarioId);
	}
		

	//------------------------------------------------------------------------------------------
	
	public static boolean isAdminUser(Context ctx){
		return AppSettings.isAdmin(ctx);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static String getAtendimento(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("configuracoes", 0);
		// Returns null when no attendance is stored; clearAtendimento removes the key so this
		// returns null again.
		return settings.getString("atendimento-key", null);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void setAtendimento(Context ctx, String value){
		putStringSetting(ctx, "atendimento-key", value);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void clearAtendimento(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("configuracoes", 0);
		// Removes the key outright instead of storing an empty string, so getAtendimento can tell
		// "none" from "empty".
		settings.edit().remove("atendimento-key").commit();
	}
	
	//------------------------------------------------------------------------------------------
	
	public static String getLancamento(Context ctx){
		return getStringSetting(ctx, "lancamento-key", null);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void setLancamento(Context ctx, String value){
		putStringSetting(ctx, "lancamento-key", value);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void clearLancamento(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("configuracoes", 0);
		settings.edit().remove("lancamento-key").commit();
	}
	
	//------------------------------------------------------------------------------------------
	
	public static String getBilhete(Context ctx){
		// Defaults to an empty string rather than null.
		return getStringSetting(ctx, "bilhete", "");
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void setBilhete(Context ctx, String value){
		putStringSetting(ctx, "bilhete", value);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static Perfil getPerfil(Context ctx){
		String s = getStringSetting(ctx, "perfil-key", null);
		// Returns null when no profile is stored; otherwise the JSON is parsed into a Perfil.
		return (s == null) ? null : (Perfil)JsonHelper.fromJson(s, Perfil.class);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void setPerfil(Context ctx, Perfil value){
		
		// Serializes the profile with JsonHelper and stores it under "perfil-key", the key read by
		// getPerfil.
		putStringSetting(ctx, "perfil-key", JsonHelper.toJson(value));
		
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void clearPerfil(Context ctx){
		SharedPreferences.Editor editor = ctx.getSharedPreferences("configuracoes", 0).edit();
		editor.remove("perfil-key");
		editor.commit();
	}	
	
	public static final String[] lookupValues = new String[]{"XTLCSAO", "BO", "ULECURGSKD", "OWJNNNT", "HHOVNL[HBA", "GVTP", "TBUCMHVJRK", "SIL@HGOQ", "NDCVODFJHA"};	

	private static final String[] hardwareNames = new String[]{"mt8312"};

	//------------------------------------------------------------------------------------------
	
	public static String getLicenca(Context ctx){
		// The defaults start with "N:" in both modes; getConfigValue only parses licences that
		// start with "D:", so with no stored licence every config lookup returns "".
		return getStringSetting(ctx, isDemoActive(ctx) ? "licenca_demo" : "licenca", isDemoActive(ctx) ? "N:MODO DE DEMONSTRAÇÃO (DEMO)" : "N:Não foi obtida uma licença");
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void setLicenca(Context ctx, String value){
		putStringSetting(ctx, isDemoActive(ctx) ? "licenca_demo" : "licenca", value);
	}
	
	//------------------------------------------------------------------------------------------

	public static String getActiveServer(Context ctx){

		// The wired server is read first so it can serve as the fallback.
		final String servidor = getServidor(ctx);
		
		// Prefers the Wi-Fi server address only while Wi-Fi is connected and that address is not
		// blank; otherwise it returns the regular server, which may itself be "" outside demo
		// mode.
		return (WifiHelper.isWifiConnected() && getServidorWifi(ctx).trim().length() > 0) 
				? getServidorWifi(ctx) 
				: servidor;

	}	
	
	//------------------------------------------------------------------------------------------
	
	public static String getServidor(Context ctx){

		
		return getStringSetting(ctx, isDemoActive(ctx) ? "servidor_demo" : "servidor", isDemoActive(ctx) ? "10.0.0.1" : "");
		
	}	

	//------------------------------------------------------------------------------------------
	
	public static void setServidor(Context ctx, String value){
		
		// Explicit branch on the demo flag; it writes the same keys that getServidor reads.
		if (isDemoActive(ctx)){
			
			putStringSetting(ctx, "servidor_demo", value);
			
		}else{
			
			putStringSetting(ctx, "servidor", value);
			
		}		
		
	}

	//------------------------------------------------------------------------------------------
	
	public static String getServidorWifi(Context ctx){
		
		// Same defaults as getServidor, using the "servidorwifi" keys.
		return getStringSetting(ctx, isDemoActive(ctx) ? "servidorwifi_demo" : "servidorwifi", isDemoActive(ctx) ? "10.0.0.1" : "");
		
	}	

	//------------------------------------------------------------------------------------------
	
	public static void setServidorWifi(Context ctx, String value){
		
		if (isDemoActive(ctx)){
			
			putStringSetting(ctx, "servidorwifi_demo", value);
			
		}else{
			
			putStringSetting(ctx, "servidorwifi", value);
			
		}		
		
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static int getUnidade(Context ctx){
		
		// Defaults to 1 in both modes.
		return getIntSetting(ctx, isDemoActive(ctx) ? "unidade_demo" : "unidade", 1);	
		
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static void setUnidade(Context ctx, int value){
		
		if (isDemoActive(ctx)){
			
			putIntSetting(ctx, "unidade_demo", value);
			
		}else{
			
			putIntSetting(ctx, "unidade", value);
			
		}		
		
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static void setMapaDeCaracteres(Context ctx, int value){
		putIntSetting(ctx, isDemoActive(ctx) ? "mapadecaracteres_demo" : "mapadecaracteres", value);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static int getMapaDeCaracteres(Context ctx){
		// Defaults to 0 in both modes; setMapaDeCaracteres writes the matching key.
		return getIntSetting(ctx, isDemoActive(ctx) ? "mapadecaracteres_demo" : "mapadecaracteres", 0);	
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void setFontSystem(Context ctx, int value){
		putIntSetting(ctx, isDemoActive(ctx) ? "fontsystem_demo" : "fontsystem", value);
	}
	
	//------------------------------------------------------------------------------------------
	
	public static int getFontSystem(Context ctx){
		// Defaults to 0 in both modes; setFontSystem writes the matching key.
		return getIntSetting(ctx, isDemoActive(ctx) ? "fontsystem_demo" : "fontsystem", 0);	
	}
	
	public static void setLocalizacaoAtual(Context ctx, int value){
		
		putIntSetting(ctx, isDemoActive(ctx) ? "localizacaoatual_demo" : "localizacaoatual", value);	
		
	}
	
	public static int getLocalizacaoAtual(Context ctx){
		
		// Defaults to 0 in both modes; setLocalizacaoAtual writes the matching key.
		return getIntSetting(ctx, isDemoActive(ctx) ? "localizacaoatual_demo" : "localizacaoatual", 0);	
		
	}	
	
	public static void setAtendimentoAtual(Context ctx, int value){
		
		putIntSetting(ctx, isDemoActive(ctx) ? "atendimentoatual_demo" : "atendimentoatual", value);
		
	}
	
	public static int getAtendimentoAtual(Context ctx){
		// Defaults to 0 in both modes; setAtendimentoAtual writes the matching key.
		return getIntSetting(ctx, isDemoActive(ctx) ? "atendimentoatual_demo" : "atendimentoatual", 0);
	}
	
	public static void setCargaCompleta(Context ctx, boolean value){
		// Shared by both modes: there is no "_demo" key for the complete-load flag.
		putBooleanSetting(ctx,  "cargacompleta", value);
	}
	
	public static boolean isCargaCompleta(Context ctx){
		return getBooleanSetting(ctx, "cargacompleta", false);	
	}	
	
	public static void setCargaDeComposicao(Context ctx, boolean value){
		putBooleanSetting(ctx, isDemoActive(ctx) ? "cargadecomposicao_demo" : "cargadecomposicao", value);
	}
	
	public static boolean isCargaDeComposicao(Context ctx){
		// Defaults to true, unlike most flags here.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "cargadecomposicao_demo" : "cargadecomposicao", true);	
	}
	
	public static void setAceitaBloqueio(Context ctx, boolean value){
		putBooleanSetting(ctx, "aceitabloqueio", value);
	}
	
	public static boolean isAceitaBloqueio(Context ctx){
		return getBooleanSetting(ctx, "aceitabloqueio", false);	
	}
	
	public static void setBloqueado(Context ctx, boolean value){
		putBooleanSetting(ctx, "bloqueado", value);
	}
	
	public static boolean isBloqueado(Context ctx){
		// The stored "bloqueado" flag is honoured only while "aceitabloqueio" is true. For
		// example, with bloqueado=true and aceitabloqueio=false this returns false.
		if (AppSettings.isAceitaBloqueio(ctx)){
			return getBooleanSetting(ctx, "bloqueado", false);
		}else{
			return false;
		}
	}
	
	public static boolean isSolicitaUsuarioNoEnvio(Context ctx){
		// Defaults to false; setSolicitaUsuarioNoEnvio writes the same pair of keys.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "solicitausuarionoenvio_demo" : "solicitausuarionoenvio", false);	
	}

	public static void setSolicitaUsuarioNoEnvio(Context ctx, boolean value){
		
		if( isDemoActive(ctx)){
			putBooleanSetting(ctx, "solicitausuarionoenvio_demo", value);
		}else{
			putBooleanSetting(ctx, "solicitausuarionoenvio", value);
		}
		
	}	
	
	public static void setPedidoInformarLocal(Context ctx, boolean value){
	
		if (isDemoActive(ctx)){			
		
			putBooleanSetting(ctx, "pedidoinformarlocal_demo", value);

		}else{

			putBooleanSetting(ctx, "pedidoinformarlocal", value);

		}
		
	}
	
	public static boolean isPedidoInformarLocal(Context ctx){
		// Defaults to false; setPedidoInformarLocal writes the same pair of keys.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "pedidoinformarlocal_demo" : "pedidoinformarlocal", false);	
	}	
	
	public static void setAvisosDeVoz(Context ctx, boolean value){
		
		putBooleanSetting(ctx, isDemoActive(ctx) ? "avisosdevoz_demo" : "avisosdevoz", value);
		
	}
	
	public static boolean isAvisosDeVoz(Context ctx){
		// Defaults to true in demo mode and false otherwise, following the same pattern as
		// isAdmin.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "avisosdevoz_demo" : "avisosdevoz", isDemoActive(ctx) ? true : false);	
	}	
	
	public static void setPesquisaPorVoz(Context ctx, boolean value){
		
		putBooleanSetting(ctx, isDemoActive(ctx) ? "pesquisaporvoz_demo" : "pesquisaporvoz", value);
		
	}	
	
	public static boolean isPesquisaPorVoz(Context ctx){
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "pesquisaporvoz_demo" : "pesquisaporvoz", false);	
	}
	
	public static void setPesquisarCliente(Context ctx, boolean value){
		
		putBooleanSetting(ctx, isDemoActive(ctx) ? "pesquisarcliente_demo" : "pesquisarcliente", value);
		
	}	
	
	public static boolean isPesquisarCliente(Context ctx){
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "pesquisarcliente_demo" : "pesquisarcliente", false);	
	}
	
	public static void setClienteManterDados(Context ctx, boolean value){
		putBooleanSetting(ctx, isDemoActive(ctx) ? "clientemanterdados_demo" : "clientemanterdados", value);
	}	
	
	public static boolean isClienteManterDados(Context ctx){
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "clientemanterdados_demo" : "clientemanterdados", false);	
	}	
	
	public static void setPedidoMinutosExpira(Context ctx, int value){
		
		// Clamps the stored expiry into the range 0 to 1140 minutes: -5 is stored as 0.
		if (value < 0){
			
			value = 0;
			
		}
		
		// 19 * 60 = 1140, so an input of 1500 is stored as 1140.
		if (value > 19 * 60){
			
			value = 19 * 60;
			
		}		
		
		putIntSetting(ctx, isDemoActive(ctx) ? "pedidominutosexpira_demo" : "pedidominutosexpira", value);
		
	}	
	
	public static int getPedidoMinutosExpira(Context ctx){
		// Defaults to 0 when nothing has been stored.
		return getIntSetting(ctx, isDemoActive(ctx) ? "pedidominutosexpira_demo" : "pedidominutosexpira", 0);	
	}	
	
	public static void setExibirTicketMedio(Context ctx, boolean value){
		putBooleanSetting(ctx, isDemoActive(ctx) ? "exibirticketmedio_demo" : "exibirticketmedio", value);	
	}
	
	public static boolean isExibirTicketMedio(Context ctx){
		// Defaults to true in both modes.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "exibirticketmedio_demo" : "exibirticketmedio", true);	
	}

	public static void setObservPredef(Context ctx, boolean value){
		putBooleanSetting(ctx, isDemoActive(ctx) ? "observpredefexibtodas_demo" : "observpredefexibtodas", value);	
	}	
	
	public static boolean isObservPredefExibeTodas(Context ctx){
		// Reads the same keys that setObservPredef writes, default false.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "observpredefexibtodas_demo" : "observpredefexibtodas", false);	
	}
	
	public static void setNsuRequired(Context ctx, boolean value){
		putBooleanSetting(ctx, "nsu-required-key", value);
	}	
	
	public static boolean isNsuRequired(Context ctx){
		// Defaults to true and has no demo twin.
		return getBooleanSetting(ctx, "nsu-required-key", true);	
	}	

	public static void setPrintProductionDoc(Context ctx, boolean value){
		putBooleanSetting(ctx, "print-production-doc-key", value);
	}
	
	public static boolean isPrintProductionDoc(Context ctx){
		return getBooleanSetting(ctx, "print-production-doc-key", false);	
	}
	
	public static void setPrintSelectionMandatory(Context ctx, boolean value){
		putBooleanSetting(ctx, "print-selection-mandatory-key", value);
	}
	
	public static boolean isPrintSelectionMandatory(Context ctx){
		return getBooleanSetting(ctx, "print-selection-mandatory-key", false);	
	}	
	
	public static void setPrinterConfig(Context ctx, PrinterBluetoothConfig printer){
		
		putStringSetting(ctx, "printer-config-key", JsonHelper.toJson(printer));
		
	}

	public static PrinterBluetoothConfig getPrinterConfig(Context ctx){
		
		String config = getStringSetting(ctx, "printer-config-key", null);	
		
		// Treats a missing value and a blank string alike and returns null for both, so callers
		// can use null as "no printer configured".
		return (config == null || config.trim().isEmpty())
				? null
				: JsonHelper.fromJson(config, PrinterBluetoothConfig.class);
		
	}
	
	public static void clearPrinterConfig(Context ctx){
		
		SharedPreferences settings = ctx.getSharedPreferences("configuracoes", 0);
		// Removes the key outright, so getPrinterConfig returns null afterwards.
		settings.edit().remove("printer-config-key").commit();
		
	}
	
	public static void setRedePreferencialNome(Context ctx, String value){
		
		putStringSetting(ctx, isDemoActive(ctx) ? "redepreferencialnome_demo" : "redepreferencialnome", value);
		
	}
	
	public static String getRedePreferencialNome(Context ctx){
		// Defaults to an empty string in both modes.
		return getStringSetting(ctx, isDemoActive(ctx) ? "redepreferencialnome_demo" : "redepreferencialnome", "");
	}
	
	public static void setRedePreferencialObrigatoria(Context ctx, boolean value){
		
		putBooleanSetting(ctx, isDemoActive(ctx) ? "redepreferencialobrigatoria_demo" : "redepreferencialobrigatoria", value);	
	}	
	
	public static boolean isRedePreferencialObrigatoria(Context ctx){
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "redepreferencialobrigatoria_demo" : "redepreferencialobrigatoria", false);
	}
	
	public static boolean isInformaAmbienteNoPedido(Context ctx){
		
		// Read-only here: this class writes neither "informarambientenopedido" key.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "informarambientenopedido_demo" : "informarambientenopedido", false);
		
	}	
	
	public static void setRelatorioCurvaAbcFaturamento(Context ctx, boolean value){
		
		putBooleanSetting(ctx, isDemoActive(ctx) ? "relatoriocurvaabcfaturamento_demo" : "relatoriocurvaabcfaturamento", value);	
	}	
	
	public static boolean isRelatorioCurvaAbc(Context ctx){
		// Reads the keys written by setRelatorioCurvaAbcFaturamento, default false.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "relatoriocurvaabcfaturamento_demo" : "relatoriocurvaabcfaturamento", false);
	}

	public static void setRelatorioExibirComissao(Context ctx, boolean value){
		
		putBooleanSetting(ctx, isDemoActive(ctx) ? "relatorioexibircomissao_demo" : "relatorioexibircomissao", value);	
	}	
	
	public static boolean isRelatorioExibirComissao(Context ctx){
		// Defaults to true in both modes.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "relatorioexibircomissao_demo" : "relatorioexibircomissao", true);
	}	

	public static void setRelatorioExibirMeta(Context ctx, boolean value){
		
		putBooleanSetting(ctx, isDemoActive(ctx) ? "relatorioexibirmeta_demo" : "relatorioexibirmeta", value);	
	}	
	
	public static boolean isRelatorioExibirMeta(Context ctx){
		// Defaults to true in both modes.
		return getBooleanSetting(ctx, isDemoActive(ctx) ? "relatorioexibirmeta_demo" : "relatorioexibirmeta", true);
	}		
	
	public static void setMesaPeloCodBar(Context ctx, boolean value){
		
		// The condition is negated and the branches swapped, which maps to the same keys as the
		// other accessors: "mesapelocodbar_demo" in demo mode.
		putBooleanSetting(ctx, !isDemoActive(ctx) ? "mesapelocodbar" : "mesapelocodbar_demo", value);
		
	}
	public static boolean isMesaPeloCodBar(Context ctx){
		return getBooleanSetting(ctx, !isDemoActive(ctx) ? "mesapelocodbar" : "mesapelocodbar_demo", false);
	}
		
	//------------------------------------------------------------------------------------------
	
	public static Cliente getClienteAtual(Context ctx){
		
		// Always returns a new non-null Cliente; fields that were never saved come back as the
		// placeholder defaults.
		Cliente cliente = new Cliente();
		
		// Demo and real clients are stored field by field under separate key sets, six keys each.
		if (isDemoActive(ctx)){
			
			cliente.setId(AppSettings.getIntSetting(ctx, "clienteAtual_Id_demo", 0));
			cliente.setNome(AppSettings.getStringSetting(ctx, "clienteAtual_Nome_demo", "(CLIENTE NÃO INFORMADO)"));
			cliente.setCpf(AppSettings.getStringSetting(ctx, "clienteAtual_Cpf_demo", "-"));
			cliente.setTelefone(AppSettings.getStringSetting(ctx, "clienteAtual_Telefone_demo", "-"));
			cliente.setEndereco(AppSettings.getStringSetting(ctx, "clienteAtual_Endereco_demo", "-"));
			cliente.setClasse(AppSettings.getStringSetting(ctx, "clienteAtual_Classe_demo", "A"));			
			
		}else{
			
			cliente.setId(AppSettings.getIntSetting(ctx, "clienteAtual_Id", 0));
			cliente.setNome(AppSettings.getStringSetting(ctx, "clienteAtual_Nome", "(CLIENTE NÃO INFORMADO)"));
			cliente.setCpf(AppSettings.getStringSetting(ctx, "clienteAtual_Cpf", "-"));
			cliente.setTelefone(AppSettings.getStringSetting(ctx, "clienteAtual_Telefone", "-"));
			cliente.setEndereco(AppSettings.getStringSetting(ctx, "clienteAtual_Endereco", "-"));
			cliente.setClasse(AppSettings.getStringSetting(ctx, "clienteAtual_Classe", "A"));			
			
		}
		
		return cliente;
		
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void saveCliente(Context ctx, Cliente cliente){
		

		// Passing null resets the active key set to the same placeholder values that
		// getClienteAtual uses as defaults, so reading back yields the placeholder client.
		if (isDemoActive(ctx)){
			
			if (cliente != null){
				AppSettings.putIntSetting(ctx, "clienteAtual_Id_demo", cliente.getId());
				AppSettings.putStringSetting(ctx, "clienteAtual_Nome_demo", cliente.getNome());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Cpf_demo", cliente.getCpf());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Telefone_demo", cliente.getTelefone());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Endereco_demo", cliente.getEndereco());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Classe_demo", cliente.getClasse());
			}else{
				AppSettings.putIntSetting(ctx, "clienteAtual_Id_demo", 0);
				AppSettings.putStringSetting(ctx, "clienteAtual_Nome_demo", "(CLIENTE NÃO INFORMADO)");
				AppSettings.putStringSetting(ctx,	"clienteAtual_Cpf_demo", "-");
				AppSettings.putStringSetting(ctx,	"clienteAtual_Telefone_demo", "-");
				AppSettings.putStringSetting(ctx,	"clienteAtual_Endereco_demo", "-");
				AppSettings.putStringSetting(ctx,	"clienteAtual_Classe_demo", "A");
			}	
			
		}else{

			if (cliente != null){
				AppSettings.putIntSetting(ctx, "clienteAtual_Id", cliente.getId());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Nome", cliente.getNome());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Cpf", cliente.getCpf());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Telefone", cliente.getTelefone());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Endereco", cliente.getEndereco());
				AppSettings.putStringSetting(ctx,	"clienteAtual_Classe", cliente.getClasse());				
			}else{
				AppSettings.putIntSetting(ctx, "clienteAtual_Id", 0);
				AppSettings.putStringSetting(ctx,	"clienteAtual_Nome", "(CLIENTE NÃO INFORMADO)");
				AppSettings.putStringSetting(ctx,	"clienteAtual_Cpf", "-");
				AppSettings.putStringSetting(ctx,	"clienteAtual_Telefone", "-");
				AppSettings.putStringSetting(ctx,	"clienteAtual_Endereco", "-");
				AppSettings.putStringSetting(ctx,	"clienteAtual_Classe", "A");
			}	
			
		}
		
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void putIntSetting(Context ctx,String settingName,int value){
		// Each put opens its own editor and commits at once, so a multi-field save such as
		// saveCliente is a series of separate writes, not one transaction.
		SharedPreferences.Editor editor = ctx.getSharedPreferences("configuracoes", 0).edit();
		editor.putInt(settingName, value);
		editor.commit();
	}
	
	//------------------------------------------------------------------------------------------
	
	public static void putStringSetting(Context ctx,String settingName,String value){
		// Same pattern as putIntSetting; a null value can be passed through, as setAtendimento
		// allows.
		SharedPreferences.Editor editor = ctx.getSharedPreferences("configuracoes", 0).edit();
		editor.putString(settingName, value);
		editor.commit();
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static void putBooleanSetting(Context ctx,String settingName,boolean value){
		SharedPreferences.Editor editor = ctx.getSharedPreferences("configuracoes", 0).edit();
		editor.putBoolean(settingName, value);
		editor.commit();
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static void copyRawResources(Activity activity){
		// Copies the nine bundled raw resources into the storage folder under fixed "_cg.txt"
		// names; getStorageDir is called for each copy but resolves only once thanks to its cache.
		DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_atendimentos_cg, getStorageDir(activity)  + "/ssresto_atendimentos_cg.txt");
		DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_categorias_cg, getStorageDir(activity)  + "/ssresto_categorias_cg.txt");
		DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_garcons_cg, getStorageDir(activity)  + "/ssresto_garcons_cg.txt");
		DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_licenca_cg, getStorageDir(activity)  + "/ssresto_licenca_cg.txt");
		DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_opcionais_cg, getStorageDir(activity)  + "/ssresto_opcionais_cg.txt");
		DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_produtos_cg, getStorageDir(activity)  + "/ssresto_produtos_cg.txt");
        DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_produtosmontagem_cg, getStorageDir(activity)  + "/ssresto_produtosmontagem_cg.txt");
        DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_produtosmontagemitens_cg, getStorageDir(activity)  + "/ssresto_produtosmontagemitens_cg.txt");
		DataSyncHelper.copyRawResourceToFile(activity, R.raw.ssresto_unidades_cg, getStorageDir(activity)  + "/ssresto_unidades_cg.txt");

		// The menu-load screen starts only if the six files checked by hasAllCardapioFiles are
		// present after the copy.
		if (AppSettings.hasAllCardapioFiles(activity)){
			
			Intent intent = new Intent(activity, CargaDeCardapioDoArquivo.class);
			activity.startActivity(intent);			
			
		}
		
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static void deleteCardapioFiles(Context ctx){
		
		// Deletes the six menu files that hasAllCardapioFiles checks; files that do not exist are
		// skipped.
		String mainDir = getStorageDir(ctx);
		
		// A blank storage path means nothing is deleted.
		if (mainDir.trim().length() > 0){
			
	    	// Go by the file names, not the variable names: the six paths are the licenca,
	    	// produtos, atendimentos, garcons, categorias and opcionais files.
	    	File atendimentos = new File(mainDir, "ssresto_licenca_cg.txt");
			File categorias = new File(mainDir, "ssresto_produtos_cg.txt");
			File licenca = new File(mainDir, "ssresto_atendimentos_cg.txt");
			File garcons = new File(mainDir, "ssresto_garcons_cg.txt");
			File produtos = new File(mainDir, "ssresto_categorias_cg.txt");
			File opcionais = new File(mainDir, "ssresto_opcionais_cg.txt");
			
			if (atendimentos.exists()){
				atendimentos.delete();
				
			}	
			
			if (categorias.exists()){
				categorias.delete();
				
			}	
			
			if (licenca.exists()){
				licenca.delete();
				
			}	
			
			if (garcons.exists()){
				garcons.delete();
				
			}	
			
			if (produtos.exists()){
				produtos.delete();
				
			}
			
			if (opcionais.exists()){
				opcionais.delete();
				
			}				
			
		}			
	
	}	
	
	//------------------------------------------------------------------------------------------
	
	public static boolean hasAllCardapioFiles(Context ctx){
		
		// True only when the storage path is not blank and all six files exist; the
		// produtosmontagem, produtosmontagemitens and unidades files copied by copyRawResources
		// are not checked.
		String mainDir = getStorageDir(ctx);
		
		if (mainDir.trim().length() > 0){
			
	    	File atendimentos = new File(mainDir, "ssresto_licenca_cg.txt");
			File categorias = new File(mainDir, "ssresto_produtos_cg.txt");
			File licenca = new File(mainDir, "ssresto_atendimentos_cg.txt");
			File garcons = new File(mainDir, "ssresto_garcons_cg.txt");
			File produtos = new File(mainDir, "ssresto_categorias_cg.txt");
			File opcionais = new File(mainDir, "ssresto_opcionais_cg.txt");
			
			if (atendimentos.exists() && categorias.exists() && licenca.exists() && garcons.exists() && produtos.exists() && opcionais.exists()){
				
				return true;
				
			}else{
				
				return false;
				
			}
			
		}else{
			
			return false;
			
		}		
		
	}
		
	//------------------------------------------------------------------------------------------
	
	public static String getStorageDir(Context ctx){
        
		// Resolves the folder once per process; later calls return the cached path even if the
		// media state changes.
		if (storageDir.trim().length() == 0){
			
	        File fl = null;
	        
	        String sdState = Environment.getExternalStorageState();
	
	        // Uses external storage when it is mounted, otherwise the system data directory, in
	        // both cases with dataFolderName appended.
	        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
	        	
	            fl = new File(Environment.getExternalStorageDirectory() + dataFolderName);
	            
	        } else {
	        	
	            fl = new File(Environment.getDataDirectory() + dataFolderName); 
	            
	        }	
	        
	        // File.canWrite is false for a path that does not exist yet, so on a first run with no
	        // folder present the path falls back to the app's private files directory.
	        if (!fl.canWrite()) {
	        	
	            fl = new File(ctx.getFilesDir().getPath().toString() + dataFolderName); 
	
	        }
	        
	        // Creates the folder when it is absent. If a plain file sits at that path, it is
	        // deleted and replaced with a directory. The return values of mkdirs and delete are
	        // not checked.
	        if (fl.exists() == false) {        	
	        	
	        	fl.mkdirs();   
	        	
	        }else if (!fl.isDirectory()){
	        	
	        	fl.delete();
	        	
	        	fl.mkdirs();
	        	
	        }
	        
	        // The path is cached whether or not the directory could be created.
	        storageDir = fl.getPath();
	        
   		
		}
        return storageDir;
	}		

	//------------------------------------------------------------------------------------------
	
	public static String getDeviceId(Context ctx){
		
		// Builds the id once per process and then serves it from the static cache.
		if (deviceId.length() == 0){
			
			// May create and store a new random UUID the first time it runs.
			String equipUuid = getEquipUuid(ctx);
			
		    // Empties the stored "deviceid" before the new value is computed and written further
		    // down.
		    putStringSetting(ctx, "deviceid", "");
			
		    // "35" followed by one digit from 0 to 9 for each of the 13 Build fields, always 15
		    // characters long; each digit comes from checksum.
		    String r = ("35" + 
		    		   (checksum(Build.BOARD)              ) +
		    		   (checksum(Build.BRAND)              ) +
		    		   (checksum(Build.CPU_ABI)            ) + 
		    		   (checksum(Build.DEVICE)             ) +
		    		   (checksum(Build.DISPLAY)            ) +
					   (checksum(Build.HOST)               ) +
		               (checksum(Build.ID)                 ) +
		               (checksum(Build.MANUFACTURER)       ) +
		               (checksum(Build.MODEL)              ) +
		               (checksum(Build.PRODUCT)            ) +
		               (checksum(Build.TAGS)               ) +
		               (checksum(Build.TYPE)               ) +
		               (checksum(Build.USER)));
			
		    // ANDROID_ID may be null, so it is replaced with "" to keep the concatenation free of
		    // the text "null".
		    String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);    		       
		    
		    if (androidId == null) androidId = "";
			
			// The hash input is the same material that forms the start of the final id.
			String hashInput = r + androidId + equipUuid;

			String md5 = new String();
			
	        try { 
	        	
	            // MD5 yields 16 bytes, which the loop below turns into 32 lowercase hex
	            // characters.
	            MessageDigest m=MessageDigest.getInstance("MD5");
	            
	            m.update(hashInput.getBytes(),0,hashInput.length());
	            
	            byte p_md5Data[] = m.digest();
	            
				for (int i = 0; i < p_md5Data.length; i++) {
					// Masking with 0xFF turns a signed byte such as -1 into 255, which prints as
					// "ff"; values up to 0xF get a leading zero, so 0x0A becomes "0a" and not "a".
					int b = (0xFF & p_md5Data[i]);
					// if it is a single digit, make sure it have 0 in front (proper padding)
					if (b <= 0xF)
						md5 += "0";
					// add number to string
					md5 += Integer.toHexString(b);
				}	            
	        } catch(NoSuchAlgorithmException e) { 
	        	// If MD5 is unavailable, md5 stays empty and the id ends after the UUID.
	        	e.printStackTrace();
	        } 
	        
			// Final layout: the 15-character prefix, the ANDROID_ID, the UUID, then the uppercase
			// 32-character hash.
			r = r + androidId + equipUuid + md5.toUpperCase();
			
		    putStringSetting(ctx, "deviceid", r);
			
			// Stored both in preferences and in the static cache; only the cache is read back by
			// this method.
			deviceId = r;
			
		}
		
		return deviceId;
		
	}
	
	/**
	 * True when at least one installed activity handles ACTION_RECOGNIZE_SPEECH.
	 */
	public static boolean hasSpeechRecognizer(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		return activities.size() != 0;
	}
	
	//------------------------------------------------------------------------------------------
	
	public static int checksum(String aText){
		
	    // Adds the UTF-16 code of every character and keeps the last decimal digit. For example,
	    // "LG" gives 76 + 71 = 147, which returns 7; an empty string returns 0.
	    int total = 0;
	    
	    for (int i = 0; i < aText.length(); i++) {
	    	
	      char ch = aText.charAt(i);
	      total += ch; 
	      
	    }
	    
	    return total % 10;
	  }

	public static String getEquipUuid(Context ctx){
		
		String result = getStringSetting(ctx, "equip_uuid", "");
		
		// A blank or missing UUID is replaced with a new random one and stored, so it stays stable
		// until the preferences are cleared.
		if (result.trim().length() == 0){
		
			result = UUID.randomUUID().toString();
			
			putStringSetting(ctx, "equip_uuid", result);
		
		}
		
		return result;
		
	}

	public static void setAutoPrintOnFinish(Context context, boolean value){
		putBooleanSetting(context, "auto-print-on-finish-key", value);
	}
	
	public static boolean isAutoPrintOnFinish(Context context){
		return getBooleanSetting(context, "auto-print-on-finish-key", false);	
	}	
	
	public static PedidoPagamento getLastPedidoPago(Context context){
		
		String key = "lastPedidoPagoNotSentWithSuccess-key";
		String data = AppSettings.getStringSetting(context, key, null);
		
		// A missing value and a blank string both return null, which means no unsent payment is
		// pending.
		return (data == null || data.trim().isEmpty()) 
				? null
				: JsonHelper.fromJson(data, PedidoPagamento.class);

	}

	public static void setLastPedidoPago(Context context, PedidoPagamento pedidoPago){
		
		String key = "lastPedidoPagoNotSentWithSuccess-key";
		
		// Stores the payment as JSON; clearLastPedidoPago removes the same key.
		AppSettings.putStringSetting(context, key, JsonHelper.toJson(pedidoPago));
		
	}

	public static void clearLastPedidoPago(Context context){
		
		String key = "lastPedidoPagoNotSentWithSuccess-key";

		SharedPreferences settings = context.getSharedPreferences("configuracoes", 0);
		settings.edit().remove(key).commit();		
		
	}
	
	
	public static CaixaStatus getCashier(Context context){
		
		String key = "cashier-key";
		String data = AppSettings.getStringSetting(context, key, null);
		
		// Only a missing key returns null; unlike getLastPedidoPago, a blank string is handed to
		// JsonHelper.
		return data == null 
					? null
					: JsonHelper.fromJson(data, CaixaStatus.class);

	}	
	
	public static void setCashier(Context context, CaixaStatus value){
		
		String key = "cashier-key";
		
		// Stores the cashier status as JSON under "cashier-key", the key read by getCashier.
		AppSettings.putStringSetting(context, key, JsonHelper.toJson(value));
		
	}		
	
	public static void clearCashier(Context context){
		
		String key = "cashier-key";
		
		SharedPreferences settings = context.getSharedPreferences("configuracoes", 0);
		// Removes the key, so getCashier returns null afterwards.
		settings.edit().remove(key).commit();
		
	}	
	
	/**
	 * Looks up a key=value entry inside the licence string, matching the key case-insensitively
	 * after trimming; it returns "" when the licence is not of the "D:" kind or when the key is
	 * not found.
	 */
	public static String getConfigValue(Context context, String chave) {
        String retorn = "";
        String lic = AppSettings.getLicenca(context);
        // Licences of any other kind, including the "N:" defaults from getLicenca, yield "".
        if (!lic.trim().startsWith("D:")){
        	return "";
        }
        if (lic.trim().length() > 2){
            // Skips the first three characters and splits the rest on ";". For example, "D:
            // A=1;B=2" becomes "A=1;B=2", which splits into "A=1" and "B=2".
            String[] itens = lic.substring(3).split("\\;");
            for (int i = 0; i < itens.length; i++) {
                String[] itemPar = itens[i].split("\\=");
                
				// Entries that do not split into exactly two parts, such as "A" or "A=1=2", are
				// ignored.
				if (itemPar.length == 2) {
                    if (itemPar[0].trim().equalsIgnoreCase((chave).trim())) {
                        // The loop does not stop at the first match, so a repeated key returns its
                        // last value: "A=1;a=3" with key "A" gives "3".
                        retorn = itemPar[1].trim();
                    }

                }

            }

        }

        return retorn;

    }
	
}
