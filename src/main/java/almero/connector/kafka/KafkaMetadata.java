/*
 * Declares the six string technical-metadata fields the connector reports for a topic, each with a
 * fixed UUID and a display label. The factory registers all six in its configuration.
 */
package almero.connector.kafka;

import java.util.UUID;

import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceTechnicalMetadata;

/**
 * Technical Metadata
 */
public class KafkaMetadata {
    public static final StringSourceTechnicalMetadata TOPIC_FORMAT = ConnectorBuilders.stringData(
            UUID.fromString("8f89d8e9-f4a4-42b9-9537-5f16e576c462"),
            "Topic Format");

    public static final StringSourceTechnicalMetadata SCHEMA_NAME = ConnectorBuilders.stringData(
            UUID.fromString("4ea13ae3-258c-415c-bd7a-6f4b1e2b7c68"),
            "Schema Name");
    /**
     * SchemaRegistryKafkaConnector fills this one and the following three from the matching Topic
     * getters; each is null when the topic lacks that key or value schema.
     */
    public static final StringSourceTechnicalMetadata SCHEMA_KEY_TYPE = ConnectorBuilders.stringData(
            UUID.fromString("cc3a4d5d-c0e2-4be4-ba9d-b57de8904219"),
            "Schema Key Type");
    public static final StringSourceTechnicalMetadata SCHEMA_VALUE_TYPE = ConnectorBuilders.stringData(
            UUID.fromString("65daeaf3-390c-47ca-8b8d-efc782f32778"),
            "Schema Value Type");
    public static final StringSourceTechnicalMetadata SCHEMA_KEY_VERSION = ConnectorBuilders.stringData(
            UUID.fromString("d2b64a07-04ce-4acc-bb47-47e5b899b2a7"),
            "Schema Key Version");
    public static final StringSourceTechnicalMetadata SCHEMA_VALUE_VERSION = ConnectorBuilders.stringData(
            UUID.fromString("bf524ede-455d-494e-a728-bcc5c4e15afa"),
            "Schema Value Version");
}
