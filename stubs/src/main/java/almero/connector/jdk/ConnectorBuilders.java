package almero.connector.jdk;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.ConnectorId;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourcePropertyForm;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Stand-in for the host SDK: the factories and builders a connector describes itself and its
 * items with.
 */
public final class ConnectorBuilders {
    private ConnectorBuilders() {
    }

    public static SourceConnectorConfiguration.Builder sourceConnectorConfiguration(ConnectorId connectorId) {
        return new SourceConnectorConfiguration.Builder(connectorId);
    }

    public static SourcePropertyForm.Builder sourcePropertyForm(UUID id) {
        return new SourcePropertyForm.Builder(id);
    }

    public static SourceSection.Builder sourceSection(String name) {
        return new SourceSection.Builder(name);
    }

    public static StringSourceConnectionConfigurationProperty requiredStringConfig(UUID id, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(id, key, label, true);
    }

    public static StringSourceConnectionConfigurationProperty stringConfig(UUID id, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(id, key, label, false);
    }

    public static PasswordSourceConnectionConfigurationProperty passwordConfig(UUID id, ConfigPropertyKey key, String label) {
        return new PasswordSourceConnectionConfigurationProperty(id, key, label, false);
    }

    public static NumberSourceConnectionConfigurationProperty numberConfig(UUID id, ConfigPropertyKey key, String label) {
        return new NumberSourceConnectionConfigurationProperty(id, key, label, false);
    }

    public static StringSourceTechnicalMetadata stringData(UUID id, String label) {
        return new StringSourceTechnicalMetadata(id, label);
    }

    public static SourceDataset.Builder sourceDataset(String name) {
        return new SourceDataset.Builder(name);
    }

    public static SourceField.Builder sourceField(String name) {
        return new SourceField.Builder(name);
    }
}
