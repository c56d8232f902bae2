/*
 * Sends LogType entries to Crashlytics Answers as one custom event per call, named after the
 * NomeFantasia license value read through ConfiguracoesUtils. Each entry becomes an attribute
 * keyed by its name, whose value joins the referent, the user and the current time with slashes.
 * Without a trade name nothing is sent, and log and its helpers run synchronized on this
 * singleton.
 */
package net.norterel.restotablet.log.crashlytics;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import net.norterel.restotablet.log.LogHandler;
import net.norterel.restotablet.log.LogType;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.utils.DateHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class CrashlyticsLogHandler implements LogHandler<LogType> {

    @RootContext
    protected Context context;

    @Bean
    protected DateHelper dateHelper;

    @Override
    public synchronized void log(LogType... log) {

        if (log == null || log.length == 0) {
            Log.w("SSResto", "Could not logger, because log params is invalid... Lets ignore !");
            return;
        }

        String companyName = getCompanyName();

        if (companyName == null) {
            // Only the first entry's name is written to the warning, even when several were
            // passed.
            Log.w("SSResto", "No have application license, lets to ignore log... "+ log[0].name());
            return;
        }

        String user = getUserName();
        String now = getNowFormatted();

        CustomEvent customEvent = new CustomEvent(companyName);

        for (LogType type : log) {
            customEvent.putCustomAttribute(type.name(), buildParams(user, now, type.getReferent()));
        }

        Answers.getInstance().logCustom(customEvent);

    }

    private String buildParams(String userName, String now, Object value) {

        // Example: referent 42 and user waiter give "42/waiter/" followed by the time; a null
        // referent drops the first part, leaving "waiter/" and the time. A blank user comes back
        // from getUserName as null and is written as the text null.
        String strValue = value == null ? "" : value+"/";

        return strValue+userName+"/"+now;
    }

    private String getCompanyName() {
        String tmp = ConfiguracoesUtils.getConfig_LicencaValor(context, "NomeFantasia");
        return tmp == null || tmp.trim().isEmpty() ? null : tmp;
    }

    private String getUserName() {
        String tmp = ConfiguracoesUtils.getConfig_Usuario(context);
        return tmp == null || tmp.trim().isEmpty() ? null : tmp;
    }

    private String getNowFormatted() {
        return dateHelper.formatNow("dd.MM.yyyy HH:mm");
    }

}
