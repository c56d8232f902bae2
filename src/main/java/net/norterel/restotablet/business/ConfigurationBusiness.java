package net.norterel.restotablet.business;

import net.norterel.restotablet.mvc.model.Configuration;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.webservices.HttpUtils;

@SuppressWarnings("WeakerAccess")
public class ConfigurationBusiness {

    private static final String CONFIGURATIONS_PATH = "configuracoes";

    private static ConfigurationBusiness instance;

    public static final ConfigurationBusiness getInstance() {
        if (instance == null) {
            instance = new ConfigurationBusiness();
        }

        return instance;
    }

    public Configuration get() {
        return ConfiguracoesUtils.getConfiguration();
    }

    /**
     * Only a non-null result is saved. A failed fetch returns null and leaves the stored
     * configuration as it was.
     */
    public Configuration retrieveAndSave() {
        Configuration configuration = retrieveFromServer();
        if (configuration == null) {
            return null;
        }

        save(configuration);
        return configuration;
    }

    public void save(Configuration configuration) {
        ConfiguracoesUtils.saveConfiguration(configuration);
    }

    public Configuration retrieveFromServer() {
        // The stored configuration is cleared only after the request returns a configuration,
        // so it is kept if the request fails.
        Configuration configuration = HttpUtils.urlGet(CONFIGURATIONS_PATH, Configuration.class);
        if (configuration != null) {
            remove();
        }
        return configuration;
    }

    public void remove() {
        ConfiguracoesUtils.removeConfiguration();
    }
}
