package almero.connector.source;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/**
 * Stand-in for the host SDK: a text setting of the connection form.
 */
public class StringSourceConnectionConfigurationProperty extends SourceProperty<String> {
    public StringSourceConnectionConfigurationProperty(UUID id, ConfigPropertyKey key, String label, boolean required) {
        super(id, key, label, required);
    }
}
