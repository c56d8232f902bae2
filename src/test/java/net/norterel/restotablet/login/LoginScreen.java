package net.norterel.restotablet.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.ConfiguracoesActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.LoginActivity;

/** The login screen as the user meets it: started from the launcher, phone-state permission granted. */
public final class LoginScreen {

    private LoginScreen() {
    }

    /**
     * A device has an ANDROID_ID (the app's Device header); Robolectric leaves it unset, so one is
     * given here, like the permission the user grants.
     */
    public static LoginActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "t3device0001");
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return AppStarter.startFromLauncher();
    }

    /** Types user and password and taps "Entrar". */
    public static void enter(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editLoginUsuario)).setText(user);
        ((EditText) login.findViewById(R.id.editLoginSenha)).setText(password);
        login.findViewById(R.id.btnLoginExecutar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The built-in config/config login, which opens the Settings screen. */
    public static ConfiguracoesActivity openSettings() {
        LoginActivity login = open();
        enter(login, "config", "config");
        return AppStarter.next(login, ConfiguracoesActivity.class);
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    public static String lastDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
