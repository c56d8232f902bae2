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
     * Only a non-null result is saved. Because retrieval clears the stored configuration first, a
     * failed fetch returns null and leaves nothing saved.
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
        // The stored configuration is cleared before the request, so it is gone even if the
        // request fails.
        remove();
        return HttpUtils.urlGet(CONFIGURATIONS_PATH, Configuration.class);
    }

    public void remove() {
        ConfiguracoesUtils.removeConfiguration();
    }
}
