package net.norterel.restotablet.webservices;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import androidx.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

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
import app.server.ServerResponse;
import app.ui.TabletApplication;
import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.log.LogHandlerHelper_;
import net.norterel.restotablet.log.LogType;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.tasks.CargaDeCardapio;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.utils.DeviceHelper;
import net.norterel.restotablet.utils.DeviceHelper_;
import net.norterel.restotablet.utils.JsonHelper;
import app.support.DialogHelper;
import net.norterel.restotablet.utils.NetworkChecker;
import net.norterel.restotablet.utils.NetworkHelper_;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.StringBuilderWriter;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Classe para centralizar as requisições HTTP
 */

public class HttpUtils {

    public static final String SERVER_PORT = "8682";
    private static final String NETWORK_PATH_HELLO = ":" + SERVER_PORT + "/hello";
	/**
	 * Holds the same object the core urlGet returns. Each call swaps in the passed or a new
	 * ServerResponse, so it always reflects the latest request.
	 */
	public static ServerResponse httpCheckStatusGlobal;
	/**
	 * Weak references let these cached objects be collected between calls. The getters rebuild
	 * them whenever get() returns null.
	 */
	private static WeakReference<OkHttpClient> clientHttp;
	private static WeakReference<DeviceHelper> deviceHelper;
	private static WeakReference<Request.Builder> requestBuilder;
	private static boolean erroHttp;
	private static final String DEVICE_HEADER = "Device";
	private static final String CONNECTION_HEADER = "Conexao";

	static {
		erroHttp = false;
	}

	/**
	 * Read-and-clear: a second call right after returns false unless another request failed in
	 * between. The core urlGet also resets the flag at its start.
	 */
	public static boolean getErroHttp() {
		boolean erro_http_result = erroHttp;
		erroHttp = false;
		return erro_http_result;
	}

	private HttpUtils() {

	}

	public static boolean hello(Context c, int timeOut, boolean showErrors) {

		// Brings out-of-range values back to the default, for example 0 or 150000 become 60000.
		timeOut = reviseTimeOut(timeOut);
        String chamada = urlGetPrefixo() + "/" + "hello";
        String result = urlGet(((c == null) ? TabletApplication.getAppContext() : c), chamada, showErrors, timeOut);
        // The body is compared after trimming. Failed requests yield an empty body, so they give
        // false rather than an exception.
        return result.trim().toLowerCase().equalsIgnoreCase("hello");
    }

	public static boolean hello(Context c) {
		return hello(c, 1000, false);
	}

	public static String urlEncodeParam(String value) {
		try {
			// Form encoding turns spaces into '+' and reserved characters into escapes, for
			// example "a b&c" becomes "a+b%26c".
			value = URLEncoder.encode(value, "UTF-8").toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String urlEncodeParam(Object obj) {
		// The object is serialized to JSON first, so it can travel as one encoded query parameter.
		return urlEncodeParam(JsonHelper.serialize(obj));
	}

	public static String urlGetServidorNome() {
		return ConfiguracoesUtils.getConfig_Servidor(TabletApplication
				.getAppContext());
	}

	public static String urlGetPorta() {
		return SERVER_PORT;
	}

	public static String urlGetPrefixo() {
		return "http://" + urlGetServidorNome() + ":" + urlGetPorta();
	}

	/**
	 * Returns 0 when dtmax is before dtmin or the two fall on different calendar days. For
	 * example, 10:00:00.000 and 10:00:01.500 on the same day give 1500.
	 */
	public static int milisegundos(DateTime dtmin, DateTime dtmax) {
		int ret = 0;
		// controla para considerar somente os milisegundos se forem
		// do mesmo dia
		if (dtmax.isAfter(dtmin) || dtmax.isEqual(dtmin)) {
			Days diff = Days.daysBetween(new LocalDate(dtmin),
					new LocalDate(dtmax));
			if (diff.getDays() == 0) {
				ret = dtmax.getMillisOfDay() - dtmin.getMillisOfDay();
			}
		}

		return ret;
	}

	public static <T> T urlGet(String urlAddress, Class<T> clazz) {
		T result;

		try {
			ServerResponse status = urlGet(urlAddress);
			// Any exception from the request or from deserializing the body ends in null. Failed
			// requests carry an empty body.
			result = JsonHelper.deserialize(status.getBody(), clazz);

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	public static <T> T urlGet(String urlAddress, Type typeOfT) {
		T result;

		try {
			ServerResponse status = urlGet(urlAddress);
			result = JsonHelper.deserialize(status.getBody(), typeOfT);

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

    /**
     * Synchronized because it mutates the static httpCheckStatusGlobal and erroHttp and reuses the
     * shared request builder. Result codes: 0 success, 1 non-2xx status, 2 I/O failure, 4 no
     * network, 5 blocked by the preferred Wi-Fi setting.
     */
    public static synchronized ServerResponse urlGet(Context context, String urlAddress, int timeOut, ServerResponse previousHttpCheckStatus, boolean showErrors) {
        erroHttp = false;
        // Relaxes StrictMode for the calling thread so the blocking network call is allowed there,
        // including on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        DateTime startTime = new DateTime();
        String retorno;

        if (previousHttpCheckStatus == null) {
            previousHttpCheckStatus = new ServerResponse();
        }

        httpCheckStatusGlobal = previousHttpCheckStatus;

        // Code 5 is checked before the URL is built or connectivity is tested.
        if (!NetworkChecker.checkWifiPreferencial(context, false)) {
            httpCheckStatusGlobal.set(5,
                    "Erro:\n" + "Configurado para só trafegar por rede wifi preferencial", "", new DateTime().getMillisOfDay() - startTime.getMillisOfDay());

            erroHttp = true;
            return httpCheckStatusGlobal;
        }

        // Prefixes bare paths: "/menu" and "menu" both become prefix + "/menu". Addresses starting
        // with "http" or with the server name are left unchanged.
        if (urlAddress.startsWith("/") || !(urlAddress.startsWith("http") || urlAddress.startsWith(urlGetServidorNome()))) {
            if (urlAddress.startsWith("/")) {
                urlAddress = urlGetPrefixo() + urlAddress;
            } else {
                urlAddress = urlGetPrefixo() + "/" + urlAddress;
            }
        }

        if (!NetworkChecker.connected()) {
            httpCheckStatusGlobal.set(4,
                    "Erro:\n" + "Nenhuma rede encontrada", "", new DateTime().getMillisOfDay() - startTime.getMillisOfDay());

            erroHttp = true;
            return httpCheckStatusGlobal;
        }

        try {
            // The builder is shared across calls, so its URL and headers are overwritten each
            // time. That is why addHeader removes any header it does not set.
            Request.Builder req = getRequestBuilderInstance().url(urlAddress);
            addHeader(context, req);
            Request request = req.build();
            // newBuilder reuses the cached client's pool but applies per-call limits. For example,
            // 90000 gives connect 60000 and read 50000, while 5000 gives 5000 for both.
            Response response = getClientHttpInstance().newBuilder()
                    .connectTimeout(Math.min(reviseTimeOut(timeOut), 60000), TimeUnit.MILLISECONDS)
                    .readTimeout(Math.min(reviseTimeOut(timeOut), 50000), TimeUnit.MILLISECONDS)
                    .build().newCall(request).execute();

            try {
                // The response is closed in the finally block even when parseToString throws, and
                // that exception then reaches the IOException catch.
                if (response.isSuccessful()) {
                    retorno = parseToString(response);
                    httpCheckStatusGlobal.set(0, "OK", retorno, new DateTime().getMillisOfDay() - startTime.getMillisOfDay());
                } else {
                    erroHttp = true;
                    // status != 200
                    httpCheckStatusGlobal.set(1,
                            "Erro:\n" + "Nada foi retornado", retorno = "", new DateTime().getMillisOfDay() - startTime.getMillisOfDay());

                }
            } finally {
                // Prevent leak connection.
                response.close();
            }

        } catch (IOException e) {
            // Records code 2 with the exception message. This catch also handles failures rethrown
            // by parseToString.
            Log.e("SSResto", "Error while requesting server.\n" + urlAddress, e);
            checkFailedNetworkConnection(context, urlAddress, e);
            erroHttp = true;
            retorno = "";
            httpCheckStatusGlobal.set(2,
                    "Erro:\n" + e.getMessage(), retorno, new DateTime().getMillisOfDay() - startTime.getMillisOfDay());
        }

        return httpCheckStatusGlobal;
    }

	/**
	 * The Device header is always set. The connection and user headers are either set or removed,
	 * so values from a prior request on the shared builder do not leak into this one.
	 */
	private static void addHeader(@NonNull Context context, @NonNull Request.Builder req) {
		req.header(DEVICE_HEADER, getDeviceHelperInstance(context).getUniqueDeviceId());
		addHeaderConnection(context, req);
		addHeaderUser(context, req);
	}

	private static void addHeaderUser(@NonNull Context context, @NonNull Request.Builder req) {
		int usuario = ConfiguracoesUtils.getConfig_UsuarioID(context);

		// A user id of 0 means no user is logged in, so the header is dropped.
		if(usuario == 0) {
			req.removeHeader("Usuario");
			return;
		}

		req.header("Usuario" , String.valueOf(usuario));
	}

	private static void addHeaderConnection(@NonNull Context context, @NonNull Request.Builder req) {
		Perfil perfil = ConfiguracoesUtils.getPerfil(context);
		// Sent only when the profile has a non-blank connection id.
		if(perfil != null && perfil.getConexaoId() != null && !perfil.getConexaoId().trim().isEmpty()) {
			req.header(CONNECTION_HEADER, perfil.getConexaoId());
		} else {
			req.removeHeader(CONNECTION_HEADER);
		}
	}

	private static DeviceHelper getDeviceHelperInstance(@NonNull Context context) {
		// Rebuilt when it was never created or has been collected.
		if(deviceHelper == null || deviceHelper.get() == null) {
			deviceHelper = new WeakReference<>(DeviceHelper_.getInstance_(context));
		}

		return deviceHelper.get();
	}

	/**
	 * Envio de uma requisicao http
	 */
	public static String urlGet(Context c, String urlAddress,
			boolean showErrors) {
		return urlGet(c, urlAddress, showErrors, 60000);
	}

	public static String urlGet(Context c, String urlAddress,
			boolean showErrors, int timeOut) {
		ServerResponse status;
		String result;

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build());

		if (urlAddress.startsWith("/")
				|| !(urlAddress.startsWith("http") || urlAddress
						.startsWith(urlGetServidorNome()))) {
			if (urlAddress.startsWith("/")) {
				urlAddress = urlGetPrefixo() + urlAddress;
			} else {
				urlAddress = urlGetPrefixo() + "/" + urlAddress;
			}
		}

		timeOut = reviseTimeOut(timeOut);

		try {
			// The inner call is made with showErrors false. Instead, the dialog is shown here for
			// any non-zero code, which covers codes 1, 2, 4 and 5.
			status = urlGet(c, urlAddress, timeOut, null, false);

			if (showErrors) {
				if (status.getCode() > 0) {
					DialogHelper.showError(c, "Erro Http", status.getError());
				}

			}
			// This is an empty string for every failure code.
			result = status.getBody();
		} catch (Exception e) {
			Log.e("URLGET", String.valueOf(e.getMessage()));
			result = "";
		}

		return result;
	}

	public static ServerResponse urlGet(String urlAddress) {
		return urlGet(TabletApplication.getAppContext(), urlAddress, 60000,
				null, false);
	}

	/**
	 * Exceptions from hello are logged and reported as false.
	 */
	public static boolean serverActive(Context c, int timeOut,
			boolean showErrors) {
		boolean result = false;
		timeOut = reviseTimeOut(timeOut);

		try {
			result = hello(c, timeOut, showErrors);
		} catch (Exception e) {
			Log.e("HTTP", e.getMessage());
		}

		return result;
	}

	public static boolean serverActive(Context c) {
		return serverActive(c, 1000, false);
	}

	/**
	 * Runs the checks in order and stops at the first failure: authorized brand, active data
	 * network, preferred Wi-Fi, the server answering hello within 1 s, and a completed product
	 * load. Only passing all of them returns true.
	 */
	public static boolean testeCompletoDeConectividade(final Context c) {
		// Verificar se a marca do equipamento esta autorizada
		if (!ConfiguracoesUtils.getConfig_MarcaAutorizada(c)) {
			DialogHelper.showError(c, "Marca Incompatível",
					ConfiguracoesUtils.getConfig_ShowMarcasAutorizadas(c));
			return false;
		}

		// Verificar se a máquina está conectada a alguma rede de
		// dados
		if (!NetworkChecker.connected()) {
			DialogHelper
					.showError(
							c,
							"Conectividade",
							"Não há conexões de dados ativas.  Conecte-se a rede antes de entrar no sistema.");
			return false;
		}

        if (!NetworkChecker.checkWifiPreferencial(c, true)) {
            return false;
        }

		// Verificar se o servidor esta devidamente Rodando
		if (!serverActive(c)) {
			DialogHelper
					.showError(
							c,
							"Conectividade",
							"A máquina cujo ip é '"
									+ ConfiguracoesUtils
											.getConfig_ServidorGeral(c)
									+ "' está ligada, mas o SSWebServer não está ativo. "
									+ "Ative o aplicativo no servidor '"
									+ ConfiguracoesUtils
											.getConfig_ServidorGeral(c)
									+ "' ou verifique se a porta de comunicação 8682 está "
									+ "liberada no firewall.");
			return false;
		}

		if (!ConfiguracoesUtils.getConfig_CargaCompleta(c)) {
			// Returns false right away while the dialog is still open, so the result does not wait
			// for the answer. Choosing "Sim" opens CargaDeCardapio.
			final SSAlertDialog alert = new SSAlertDialog(c, "Carga Pendente",
					"É necessário completar uma carga de produtos para começar "
							+ "a utilizar o equipamento.\nDeseja efetuar uma carga de produtos"
							+ " agora?", R.drawable.questao,
					true) {

				@Override
				public boolean onOkClicked() {
					Intent intent = new Intent(c, CargaDeCardapio.class);
					c.startActivity(intent);
					return true;
				}

				@Override
				public boolean onCancelClicked() {
					return true;
				}
			};
			alert.setBtnOkText("Sim");
			alert.setBtnCancelText("Não");
			alert.show();
			return false;
		}

		return true;
	}

	/**
	 * Values of 0 or less, or 120000 ms or more, become 60000. For example, -1 becomes 60000 and
	 * 119999 is kept.
	 */
	public static int reviseTimeOut(int timeOut) {
		if (timeOut <= 0 || timeOut >= (1000 * 120)) {
			timeOut = 60000;
		}
		return timeOut;
	}

	private static OkHttpClient getClientHttpInstance() {
		OkHttpClient client = clientHttp == null ? null : clientHttp.get();
		if (client == null) {
			// These are base timeouts. urlGet and hasValidServerAddress override the connect
			// timeout (and urlGet the read timeout) per call.
			client = new OkHttpClient.Builder()
					.connectTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(10, TimeUnit.SECONDS)
					.readTimeout(50, TimeUnit.SECONDS)
					.build();

			clientHttp = null;
			clientHttp = new WeakReference<>(client);
		}

		return client;
	}

	private static Request.Builder getRequestBuilderInstance() {
		Request.Builder builder = requestBuilder == null ? null : requestBuilder.get();
		if (builder == null) {
			builder = new Request.Builder();
			requestBuilder = new WeakReference<>(builder);
		}

		return builder;
	}

	private static String parseToString(Response response) throws IOException {
		Reader responseReader = null;
		try {
			StringBuilderWriter result = new StringBuilderWriter();
			char[] buffer = new char[512];

			// Decodes the body as characters in 512-char chunks. OkHttp takes the charset from
			// Content-Type and defaults to UTF-8.
			responseReader = response.body().charStream();

			IOUtils.copyLarge(responseReader, result, buffer);

			return result.toString();
		} catch (IOException io) {
			Log.e("SSResto",
					"Error while parse response body(inputStream) to String.", io);
			// Rethrown as IOException so the core urlGet catch records code 2.
			throw new IOException(
					"Error while parse response body(inputStream) to String.",
					io);
		} finally {
			IOUtils.closeQuietly(responseReader);
		}
	}

	private static void checkFailedNetworkConnection(Context context, String urlAddress, Throwable t) {
		// Only connection, socket and timeout failures are sent to Crashlytics and to the local
		// log along with the current Wi-Fi name. Other errors are logged only by the callers.
		if(t instanceof ConnectException
				|| t instanceof SocketException
				|| t instanceof SocketTimeoutException) {
			Crashlytics.log("Error while requesting server: " + urlAddress);
			Crashlytics.logException(t);
			// The referent is set on the shared enum constant just before it is logged.
			LogType.FAILED_NETWORK_CONNECTION.setReferent(NetworkHelper_.getInstance_(context).getWifiName());
			LogHandlerHelper_.getInstance_(context).log(new LogType[]{LogType.FAILED_NETWORK_CONNECTION});
		}
	}

	/**
	 * Verifica se o endereço (hostname ou ip) tem o servidor SSResto.
	 * O envio dessa requisição deve ser feito o mais rápido possível e em desespero para um timeout ser feito.
	 * @param context
	 * @param host Endereço do host a ser verificado.
	 * @return Verdadeiro ou falso para a existência do servidor no host.
	 * @throws GenericException Problema genérico de qualquer origem que cause uma exceção não tratada.
	 */
	public static boolean hasValidServerAddress(Context context, String host) throws GenericException {
		String url = "http://" + host + NETWORK_PATH_HELLO;

		try {
			// Uses a fresh builder rather than the shared one, so this unsynchronized call does
			// not touch urlGet's request state.
			Request.Builder req = new Request.Builder().url(url);
			addHeader(context, req);

			
			// Connect is limited to 15 seconds, while read keeps the cached client's 50 seconds.
			OkHttpClient httpClient = getClientHttpInstance().newBuilder()
						.connectTimeout(15, TimeUnit.SECONDS).build();

			Call call = httpClient.newCall(req.build());

			Response response = call.execute();

			try {
				if (response.isSuccessful()) {
                    String responseAsString = parseToString(response);
					// Unlike hello, the body is not trimmed here. A non-2xx response falls through
					// to return false.
					return responseAsString.equalsIgnoreCase("hello");
				}

			} finally {
				// Prevent leak response.
				response.close();
			}

		} catch (Throwable t) {
			// Any Throwable, including a timeout, becomes a GenericException, so an unreachable
			// host throws instead of returning false.
			Log.e("SSResto", "Error while testing(/hello) server address.", t);
            checkFailedNetworkConnection(context, url, t);
			throw new GenericException("Error while testing(/hello) server address.", t);
		}

		return false;
	}
}
