/*
 * Stores and reads the tablet app's settings in one private SharedPreferences file, through typed
 * get/set wrappers that open the file on every call and commit each write at once. Most settings
 * keep two copies, a plain key and a "_demo" key, and the "mododemo" flag is read on every call to
 * pick which copy a getter or setter touches, so switching demo mode swaps the whole visible set
 * of values. Other helpers derive a device id from Build fields, ANDROID_ID and a stored random
 * UUID; find and create a writable folder for menu load files; and copy bundled demo load files
 * into it. Whole objects are kept as JSON text under fixed keys. Several results are cached in
 * static fields for the life of the process, and clearAllData does not reset those caches.
 */
package net.norterel.restotablet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import androidx.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;
import net.norterel.restotablet.integration.print.PrinterBluetoothConfig;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Cliente;
import net.norterel.restotablet.mvc.model.Configuration;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.tasks.CargaDeCardapioDoArquivo;

/**
 * Static-only holder. All state lives either in the SharedPreferences file named by FILE or in the
 * public static caches below, and both are shared by every caller in the process.
 */
public final class ConfiguracoesUtils
{
  // CHAVE PARA GRAVAR OS DADOS COM REFERENCIA
  public static final String CONFIGURATION_KEY = "configuration";
  /**
   * Keys for whole objects kept as JSON text (profile, cashier status, unsent paid order, printer
   * config) or as plain strings. Each key has its own save, get and remove methods near the end of
   * the class.
   */
  public static final String PERFIL_KEY = "perfil-key";
  public static final String CASHIER_KEY = "cashier-key";
  public static final String LANCAMENTO_KEY = "lancamento-key";
  public static final String LAST_PEDIDO_PAGO_NOT_SENT_WITH_SUCCESS_KEY = "lastPedidoPagoNotSentWithSuccess-key";
  public static final String ATENDIMENTO_KEY = "atendimento-key";
  public static final String PRINT_PRODUCTION_KEY = "print-production-doc-key";
  public static final String PRINTER_CONFIGURATION_KEY = "printer-config-key";

  /**
   * Name of the single SharedPreferences file that every accessor here opens in private mode (0).
   * clearAllData wipes all of it at once.
   */
  public static final String FILE                           = "configuracoes";
  /**
   * These keys, like every accessor that uses them, have no demo copy and are shared by both
   * modes.
   */
  public static final String SHOW_WIFI_SIGNAL_STATISTICS_KEY = "showWifiSignalStatistics";
  public static final String ENABLE_REQUEST_ORDERS_FROM_DEVICE_SERVICE_KEY = "enableRequestOrdersFromDeviceService";
  public static final String INTERVAL_TIME_TO_REQUEST_ORDERS_FROM_DEVICE_KEY = "intervalTimeToRequestOrdersFromDevice";
  public static final String MANDATORY_ANSWER_QUANTITY_PEOPLE_ATTENDANCE_KEY = "mandatoryAnswerQuantityPeopleAttendance";
  public static final String ACCEPT_INFORM_USER_ID_IN_NEW_ORDER_KEY = "acceptInformUserIdInNewOrder";
  /**
   * Returned by getIntervalTimeToRequestOrdersFromDevice while no interval has been saved.
   */
  private static final int DEFAULT_INTERVAL_TIME_TO_REQUEST_ORDERS_FROM_DEVICE = 60;

  /**
   * Names of the load files looked up in the folder from getConfig_DiretorioArquivos. The
   * manual-load check and drop use six of them; the composition and units files are not part of
   * that set.
   */
  public static final String FILE_LICENCA         = "ssresto_licenca_cg.txt";
  public static final String FILE_CATEGORIAS      = "ssresto_categorias_cg.txt";
  public static final String FILE_PRODUTOS        = "ssresto_produtos_cg.txt";
  public static final String FILE_PRODUTOSCOMPOSICAO = "ssresto_produtoscomposicao_cg.txt";
  public static final String FILE_ATENDIMENTOS    = "ssresto_atendimentos_cg.txt";
  public static final String FILE_GARCONS         = "ssresto_garcons_cg.txt";
  public static final String FILE_OPCIONAIS       = "ssresto_opcionais_cg.txt";
  public static final String FILE_UNIDADES        = "ssresto_unidades_cg.txt";

  /**
   * Joined into a readable list by getConfig_ShowMarcasAutorizadas.
   */
  public static final String[] marcasAutorizadas = { "SAMSUNG", "MOTOROLA", "SONY", "LG", "HTC", "HP", "ACER", "ASUS", "APPLE", "AOC", "ROCKCHIP", "CCE", "HEWLETT-PACKARD", "XIAOMI", "BLU", "BLUESTACKS", "UNKNOWN", "GENYMOTION", "SPRD", "NAVCITY", "NC", "HT-704" };
  public static final String[] marcasLiberadas   = { "XTLCSAO" , "BO"     , "ULECURGSKD", "OWJNNNT",     "HHOVNL[HBA",  "GVTP", "TBUCMHVJRK", "SIL@HGOQ", "NDCVODFJHA" };
  private static final String[] hardwaresAutorizados = { "mt8312" };

  public static int marcaLiberada   = -1;
  public static int marcaAutorizada = -1;
  /**
   * Process-wide cache of the id built by getConfig_EquipID. Empty means not yet computed. Once
   * set, it stays set even after clearAllData, until the process restarts.
   */
  public static String equipId = "";
  public static String uniqueId = "";
  /**
   * Cache filled once by getConfig_ModeloDoEquipamento; empty means not yet built.
   */
  public static String modeloDoEquipamento = "";

  /**
   * Cache filled by getConfig_DiretorioArquivos. An empty string means the folder has not been
   * resolved yet in this process.
   */
  public static String diretorioArquivos = "";
  /**
   * Appended directly to a root path, so it begins with a separator. File.getPath later drops the
   * trailing separator, which is why callers add "/" before file names.
   */
  public static String diretorioSufixo = "/SSRestoAndroid_Arquivos/";

  /**
   * Read only by isConnected. While it is null, that method reports no connection for every
   * network type.
   */
  private static ConnectivityManager connectivityManager;

  /**
   * Private so the class is never instantiated.
   */
  private ConfiguracoesUtils() { }

  /**
   * Removes every key in FILE, including the demo copies, the stored UUID and the seed, so the
   * next getConfig_Equip_UUID and getConfig_Seed calls generate new values. Static caches such as
   * equipId and diretorioArquivos keep their old values.
   */
  public static void clearAllData(Context context) {
    SharedPreferences settings = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    SharedPreferences.Editor editor = settings.edit();

    editor.clear();
    // commit writes synchronously, and its boolean result is ignored, so a failed write goes
    // unreported.
    editor.commit();
  }

  /**
   * Formats the current local time as day/month/year with a 24-hour clock and seconds. This is the
   * text that setConfig_DataUltimaCarga stores.
   */
  public static String getCurrentDataTimeFormat() {
    Calendar c = Calendar.getInstance();
    // Logs the raw Calendar time to standard output on every call.
    System.out.println("Current time => "+c.getTime());

    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    String formattedDate = df.format(c.getTime());

    return formattedDate;
  }

  /**
   * Every typed getter has this shape: open FILE, then return the stored value, or the given
   * default when the key is absent. Reading a key that was saved with another type makes the
   * platform getter throw ClassCastException.
   */
  public static String getString(Context context, String key, String padrao) {
    SharedPreferences configuracoes = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    return configuracoes.getString(key, padrao);
  }

  /**
   * Setters commit right away, so each call is one synchronous disk write. Multi-key updates such
   * as setConfig_ClienteAtual therefore do one write per key, and a failure midway can leave the
   * keys out of step.
   */
  public static void setString(Context context, String key, String value) {
    SharedPreferences configuracoes = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    SharedPreferences.Editor editor = configuracoes.edit();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * Default applies only when the key is absent; a stored 0 is returned as 0.
   */
  public static int getInt(Context context, String key, int padrao) {
    SharedPreferences configuracoes = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    return configuracoes.getInt(key, padrao);
  }

  public static void setInt(Context context, String key, int value) {
    SharedPreferences configuracoes = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    SharedPreferences.Editor editor = configuracoes.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * Same absent-key rule as the other getters; a stored false is returned even when the default is
   * true.
   */
  public static boolean getBoolean(Context context, String key, boolean padrao) {
    SharedPreferences configuracoes = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    return configuracoes.getBoolean(key, padrao);
  }

  public static void setBoolean(Context context, String key, boolean value) {
    SharedPreferences configuracoes = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    SharedPreferences.Editor editor = configuracoes.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static float getFloat(Context context, String key, float padrao) {
    SharedPreferences configuracoes = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    return configuracoes.getFloat(key, padrao);
  }

  public static void setFloat(Context context, String key, float value) {
    SharedPreferences configuracoes = context.getSharedPreferences(ConfiguracoesUtils.FILE, 0);
    SharedPreferences.Editor editor = configuracoes.edit();
    editor.putFloat(key, value);
    editor.commit();
  }

  /**
   * Looks up the network info for the given ConnectivityManager type through the shared static
   * manager, never through the context argument. A missing manager, or no info for that type, both
   * give false.
   */
  private static boolean isConnected(Context context, int type)
  {
    NetworkInfo networkInfo = null;
    if (connectivityManager != null) {
      networkInfo = connectivityManager.getNetworkInfo(type);
    }
    if (networkInfo == null) {
      // no requested type
      return false;
    } else {
      return networkInfo.isConnected();
    }
  }

  /**
   * Returns the WIFI server when NetworkChecker reports a WIFI connection and the WIFI server,
   * trimmed, is not blank. Otherwise it falls back to the general server. Both lookups follow demo
   * mode, so demo and normal servers are never mixed.
   */
  public static String getConfig_Servidor(Context context) {
    String servidorGeral = getConfig_ServidorGeral(context);
    // The WIFI getter runs twice here, once to test for blankness and once to return the value, so
    // demo mode is read on each run.
    return NetworkChecker.connectedWIFINetwork() && ConfiguracoesUtils.getConfig_ServidorWIFI(context).trim().length() > 0 ? ConfiguracoesUtils.getConfig_ServidorWIFI(context) : servidorGeral;
  }

  /**
   * This is the demo pattern that most settings below follow: getCheck_ModoDemo is read on each
   * call, the plain key is used when demo is off, and the "_demo" key is used when it is on. The
   * defaults here differ by mode: blank in normal mode, a fixed local address in demo mode.
   */
  public static String getConfig_ServidorGeral(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getString(context, "servidor",      "") :
                                                             ConfiguracoesUtils.getString(context, "servidor_demo", "10.0.0.1"));
  }
  /**
   * The setter writes only the copy for the current mode. A value saved before switching mode is
   * not seen after the switch.
   */
  public static void setConfig_ServidorGeral(Context context, String value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setString(context, "servidor",      value);
    else
      ConfiguracoesUtils.setString(context, "servidor_demo", value);
  }

  public static String getConfig_ServidorWIFI(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getString(context, "servidorwifi",      "") :
                                                             ConfiguracoesUtils.getString(context, "servidorwifi_demo", "10.0.0.1"));
  }
  public static void setConfig_ServidorWIFI(Context context, String value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setString(context, "servidorwifi",      value);
    else
      ConfiguracoesUtils.setString(context, "servidorwifi_demo", value);
  }

  /**
   * Both defaults begin with "N:", so getConfig_LicencaValor finds no values in them.
   */
  public static String getConfig_Licenca(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getString(context, "licenca",      "N:Não foi obtida uma licença") :
                                                             ConfiguracoesUtils.getString(context, "licenca_demo", "N:MODO DE DEMONSTRAÇÃO (DEMO)"));
  }
  public static void setConfig_Licenca(Context context, String value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setString(context, "licenca",      value);
    else
      ConfiguracoesUtils.setString(context, "licenca_demo", value);
  }

  /**
   * Reads named values from a license that, once trimmed, starts with "D:". It drops the first
   * three characters of the untrimmed text, splits the rest on ";", and splits each part on "=".
   * Only parts with exactly one "=" count, names are compared trimmed and ignoring case, and a
   * later match overwrites an earlier one. Example: "D: A=1;b=2;a=3" with param "a" gives "3".
   * Returns "" when nothing matches.
   */
  public static String getConfig_LicencaValor(Context context, String param) {
    String result  = "";
    String license = ConfiguracoesUtils.getConfig_Licenca(context);
    if (license.trim().startsWith("D:") && license.trim().length() > 2) {
      String[] veParams = license.substring(3).split("\\;");
      for (int i = 0; i < veParams.length; i++) {
        String[] veValor = veParams[i].split("\\=");
        // A part such as "x=1=2" splits into three pieces and is skipped, as is a part with no
        // "=".
        if (veValor.length == 2 && veValor[0].trim().equalsIgnoreCase(param.trim()))
          result = veValor[1].trim();
      }
    }
    return result;
  }
  
  /**
   * When unset, normal mode falls back to a fixed numeric string and demo mode to the empty
   * string.
   */
  public static String getConfig_Chave(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getString(context, "chave",      "123456") :
                                                             ConfiguracoesUtils.getString(context, "chave_demo", ""));
  }
  public static void setConfig_Chave(Context context, String value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setString(context, "chave",      value);
    else
      ConfiguracoesUtils.setString(context, "chave_demo", value);
  }

  /**
   * Both modes default to unit 1.
   */
  public static int getConfig_Unidade(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getInt(context, "unidade",      1) :
                                                             ConfiguracoesUtils.getInt(context, "unidade_demo", 1));
  }
  /**
   * The unit is also sent to Crashlytics as a custom key before it is saved, in either mode.
   */
  public static void setConfig_Unidade(Context context, int value) {
    Crashlytics.setInt("Organization-Unity", value);
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setInt(context, "unidade",      value);
    else
      ConfiguracoesUtils.setInt(context, "unidade_demo", value);
  }

  /**
   * Defaults to 0 in both modes.
   */
  public static int getConfig_FontSystem(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getInt(context, "fontsystem",      0) :
                                                             ConfiguracoesUtils.getInt(context, "fontsystem_demo", 0));
  }
  public static void setConfig_FontSystem(Context context, int value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setInt(context, "fontsystem",      value);
    else
      ConfiguracoesUtils.setInt(context, "fontsystem_demo", value);
  }
  
  /**
   * Not split by demo mode. User id, user name and password are shared by both modes, unlike the
   * isadmin flag.
   */
  public static int getConfig_UsuarioID(Context context) {
    return ConfiguracoesUtils.getInt(context, "usuarioid", 0);
  }
  public static void setConfig_UsuarioID(Context context, int value) {
    ConfiguracoesUtils.setInt(context, "usuarioid", value);
  }

  /**
   * User name and password both default to "config" until saveUser or clearUserSaved writes them.
   * clearUserSaved stores blanks, after which this default no longer applies.
   */
  public static String getConfig_Usuario(Context context) {
    return ConfiguracoesUtils.getString(context, "usuario", "config");
  }
  public static void setConfig_Usuario(Context context, String value) {
    ConfiguracoesUtils.setString(context, "usuario", value);
  }

  public static String getConfig_Senha(Context context) {
    return ConfiguracoesUtils.getString(context, "senha", "config");
  }
  public static void setConfig_Senha(Context context, String value) {
    ConfiguracoesUtils.setString(context, "senha", value);
  }

  /**
   * Defaults differ by mode: false in normal mode, true in demo mode.
   */
  public static boolean getConfig_IsAdmin(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "isadmin",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "isadmin_demo",  true));
  }
  public static void setConfig_IsAdmin(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "isadmin",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "isadmin_demo", value);
  }

  /**
   * Defaults to false in both modes, like most of the flags below.
   */
  public static boolean getConfig_PedidoInformarLocal(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "pedidoinformarlocal",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "pedidoinformarlocal_demo", false));
  }
  public static void setConfig_PedidoInformarLocal(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "pedidoinformarlocal",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "pedidoinformarlocal_demo", value);
  }

  public static boolean getConfig_SolicitaUsuarioNoEnvio(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "solicitausuarionoenvio",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "solicitausuarionoenvio_demo", false));
  }
  public static void setConfig_SolicitaUsuarioNoEnvio(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "solicitausuarionoenvio",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "solicitausuarionoenvio_demo", value);
  }

  /**
   * The catch turns any read failure, such as the key holding a non-int value, into 0 instead of
   * an exception.
   */
  public static int getConfig_UsuarioEnvio(Context context) {
    int id = 0;
    try {
      id = ConfiguracoesUtils.getInt(context, "usuarioenvio", 0);
    } catch (Exception ex) {}
    return id;
  }
  public static void setConfig_UsuarioEnvio(Context context, int value) {
    ConfiguracoesUtils.setInt(context, "usuarioenvio", value);
  }

  /**
   * Defaults to true, so a login is kept until it is saved as false.
   */
  public static boolean getConfig_SalvarLogin(Context context) {
    return ConfiguracoesUtils.getBoolean(context, "salvarlogin", true);
  }
  public static void setConfig_SalvarLogin(Context context, boolean value) {
    ConfiguracoesUtils.setBoolean(context, "salvarlogin", value);
  }

  /**
   * The stored lock flag counts only while aceitabloqueio is true. With it off, this returns false
   * even if "bloqueado" was saved as true.
   */
  public static boolean getConfig_Bloqueado(Context context) {
    return (ConfiguracoesUtils.getConfig_AceitaBloqueio(context) ? ConfiguracoesUtils.getBoolean(context, "bloqueado", false) : false);
  }
  /**
   * Writes the lock flag even while locking is not accepted. The stored value then takes effect
   * later, once aceitabloqueio is set to true.
   */
  public static void setConfig_Bloqueado(Context context, boolean value) {
    ConfiguracoesUtils.setBoolean(context, "bloqueado", value);
  }

  public static boolean getConfig_AceitaBloqueio(Context context) {
    return ConfiguracoesUtils.getBoolean(context, "aceitabloqueio", false);
  }
  public static void setConfig_AceitaBloqueio(Context context, boolean value) {
    ConfiguracoesUtils.setBoolean(context, "aceitabloqueio", value);
  }

  /**
   * Defaults to true in both modes.
   */
  public static boolean getConfig_ExibirTicketMedio(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "exibirticketmedio",      true) :
                                                             ConfiguracoesUtils.getBoolean(context, "exibirticketmedio_demo", true));
  }
  public static void setConfig_ExibirTicketMedio(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "exibirticketmedio",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "exibirticketmedio_demo", value);
  }
  
  public static boolean getConfig_PesquisaPorVoz(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "pesquisaporvoz",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "pesquisaporvoz_demo", false));
  }
  public static void setConfig_PesquisaPorVoz(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "pesquisaporvoz",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "pesquisaporvoz_demo", value);
  }

  public static boolean getConfig_MesaPeloCodBar(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "mesapelocodbar",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "mesapelocodbar_demo", false));
  }
  public static void setConfig_MesaPeloCodBar(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "mesapelocodbar",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "mesapelocodbar_demo", value);
  }

  public static boolean getConfig_GarconVisualizaSomenteSuasMesas(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "garconvisualizasomentesuasmesas",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "garconvisualizasomentesuasmesas_demo", false));
  }
  public static void setConfig_GarconVisualizaSomenteSuasMesas(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "garconvisualizasomentesuasmesas",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "garconvisualizasomentesuasmesas_demo", value);
  }
  
  public static boolean getConfig_RedePreferencialObrigatoria(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "redepreferencialobrigatoria",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "redepreferencialobrigatoria_demo", false));
  }
  public static void setConfig_RedePreferencialObrigatoria(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "redepreferencialobrigatoria",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "redepreferencialobrigatoria_demo", value);
  }

  public static String getConfig_RedePreferencialNome(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getString(context, "redepreferencialnome",      "") :
                                                             ConfiguracoesUtils.getString(context, "redepreferencialnome_demo", ""));
  }
  public static void setConfig_RedePreferencialNome(Context context, String value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setString(context, "redepreferencialnome",      value);
    else
      ConfiguracoesUtils.setString(context, "redepreferencialnome_demo", value);
  }

  /**
   * Defaults to true in both modes, so composition data is loaded unless turned off.
   */
  public static boolean getConfig_CargaDeComposicao(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "cargadecomposicao",      true) :
                                                             ConfiguracoesUtils.getBoolean(context, "cargadecomposicao_demo", true));
  }
  public static void setConfig_CargaDeComposicao(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "cargadecomposicao",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "cargadecomposicao_demo", value);
  }

  public static boolean getConfig_InformarAmbienteNoPedido(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "informarambientenopedido",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "informarambientenopedido_demo", false));
  }
  public static void setConfig_InformarAmbienteNoPedido(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "informarambientenopedido",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "informarambientenopedido_demo", value);
  }

  public static boolean getConfig_PesquisarCliente(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "pesquisarcliente",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "pesquisarcliente_demo", false));
  }
  public static void setConfig_PesquisarCliente(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "pesquisarcliente",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "pesquisarcliente_demo", value);
  }

  public static boolean getConfig_ClienteManterDados(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "clientemanterdados",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "clientemanterdados_demo", false));
  }
  public static void setConfig_ClienteManterDados(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "clientemanterdados",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "clientemanterdados_demo", value);
  }

  /**
   * Defaults to true in both modes, as does the goal setting further below.
   */
  public static boolean getConfig_RelatorioExibirComissao(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "relatorioexibircomissao",      true) :
                                                             ConfiguracoesUtils.getBoolean(context, "relatorioexibircomissao_demo", true));
  }
  public static void setConfig_RelatorioExibirComissao(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "relatorioexibircomissao",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "relatorioexibircomissao_demo", value);
  }

  /**
   * Voice warnings default to off in normal mode and to on in demo mode.
   */
  public static boolean getConfig_AvisosDeVoz(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "avisosdevoz",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "avisosdevoz_demo", true));
  }
  public static void setConfig_AvisosDeVoz(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "avisosdevoz",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "avisosdevoz_demo", value);
  }

  public static boolean getConfig_RelatorioExibirMeta(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "relatorioexibirmeta",      true) :
                                                             ConfiguracoesUtils.getBoolean(context, "relatorioexibirmeta_demo", true));
  }
  public static void setConfig_RelatorioExibirMeta(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "relatorioexibirmeta",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "relatorioexibirmeta_demo", value);
  }

  public static boolean getConfig_RelatorioCurvaABCFaturamento(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "relatoriocurvaabcfaturamento",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "relatoriocurvaabcfaturamento_demo", false));
  }
  public static void setConfig_RelatorioCurvaABCFaturamento(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "relatoriocurvaabcfaturamento",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "relatoriocurvaabcfaturamento_demo", value);
  }

  public static boolean getConfig_ObservacoesPreDef_ExibirTodas(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getBoolean(context, "observpredefexibtodas",      false) :
                                                             ConfiguracoesUtils.getBoolean(context, "observpredefexibtodas_demo", false));
  }
  public static void setConfig_ObservacoesPreDef_ExibirTodas(Context context, boolean value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setBoolean(context, "observpredefexibtodas",      value);
    else
      ConfiguracoesUtils.setBoolean(context, "observpredefexibtodas_demo", value);
  }

  /**
   * Unlike getConfig_PesquisaPorVoz, this reads no setting. It asks the PackageManager whether any
   * activity handles a speech-recognition intent and returns true when at least one matches.
   */
  public static boolean getCheck_PesquisaPorVoz(Context context) {
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
    return activities.size() != 0;
  }
  
  /**
   * The raw demo flag. getCheck_ModoDemo returns the same value, and it is what the dual-key
   * accessors call.
   */
  public static boolean getConfig_ModoDemo(Context context) {
    return ConfiguracoesUtils.getBoolean(context, "mododemo", false);
  }

  /**
   * Context-free form that uses the application context. Unlike isDemo(Context), it ignores the
   * stored user name.
   */
  public static boolean isDemo() {
    return getConfig_ModoDemo(TabletApplication.getAppContext());
  }

  public static void setConfig_ModoDemo(Context context, boolean value) {
    ConfiguracoesUtils.setBoolean(context, "mododemo", value);
  }
  
  public static boolean getCheck_ModoDemo(Context context) {
    return getConfig_ModoDemo(context);
  }
  
  /**
   * Defaults to 0 in both modes, like the other counters below.
   */
  public static int getConfig_AtendimentoAtual(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getInt(context, "atendimentoatual",      0) :
                                                             ConfiguracoesUtils.getInt(context, "atendimentoatual_demo", 0));
  }
  public static void setConfig_AtendimentoAtual(Context context, int value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setInt(context, "atendimentoatual",      value);
    else
      ConfiguracoesUtils.setInt(context, "atendimentoatual_demo", value);
  }

  public static int getConfig_MapaDeCaracteres(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getInt(context, "mapadecaracteres",      0) :
                                                             ConfiguracoesUtils.getInt(context, "mapadecaracteres_demo", 0));
  }
  public static void setConfig_MapaDeCaracteres(Context context, int value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setInt(context, "mapadecaracteres",      value);
    else
      ConfiguracoesUtils.setInt(context, "mapadecaracteres_demo", value);
  }

  /**
   * Defaults to 0 minutes in both modes.
   */
  public static int getConfig_PedidoMinutosExpira(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getInt(context, "pedidominutosexpira",      0) :
                                                             ConfiguracoesUtils.getInt(context, "pedidominutosexpira_demo", 0));
  }
  /**
   * Clamps the value before saving: -5 is stored as 0, and 2000 is stored as 1140. The stored
   * value therefore always lies in 0..1140.
   */
  public static void setConfig_PedidoMinutosExpira(Context context, int value) {
    if (value <    0) value =    0;
    if (value > 1140) value = 1140;
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setInt(context, "pedidominutosexpira",      value);
    else
      ConfiguracoesUtils.setInt(context, "pedidominutosexpira_demo", value);
  }

  public static int getConfig_LocalizacaoAtual(Context context) {
    return (!ConfiguracoesUtils.getCheck_ModoDemo(context) ? ConfiguracoesUtils.getInt(context, "localizacaoatual",      0) :
                                                             ConfiguracoesUtils.getInt(context, "localizacaoatual_demo", 0));
  }
  public static void setConfig_LocalizacaoAtual(Context context, int value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context))
      ConfiguracoesUtils.setInt(context, "localizacaoatual",      value);
    else
      ConfiguracoesUtils.setInt(context, "localizacaoatual_demo", value);
  }

  /**
   * Builds a new Cliente from the six keys of the current mode. Fields never saved come back as id
   * 0, the name "(CLIENTE NÃO INFORMADO)", "-" for the text fields, and class "A". The result is a
   * fresh object, so changing it does not change what is stored.
   */
  public static Cliente getConfig_ClienteAtual(Context context) {
    Cliente cliente = new Cliente();
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context)) {
      cliente.setId(ConfiguracoesUtils.getInt(context, "clienteAtual_Id", 0));
      cliente.setNome(ConfiguracoesUtils.getString(context, "clienteAtual_Nome", "(CLIENTE NÃO INFORMADO)"));
      cliente.setCpf(ConfiguracoesUtils.getString(context, "clienteAtual_Cpf", "-"));
      cliente.setTelefone(ConfiguracoesUtils.getString(context, "clienteAtual_Telefone", "-"));
      cliente.setEndereco(ConfiguracoesUtils.getString(context, "clienteAtual_Endereco", "-"));
      cliente.setClasse(ConfiguracoesUtils.getString(context, "clienteAtual_Classe", "A"));
    } else {
      cliente.setId(ConfiguracoesUtils.getInt(context, "clienteAtual_Id_demo", 0));
      cliente.setNome(ConfiguracoesUtils.getString(context, "clienteAtual_Nome_demo", "(CLIENTE NÃO INFORMADO)"));
      cliente.setCpf(ConfiguracoesUtils.getString(context, "clienteAtual_Cpf_demo", "-"));
      cliente.setTelefone(ConfiguracoesUtils.getString(context, "clienteAtual_Telefone_demo", "-"));
      cliente.setEndereco(ConfiguracoesUtils.getString(context, "clienteAtual_Endereco_demo", "-"));
      cliente.setClasse(ConfiguracoesUtils.getString(context, "clienteAtual_Classe_demo", "A"));
    }
    return cliente;
  }

  /**
   * A null client writes the same placeholder values that the getter uses as defaults, so after
   * clearing, the getter returns id 0 and the placeholder name. Each field is committed
   * separately.
   */
  public static void setConfig_ClienteAtual(Context context, Cliente value) {
    if (!ConfiguracoesUtils.getCheck_ModoDemo(context)) {
      if (value != null) {
        ConfiguracoesUtils.setInt(context, "clienteAtual_Id", value.getId());
        ConfiguracoesUtils.setString(context, "clienteAtual_Nome", value.getNome());
        ConfiguracoesUtils.setString(context, "clienteAtual_Cpf", value.getCpf());
        ConfiguracoesUtils.setString(context, "clienteAtual_Telefone",value.getTelefone());
        ConfiguracoesUtils.setString(context, "clienteAtual_Endereco", value.getEndereco());
        ConfiguracoesUtils.setString(context, "clienteAtual_Classe", value.getClasse());
      } else {
        ConfiguracoesUtils.setInt(context, "clienteAtual_Id", 0);
        ConfiguracoesUtils.setString(context, "clienteAtual_Nome", "(CLIENTE NÃO INFORMADO)");
        ConfiguracoesUtils.setString(context, "clienteAtual_Cpf", "-");
        ConfiguracoesUtils.setString(context, "clienteAtual_Telefone", "-");
        ConfiguracoesUtils.setString(context, "clienteAtual_Endereco", "-");
        ConfiguracoesUtils.setString(context, "clienteAtual_Classe", "A");
      }
    } else {
      if (value != null) {
        ConfiguracoesUtils.setInt(context, "clienteAtual_Id_demo", value.getId());
        ConfiguracoesUtils.setString(context, "clienteAtual_Nome_demo", value.getNome());
        ConfiguracoesUtils.setString(context, "clienteAtual_Cpf_demo", value.getCpf());
        ConfiguracoesUtils.setString(context, "clienteAtual_Telefone_demo", value.getTelefone());
        ConfiguracoesUtils.setString(context, "clienteAtual_Endereco_demo", value.getEndereco());
        ConfiguracoesUtils.setString(context, "clienteAtual_Classe_demo", value.getClasse());
      } else {
        ConfiguracoesUtils.setInt(context, "clienteAtual_Id_demo", 0);
        ConfiguracoesUtils.setString(context, "clienteAtual_Nome_demo", "(CLIENTE NÃO INFORMADO)");
        ConfiguracoesUtils.setString(context, "clienteAtual_Cpf_demo", "-");
        ConfiguracoesUtils.setString(context, "clienteAtual_Telefone_demo", "-");
        ConfiguracoesUtils.setString(context, "clienteAtual_Endereco_demo", "-");
        ConfiguracoesUtils.setString(context, "clienteAtual_Classe_demo", "A");
      }
    }
  }

  public static String getConfig_Bilhete(Context context) {
    return ConfiguracoesUtils.getString(context, "bilhete", "");
  }

  public static void setConfig_Bilhete(Context context, String value) {
    ConfiguracoesUtils.setString(context, "bilhete", value);
  }

  /**
   * Defaults to day 1.
   */
  public static int getConfig_DiaMes(Context context) {
    return ConfiguracoesUtils.getInt(context, "diames", 1);
  }

  public static void setConfig_DiaMes(Context context, int value) {
    ConfiguracoesUtils.setInt(context, "diames", value);
  }

  /**
   * Defaults to a fixed past date string in day/month/year form. setConfig_DataUltimaCargaReset
   * writes that same value back.
   */
  public static String getConfig_DataUltimaCarga(Context context) {
    return ConfiguracoesUtils.getString(context, "dataultimacarga", "01/01/2012");
  }

  /**
   * Stores the current time through getCurrentDataTimeFormat, which includes the time of day,
   * unlike the default.
   */
  public static void setConfig_DataUltimaCarga(Context context) {
    ConfiguracoesUtils.setString(context, "dataultimacarga", getCurrentDataTimeFormat());
  }

  public static void setConfig_DataUltimaCargaReset(Context context) {
    ConfiguracoesUtils.setString(context, "dataultimacarga", "01/01/2012");
  }

  public static String getConfig_Equip_UUID(Context context)
  {
    // Gera um UUID aleatório na primeira vez e o armazena.
    String uuid = ConfiguracoesUtils.getString(context, "equip_uuid", "");
    // A blank or whitespace-only stored value is also replaced. After clearAllData a new UUID is
    // made here, and that changes any device id built later.
    if (uuid.trim().length() == 0) {
    	uuid = UUID.randomUUID().toString();
    	ConfiguracoesUtils.setString(context, "equip_uuid", uuid);
    }
    return uuid;
  }

  /**
   * A stored 0 means unset. The first call seeds Random with the current time and stores the
   * absolute value of nextInt. A generated 0 would be regenerated on the next call. If nextInt
   * returns Integer.MIN_VALUE, Math.abs leaves it negative.
   */
  public static int getConfig_Seed(Context context)
  {
    // obtem a seed
    int seed = ConfiguracoesUtils.getInt(context, "seed", 0);
    if (seed == 0) {
      // Gera a seed na primeira vez
      Random rand = new Random();
      rand.setSeed(System.currentTimeMillis());
      seed = rand.nextInt();
      seed = Math.abs(seed);
      // grava a seed
      ConfiguracoesUtils.setInt(context, "seed", seed);
    }
    return seed;
  }

  /**
   * Sums the char codes and keeps only the last decimal digit, so the result is always 0..9.
   * Example: "AB" gives 65+66=131, so 1. An empty string gives 0, and a null string throws.
   */
  public static int checksum(String xStr) {
    int xsum = 0;
    for (int f = 0; f < xStr.length(); f++)
      xsum += xStr.charAt(f);
    return xsum%10;
  }

  /**
   * Sums the char codes of the decimal digits, with no modulo. Example: 12 gives
   * '1'(49)+'2'(50)=99. A negative number also adds 45 for the '-' sign.
   */
  public static int checksum(int xInt) {
    String st = String.valueOf(xInt);
    int xsum = 0;
    for (int f = 0; f < st.length(); f++)
      xsum += st.charAt(f);
    return xsum;
  }

  /**
   * Builds three labeled lines from TelephonyManager. A null from any of the three calls is
   * concatenated as the text "null".
   */
  public static String getConfig_EquipSimCard(Context context)
  {
    TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String subscriber = mTelephonyMgr.getSubscriberId();
    String operator   = mTelephonyMgr.getSimOperatorName();
    String simcard    = mTelephonyMgr.getSimSerialNumber();
    return "- SUBSCRIBERID..: " + subscriber + 
         "\n- OPERATOR......: " + operator   + 
         "\n- SIMCARD.......: " + simcard    + "\n";
  }

  /**
   * Resolves the folder once per process and caches it. It uses external storage plus the suffix
   * when storage is mounted, otherwise the data directory plus the suffix. If that folder is not
   * writable, it uses the app's private files folder plus the suffix instead. The folder is then
   * created, and a plain file already at that path is deleted first.
   */
  public static String getConfig_DiretorioArquivos(Context context)
  {
    if (diretorioArquivos.trim().length() == 0) {
      File diretorioArquivosSD;
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        diretorioArquivosSD = new File(Environment.getExternalStorageDirectory() + ConfiguracoesUtils.diretorioSufixo); 
      } else {
        diretorioArquivosSD = new File(Environment.getDataDirectory()            + ConfiguracoesUtils.diretorioSufixo);
      }
      // canWrite is false for a folder that does not exist yet, so a first run may fall through to
      // the private files folder even when storage is mounted.
      if (!diretorioArquivosSD.canWrite()) {
        String xDirRaiz    = context.getFilesDir().getPath().toString();
        String xDirCompleto = xDirRaiz + ConfiguracoesUtils.diretorioSufixo;
        diretorioArquivosSD = new File(xDirCompleto);
      }
      // mkdirs results are not checked, so the cached path is returned whether or not the folder
      // could be created.
      if (!diretorioArquivosSD.exists()) {
        diretorioArquivosSD.mkdirs();
      } else {
        if (!diretorioArquivosSD.isDirectory()) {
          diretorioArquivosSD.delete();
          diretorioArquivosSD.mkdirs();
        }
      }
      // getPath drops the trailing separator of the suffix, and the cache is never cleared
      // afterwards.
      diretorioArquivos = diretorioArquivosSD.getPath();
    }
    return diretorioArquivos;
  }

  /**
   * True only when all six files exist: licence, products, attendances, waiters, categories and
   * optionals. The composition and units files are not required. A blank folder path gives false.
   */
  public static boolean getConfig_CheckCargaManual(Context context)
  {
    String xDir = getConfig_DiretorioArquivos(context);
    if (xDir.trim().length() > 0) {
      File cargaLicenca   = new File(xDir, ConfiguracoesUtils.FILE_LICENCA);
      File cargaProdutos  = new File(xDir, ConfiguracoesUtils.FILE_PRODUTOS);
      File cargaATEND     = new File(xDir, ConfiguracoesUtils.FILE_ATENDIMENTOS);
      File cargaGARCONS   = new File(xDir, ConfiguracoesUtils.FILE_GARCONS);
      File cargaCATEGORIA = new File(xDir, ConfiguracoesUtils.FILE_CATEGORIAS);
      File cargaOPCIONAIS = new File(xDir, ConfiguracoesUtils.FILE_OPCIONAIS);
      return (cargaLicenca.exists() && cargaProdutos.exists() && cargaATEND.exists() && cargaGARCONS.exists() && cargaCATEGORIA.exists() && cargaOPCIONAIS.exists());
    } else {
      return false;
    }
  }

  /**
   * Deletes the same six files that getConfig_CheckCargaManual requires and leaves any other load
   * files in place. Delete results are ignored.
   */
  public static void setConfig_DropCargaManual(Context context)
  {
    String xDir = getConfig_DiretorioArquivos(context);
    if (xDir.trim().length() > 0) {
      File cargaLicenca   = new File(xDir, ConfiguracoesUtils.FILE_LICENCA);
      File cargaProdutos  = new File(xDir, ConfiguracoesUtils.FILE_PRODUTOS);
      File cargaATEND     = new File(xDir, ConfiguracoesUtils.FILE_ATENDIMENTOS);
      File cargaGARCONS   = new File(xDir, ConfiguracoesUtils.FILE_GARCONS);
      File cargaCATEGORIA = new File(xDir, ConfiguracoesUtils.FILE_CATEGORIAS);
      File cargaOPCIONAIS = new File(xDir, ConfiguracoesUtils.FILE_OPCIONAIS);
      if (cargaLicenca.exists()  ) { cargaLicenca.delete();  }
      if (cargaProdutos.exists() ) { cargaProdutos.delete(); }
      if (cargaATEND.exists()    ) { cargaATEND.delete();    }
      if (cargaGARCONS.exists()  ) { cargaGARCONS.delete();  }
      if (cargaCATEGORIA.exists()) { cargaCATEGORIA.delete();}
      if (cargaOPCIONAIS.exists()) { cargaOPCIONAIS.delete();}
    }
  }

  /**
   * Computes the id once per process and afterwards returns the cached equipId. The id is built
   * from four parts in order. It starts with the prefix "35" and one checksum digit for each of 13
   * Build fields. Then come the ANDROID_ID (blank if null) and the stored UUID. Last is the
   * upper-case MD5 hex of those three joined. The value is also written to "deviceid", after that
   * key is blanked.
   */
  public static String getConfig_EquipID(Context context)
  {
    String strId = "";
    if (ConfiguracoesUtils.equipId.length() == 0) {
      String  tmpDevID, tmpSerID;
      // recupera (ou gera e armazena) o uuid
      String uuid = ConfiguracoesUtils.getConfig_Equip_UUID(context);
      // limpa o deviceid armazenado
      ConfiguracoesUtils.setString(context, "deviceid", "");

      // "35" seguido de um dígito de checksum para cada campo do Build
      tmpDevID =
          "35" +
          checksum(Build.BOARD)   + checksum(Build.BRAND)        + checksum(Build.CPU_ABI)   + checksum(Build.DEVICE)       +
          checksum(Build.DISPLAY) + checksum(Build.HOST)        + checksum(Build.ID)        + checksum(Build.MANUFACTURER) +
          checksum(Build.MODEL)   + checksum(Build.PRODUCT)     + checksum(Build.TAGS)      + checksum(Build.TYPE)         +
          checksum(Build.USER);
            
      // Recupera o ANDROID_ID
      tmpSerID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // A null ANDROID_ID becomes blank so that concatenation does not insert the text "null".
      if (tmpSerID == null) {
        tmpSerID = "";
      }
      // Example of the layout: 15 characters of prefix and checksum digits, then the ANDROID_ID,
      // then the 36-character UUID. The 32 hex characters of the hash are appended below.
      String oneId = tmpDevID + tmpSerID + uuid;
      // Cria um MD5 do oneId
      MessageDigest m;
      String hashMd5 = new String();
      try {
        // Cria uma instância (um MD5) 
        m = MessageDigest.getInstance("MD5");
        m.update( oneId.getBytes (), 0, oneId.length() );
        byte[] digest = m.digest  ();
        // Each digest byte becomes two hex digits, with a leading zero for values up to 0x0F. Byte
        // 10 becomes "0a", so the full hash is always 32 characters.
        for (int ia=0; ia < digest .length; ++ia){
          int b = digest[ia] & 0xFF;
          if (b <= 0x0F) {
            hashMd5 += "0";
          }
          // Coloca na string de bytes
          hashMd5 += Integer.toHexString(b);
        }
      } catch (NoSuchAlgorithmException e) {
        // If MD5 is unavailable, the hash stays empty and the id is built without it.
        e.printStackTrace();
      } 
      // Armazena um ID calculado no Preference
      String uniqueID = tmpDevID + tmpSerID + uuid + hashMd5.toUpperCase();
      ConfiguracoesUtils.setString(context, "deviceid", uniqueID);
      // Salva o id em uma variável estática
      ConfiguracoesUtils.equipId = uniqueID;
      strId = ConfiguracoesUtils.equipId;
    } else {
      strId = ConfiguracoesUtils.equipId;
    }
    return strId;
  }
  
  /**
   * Trims and upper-cases the manufacturer and the model, joins them with one space, and builds
   * this once per process.
   */
  public static String getConfig_ModeloDoEquipamento(Context context)
  {
    if (modeloDoEquipamento.length() == 0) {
      modeloDoEquipamento = Build.MANUFACTURER.trim().toUpperCase() + " " + Build.MODEL.trim().toUpperCase();
    }
    return modeloDoEquipamento;
  }

  /**
   * Returns Build.MANUFACTURER as is, without trimming or upper-casing.
   */
  public static String getConfig_MarcaDoEquipamento(Context context) {
    return Build.MANUFACTURER;
  }

  /**
   * Joins marcasAutorizadas with ", ", puts " e " before the last entry and "." after it. With the
   * current 22 entries, the text ends "NC e HT-704.". The incompatibility sentence is added only
   * when getConfig_MarcaAutorizada returns false.
   */
  public static String getConfig_ShowMarcasAutorizadas(Context context)
  {
    String resultado = "Marcas compatíveis: ";
    for (int i = 1; i <= ConfiguracoesUtils.marcasAutorizadas.length; i++) {
      resultado += ConfiguracoesUtils.marcasAutorizadas[i-1];
      // Index i is 1-based. When i equals length-1, the connector goes after the second-to-last
      // entry. The last entry fails both tests and gets the period.
      if (i == ConfiguracoesUtils.marcasAutorizadas.length - 1) {
        resultado += " e ";
      } else if (i < ConfiguracoesUtils.marcasAutorizadas.length) {
        resultado += ", ";
      } else {
    	  resultado += ".";
      }
    }
    if (!ConfiguracoesUtils.getConfig_MarcaAutorizada(context)) {
      resultado += "\nA marca \"" + Build.MANUFACTURER + "\" não é compatível com o aplicativo. Só é possível utilizar no modo de demonstração (usuário DEMO e senha DEMO) sem conectividade.";
    }
    return resultado;
  }

  // Todas as marcas são aceitas.
  public static boolean getConfig_MarcaAutorizada(Context context) {
    return true;
  }

  /**
   * Delegates with fixed timing arguments. The overload below does not read them.
   */
  public static boolean getConfig_MarcaLiberada(Context context) {
    return getConfig_MarcaLiberada(context, 500, 5000, false);
  }

  /**
   * Returns true without reading any of its four parameters.
   */
  public static boolean getConfig_MarcaLiberada(Context context, int millis, int millis_timeout, boolean aguarde) {
    return true;
  }
  
  /**
   * Parses the device id as ";"-separated name=value pairs, the same way getConfig_LicencaValor
   * does: names are trimmed and compared ignoring case, and the last match wins. Returns "" when
   * no pair matches. Calling it builds the device id if it is not cached yet.
   */
  public static String getConfig_EquipIdValor(Context context, String param) {
    String result = "";
    String equipId = getConfig_EquipID(context);
    String[] veParams = equipId.split("\\;");
    for (int i = 0; i < veParams.length; i++) {
      String[] veValor = veParams[i].split("\\=");
      if (veValor.length == 2 && veValor[0].trim().equalsIgnoreCase(param.trim()))
        result = veValor[1].trim();
    }
    return result;
  }

  /**
   * True when the SIM_OPERATOR_NAME value taken from the device id, or the device model, starts
   * with the fixed prefix checked for it. Both are trimmed and upper-cased first.
   */
  public static boolean getConfig_IsNextel(Context context) {
    return (ConfiguracoesUtils.getConfig_EquipIdValor(context, "SIM_OPERATOR_NAME").trim().toUpperCase().startsWith("NEXTEL") ||
            Build.MODEL.trim().toUpperCase().startsWith("TITANIUM"));
  }

  /**
   * Returns the installed versionName, or "na" when the package lookup fails.
   */
  private static String getConfig_SoftwareVersion(Context context)
  {
    String version = ".";
    try {
      PackageManager pm = context.getPackageManager();
      version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      version = "na";
    }
    
    return version;
  }

  /**
   * Only the LARGE screen-size class qualifies, and then only at medium or high density; anything
   * else gives false. On a LARGE screen the context is cast to Activity, so passing a plain
   * Context there throws ClassCastException.
   */
  public static boolean isTabletDevice(Context context) {
    boolean isTablet = (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    if (isTablet) {
      DisplayMetrics metrics = new DisplayMetrics();
      ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || 
          metrics.densityDpi == DisplayMetrics.DENSITY_HIGH            ||
          metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
          return true;
      }
    }
    return false;
  }

  /**
   * Checks WIFI first and falls back to mobile data only when WIFI info is missing or not
   * available. The result is whether the chosen network is connected, so an available but
   * disconnected WIFI gives false without trying mobile.
   */
  private static boolean MobileIsConnected(Context context){
    ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mobileInfo = null;
    if (connectivity != null) {
      mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (mobileInfo == null || !mobileInfo.isAvailable()) {
        mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      }
    }
    if (mobileInfo != null){
      return mobileInfo.isConnected();
    }else{
      return false;
    }
  }

  /**
   * Defaults to false until setConfig_CargaCompleta saves true. isCargaCompleta reads the same
   * key.
   */
  public static boolean getConfig_CargaCompleta(Context context) {
    return ConfiguracoesUtils.getBoolean(context, "cargacompleta", false);
  }

  /**
   * True only when the stored user name and password, each trimmed, equal exactly, case included,
   * the two fixed strings compared here.
   */
  public static boolean getConfig_isDarthVader(Context context) {
    return (ConfiguracoesUtils.getConfig_Usuario(context).trim().compareTo("fulano") == 0 &&
            ConfiguracoesUtils.getConfig_Senha(context).trim().compareTo("PLACEHOLDER_PASSWORD") == 0);
  }

  public static void setConfig_CargaCompleta(Context context, boolean value) {
    ConfiguracoesUtils.setBoolean(context, "cargacompleta", value);
  }

  /**
   * Copies nine bundled raw resources into the load folder under their load-file names. Then, if
   * the six files that getConfig_CheckCargaManual requires exist, it opens the
   * CargaDeCardapioDoArquivo screen from the given activity.
   */
  public static void CargaDemo(Activity activity)
  {
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_atendimentos_cg,        ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + ConfiguracoesUtils.FILE_ATENDIMENTOS);
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_categorias_cg,          ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + ConfiguracoesUtils.FILE_CATEGORIAS);
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_garcons_cg,             ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + ConfiguracoesUtils.FILE_GARCONS);
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_licenca_cg,             ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + ConfiguracoesUtils.FILE_LICENCA);
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_opcionais_cg,           ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + ConfiguracoesUtils.FILE_OPCIONAIS);
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_produtos_cg,            ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + ConfiguracoesUtils.FILE_PRODUTOS);
    // These two files have no name constant in this class, so their names are written inline.
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_produtosmontagem_cg,    ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + "ssresto_produtosmontagem_cg.txt");
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_produtosmontagemitens_cg, ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + "ssresto_produtosmontagemitens_cg.txt");
    CargaUtils.generateNoteOnSD(activity, R.raw.ssresto_unidades_cg,            ConfiguracoesUtils.getConfig_DiretorioArquivos(activity) + "/" + ConfiguracoesUtils.FILE_UNIDADES);
  
    // The screen opens only if all six required files are present after copying, so a missing one
    // skips it silently.
    if (ConfiguracoesUtils.getConfig_CheckCargaManual(activity)) {
      Intent intent = new Intent(activity, CargaDeCardapioDoArquivo.class);
      activity.startActivity(intent);
    }
  }

  /**
   * The admin flag goes to the copy for the current mode. User, password, save flag and id are
   * shared by both modes.
   */
  public static void clearUserSaved(Context context) {
    ConfiguracoesUtils.setConfig_Usuario(context, "");
    ConfiguracoesUtils.setConfig_Senha(context, "");
    ConfiguracoesUtils.setConfig_SalvarLogin(context, false);
    ConfiguracoesUtils.setConfig_IsAdmin(context, false);
    ConfiguracoesUtils.setConfig_UsuarioID(context, 0);
  }

  /**
   * Same split as clearUserSaved: the admin flag lands in the demo or normal copy, depending on
   * the mode at call time.
   */
  public static void saveUser(Context context, String user, String password, boolean save, boolean isAdmin, int id) {
    ConfiguracoesUtils.setConfig_Usuario(context, user);
    ConfiguracoesUtils.setConfig_Senha(context, password);
    ConfiguracoesUtils.setConfig_SalvarLogin(context, save);
    ConfiguracoesUtils.setConfig_IsAdmin(context, isAdmin);
    ConfiguracoesUtils.setConfig_UsuarioID(context, id);
  }

  /**
   * Demo mode is switched on first so that the admin flag written afterwards goes to
   * "isadmin_demo". In a different order, the normal-mode flag would be set instead. The user name
   * "demo" also makes isDemo(Context) true by name.
   */
  public static void saveUserDemo(Context context) {
    ConfiguracoesUtils.setConfig_ModoDemo(context, true);
    ConfiguracoesUtils.setConfig_Usuario(context, "demo");
    ConfiguracoesUtils.setConfig_Senha(context, "demo");
    ConfiguracoesUtils.setConfig_SalvarLogin(context, true);
    ConfiguracoesUtils.setConfig_IsAdmin(context, true);
    ConfiguracoesUtils.setConfig_UsuarioID(context, 1);
  }

  /**
   * True when the saved user name is "demo", ignoring case and surrounding spaces, or when the
   * demo flag is set. It can therefore be true while the dual-key accessors still use the normal
   * copies.
   */
  public static boolean isDemo(Context context) {
    return ConfiguracoesUtils.getConfig_Usuario(context).trim().equalsIgnoreCase("demo") || ConfiguracoesUtils.getConfig_ModoDemo(context);
  }

  /**
   * Setter overload sharing the name of the checks. It changes only the flag, not the user name.
   */
  public static void isDemo(Context context, boolean value) {
    setConfig_ModoDemo(context, value);
  }

  public static boolean isAdmin(Context context) {
    return ConfiguracoesUtils.getConfig_IsAdmin(context);
  }

  public static void isAdmin(Context context, boolean value) {
    ConfiguracoesUtils.setConfig_IsAdmin(context, value);
  }

  public static boolean isCargaCompleta(Context context) {
    return ConfiguracoesUtils.getConfig_CargaCompleta(context);
  }

  public static final void saveShowWifiNotificationSignalStatistics(final Context context, boolean show) {
    setBoolean(context, SHOW_WIFI_SIGNAL_STATISTICS_KEY, show);
  }

  /**
   * Returns null when the key has never been saved, so callers can tell unset from false. Unboxing
   * the result directly throws on null.
   */
  public static final Boolean getShowWifiNotificationSignalStatistics(final Context context) {
    Boolean result = null;

    SharedPreferences settings = context.getSharedPreferences(FILE, 0);
    if (settings.contains(SHOW_WIFI_SIGNAL_STATISTICS_KEY))
      result = settings.getBoolean(SHOW_WIFI_SIGNAL_STATISTICS_KEY, false);

    return result;
  }

  /**
   * Uses the application context rather than a caller's, and removes only the configuration key.
   */
  public static final void removeConfiguration(){
    TabletApplication.getAppContext()
                     .getSharedPreferences(ConfiguracoesUtils.FILE, 0)
                     .edit()
                     .remove(CONFIGURATION_KEY)
                     .commit();
  }

  /**
   * Serializes with JsonHelper and stores the text under CONFIGURATION_KEY; getConfiguration
   * reverses this.
   */
  public static final void saveConfiguration(final Configuration configuration){
    String strConfiguration = JsonHelper.serialize(configuration);
    setString(TabletApplication.getAppContext(), CONFIGURATION_KEY, strConfiguration);
  }

  /**
   * Null when nothing was saved. A stored empty string is passed to the deserializer instead of
   * being treated as absent.
   */
  public static final Configuration getConfiguration(){
    String strConfiguration = getString(TabletApplication.getAppContext(), CONFIGURATION_KEY, null);
    if (strConfiguration == null)
      return null;
    else
      return JsonHelper.deserialize(strConfiguration, Configuration.class);
  }

  /**
   * Defaults to false, so requesting orders stays off until saved as true.
   */
  public static final boolean getEnableRequestOrdersFromDeviceService(final Context context){
    SharedPreferences settings = context.getSharedPreferences(FILE, 0);
    return settings.getBoolean(ENABLE_REQUEST_ORDERS_FROM_DEVICE_SERVICE_KEY, false);
  }

  public static final void saveEnableRequestOrdersFromDeviceService(final Context context, boolean value){
    setBoolean(context, ENABLE_REQUEST_ORDERS_FROM_DEVICE_SERVICE_KEY, value);
  }

  /**
   * Falls back to 60 when unset. The setter below stores any int with no range check.
   */
  public static final int getIntervalTimeToRequestOrdersFromDevice(final Context context){
    SharedPreferences settings = context.getSharedPreferences(FILE, 0);
    return settings.getInt(INTERVAL_TIME_TO_REQUEST_ORDERS_FROM_DEVICE_KEY, DEFAULT_INTERVAL_TIME_TO_REQUEST_ORDERS_FROM_DEVICE);
  }

  public static final void saveIntervalTimeToRequestOrdersFromDevice(final Context context, int value){
    setInt(context, INTERVAL_TIME_TO_REQUEST_ORDERS_FROM_DEVICE_KEY, value);
  }

  public static final boolean getMandatoryAnswerQuantityPeopleAttendance(final Context context){
    SharedPreferences settings = context.getSharedPreferences(FILE, 0);
    return settings.getBoolean(MANDATORY_ANSWER_QUANTITY_PEOPLE_ATTENDANCE_KEY, false);
  }

  public static final void saveMandatoryAnswerQuantityPeopleAttendance(final Context context, boolean value){
    setBoolean(context, MANDATORY_ANSWER_QUANTITY_PEOPLE_ATTENDANCE_KEY, value);
  }

  public static final boolean getAcceptInformUserIdInNewOrder(final Context context){
    SharedPreferences settings = context.getSharedPreferences(FILE, 0);
    return settings.getBoolean(ACCEPT_INFORM_USER_ID_IN_NEW_ORDER_KEY, false);
  }

  public static final void saveAcceptInformUserIdInNewOrder(final Context context, boolean value){
    setBoolean(context, ACCEPT_INFORM_USER_ID_IN_NEW_ORDER_KEY, value);
  }

  /**
   * Null when no profile was saved. Otherwise the JSON is deserialized into a new Perfil on each
   * call.
   */
  public static Perfil getPerfil(@NonNull Context context) {
    String perfil = getString(context, PERFIL_KEY, null);
    if(perfil == null)
      return null;

    return JsonHelper.deserialize(perfil, Perfil.class);
  }

  /**
   * Overwrites any previously saved profile.
   */
  public static void savePerfil(@NonNull Context context, @NonNull Perfil perfil) {
    String strPerfil = JsonHelper.serialize(perfil);
    setString(context, PERFIL_KEY, strPerfil);
  }

  public static void removePerfil(@NonNull Context context) {
    context.getSharedPreferences(FILE, 0).edit().remove(PERFIL_KEY).commit();
  }

  /**
   * Same pattern as getPerfil, for the cashier session status.
   */
  public static CaixaStatus getCaixaSessionStatus(@NonNull Context context) {
    String cashier = getString(context, CASHIER_KEY, null);
    if (cashier== null)
      return null;

    return JsonHelper.deserialize(cashier, CaixaStatus.class);
  }

  public static void saveCaixaSessionStatus(@NonNull Context context, @NonNull CaixaStatus caixaSessionStatus) {
    String strCashier = JsonHelper.serialize(caixaSessionStatus);
    setString(context, CASHIER_KEY, strCashier);
  }

  public static void removeCaixaSessionStatus(@NonNull Context context) {
    context.getSharedPreferences(FILE, 0).edit().remove(CASHIER_KEY).commit();
  }

  /**
   * Stored as plain text, not JSON. getLastLancamentoPending returns null after
   * removeLastLancamentoPending.
   */
  public static void saveLastLancamentoPending(@NonNull Context context, @NonNull String lastLancamento) {
    setString(context, LANCAMENTO_KEY, lastLancamento);
  }

  public static String getLastLancamentoPending(@NonNull Context context) {
    return getString(context, LANCAMENTO_KEY, null);
  }

  public static void removeLastLancamentoPending(@NonNull Context context) {
    context.getSharedPreferences(FILE, 0).edit().remove(LANCAMENTO_KEY).commit();
  }

  public static void saveLastPedidoPagoNotSentWithSuccess(@NonNull Context context, @NonNull PedidoPagamento lastPedidoPago) {
    String strPedidoPagamento = JsonHelper.serialize(lastPedidoPago);
    setString(context, LAST_PEDIDO_PAGO_NOT_SENT_WITH_SUCCESS_KEY, strPedidoPagamento);
  }

  /**
   * Null for a missing, empty or blank value, unlike getPerfil, which checks only for missing.
   */
  public static PedidoPagamento getLastPedidoPagoNotSentWithSuccess(@NonNull Context context) {
    String strPedidoPagamento = getString(context, LAST_PEDIDO_PAGO_NOT_SENT_WITH_SUCCESS_KEY, null);
    if (strPedidoPagamento == null || strPedidoPagamento.trim().isEmpty())
      return null;

    return JsonHelper.deserialize(strPedidoPagamento, PedidoPagamento.class);
  }

  public static void removeLastPedidoPagoNotSentWithSuccess(@NonNull Context context) {
    context.getSharedPreferences(FILE, 0).edit().remove(LAST_PEDIDO_PAGO_NOT_SENT_WITH_SUCCESS_KEY).commit();
  }

  /**
   * Plain string, like the pending posting. A null from the getter means nothing was saved or it
   * was removed.
   */
  public static void saveAttendanceNotClosed(@NonNull Context context, @NonNull String lastAttendanceOpen) {
    setString(context, ATENDIMENTO_KEY, lastAttendanceOpen);
  }

  public static String getAttendanceNotClosed(@NonNull Context context) {
    return getString(context, ATENDIMENTO_KEY, null);
  }

  public static void removeAttendanceNotClosed(@NonNull Context context) {
    context.getSharedPreferences(FILE, 0).edit().remove(ATENDIMENTO_KEY).commit();
  }

  public static void savePrintProductionDOC(@NonNull Context context, boolean value) {
    setBoolean(context, PRINT_PRODUCTION_KEY, value);
  }

  /**
   * Defaults to true, so production documents print until this is saved as false.
   */
  public static boolean isPrintProductionDOC(@NonNull Context context) {
    return getBoolean(context, PRINT_PRODUCTION_KEY, true);
  }

  /**
   * Serializes the given printer config as is and stores it under PRINTER_CONFIGURATION_KEY.
   */
  public static void savePrinterConfiguration(@NonNull Context context, PrinterBluetoothConfig printerConfig) {
    String strPedidoPagamento = JsonHelper.serialize(printerConfig);
    setString(context, PRINTER_CONFIGURATION_KEY, strPedidoPagamento);
  }

  /**
   * Removes the stored printer configuration whatever printerConfig is passed; the argument is not
   * read.
   */
  public static void removerPrinterConfiguration(@NonNull Context context, PrinterBluetoothConfig printerConfig) {
    context.getSharedPreferences(FILE, 0).edit().remove(PRINTER_CONFIGURATION_KEY).commit();
  }

  /**
   * Null for missing or blank text, otherwise a newly deserialized PrinterBluetoothConfig.
   */
  public static PrinterBluetoothConfig getPrinterConfiguration(@NonNull Context context) {
    String strPrinterConfiguration = getString(context, PRINTER_CONFIGURATION_KEY, null);
    if (strPrinterConfiguration == null || strPrinterConfiguration.trim().isEmpty())
      return null;

    return JsonHelper.deserialize(strPrinterConfiguration, PrinterBluetoothConfig.class);
  }

}
