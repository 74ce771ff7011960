package io.confluent.kafka.schemaregistry.avro;

import org.apache.avro.Schema;

import io.confluent.kafka.schemaregistry.ParsedSchema;

/**
 * Stand-in for the Confluent Schema Registry client (not on Maven Central): an Avro schema of the
 * registry, parsed by Avro.
 */
public class AvroSchema implements ParsedSchema {
    public static final String TYPE = "AVRO";

    private final Schema schema;

    public AvroSchema(String schemaString) {
        this.schema = new Schema.Parser().parse(schemaString);
    }

    @Override
    public String schemaType() {
        return TYPE;
    }

    public Schema rawSchema() {
        return schema;
    }

    @Override
    public String toString() {
        return schema.toString();
    }
}
