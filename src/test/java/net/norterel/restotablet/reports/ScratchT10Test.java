package net.norterel.restotablet.reports;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.server.ServerHttpClient;
import net.norterel.restotablet.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class ScratchT10Test {
    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void a() throws Exception {
        probe();
    }
    @Test
    public void b() throws Exception {
        probe();
    }

    private void probe() {
        BackOffice.pointAppAtServer(Reports.context());
        android.provider.Settings.Secure.putString(Reports.context().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "x1");
        System.out.println("ID " + app.support.AndroidDeviceIdProvider.getInstance(Reports.context()).getDeviceId()+" new "+ android.provider.Settings.Secure.getString(Reports.context().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        System.out.println("PING " + ServerHttpClient.isServerReachableWithTimeout(Reports.context(), 5000, false));
    }
}
