package net.norterel.restotablet.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.ConfiguracoesActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.tasks.LoginActivity;

/** The login screen as the user meets it: started from the launcher, phone-state permission granted. */
public final class LoginScreen {

    private LoginScreen() {
    }

    /** The login screen from the launcher, the device given its Android id and the phone-state permission the user grants. */
    public static LoginActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        AppStarter.giveDeviceItsAndroidId(context);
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

    /** The message of the dialog shown last. */
    public static String lastDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
