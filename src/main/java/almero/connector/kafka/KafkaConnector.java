/*
 * Provides the shared inventory and extraction flow for a Kafka source, leaving topic listing,
 * topic loading and technical metadata to subclasses. Inventory lists topic names, keeps those the
 * configured filter accepts, turns each into a topic path and returns them as source paths.
 * Extraction parses a path back into a topic path, loads the topic and builds one dataset whose
 * fields come from its schemas, numbered in one sequence. Both flows read the connection code and
 * configuration set in the constructor, which never change.
 */
package almero.connector.kafka;

import java.time.Duration;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.ZeePathProcessor;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JDatasetCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.libs.time.TimeKeeper;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

public abstract class KafkaConnector extends JDatasetCollect {
    private static final SimpleLogger log = SimpleLogger.of(KafkaConnector.class);
    @NotNull
    private final String connectionCode;
    @NotNull
    private final KafkaConfig kafkaConfig;

    /**
     * Both arguments are null-checked here, so a missing code or config fails at construction
     * instead of during inventory.
     */
    public KafkaConnector(@NotNull String connectionCode, @NotNull KafkaConfig kafkaConfig) {
        this.connectionCode = Objects.requireNonNull(connectionCode, "missing connectionCode");
        this.kafkaConfig = Objects.requireNonNull(kafkaConfig, "missing kafkaConfig");
    }

    protected long getSampleSize() {
        return this.kafkaConfig.getSampleSize();
    }

    @NotNull
    protected Duration getMaxListeningDuration() {
        return this.kafkaConfig.getMaxListeningDuration();
    }

    @NotNull
    protected String getSchemaRegistryUrl() {
        return this.kafkaConfig.getSchemaRegistryUrl();
    }

    public Iterator<SourcePath> doInventory() {
        TracingContext ctx = TracingContext.inventory(this.connectionCode);
        log.entry("kafka_inventory_start").context(ctx).info();

        // The whole stream is collected into a list before returning, so the logged nb_items count
        // matches what the iterator yields. Topics whose path cannot be built are dropped by the
        // nonNull filter.
        List<SourcePath> sourcePaths = this.getTopics(ctx).stream()
            .filter(topicName -> this.kafkaConfig.getTopicFilter().isAccepted(ctx, topicName))
            .map(topicName -> this.toItemRef(ctx, topicName))
            .filter(Objects::nonNull)
            .map(KafkaTopicPath::toSourcePath)
            .collect(Collectors.toList());

        log.entry("kafka_inventory_success")
            .context(ctx)
            .with("nb_items", sourcePaths.size())
            .info();

        return sourcePaths.iterator();
    }

    @NotNull
    protected abstract List<String> getTopics(TracingContext ctx);

    @Nullable
    private KafkaTopicPath toItemRef(TracingContext ctx, String topicName) {
        // Any exception from building the path is logged and turned into null, so one bad topic
        // name is skipped instead of stopping the whole inventory.
        try {
            KafkaTopicPath itemRef = new KafkaTopicPath(topicName);
            log.entry("kafka_itemref")
                .context(ctx)
                .with("topic_name", topicName)
                .with("item_ref", itemRef)
                .debug();

            return itemRef;
        } catch (Exception e) {
            log.entry("kafka_itemref_failed")
                .context(ctx)
                .with("topic_name", topicName)
                .error(e);

            return null;
        }
    }

    public Iterable<SourceItem> doExtractItems(ZeePath path) {
        TracingContext ctx = TracingContext.extractItem(this.connectionCode, path);
        log.entry("kafka_extract_item_start").context(ctx).info();

        // The parser turns the incoming path into a topic path and the processor extracts it; an
        // empty list is supplied as the default result.
        ZeePathProcessor<KafkaTopicPath, List<SourceItem>> processor = ZeePathProcessor.<KafkaTopicPath, List<SourceItem>>builder("kafka_extract_item")
            .parser(KafkaTopicPath::of)
            .processor(ref -> this.extractItem(ctx, ref))
            .defaultResult(Collections::emptyList)
            .build();

        return processor.process(ctx, path);
    }

    @NotNull
    private List<SourceItem> extractItem(TracingContext ctx, KafkaTopicPath itemRef) {
        Topic topic = this.extractTopic(ctx, itemRef);
        // A topic the subclass cannot load yields an empty list rather than an error.
        if (topic == null) {
            return List.of();
        }

        PropertyValueMap technicalMetaData = this.getTechnicalMetaData(topic);
        SourceDataset sourceDataset = ConnectorBuilders.sourceDataset(itemRef.getTopicName())
            .nativePath(itemRef.toZeePath())
            .fields(this.getSourceFields(ctx, topic.getSchemas()))
            .description(topic.getDescription())
            .technicalMetadata(technicalMetaData)
            .updateTime(TimeKeeper.now())
            .build();

        log.entry("kafka_extract_item")
            .context(ctx)
            .with("dataset", sourceDataset)
            .debug();

        return List.of(sourceDataset);
    }

    @NotNull
    private List<SourceField> getSourceFields(TracingContext ctx, @NotNull List<Schema> schemas) {
        // One counter is shared across all schemas, so native indexes run on without restarting.
        // For example, a key schema with two fields gets 0 and 1, and a value schema with three
        // fields then gets 2, 3 and 4.
        AtomicInteger index = new AtomicInteger();
        return schemas.stream()
            .flatMap(schema -> this.getSourceFields(ctx, schema, index))
            .collect(Collectors.toList());
    }

    @NotNull
    private Stream<SourceField> getSourceFields(TracingContext ctx, Schema schema, AtomicInteger index) {
        // A null schema in the list contributes no fields.
        return schema != null
            ? schema.getFields()
            .stream()
            .map(field -> this.toSourceField(ctx, schema, field, index))
            .filter(Objects::nonNull)
            : Stream.empty();
    }

    @Nullable
    private SourceField toSourceField(TracingContext ctx, Schema schema, TopicField field, AtomicInteger index) {
        String schemaName = schema != null ? schema.getSubject() : null;
        boolean isSchemaKey = schema != null && schema.isKey();

        // A null field is logged and skipped before the counter is advanced, so it takes no index,
        // and the logged index is the one the next field will receive.
        if (field == null) {
            log.entry("kafka_extract_item_empty_field").context(ctx).with("schema", schemaName).with("index", index.get()).warn();
            return null;
        }

        PropertyValueMap technicalMetaData = PropertyValueMap.create()
            .put(KafkaMetadata.SCHEMA_NAME, schemaName);
        // Fields are keyed under key or value according to the schema's key flag, with the field
        // name as the single path element.
        return ConnectorBuilders.sourceField(field.getName())
            .key(isSchemaKey ? "key" : "value", new String[]{field.getName()})
            .nativeIndex(index.getAndIncrement())
            .nativeType(field.getNativeType())
            .dataType(field.getType())
            .description(field.getDescription())
            .nullable(field.isNullable())
            .multivalued(field.isMultivalued())
            .sourceProperties(technicalMetaData)
            .build();
    }

    /**
     * Subclasses return null when the topic cannot be loaded, and extractItem then returns no
     * dataset.
     */
    @Nullable
    protected abstract Topic extractTopic(TracingContext ctx, KafkaTopicPath itemRef);

    @NotNull
    protected abstract PropertyValueMap getTechnicalMetaData(Topic topic);
}
