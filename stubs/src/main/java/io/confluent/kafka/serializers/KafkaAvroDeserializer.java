/*
 * Turns registry-framed Avro bytes into generic objects; configure must run first to build the
 * registry client that deserialize uses for any non-null input.
 */
package io.confluent.kafka.serializers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.RestService;

/**
 * Stand-in for the Confluent Avro deserializer (not on Maven Central). Reads the registry's wire
 * format: a 0 byte, the 4-byte big-endian id of the writer schema, then the Avro binary body; the
 * writer schema is fetched from the registry at "schema.registry.url", with HTTP Basic credentials
 * "basic.auth.user.info" when "basic.auth.credentials.source" is USER_INFO.
 */
public class KafkaAvroDeserializer implements Deserializer<Object> {
    private static final byte MAGIC_BYTE = 0;
    private static final int HEADER_SIZE = 5;
    private static final int CACHE_CAPACITY = 1000;

    private CachedSchemaRegistryClient client;

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        final Object url = configs.get("schema.registry.url");
        if (url == null) {
            throw new IllegalArgumentException("Missing schema.registry.url");
        }
        final Object userInfo = configs.get("basic.auth.user.info");
        final Map<String, String> headers = "USER_INFO".equals(configs.get("basic.auth.credentials.source")) && userInfo != null
                ? Map.of("Authorization", "Basic " + Base64.getEncoder().encodeToString(userInfo.toString().getBytes(StandardCharsets.UTF_8)))
                : null;
        this.client = new CachedSchemaRegistryClient(new RestService(url.toString()), CACHE_CAPACITY, null, headers);
    }

    @Override
    public Object deserialize(String topic, byte[] data) {
        if (data == null) {
            return null;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        if (data.length < HEADER_SIZE || buffer.get() != MAGIC_BYTE) {
            throw new SerializationException("Unknown magic byte: not in the schema registry's wire format");
        }
        final int id = buffer.getInt();
        try {
            final ParsedSchema schema = client.getSchemaById(id);
            if (!(schema instanceof AvroSchema)) {
                throw new SerializationException("Schema " + id + " is not an Avro schema");
            }
            // Only generic Avro data is returned here, and isKey and settings such as
            // specific.avro.reader are ignored, whereas the public deserializer can return
            // specific record classes.
            return new GenericDatumReader<>(((AvroSchema) schema).rawSchema())
                    .read(null, DecoderFactory.get().binaryDecoder(data, HEADER_SIZE, data.length - HEADER_SIZE, null));
        } catch (IOException | RuntimeException e) {
            throw new SerializationException("Error deserializing Avro message for schema id " + id, e);
        }
    }
}
