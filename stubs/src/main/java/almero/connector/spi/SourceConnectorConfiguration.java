package almero.connector.spi;

import java.util.ArrayList;
import java.util.List;

import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.source.SourcePropertyForm;
import almero.connector.source.StringSourceTechnicalMetadata;

/**
 * Stand-in for the host SDK: what a connector factory declares to the host, its connection form
 * and the technical metadata its items carry.
 */
public final class SourceConnectorConfiguration {
    private final ConnectorId connectorId;
    private final ConnectorType connectorType;
    private final Class<?> connectorClass;
    private final SourcePropertyForm dataStorageForm;
    private final List<StringSourceTechnicalMetadata> technicalMetadata;
    private final String itemCode;

    private SourceConnectorConfiguration(Builder builder) {
        this.connectorId = builder.connectorId;
        this.connectorType = builder.connectorType;
        this.connectorClass = builder.connectorClass;
        this.dataStorageForm = builder.dataStorageForm;
        this.technicalMetadata = List.copyOf(builder.technicalMetadata);
        this.itemCode = builder.itemCode;
    }

    public ConnectorId getConnectorId() {
        return connectorId;
    }

    public ConnectorType getConnectorType() {
        return connectorType;
    }

    public Class<?> getConnectorClass() {
        return connectorClass;
    }

    public SourcePropertyForm getDataStorageForm() {
        return dataStorageForm;
    }

    public List<StringSourceTechnicalMetadata> getTechnicalMetadata() {
        return technicalMetadata;
    }

    public String getItemCode() {
        return itemCode;
    }

    public static final class Builder {
        private final ConnectorId connectorId;
        private ConnectorType connectorType;
        private Class<?> connectorClass;
        private SourcePropertyForm dataStorageForm;
        private final List<StringSourceTechnicalMetadata> technicalMetadata = new ArrayList<>();
        private String itemCode;

        public Builder(ConnectorId connectorId) {
            this.connectorId = connectorId;
        }

        public Builder connectorType(ConnectorType connectorType) {
            this.connectorType = connectorType;
            return this;
        }

        public Builder connectorClass(Class<?> connectorClass) {
            this.connectorClass = connectorClass;
            return this;
        }

        public Builder dataStorageForm(SourcePropertyForm dataStorageForm) {
            this.dataStorageForm = dataStorageForm;
            return this;
        }

        public Builder technicalMetadata(StringSourceTechnicalMetadata metadata) {
            technicalMetadata.add(metadata);
            return this;
        }

        public Builder itemCode(String itemCode) {
            this.itemCode = itemCode;
            return this;
        }

        public SourceConnectorConfiguration build() {
            return new SourceConnectorConfiguration(this);
        }
    }
}
