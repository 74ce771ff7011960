package io.confluent.kafka.schemaregistry.client;

/**
 * Stand-in for the Confluent Schema Registry client (not on Maven Central): a version of a
 * subject's schema.
 */
public class SchemaMetadata {
    private final int id;
    private final int version;
    private final String schemaType;

    public SchemaMetadata(int id, int version, String schemaType) {
        this.id = id;
        this.version = version;
        this.schemaType = schemaType;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getSchemaType() {
        return schemaType;
    }
}
