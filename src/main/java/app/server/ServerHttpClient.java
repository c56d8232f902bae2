/*
 * Sends HTTP GET requests to the configured server on port 8682 through OkHttp, adds device,
 * connection and user headers to every request, and reports the outcome as a ServerResponse with a
 * numeric result code. executeRequest is the core: fetchText, fetchObject, requestUrl and the ping
 * helpers resolve relative URLs against getBaseUrl, clamp timeouts and delegate to it. One
 * OkHttpClient is cached behind a weak reference, and each call derives a client with its own
 * timeouts from it. executeRequest is synchronized and stores the response object it fills in the
 * static lastResponse. ensureReadyForSync chains device, network, server and catalog-load checks,
 * showing a dialog when a check fails.
 */
package app.server;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import app.io.IoUtils;
import app.logging.AppLogger;
import app.support.AndroidDeviceIdProvider;
import app.support.AppSettings;
import app.support.AppWifiInfo;
import app.support.DeviceIdProvider;
import app.support.DialogHelper;
import app.support.JsonHelper;
import app.support.WifiHelper;
import app.ui.TabletApplication;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import net.norterel.restotablet.R;
import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.log.LogType;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.tasks.CargaDeCardapio;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.output.StringBuilderWriter;
import org.joda.time.DateTime;

public class ServerHttpClient {

    /**
     * Weak references let the cached client and device-id provider be reclaimed; buildClient and
     * getDeviceInfo recreate them when the reference has been cleared.
     */
    private static WeakReference<OkHttpClient> clientCache;
    private static WeakReference<DeviceIdProvider> deviceInfoCache;

    private static void addDefaultHeaders(Context ctx, Request.Builder b) {
        // The Device header is sent on every request; Conexao and Usuario are added only when they
        // are configured.
        b.header("Device", ServerHttpClient.getDeviceInfo(ctx).getDeviceId());
        ServerHttpClient.addConexaoHeader(ctx, b);
        ServerHttpClient.addUsuarioHeader(ctx, b);
    }

    private static void addConexaoHeader(Context ctx, Request.Builder b) {
        Perfil pei = AppSettings.getPerfil(ctx);
        // A connection id made only of whitespace counts as absent.
        if (pei != null && pei.getConexaoId() != null && !pei.getConexaoId().trim().isEmpty()) {
            b.header("Conexao", pei.getConexaoId());
        }
    }

    private static void addUsuarioHeader(Context ctx, Request.Builder b) {
        int usId = AppSettings.getUsuarioId(ctx);
        // A user id of 0 means no user, so the header is left out.
        if (usId == 0) {
            return;
        }
        b.header("Usuario", String.valueOf(usId));
    }

    private static void reportConnectionFailure(Context ctx, String url, Throwable ex) {
        // Only socket-level failures are logged, tagged with the current Wi-Fi SSID; HTTP error
        // statuses never reach this method.
        if (ex instanceof ConnectException || ex instanceof SocketException || ex instanceof SocketTimeoutException) {
            LogType logT = LogType.FAILED_NETWORK_CONNECTION;
            logT.setReferent(AppWifiInfo.getInstance(ctx).getSsid());
            AppLogger.getInstance(ctx).log(logT);
        }
    }

    /**
     * These timeouts are defaults: callers use newBuilder to derive clients with their own
     * timeouts, and those derived clients share the cached client's connection pool and
     * dispatcher.
     */
    private static OkHttpClient buildClient() {
        OkHttpClient client = clientCache != null ? clientCache.get() : null;
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build();
            clientCache = null;
            clientCache = new WeakReference<>(client);
        }
        return client;
    }

    private static DeviceIdProvider getDeviceInfo(Context ctx) {
        if (deviceInfoCache == null || deviceInfoCache.get() == null) {
            deviceInfoCache = new WeakReference<DeviceIdProvider>(AndroidDeviceIdProvider.getInstance(ctx));
        }
        return deviceInfoCache.get();
    }

    /**
     * Probes an address given by the caller rather than the saved server, using port 8682 and a 15
     * second connect timeout. Returns true only if the body is "hello" in any case, returns false
     * on a non-2xx status, and logs and rethrows any throwable as GenericException.
     */
    public static boolean checkServerAddress(Context ctx, String serverAddr)  throws GenericException {
        String url = "http://" + serverAddr + ":8682/hello";
        try {
            Request.Builder b = new Request.Builder().url(url);
            addDefaultHeaders(ctx, b);
            Request req = b.build();
            Response resp = buildClient().newBuilder().connectTimeout(15, TimeUnit.SECONDS).build().newCall(req).execute();
            try {
                if (resp.isSuccessful()) {
                    String body = readResponseBody(resp);
                    return body.equalsIgnoreCase("hello");
                } else {
                    return false;
                }
            } finally {
                // Closing the response releases its connection back to the pool.
                resp.close();
            }
        } catch (Throwable ex) {
            Log.e("SSResto", "Error while testing(/hello) server address.", ex);
            reportConnectionFailure(ctx, url, ex);
            throw new GenericException("Error while testing(/hello) server address.", ex);
        }
    }

    public static boolean pingServer(Context ctx) {
        return pingServerWithTimeout(ctx, 1000, false);
    }

    public static boolean pingServerWithTimeout(Context ctx, int timeOut, boolean showErrorDialog) {
        timeOut = clampTimeout(timeOut);
        // A null ctx is replaced with the application context, and the assignment inside the
        // condition also updates ctx. fetchTextWithTimeout returns an empty string on failure, so
        // a failed request yields false rather than an exception.
        String data = fetchTextWithTimeout(ctx == null
                ? (ctx = TabletApplication.getAppContext())
                        : ctx, getBaseUrl() + "/hello", showErrorDialog, timeOut);
        return data.trim().toLowerCase().equalsIgnoreCase("hello");
    }

    /**
     * Reads the whole body as text, using the charset OkHttp takes from the response's content
     * type.
     */
    private static String readResponseBody(Response response) throws IOException {
        Reader in = null;
        char[] buff = new char[512];
        try {
            StringBuilderWriter data = new StringBuilderWriter();
            in = response.body().charStream();
            IoUtils.copy(in, data, buff);
            return data.toString();
        } catch (IOException ex) {
            Log.e("SSResto", "Error while parse response body(inputStream) to String.", ex);
            throw new IOException("Error while parse response body(inputStream) to String.", ex);
        } finally {
            IoUtils.closeReader(in);
        }
    }

    public static int clampTimeout(int timeOut) {
        // Out-of-range values map to 60000 rather than to the nearest bound: 0 and 150000 both
        // become 60000, while 1000 and 119999 are kept.
        if (timeOut <= 0 || timeOut >= 120000) {
            return 60000;
        }
        return timeOut;
    }

    public static boolean isServerReachable(Context ctx) {
        return isServerReachableWithTimeout(ctx, 1000, false);
    }

    public static boolean isServerReachableWithTimeout(Context ctx, int timeOut, boolean showErrorDialog) {
        timeOut = clampTimeout(timeOut);
        boolean reachable;
        try {
            // Any exception from the ping is turned into false, so callers only ever get a yes or
            // no.
            reachable = pingServerWithTimeout(ctx, timeOut, showErrorDialog);
        } catch (Exception e) {
            Log.e("HTTP", e.getMessage());
            reachable = false;
        }
        return reachable;
    }

    /**
     * Runs the checks in order and stops at the first failure, returning false. The server is
     * pinged only after the device is known to be online and on the preferred Wi-Fi.
     */
    public static boolean ensureReadyForSync(Context ctx) {
        if (!AppSettings.isCompatibleDevice(ctx)) {
            DialogHelper.showError(ctx, "Marca Incompatível", AppSettings.buildCompatibleBrandsMessage(ctx));
            return false;
        }
        if (!WifiHelper.isOnline()) {
            DialogHelper.showError(ctx, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a rede antes de entrar no sistema.");
            return false;
        }
        if (!WifiHelper.ensurePreferredWifi(ctx, true)) {
            return false;
        }
        if (!isServerReachable(ctx)) {
            DialogHelper.showError(ctx, "Conectividade", "A máquina cujo ip é '" + AppSettings.getServidor(ctx) + "' está ligada, mas o SSWebServer não está ativo. Ative o aplicativo no servidor '" + AppSettings.getServidor(ctx) + "' ou verifique se a porta de comunicação 8682 está liberada no firewall.");
            return false;
        }
        // When the catalog load is incomplete, this offers to open the load screen on "Sim" but
        // still returns false, so the caller does not go on with the sync.
        if (!AppSettings.isCargaCompleta(ctx)) {
            SSAlertDialog cd = new SSAlertDialog(ctx, "Carga Pendente", "É necessário completar uma carga de produtos para começar a utilizar o equipamento.\nDeseja efetuar uma carga de produtos agora?", R.drawable.questao, true) {
                public boolean isCancelable() {
                    return true;
                }

                @Override
                public boolean onOkClicked() {
                    Intent it = new Intent(ctx, CargaDeCardapio.class);
                    ctx.startActivity(it);
                    return true;
                }

                @Override
                public boolean onCancelClicked() {
                    return true;
                }
            };

            cd.setBtnOkText("Sim");
            cd.setBtnCancelText("Não");
            cd.show();
            return false;
        }
        return true;
    }

    /**
     * Serializes the object to JSON and URL-encodes the result for use as a query parameter value.
     */
    public static String encodeParam(Object obj) {

        String json = JsonHelper.toJson(obj);
        String returnValue = urlEncode(json);
        return returnValue;
    }

    public static String urlEncode(String data) {
        // URLEncoder turns spaces into "+". UTF-8 is always supported by the Java platform; if the
        // encoding call fails anyway, the input is returned unencoded.
        try {
            data = URLEncoder.encode(data, "UTF-8").toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static <T> T fetchObject(String url, final Class<T> clazz) {
        // Network, status and parse failures all give null; the result code of the last call stays
        // available in lastResponse.
        try {
            ServerResponse reps = requestUrl(url);
            T obj = JsonHelper.fromJson(reps.getBody(), clazz);
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fetchObjectOfType(String url, final Type type) {
        try {
            ServerResponse reps = requestUrl(url);
            T obj = JsonHelper.fromJsonType(reps.getBody(), type);
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * executeRequest assigns this before the request runs, so it points at a response whose code
     * is still being filled in until that call returns.
     */
    public static ServerResponse lastResponse;

    public static String fetchText(Context context, String url, boolean showWarning) {
        return fetchTextWithTimeout(context, url, showWarning, 60000);
    }

    public static String fetchTextWithTimeout(Context ctx, String url, boolean showWarning, int timeOut) {
        //use to allow network connection on main UI thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The permissive policy applies only to the calling thread, so that thread can do network
        // I/O even if it is the UI thread.
        StrictMode.setThreadPolicy(policy);

        String returnValue = "";
        ServerResponse reps;
        if (url.startsWith("/") || (!url.startsWith("http") && !url.startsWith(getServerAddress()))) {
            if (url.startsWith("/")) {
                url = getBaseUrl() + url;
            } else {
                url = getBaseUrl() + "/" + url;
            }

        }
        timeOut = clampTimeout(timeOut);
        try {
            reps = executeRequest(ctx, url, timeOut, null, false);
            if (showWarning) {
                // Every failure code is greater than 0, so any failed request shows the error
                // dialog when showWarning is set.
                if (reps.getCode() > 0) {
                    DialogHelper.showError(ctx, "Erro Http", reps.getError());
                }
            }
            // Failure codes carry an empty body, so the method then returns an empty string, just
            // as when an exception is caught.
            returnValue = reps.getBody();
        } catch (Exception e) {
            Log.e("URLGET", String.valueOf(e.getMessage()));
        }

        return returnValue;
    }

    // Result codes: 0 OK, 1 unsuccessful response, 2 I/O error, 4 no network, 5 not on the preferred wifi.
    public synchronized static ServerResponse executeRequest(Context ctx, String url, int timeOut, ServerResponse reps2, boolean isOffline) {
        // The method is synchronized so that requests run one at a time. Passing reps2 lets a
        // caller reuse its own response object; otherwise a new one is created.
        hasError = false;
        //use to allow network connection on main UI thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        DateTime sInicio = new DateTime();
        if (reps2 == null) {
            reps2 = new ServerResponse();
        }
        lastResponse = reps2;
        // The preferred-Wi-Fi check runs before URL resolution and the online check, and it
        // reports code 5.
        if (!WifiHelper.ensurePreferredWifi(ctx, false)) {
            reps2.set(5, "Erro:\nConfigurado para só trafegar por rede wifi preferencial", "", new DateTime().getMillis() - sInicio.getMillis());
            hasError = true;
            return reps2;
        }
        if (url.startsWith("/") || (!url.startsWith("http") && !url.startsWith(getServerAddress()))) {
            if (url.startsWith("/")) {
                url = getBaseUrl() + url;
            } else {
                url = getBaseUrl() + "/" + url;
            }

        }

        if (!WifiHelper.isOnline()) {
            // Code 4 means no network is available, and in that case no request is attempted.
            reps2.set(4, "Erro:\nNenhuma rede encontrada", "", new DateTime().getMillis() - sInicio.getMillis());
            hasError = true;
            return reps2;
        }
        try {
            Request.Builder b = new Request.Builder().url(url);
            addDefaultHeaders(ctx, b);
            Request req = b.build();
            // The per-call timeout applies to both connect and read, while writes keep the cached
            // client's 10 second limit; a 1000 ms ping therefore fails if the server takes longer
            // than one second to answer.
            Response resp = buildClient().newBuilder()
                    .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .build().newCall(req).execute();
            try {
                if (resp.isSuccessful()) {
                    String body = readResponseBody(resp);
                    reps2.set(0, "OK", body, new DateTime().getMillis() - sInicio.getMillis());
                } else {
                    hasError = true;
                    // Any non-2xx status becomes code 1 with an empty body, and the HTTP status
                    // itself is not kept.
                    reps2.set(1, "Erro:\nNada foi retornado", "", new DateTime().getMillis() - sInicio.getMillis());
                }
            } finally {
                resp.close();
            }
            return reps2;
        } catch (IOException ex) {
            // the query string may carry credentials, so it is left out of the log
            int queryStart = url.indexOf('?');
            // For example, a request to .../auth2.asp?user=a&pass=b is logged as .../auth2.asp.
            Log.e("SSResto", "Error while requesting server.\n" + (queryStart >= 0 ? url.substring(0, queryStart) : url), ex);
            reportConnectionFailure(ctx, url, ex);
            hasError = true;
            // Only IOException is turned into code 2; other runtime exceptions propagate to the
            // caller.
            reps2.set(2, "Erro:\n" + ex.getMessage(), "", new DateTime().getMillis() - sInicio.getMillis());
            return reps2;
        }

    }

    private static boolean hasError = false;

    public static ServerResponse requestUrl(String url) {
        // Uses the application context and a 60 second timeout, for callers that have no Context
        // of their own.
        return executeRequest(TabletApplication.getAppContext(), url, 60000, null, false);
    }

    public static String getPort() {
        String port = "8682";

        return port;
    }

    public static String getBaseUrl() {
        return "http://" + getServerAddress() + ":" + getPort();
    }

    public static String getServerAddress() {
        String addr = AppSettings.getActiveServer(TabletApplication.getAppContext());
        return addr;
    }
}
