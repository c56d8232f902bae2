/*
 * Keeps the app's Configuration in AppSettings and refreshes it from the server's configuracoes
 * endpoint. A successful fetch clears the stored copy, and refreshConfiguration then saves the new
 * one. A null fetch leaves the stored copy untouched.
 */
package app.api;

import app.server.ServerHttpClient;
import app.support.AppSettings;

import net.norterel.restotablet.mvc.model.Configuration;

public class ConfigurationRepository {

    private static ConfigurationRepository instance;

    public static final ConfigurationRepository getInstance() {
        if (instance == null) {
            instance = new ConfigurationRepository();
        }

        return instance;
    }

    public Configuration getConfiguration() {
        return AppSettings.getConfiguration();
    }

    public void clearCache() {
        AppSettings.clearConfiguration();
    }

    /**
     * Returns null without saving when the fetch yields null, so the previous stored configuration
     * survives a failed refresh.
     */
    public Configuration refreshConfiguration() {
        Configuration configuration = fetchConfiguration();
        if (configuration == null) return null;

        saveConfiguration(configuration);
        return configuration;
    }

    /**
     * Calling this alone after a non-null fetch leaves the stored copy cleared until
     * saveConfiguration runs.
     */
    public Configuration fetchConfiguration() {
        String endpoint = "configuracoes";
        Configuration configuration = ServerHttpClient.fetchObject(endpoint, Configuration.class);
        if (configuration != null) clearCache();
        return configuration;
    }

    public void saveConfiguration(Configuration configuration) {
        AppSettings.saveConfiguration(configuration);
    }
}
