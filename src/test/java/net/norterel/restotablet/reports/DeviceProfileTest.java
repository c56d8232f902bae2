/*
 * Drives the device-profile screens through Robolectric against the BackOffice rule's server, and
 * checks the results by reading the profile back from the server for user 4 and the app's version
 * name. The first test creates a profile with a printer, sector and account. It then reopens that
 * profile in the edit screen, using the locally stored profile as the extra, and changes only the
 * name and the printer. The second test shows that a blank name keeps the screen open and sends
 * nothing. The stored login and device id from setup must exist before either screen is built.
 */
package net.norterel.restotablet.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.RestaurantApi;
import app.support.AppSettings;
import app.support.AppVersionHelper;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.tasks.PerfilActivity;
import net.norterel.restotablet.tasks.PerfilEditActivity;

/** Job 11: the device profile is created (PerfilActivity) then edited (PerfilEditActivity) on the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    /** The cashier's stored login on a device (its Android id keys the profile on the server). */
    @Before
    public void cashierOnDevice() {
        // User id 4 must match the id that serverProfile passes to getProfile, or the checks would
        // read another user's profile.
        BackOffice.storeLogin(Reports.context(), 4, "CAIXA", "3333");
        AppStarter.giveDeviceItsAndroidId(Reports.context());
    }

    @Test
    public void profileIsCreatedThenEdited() {

        PerfilActivity create = Robolectric.buildActivity(PerfilActivity.class,
                new Intent(Reports.context(), PerfilActivity.class)).setup().get();
        Spinner printers = create.findViewById(R.id.spinnerPrinters);
        Spinner accounts = create.findViewById(R.id.spinnerAccounts);
        // The spinners fill after setup, so the test waits for three printers and three sectors
        // before it selects positions 1 and 2 in them.
        AppStarter.waitUntil(() -> printers.getCount() == 3 && ((Spinner) create.findViewById(R.id.spinnerSectors)).getCount() == 3);
        ((EditText) create.findViewById(R.id.deviceName)).setText("TABLET CAIXA");
        ((CheckBox) create.findViewById(R.id.isCashier)).setChecked(true);
        // The accounts spinner is awaited separately, after the cashier box is checked, and needs
        // at least three entries before its last one is chosen.
        AppStarter.waitUntil(() -> accounts.getCount() >= 3);
        printers.setSelection(1);                                            // COZINHA
        ((Spinner) create.findViewById(R.id.spinnerSectors)).setSelection(2); // BAR
        // Picking the last position selects COFRE whatever the number of accounts, as long as it
        // stays the final entry.
        accounts.setSelection(accounts.getCount() - 1);                      // COFRE
        // Saving goes through the options menu item, as a user would do it; the test waits for the
        // screen to finish before it queries the server.
        shadowOf(create).clickMenuItem(R.id.save);
        AppStarter.waitUntil(create::isFinishing);

        Perfil created = serverProfile();
        assertEquals("TABLET CAIXA", created.getNome());
        assertEquals("COZINHA", created.getImpressoraNome());
        assertEquals("BAR", created.getSetorNome());
        assertEquals("COFRE", created.getContaCorrenteNome());
        assertTrue(created.isCaixa());
        // The connection id on the server must equal the one stored locally, because the stored
        // profile is what the edit screen receives next.
        assertEquals(created.getConexaoId(), AppSettings.getPerfil(Reports.context()).getConexaoId());

        Intent editIntent = new Intent(Reports.context(), PerfilEditActivity.class)
                .putExtra(BundleKey.PERFIL.name(), AppSettings.getPerfil(Reports.context()));
        PerfilEditActivity edit = Robolectric.buildActivity(PerfilEditActivity.class, editIntent).setup().get();
        Spinner editPrinters = edit.findViewById(R.id.spinnerPrinters);
        // Printer position 1 (COZINHA from the create step) shows the edit screen has loaded the
        // existing profile before anything is changed.
        AppStarter.waitUntil(() -> editPrinters.getSelectedItemPosition() == 1);
        assertEquals("TABLET CAIXA", ((EditText) edit.findViewById(R.id.deviceName)).getText().toString());
        ((EditText) edit.findViewById(R.id.deviceName)).setText("TABLET BAR");
        // Only the name and the printer change here; the sector and account assertions below prove
        // the untouched fields were kept.
        editPrinters.setSelection(2);                                        // BAR
        shadowOf(edit).clickMenuItem(R.id.save);
        AppStarter.waitUntil(edit::isFinishing);

        Perfil edited = serverProfile();
        assertEquals("TABLET BAR", edited.getNome());
        assertEquals("BAR", edited.getImpressoraNome());
        assertEquals("BAR", edited.getSetorNome());
        assertEquals("COFRE", edited.getContaCorrenteNome());
        // An unchanged connection id shows the edit updated the same profile instead of creating a
        // second one.
        assertEquals(created.getConexaoId(), edited.getConexaoId());
    }

    @Test
    public void profileWithoutNameIsNotSent() {
        PerfilActivity create = Robolectric.buildActivity(PerfilActivity.class,
                new Intent(Reports.context(), PerfilActivity.class)).setup().get();
        // Waiting for the printers only makes sure the screen has loaded before save is pressed.
        AppStarter.waitUntil(() -> ((Spinner) create.findViewById(R.id.spinnerPrinters)).getCount() == 3);
        ((EditText) create.findViewById(R.id.deviceName)).setText("  ");
        shadowOf(create).clickMenuItem(R.id.save);
        // Nothing waits for finishing here because the screen must stay open; idling the main
        // looper runs the pending UI work before the error is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Nome do dispositivo é requerido", ((EditText) create.findViewById(R.id.deviceName)).getError().toString());
        assertFalse(create.isFinishing());
        // A null answer from the server means no profile was created for user 4.
        assertNull(serverProfile());
    }

    /**
     * Reads user 4's profile straight from the server through the app's API, keyed also by the
     * version name; the second test expects null when nothing was saved.
     */
    private static Perfil serverProfile() {
        return RestaurantApi.getInstance().getProfile(4, AppVersionHelper.getVersionName(Reports.context()));
    }
}
