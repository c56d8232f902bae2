/*
 * Checks app start-up under Robolectric. One test launches from the launcher intent and reads the
 * login screen's licence and version labels. The other sets the device model to TR71, reruns the
 * application's onCreate and reads the base and medium text sizes it leaves.
 */
package net.norterel.restotablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import app.ui.TabletApplication;
import net.norterel.restotablet.tasks.LoginActivity;

/** Job 1: the launcher intent, resolved through the manifest, brings up the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWithLicenceLabel() {
        LoginActivity login = AppStarter.startFromLauncher();
        System.out.println("== Screen: " + login.getClass().getSimpleName() + "\n" + AppStarter.visibleTexts(login));

        assertNotNull(TabletApplication.getInstance());
        TextView licence = login.findViewById(R.id.txtLoginLicenca);
        assertEquals("Efetue a carga para obter a licença do equipamento.", licence.getText().toString());
        TextView version = login.findViewById(R.id.txtLoginActivityDataExpiracao);
        assertEquals("1.0", version.getText().toString());
    }

    @Test
    public void tr71KeepsItsOwnTextSizes() {
        // The model is set before onCreate is called again, so the sizes asserted below are the
        // ones in place after onCreate has run with the model reading TR71.
        ShadowBuild.setModel("TR71");
        TabletApplication.getInstance().onCreate();

        assertEquals(30, TabletApplication.getBaseTextSize());
        assertEquals(26, TabletApplication.getMediumTextSize());
    }
}
