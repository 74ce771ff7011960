package almero.connector.source;

import java.math.BigDecimal;
import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

/**
 * Stand-in for the host SDK: a number setting of the connection form.
 */
public class NumberSourceConnectionConfigurationProperty extends SourceProperty<BigDecimal> {
    public NumberSourceConnectionConfigurationProperty(UUID id, ConfigPropertyKey key, String label, boolean required) {
        super(id, key, label, required);
    }
}
