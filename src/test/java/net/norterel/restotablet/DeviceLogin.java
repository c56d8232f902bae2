package net.norterel.restotablet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.api.ConfigurationRepository;
import app.api.RestaurantApi;
import app.support.AppSettings;
import app.support.AppVersionHelper;
import app.support.DataSyncHelper;
import net.norterel.restotablet.mvc.model.InterfaceObj;
import net.norterel.restotablet.mvc.model.Perfil;

/**
 * A user logged in on the test device as LoginActivity leaves it, with the device's profile on
 * the back-office stand-in (created first, as PerfilActivity saves it, when the device has none).
 */
public final class DeviceLogin {

    /** The device profiles the tests use; all print on the tablet's own printer (EMBARCADA), sector SALAO. */
    public enum DeviceProfile {
        /** A waiter's tablet. */
        WAITER("TABLET SALAO", false, false),
        /** A cashier's tablet, on the current account CAIXA 01. */
        CASHIER("TABLET CAIXA", true, false),
        /** A cashier's tablet that also issues NFC-e through the DF-e computer. */
        CASHIER_WITH_NFCE("TABLET CAIXA", true, true);

        private final String deviceName;
        private final boolean cashier;
        private final boolean onDfeComputer;

        DeviceProfile(String deviceName, boolean cashier, boolean onDfeComputer) {
            this.deviceName = deviceName;
            this.cashier = cashier;
            this.onDfeComputer = onDfeComputer;
        }
    }

    private DeviceLogin() {
    }

    /**
     * What LoginActivity stores after a good login: the session (BackOffice.storeLogin), the
     * configuration, tables and waiters (SyncDataTask), then the device profile (FetchPerfilTask).
     * Returns the stored profile.
     */
    public static Perfil loginWithProfile(int userId, String name, String password, DeviceProfile profile) {
        return login(userId, name, password, profile, true);
    }

    /**
     * The session and the device profile as LoginActivity stores them (without its sync of
     * configuration, tables and waiters), then the menu loaded from the server (MenuLoad.fromServer).
     * Returns the stored profile.
     */
    public static Perfil loginWithProfileAndMenu(int userId, String name, String password, DeviceProfile profile) {
        Perfil perfil = login(userId, name, password, profile, false);
        MenuLoad.fromServer();
        return perfil;
    }

    private static Perfil login(int userId, String name, String password, DeviceProfile profile,
            boolean syncTablesAndWaiters) {
        Context context = RuntimeEnvironment.getApplication();
        AppStarter.giveDeviceItsAndroidId(context);
        BackOffice.storeLogin(context, userId, name, password);
        if (syncTablesAndWaiters) {
            ConfigurationRepository.getInstance().refreshConfiguration();
            assertTrue("sync of tables and waiters failed", DataSyncHelper.syncDatabase(context));
        }
        String version = AppVersionHelper.getVersionName(context);
        RestaurantApi api = RestaurantApi.getInstance();
        if (api.getProfile(userId, version) == null) {
            api.createProfile(newProfile(context, userId, version, profile));
        }
        Perfil perfil = api.getProfile(userId, version);
        assertNotNull("no device profile", perfil);
        AppSettings.setPerfil(context, perfil);
        return perfil;
    }

    /** The profile as PerfilActivity fills it for this device. */
    private static Perfil newProfile(Context context, int userId, String version, DeviceProfile profile) {
        RestaurantApi api = RestaurantApi.getInstance();
        int unit = AppSettings.getUnidade(context);
        Perfil perfil = new Perfil();
        perfil.setNome(profile.deviceName);
        perfil.setUnidadeId(unit);
        perfil.setSetor(named(api.getSectors(unit), "SALAO"));
        perfil.setImpressora(named(api.getPrinters(unit), "EMBARCADA"));
        perfil.setCaixa(profile.cashier);
        if (profile.cashier) {
            perfil.setContaCorrente(named(api.getCurrentAccounts(userId), "CAIXA 01"));
        }
        if (profile.onDfeComputer) {
            perfil.setComputadorDFE(api.getDfeComputers().get(0));
            perfil.setCupomFiscalEletronico(false);
        }
        perfil.setVersao(version);
        perfil.setUserId(String.valueOf(userId));
        return perfil;
    }

    private static <T extends InterfaceObj> T named(List<T> items, String name) {
        for (T item : items) {
            if (name.equals(item.describe())) {
                return item;
            }
        }
        throw new AssertionError("the server has no " + name);
    }
}
