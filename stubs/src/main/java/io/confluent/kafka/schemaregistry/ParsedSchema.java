package io.confluent.kafka.schemaregistry;

/**
 * Stand-in for the Confluent Schema Registry client (not on Maven Central): a schema read from the
 * registry.
 */
public interface ParsedSchema {
    /**
     * AVRO, JSON or PROTOBUF.
     */
    String schemaType();
}
