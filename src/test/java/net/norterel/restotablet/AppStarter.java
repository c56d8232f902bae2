package net.norterel.restotablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.norterel.restotablet.tasks.LoginActivity;

/**
 * Starts the app the way Android does: the launcher intent resolved through the manifest, then
 * the activity each screen starts; gives the device its Android id, waits for the app's
 * background work, and reads the texts a screen shows.
 */
public final class AppStarter {

    /** The Android id of the test device (the app sends it as the Device header; the server keys profiles by it). */
    public static final String DEVICE_ID = "tablet0001";

    private AppStarter() {
    }

    /** A real device always has an ANDROID_ID; Robolectric leaves it unset, so the test device gets one. */
    public static void giveDeviceItsAndroidId(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** Runs the main looper (AsyncTask results) until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        if (!waitAtMost(10, condition)) {
            fail("condition not reached in 10 s");
        }
    }

    /** The same, naming what it waits for in the failure. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        if (!waitAtMost(10, condition)) {
            fail("timed out waiting for " + what);
        }
    }

    /**
     * Runs the main looper until the condition holds (background tasks run on real threads), at
     * most this many seconds; whether it held. The main looper is run once more at the end.
     */
    public static boolean waitAtMost(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        boolean held;
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return held;
    }

    /** The launcher activity, then the screen it opens, which must be the login screen. */
    public static LoginActivity startFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        launcher.setClassName(context, found.get(0).activityInfo.name);

        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        return next(splash, LoginActivity.class);
    }

    /** Builds and shows the activity that {@code from} started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible views of a screen, one per line. */
    public static String visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible views under a view (a list, a dialog's window), one per line. */
    public static String visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first view of this type under a view (depth first), or null. */
    public static <T extends View> T firstView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible button of the screen showing this text (a boomed menu's entry, a screen's button). */
    public static void clickButton(Activity screen, String text) {
        clickButton(screen.getWindow().getDecorView(), text);
    }

    /** Clicks the visible button under root showing this text, the topmost one. */
    public static void clickButton(View root, String text) {
        Button button = topmostButton(root, text);
        assertNotNull("no button \"" + text + "\"", button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button topmostButton(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                Button found = topmostButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
