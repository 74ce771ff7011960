package almero.connector.source;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/**
 * Stand-in for the host SDK: a secret text setting of the connection form.
 */
public class PasswordSourceConnectionConfigurationProperty extends SourceProperty<String> {
    public PasswordSourceConnectionConfigurationProperty(UUID id, ConfigPropertyKey key, String label, boolean required) {
        super(id, key, label, required);
    }
}
