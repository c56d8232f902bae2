/*
 * Sends LogType entries to Loggly as one message per call, enriched with license, user, device,
 * server, network and version details. Each message carries its own tag list, set on the shared
 * client just before sending. A failed send is put in a set of unsent messages and schedules one
 * delayed retry pass; a success removes its message from that set, and a pass resends every
 * message still in it. log and sendLog are synchronized on this singleton.
 */
package net.norterel.restotablet.log.loggly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.tony19.loggly.ILogglyClient;
import com.github.tony19.loggly.LogglyClient;

import java.util.HashSet;
import java.util.Set;

import net.norterel.restotablet.log.LogHandler;
import net.norterel.restotablet.log.LogType;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.utils.DeviceHelper;
import net.norterel.restotablet.utils.NetworkHelper;
import net.norterel.restotablet.utils.VersionUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class LogglyLogHandler implements LogHandler<LogType> {

    private static final String LOGGLY_TOKEN = "YOUR_LOGGLY_TOKEN";

    private static final String DEFAULT_TAG = "SSRestoAndroid";

    /**
     * Milliseconds before a retry pass, that is 45 seconds.
     */
    private static final int DELAY = 45000;

    @RootContext
    protected Context context;

    @Bean
    protected DeviceHelper deviceHelper;

    @Bean
    protected NetworkHelper networkHelper;

    /**
     * Filled once after injection; until then it is null and would be logged as a bare key.
     */
    private String versionName;

    private final ILogglyClient logglyClient = new LogglyClient(LOGGLY_TOKEN);

    /**
     * Messages whose last send failed; membership follows Loggly's equals and hashCode, and a
     * success removes the entry.
     */
    private final Set<Loggly> logQueueNotSent = new HashSet<>();

    /**
     * Bound to the main Looper, so the singleton can be built on any thread; retries run there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True from the moment a retry pass is scheduled until it has run, so further failures in
     * between join the set without scheduling another pass.
     */
    private boolean isRetry;

    public LogglyLogHandler() {
        logglyClient.setTags(DEFAULT_TAG);
    }

    @AfterInject
    protected void setVersionName(){
        versionName = VersionUtil.getVersionName(context);
    }

    private String getVersionName() {
        return versionName;
    }

    @Override
    public synchronized void log(LogType... log) {

        if (log == null || log.length == 0) {
            Log.w("SSResto", "Could not logger, because log params is invalid... Lets ignore !");
            return;
        }

        sendLog(buildLogglyMessage(log));

    }

    private Loggly buildLogglyMessage(LogType... log) {

        LogglyBuilder builder = new LogglyBuilder();

        //Add tag default and others
        builder.addTag(DEFAULT_TAG);

        //Add log
        for (LogType type : log) {
            builder.addTag(type.name());
            builder.add(type.name(), type.getReferent());
        }

        String companyName = getCompanyName();

        if (companyName != null && !companyName.trim().isEmpty()) {
            builder.addTag(companyName);
            builder.add("Organization", companyName);
            // The unit is added even when unset; a null value shows as the bare key.
            builder.add("Organization-Unity", ConfiguracoesUtils.getConfig_Unidade(context));
        }

        String userName = getUserName();

        if (userName != null && !userName.trim().isEmpty()) {
            builder.add("UserName", userName);
        }

        String deviceId = deviceHelper.getDeviceId();
        if (deviceId != null && !deviceId.trim().isEmpty()) {
            builder.add("DeviceId", deviceId);
        }

        String secureId = deviceHelper.getSecureAndroidId();
        if (secureId != null && !secureId.trim().isEmpty()) {
            builder.add("SecureId", secureId);
        }

        String serverAddress = ConfiguracoesUtils.getConfig_ServidorGeral(context);
        if (serverAddress != null && !serverAddress.trim().isEmpty()) {
            builder.add("ServerAddress", serverAddress);
        }

        // MAC address and version name are added without the checks used above, so they show as
        // bare keys when null.
        builder.add("Wifi-MAC-Address", networkHelper.getWifiMACAddress());

        builder.add("VersionName", getVersionName());

        return builder.build();
    }

    private String getCompanyName() {
        String tmp = ConfiguracoesUtils.getConfig_LicencaValor(context, "NomeFantasia");
        return tmp == null || tmp.trim().isEmpty() ? null : tmp;
    }

    private String getUserName() {
        String tmp = ConfiguracoesUtils.getConfig_Usuario(context);
        return tmp == null || tmp.trim().isEmpty() ? null : tmp;
    }

    private synchronized void sendLog(final Loggly loggly) {

        Log.d("SSResto", "Logging with Loggly API:\n"+loggly.getMessage());

        // Tags live on the shared client, so they are replaced for every message before it is
        // sent.
        logglyClient.setTags(loggly.getTag());

        logglyClient.log(loggly.getMessage(), new ILogglyClient.Callback() {
            @Override
            public void success() {
                Log.d("SSResto", "Log sent to loggly-API with success.\n"+loggly.getMessage());
                // Removing a message that was never queued changes nothing, so first sends and
                // retries share this callback.
                removeLog(loggly);
            }

            @Override
            public void failure(String msg) {
                Log.w("SSResto", "Log failed to loggly-API.\n"+loggly.getMessage()+"\n"+msg);
                addToTryAgain(loggly);
                // The message is queued before scheduling, so a pass that is already pending still
                // picks it up.
                processLogQueueNotSent();
            }
        });

    }

    private void removeLog(Loggly log) {
        logQueueNotSent.remove(log);
    }

    private void addToTryAgain(Loggly log) {
        logQueueNotSent.add(log);
    }

    private void processLogQueueNotSent() {

        if (isRetry) {
            Log.w("SSResto", "Log queue not sent to loggly API is running to sending logs failed when try first time.");
            return;
        }

        Log.d("SSResto", "Scheduling log queue to process...");

        isRetry = true;
        mHandler.postDelayed(processLogQueueNotSentRunnable, DELAY);

    }

    private final Runnable processLogQueueNotSentRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                for (Loggly logglyNotSent : logQueueNotSent) {
                    sendLog(logglyNotSent);
                }
            } finally {
                // Cleared in finally so an exception during the pass still lets the next failure
                // schedule a new one.
                isRetry = false;
            }
        }
    };

}
