/*
 * Keeps one process-wide ConfigurationPlayer in an eagerly created singleton.
 * getConfigurationPlayer returns null until setConfigurationPlayer has been called.
 */
package fr.sysavex.d8d17.model;

/**
 * Helper use to handle player configuration.
 */

public class ConfigurationHelper {
    private static final ConfigurationHelper ourInstance = new ConfigurationHelper();

    private ConfigurationPlayer configurationPlayer;

    public static ConfigurationHelper getInstance() {
        return ourInstance;
    }

    private ConfigurationHelper() {
    }

    public ConfigurationPlayer getConfigurationPlayer() {
        return configurationPlayer;
    }

    public void setConfigurationPlayer(ConfigurationPlayer configurationPlayer) {
        this.configurationPlayer = configurationPlayer;
    }
}
