/*
 * Lists topics and describes their schemas by querying a schema registry rather than reading
 * messages. The constructor builds one cached registry client, adding a Basic Authorization header
 * when a credential pair is configured. getTopics derives topic names from every subject.
 * extractTopic fetches the latest key and value schemas of one topic and turns Avro schemas into
 * fields. Failures are logged and become empty results (an empty list, a null topic, a dropped
 * schema, no fields) instead of exceptions.
 */
package almero.connector.kafka;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.client.rest.RestService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;
import almero.connector.jdk.PropertyValueMap;

public class SchemaRegistryKafkaConnector extends KafkaConnector {

    private static final SimpleLogger log = SimpleLogger.of(SchemaRegistryKafkaConnector.class);

    /**
     * Splits a subject into topic and kind; .+ is greedy, so "orders-value" gives topic "orders"
     * and "a-key-value" gives topic "a-key".
     */
    private static final Pattern SCHEMA_PATTERN = Pattern.compile("^(?<topic>.+)-(?<type>key|value)$");
    /**
     * Cache size passed to the registry client in both constructor branches.
     */
    public static final int CACHE_CAPACITY = 100;

    private final CachedSchemaRegistryClient client;

    public SchemaRegistryKafkaConnector(@NotNull TracingContext ctx, @NotNull String connectionCode, @NotNull KafkaConfig kafkaConfig) {
        super(connectionCode, kafkaConfig);

        // Username and password take precedence over API key and secret; see
        // getKafkaAuthentication.
        final Pair<String, String> authentication = getKafkaAuthentication(kafkaConfig);

        if (authentication != null) {
            // Building the RestService directly allows the client constructor that takes extra
            // headers; no further client config map is passed.
            final RestService restService = new RestService(getSchemaRegistryUrl());
            // Only the key of the pair is logged, never the secret.
            log.entry("kafka_authentication_setup")
                    .with("authentication_key", authentication.getKey())
                    .context(ctx)
                    .info();
            // For user u and password p the header value is "Basic dTpw", the Base64 of "u:p" in
            // UTF-8.
            String loginInput = authentication.getKey() + ":" + authentication.getValue();
            final Map<String, String> headers = Map.of(
                    "Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(loginInput.getBytes(StandardCharsets.UTF_8)));
            this.client = new CachedSchemaRegistryClient(restService, CACHE_CAPACITY, null, headers);
        } else {
            this.client = new CachedSchemaRegistryClient(getSchemaRegistryUrl(), CACHE_CAPACITY);
        }
    }

    /**
     * Subjects without a -key or -value suffix pass through unchanged as topic names. distinct
     * merges "orders-key" and "orders-value" into one "orders", keeping first-seen order. Any
     * failure, including a null subject collection, yields an empty list, which looks the same as
     * a registry with no subjects.
     */
    @Override
    @NotNull
    public List<String> getTopics(final TracingContext ctx) {
        log.entry("kafka_schema_registry_topics").context(ctx).info();
        try {
            final Collection<String> subjects = client.getAllSubjects();
            if (subjects == null) {
                throw new IllegalStateException("Empty topic list");
            }
            return subjects.stream()
                    .map(subject -> toTopicName(ctx, subject))
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList());
        }
        catch (Exception e) {
            log.entry("kafka_schema_registry_topics_failed").context(ctx).error(e);
            return List.of();
        }
    }

    @Nullable
    private String toTopicName(TracingContext ctx, String subject) {
        String topicName = subject;
        if (subject != null) {
            Matcher matcher = SCHEMA_PATTERN.matcher(subject);
            if (matcher.matches()) {
                topicName = matcher.group("topic");
            }
        }
        log.entry("kafka_schema_registry_subject").context(ctx).with("subject", subject).with("topic_name", topicName).debug();
        return topicName;
    }

    @Override
    @Nullable
    public Topic extractTopic(TracingContext ctx, KafkaTopicPath itemRef) {
        log.entry("kafka_schema_registry_topic").context(ctx).with("item_ref", itemRef).debug();
        final String topicName = itemRef.getTopicName();
        try {
            final Collection<String> subjects = client.getAllSubjects();
            if (subjects == null) {
                throw new IllegalStateException("Empty subjects");
            }
            List<Schema> schemas = subjects.stream()
                    .filter(subject -> subject.equals(topicName + "-key") || subject.equals(topicName + "-value"))
                    .map(subject -> getLatestSchema(ctx, topicName, subject))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            final Topic topic = ImmutableTopic.builder()
                    .reference(itemRef)
                    .schemaKey(schemas.stream().filter(Schema::isKey).findFirst().orElse(null))
                    .schemaValue(schemas.stream().filter(Schema::isValue).findFirst().orElse(null))
                    .build();
            log.entry("kafka_schema_registry_topic").context(ctx).with("topic", topic).debug();
            return topic;
        }
        catch (Exception e) {
            log.entry("kafka_schema_registry_topic_failed").context(ctx).with("topic", topicName).error(e);
            return null;
        }
    }

    @Override
    @NotNull
    protected PropertyValueMap getTechnicalMetaData(Topic topic) {
        return PropertyValueMap.create()
                .put(KafkaMetadata.SCHEMA_KEY_TYPE, topic.getSchemaKeyType())
                .put(KafkaMetadata.SCHEMA_KEY_VERSION, topic.getSchemaKeyVersion())
                .put(KafkaMetadata.SCHEMA_VALUE_TYPE, topic.getSchemaValueType())
                .put(KafkaMetadata.SCHEMA_VALUE_VERSION, topic.getSchemaValueVersion());
    }

    @Nullable
    private Schema getLatestSchema(final TracingContext ctx, final String topic, final String subject) {
        try {
            final SchemaMetadata schemaMetadata = client.getLatestSchemaMetadata(subject);
            if (schemaMetadata == null) {
                throw new IllegalStateException("Empty schema metadata");
            }
            final ParsedSchema parsedSchema = client.getSchemaById(schemaMetadata.getId());
            final Schema schema = ImmutableSchema.builder()
                    .subject(subject)
                    .type(schemaMetadata.getSchemaType())
                    .version(String.valueOf(schemaMetadata.getVersion()))
                    .fields(getFields(ctx, topic, subject, parsedSchema))
                    .build();
            log.entry("kafka_schema_registry_latest_schema")
                    .context(ctx)
                    .with("topic", topic)
                    .with("subject", subject)
                    .with("schema", schema)
                    .debug();
            return schema;
        }
        catch (Exception e) {
            log.entry("kafka_schema_registry_latest_schema_failed")
                    .context(ctx)
                    .with("topic", topic)
                    .with("subject", subject)
                    .error(e);
            return null;
        }
    }

    @NotNull
    private List<TopicField> getFields(TracingContext ctx, String topic, String subject, ParsedSchema schema) {
        try {
            if (schema == null) {
                throw new IllegalArgumentException("Empty parsed schema");
            }
            if (!(schema instanceof AvroSchema)) {
                throw new IllegalArgumentException("Unsupported schema type : " + schema.schemaType());
            }
            final List<TopicField> fields = AvroSchemaExtractor.extractFields(((AvroSchema) schema).rawSchema());
            return fields != null ? fields : List.of();
        }
        catch (Exception e) {
            log.entry("kafka_schema_registry_fields_failed")
                    .context(ctx)
                    .with("topic", topic)
                    .with("subject", subject)
                    .with("schema", schema)
                    .error(e);
            return List.of();
        }
    }

    @Nullable
    static Pair<String, String> getKafkaAuthentication(KafkaConfig kafkaConfig) {
        String username = kafkaConfig.getUsername();
        String password = kafkaConfig.getPassword();
        String apiKey = kafkaConfig.getApiKey();
        String apiSecret = kafkaConfig.getApiSecret();
        if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
            return Pair.of(username, password);
        }
        if (apiKey != null && !apiKey.isEmpty() && apiSecret != null && !apiSecret.isEmpty()) {
            return Pair.of(apiKey, apiSecret);
        }
        return null;
    }

}
