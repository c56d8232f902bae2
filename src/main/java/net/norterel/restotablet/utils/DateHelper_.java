package net.norterel.restotablet.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton holder of DateHelper, in the form AndroidAnnotations generates for an
 * {@code @EBean(scope = Singleton)} bean.
 */
public final class DateHelper_
    extends DateHelper
{

    private static DateHelper_ instance_;
    private Context context_;

    private DateHelper_(Context context) {
        context_ = context;
    }

    public static DateHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DateHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
