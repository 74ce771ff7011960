package io.confluent.kafka.schemaregistry.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.rest.RestService;

/**
 * Stand-in for the Confluent Schema Registry client (not on Maven Central): reads subjects and
 * schemas from a registry's REST API; schemas, which never change under an id, are kept up to the
 * given capacity.
 */
public class CachedSchemaRegistryClient {
    private final RestService restService;
    private final int capacity;
    private final Map<String, String> httpHeaders;
    private final Map<Integer, ParsedSchema> schemasById = new ConcurrentHashMap<>();

    public CachedSchemaRegistryClient(String baseUrl, int capacity) {
        this(new RestService(baseUrl), capacity, null, null);
    }

    /**
     * The configs argument is ignored in this stub, unlike the Confluent client, which takes
     * settings such as basic-auth credentials from it; here only the httpHeaders, copied once, go
     * with each request.
     */
    public CachedSchemaRegistryClient(RestService restService, int capacity, Map<String, ?> configs, Map<String, String> httpHeaders) {
        this.restService = restService;
        this.capacity = capacity;
        this.httpHeaders = httpHeaders != null ? Map.copyOf(httpHeaders) : Map.of();
    }

    public Collection<String> getAllSubjects() throws IOException {
        final List<String> subjects = new ArrayList<>();
        restService.get("/subjects", httpHeaders).forEach(subject -> subjects.add(subject.asText()));
        return subjects;
    }

    public SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException {
        final JsonNode latest = restService.get("/subjects/" + RestService.encode(subject) + "/versions/latest", httpHeaders);
        return new SchemaMetadata(latest.path("id").asInt(), latest.path("version").asInt(), schemaType(latest));
    }

    public ParsedSchema getSchemaById(int id) throws IOException {
        final ParsedSchema cached = schemasById.get(id);
        if (cached != null) {
            return cached;
        }
        final JsonNode answer = restService.get("/schemas/ids/" + id, httpHeaders);
        final String type = schemaType(answer);
        final ParsedSchema schema = AvroSchema.TYPE.equals(type) ? new AvroSchema(answer.path("schema").asText()) : () -> type;
        if (schemasById.size() < capacity) {
            schemasById.put(id, schema);
        }
        return schema;
    }

    /**
     * The registry leaves the type out for Avro schemas.
     */
    private static String schemaType(JsonNode answer) {
        return answer.hasNonNull("schemaType") ? answer.get("schemaType").asText() : AvroSchema.TYPE;
    }
}
