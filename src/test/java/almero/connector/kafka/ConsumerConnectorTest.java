/*
 * Runs the topic_sample connector against a Kafka broker started in this JVM and a stub schema
 * registry, both started once and shared by every test. Setup registers two versions of one record
 * schema and creates five topics. It writes registry-framed Avro messages to two of them, plain
 * bytes to a third, and leaves one empty, while one has a name starting with "_". From that data
 * the tests check inventory filtering, field merging across versions, sampling that keeps only the
 * newest messages, empty and non-Avro topics, credentials on both services and what close does.
 */
package almero.connector.kafka;

import static almero.connector.kafka.TestServices.register;
import static almero.connector.kafka.TestServices.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceItem;
import almero.stubs.registry.SchemaRegistryServer;

class ConsumerConnectorTest {
    /**
     * The second version changes kind from string to int, changes its doc and adds a nullable
     * extra field, so the fields merged from both versions disagree on kind.
     */
    private static final Schema V1 = new Schema.Parser().parse("{\"type\": \"record\", \"name\": \"Sample\", \"fields\": ["
            + "{\"name\": \"id\", \"type\": \"long\"}, {\"name\": \"kind\", \"type\": \"string\", \"doc\": \"first\"}]}");
    private static final Schema V2 = new Schema.Parser().parse("{\"type\": \"record\", \"name\": \"Sample\", \"fields\": ["
            + "{\"name\": \"id\", \"type\": \"long\"}, {\"name\": \"kind\", \"type\": \"int\", \"doc\": \"second\"},"
            + "{\"name\": \"extra\", \"type\": [\"null\", \"string\"]}]}");

    @TempDir
    static Path dir;
    private static TestServices.Broker broker;
    private static SchemaRegistryServer registry;
    private final KafkaConnectorFactory factory = new KafkaConnectorFactory();

    @BeforeAll
    static void startServices() throws Exception {
        broker = TestServices.startBroker(dir.resolve("broker"));
        registry = SchemaRegistryServer.start(0, null);
        // The ids returned here are written into each message frame, which is how a message names
        // the schema version it was written with.
        final int v1 = register(registry.getUrl(), "samples-value", V1.toString());
        final int v2 = register(registry.getUrl(), "samples-value", V2.toString());
        try (Admin admin = Admin.create(Map.of("bootstrap.servers", broker.bootstrapServers()))) {
            // samples has two partitions so that both partitions get sampled. _internal exists
            // only so the inventory test can check that names starting with "_" are left out.
            admin.createTopics(List.of(new NewTopic("samples", 2, (short) 1), new NewTopic("history", 1, (short) 1),
                    new NewTopic("empty", 1, (short) 1), new NewTopic("plain", 1, (short) 1),
                    new NewTopic("_internal", 1, (short) 1))).all().get();
        }
        try (KafkaProducer<byte[], byte[]> producer = new KafkaProducer<>(Map.of("bootstrap.servers", broker.bootstrapServers()),
                new ByteArraySerializer(), new ByteArraySerializer())) {
            // each partition holds a first-version message, then a second-version one
            for (int partition = 0; partition < 2; partition++) {
                // Waiting on each send means all messages are written, in order, before any test
                // reads them.
                producer.send(new ProducerRecord<>("samples", partition, null, avro(v1, sample(V1, "a")))).get();
                producer.send(new ProducerRecord<>("samples", partition, null, avro(v2, sample(V2, 7)))).get();
            }
            // three old messages, then three new ones
            for (int i = 0; i < 6; i++) {
                // Messages 0 to 2 use the first version, and messages 3, 4 and 5 use the second
                // with kind set to 3, 4 and 5. A sample of three therefore sees only
                // second-version messages.
                producer.send(new ProducerRecord<>("history", i < 3 ? avro(v1, sample(V1, "a")) : avro(v2, sample(V2, i)))).get();
            }
            // A bare string with no frame byte and schema id gives the connector a topic it cannot
            // read as registry Avro.
            producer.send(new ProducerRecord<>("plain", "hello".getBytes(StandardCharsets.UTF_8))).get();
        }
    }

    @AfterAll
    static void stopServices() {
        registry.close();
        broker.close();
    }

    /**
     * id is always 1L. kind must fit the given schema: a String for V1 and an Integer for V2.
     * extra is never set, which V2's null branch allows.
     */
    private static GenericRecord sample(Schema schema, Object kind) {
        final GenericRecord record = new GenericData.Record(schema);
        record.put("id", 1L);
        record.put("kind", kind);
        return record;
    }

    /**
     * The registry's wire format: a 0 byte, the schema id, the Avro binary body.
     */
    private static byte[] avro(int schemaId, GenericRecord record) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Frame layout for schema id 5: bytes 00, then 00 00 00 05 from the big-endian int buffer,
        // then the record body.
        out.write(0);
        out.write(ByteBuffer.allocate(4).putInt(schemaId).array());
        final BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
        new GenericDatumWriter<GenericRecord>(record.getSchema()).write(record, encoder);
        // The binary encoder buffers its output, so without the flush the returned bytes could
        // hold only the five frame bytes.
        encoder.flush();
        return out.toByteArray();
    }

    /**
     * A listening limit of 5000 ms bounds how long extraction waits for messages; the empty-topic
     * test relies on that limit.
     */
    private KafkaConnector connector(long sampleSize) {
        return factory.newConnector(settings(KafkaConfiguration.BOOTSTRAP_SERVERS, broker.bootstrapServers(),
                KafkaConfiguration.SCHEMA_REGISTRY_URL, registry.getUrl(),
                KafkaConfiguration.INVENTORY_STRATEGY, "topic_sample",
                KafkaConfiguration.SAMPLING_SIZE, BigDecimal.valueOf(sampleSize),
                KafkaConfiguration.MAX_LISTENING_DURATION, BigDecimal.valueOf(5000)), "sampling");
    }

    private static SourceDataset extract(KafkaConnector connector, String topic) {
        final List<SourceItem> items = new ArrayList<>();
        connector.doExtractItems(ZeePaths.zeePath(List.of("topic", topic))).forEach(items::add);
        // Extracting one topic path must give exactly one dataset, so the cast below expects a
        // SourceDataset.
        assertEquals(1, items.size());
        return (SourceDataset) items.get(0);
    }

    private static List<String> fields(SourceDataset dataset) {
        return dataset.getFields().stream()
                .map(f -> f.getNativeIndex() + " " + f.getName() + " " + f.getDataType() + " " + f.getNativeType()
                        + " " + f.isNullable() + " " + f.getDescription())
                .collect(Collectors.toList());
    }

    private static List<String> inventory(KafkaConnector connector) {
        final List<String> topics = new ArrayList<>();
        // Segment 0 of each inventory path is "topic" and segment 1 is the topic name.
        connector.doInventory().forEachRemaining(path -> topics.add(ZeePaths.segments(path.getPath()).get(1)));
        return topics;
    }

    @Test
    void inventoryListsTheBrokerTopicsButExcludedOnes() {
        try (KafkaConnector connector = connector(1000)) {
            final List<String> topics = inventory(connector);
            assertTrue(topics.containsAll(List.of("samples", "history", "empty", "plain")), topics.toString());
            assertTrue(topics.stream().noneMatch(topic -> topic.startsWith("_")), topics.toString());
        }
    }

    @Test
    void samplingMergesTheFieldsOfEveryVersion() {
        try (KafkaConnector connector = connector(1000)) {
            final SourceDataset samples = extract(connector, "samples");
            // Fields from both versions merge into one list: kind keeps position 1 but its type
            // becomes Unknown. Its native types are joined as "string or int" and its docs as
            // "first - second". extra, found only in the second version, keeps its nullable flag.
            assertEquals(List.of("0 id Long long false null", "1 kind Unknown string or int false first - second",
                    "2 extra String string true null"), fields(samples));
            assertEquals("AVRO", samples.getTechnicalMetadata().get(KafkaMetadata.TOPIC_FORMAT).orElse(null));
        }
    }

    @Test
    void samplingReadsOnlyTheNewestMessages() {
        try (KafkaConnector connector = connector(3)) {
            // With a sample size of 3 only the newest three history messages are read, all
            // second-version, so kind is plainly Integer with doc "second".
            assertEquals(List.of("0 id Long long false null", "1 kind Integer int false second",
                    "2 extra String string true null"), fields(extract(connector, "history")));
        }
    }

    @Test
    void emptyOrNotAvroTopicsGiveNoFields() {
        try (KafkaConnector connector = connector(1000)) {
            final long start = System.nanoTime();
            final SourceDataset empty = extract(connector, "empty");
            // The empty topic must return within five seconds, the listening limit given in
            // connector(), instead of waiting indefinitely for messages.
            assertTrue(System.nanoTime() - start < 5_000_000_000L);
            assertEquals(List.of(), empty.getFields());
            // An empty topic still reports the format AVRO, while the plain topic reports Unknown.
            assertEquals("AVRO", empty.getTechnicalMetadata().get(KafkaMetadata.TOPIC_FORMAT).orElse(null));

            final SourceDataset plain = extract(connector, "plain");
            assertEquals(List.of(), plain.getFields());
            assertEquals("Unknown", plain.getTechnicalMetadata().get(KafkaMetadata.TOPIC_FORMAT).orElse(null));
        }
    }

    @Test
    void credentialsReachTheBrokerAndTheRegistry() throws Exception {
        try (SchemaRegistryServer securedRegistry = SchemaRegistryServer.start(0, "scanner:scanner-secret")) {
            // The Basic header is the Base64 of "user:password", which the secured registry
            // demands even for registering.
            final String[] authorization = {"Authorization", "Basic " + Base64.getEncoder().encodeToString("scanner:scanner-secret".getBytes())};
            register(securedRegistry.getUrl(), "samples-value", V1.toString(), authorization);
            register(securedRegistry.getUrl(), "samples-value", V2.toString(), authorization);
            // The SASL listener and the secured registry both receive the same username and
            // password from one set of settings.
            try (KafkaConnector connector = factory.newConnector(settings(KafkaConfiguration.BOOTSTRAP_SERVERS, broker.saslBootstrapServers(),
                    KafkaConfiguration.SCHEMA_REGISTRY_URL, securedRegistry.getUrl(),
                    KafkaConfiguration.INVENTORY_STRATEGY, "topic_sample",
                    KafkaConfiguration.SECURITY_PROTOCOL, "SASL_PLAINTEXT",
                    KafkaConfiguration.USERNAME, "scanner",
                    KafkaConfiguration.PASSWORD, "scanner-secret"), "sasl")) {
                assertTrue(inventory(connector).contains("samples"));
                assertEquals(List.of("0 id Long long false null", "1 kind Unknown string or int false first - second",
                        "2 extra String string true null"), fields(extract(connector, "samples")));
            }
        }
    }

    @Test
    void closeClosesTheConsumer() {
        final KafkaConnector connector = connector(1000);
        assertFalse(inventory(connector).isEmpty());
        connector.close();
        // After close, inventory gives an empty list instead of throwing.
        assertEquals(List.of(), inventory(connector));
    }
}
