/*
 * Checks two input paths. For the QR scan, the login menu item is clicked and the scanner intent
 * is answered with a Base64 string. Base64 of JSON with ServerAddress and Login sets both server
 * settings and the user field. Base64 of plain text gives a toast starting "Falha ao ler o código
 * QR: " and leaves the server unchanged. For voice search, the order screen's menu starts a speech
 * recognizer, and the answer "coca" must filter the product list.
 */
package net.norterel.restotablet.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.view.Produto_ListView;
import net.norterel.restotablet.tasks.LoginActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/** Job 12: the scanner entry (QR code on the login screen) and the voice product search on the order screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndVoiceEntryTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void scannedQrCodeSetsTheServerAndTheLogin() {
        LoginActivity login = AppStarter.startFromLauncher();
        // NO_WRAP keeps the encoded payload as one line, with no line breaks inside the scan
        // result.
        scan(login, Base64.encodeToString(("{\"ServerAddress\":\"" + BackOffice.HOST + "\",\"Login\":\"joao\"}")
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

        assertEquals(BackOffice.HOST, AppSettings.getServidor(login));
        assertEquals(BackOffice.HOST, AppSettings.getServidorWifi(login));
        assertEquals("joao", ((EditText) login.findViewById(R.id.editLoginUsuario)).getText().toString());
    }

    @Test
    public void unreadableQrCodeIsRefused() {
        LoginActivity login = AppStarter.startFromLauncher();
        String before = AppSettings.getServidor(login);
        // Valid Base64 whose decoded text is not JSON.
        scan(login, Base64.encodeToString("sem configuração".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

        // The toast carries a custom view, so its message is read from the ssToast_txtMessage view
        // inside it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.ssToast_txtMessage);
        assertTrue(toast.getText().toString().startsWith("Falha ao ler o código QR: "));
        assertEquals(before, AppSettings.getServidor(login));
    }

    @Test
    public void spokenNameFiltersTheProductList() {
        Context ctx = Waiter.context();
        DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        AppSettings.setPesquisaPorVoz(ctx, true);
        NovosPedidos2Activity order = Waiter.orderScreen(5);

        shadowOf(order).clickMenuItem(R.id.novosPedidos2Menu_BuscaPorVoz);
        // The menu click must have started an activity for result. Its own intent is passed back
        // so that receiveResult routes the answer to that request.
        ShadowActivity.IntentForResult voice = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("coca");
        // The recognizer's answer carries one heard phrase in EXTRA_RESULTS.
        shadowOf(order).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));

        Produto_ListView list = AppStarter.next(order, Produto_ListView.class);
        String shown = AppStarter.visibleTexts(list);
        System.out.println("== Voice search\n" + shown);
        // Checking that one product shows and another does not proves the list was filtered rather
        // than shown in full.
        assertTrue(shown.contains("COCA COLA LATA"));
        assertTrue(!shown.contains("SUCO DE LARANJA"));
    }

    /** "Ler QR code" from the login menu starts the zxing scanner, which answers with the code read. */
    private static void scan(LoginActivity login, String content) {
        shadowOf(login).clickMenuItem(R.id.scanQrCode);
        ShadowActivity.IntentForResult scan;
        do {    // the screen may have asked for a permission first
            scan = shadowOf(login).getNextStartedActivityForResult();
        } while (!"com.google.zxing.client.android.SCAN".equals(scan.intent.getAction()));
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", content).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Idling the main looper runs the work the result posts before the caller reads settings,
        // fields or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
