package net.norterel.restotablet;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

import app.support.AppSettings;
import app.support.SimpleCipher;
import backoffice.BackOfficeServer;

/**
 * Starts the back-office stand-in (stubs/backoffice) on a loopback address for one test class,
 * with fresh state from its data file, and points the app's server settings at it.
 * Use as {@code @Rule public final BackOffice backOffice = new BackOffice();}.
 */
public class BackOffice extends ExternalResource {

    /** The loopback address the server binds; the build sets it (property backoffice.host). */
    public static final String HOST = System.getProperty("backoffice.host", "127.0.0.1");

    private BackOfficeServer server;

    @Override
    protected void before() throws Throwable {
        server = new BackOfficeServer(BackOfficeServer.DEFAULT_PORT, HOST);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public BackOfficeServer server() {
        return server;
    }

    /** The settings the Settings screen saves: the server address, for Wi-Fi and mobile data. */
    public static void pointAppAtServer(Context context) {
        AppSettings.setServidor(context, HOST);
        AppSettings.setServidorWifi(context, HOST);
    }

    /**
     * The session state LoginActivity stores after a good login (the access ticket aside, which
     * the stand-in always refuses): the server, the user's id, name and ciphered password.
     */
    public static void storeLogin(Context context, int userId, String name, String password) {
        pointAppAtServer(context);
        AppSettings.setUsuarioId(context, userId);
        AppSettings.setUsuario(context, name);
        AppSettings.setSenha(context, SimpleCipher.encrypt(password, ""));
    }

    /** The server's answer to a GET of this path, as the test's own read of its state. */
    public static String httpGet(String path) throws IOException {
        try (InputStream in = new URL("http://" + HOST + ":" + BackOfficeServer.DEFAULT_PORT + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
