/*
 * Runs the schema_registry strategy against stub registries alone. The bootstrap address points at
 * port 1, and the tests pass without a broker there. The open registry holds a key and two value
 * versions for one topic, plus subjects for a second topic, a name starting with "_", a subject
 * with no key or value suffix and an unreadable schema. A second registry demands Basic
 * credentials. The tests check how subjects become topics, the order of key and value fields, what
 * an unreadable schema or a malformed path gives, and both ways of passing credentials.
 */
package almero.connector.kafka;

import static almero.connector.kafka.TestServices.register;
import static almero.connector.kafka.TestServices.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.ZeePath;
import almero.stubs.registry.SchemaRegistryServer;

class SchemaRegistryConnectorTest {
    private static final String KEY = "{\"type\": \"record\", \"name\": \"OrderKey\", \"fields\": [{\"name\": \"orderId\", \"type\": \"long\"}]}";
    private static final String VALUE_V1 = "{\"type\": \"record\", \"name\": \"Order\", \"fields\": [{\"name\": \"amount\", \"type\": \"double\"}]}";
    /**
     * The second value version adds a doc, a nested record, an array and a nullable union, so
     * extraction from the latest version exercises each of them.
     */
    private static final String VALUE_V2 = "{\"type\": \"record\", \"name\": \"Order\", \"fields\": ["
            + "{\"name\": \"amount\", \"type\": \"double\", \"doc\": \"total\"},"
            + "{\"name\": \"customer\", \"type\": {\"type\": \"record\", \"name\": \"Customer\", \"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}},"
            + "{\"name\": \"tags\", \"type\": {\"type\": \"array\", \"items\": \"string\"}},"
            + "{\"name\": \"note\", \"type\": [\"null\", \"string\"]}]}";

    private static SchemaRegistryServer registry;
    private static SchemaRegistryServer securedRegistry;
    private final KafkaConnectorFactory factory = new KafkaConnectorFactory();

    @BeforeAll
    static void startRegistries() throws Exception {
        registry = SchemaRegistryServer.start(0, null);
        final String url = registry.getUrl();
        register(url, "orders-key", KEY);
        register(url, "orders-value", VALUE_V1);
        register(url, "orders-value", VALUE_V2);
        register(url, "payments-value", VALUE_V1);
        // _audit-value is there to be left out of the inventory, legacy to become a topic under
        // its full name, and broken-value to carry text that is not valid JSON.
        register(url, "_audit-value", VALUE_V1);
        register(url, "legacy", VALUE_V1);
        register(url, "broken-value", "{not avro");

        securedRegistry = SchemaRegistryServer.start(0, "user:secret");
        // Even registering on this registry needs the Basic header for "user:secret".
        register(securedRegistry.getUrl(), "secured-value", VALUE_V1,
                "Authorization", "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()));
    }

    @AfterAll
    static void stopRegistries() {
        registry.close();
        securedRegistry.close();
    }

    private KafkaConnector connector(String registryUrl, Object... more) {
        final List<Object> settings = new ArrayList<>(List.of(KafkaConfiguration.BOOTSTRAP_SERVERS, "127.0.0.1:1",
                KafkaConfiguration.SCHEMA_REGISTRY_URL, registryUrl,
                KafkaConfiguration.INVENTORY_STRATEGY, "schema_registry"));
        // The extra property and value pairs are appended after the three fixed settings, which is
        // how the credential test adds its settings.
        settings.addAll(List.of(more));
        return factory.newConnector(settings(settings.toArray()), "registry");
    }

    private static List<List<String>> inventory(KafkaConnector connector) {
        final List<List<String>> paths = new ArrayList<>();
        connector.doInventory().forEachRemaining(path -> paths.add(ZeePaths.segments(path.getPath())));
        return paths;
    }

    private static SourceDataset extract(KafkaConnector connector, String... path) {
        final List<SourceItem> items = new ArrayList<>();
        connector.doExtractItems(ZeePaths.zeePath(List.of(path))).forEach(items::add);
        assertEquals(1, items.size());
        return (SourceDataset) items.get(0);
    }

    private static String metadata(SourceDataset dataset, StringSourceTechnicalMetadata property) {
        return dataset.getTechnicalMetadata().get(property).orElse(null);
    }

    @Test
    void inventoryGivesOneTopicPerSubjectGroup() {
        // orders-key and orders-value give the single topic orders, and _audit is left out. Topics
        // come in the order their first subject was registered.
        assertEquals(List.of(List.of("topic", "orders"), List.of("topic", "payments"), List.of("topic", "legacy"),
                List.of("topic", "broken")), inventory(connector(registry.getUrl())));
    }

    @Test
    void extractionGivesKeyThenValueFields() {
        final SourceDataset orders = extract(connector(registry.getUrl()), "topic", "orders");
        assertEquals("orders", orders.getName());
        assertEquals(ZeePaths.zeePath(List.of("topic", "orders")), orders.getNativePath());
        // Key fields come first and positions run on across key and value, 0 for orderId and then
        // 1 to 5. The last column is the subject each field came from. The amount description
        // "total" exists only in version 2, so the latest version is the one read.
        assertEquals(List.of(
                "0 orderId key Long long false false null orders-key",
                "1 amount value Double double false false total orders-value",
                "2 customer value Struct Customer false false null orders-value",
                "3 customer.name value String string false false null orders-value",
                "4 tags value String string false true null orders-value",
                "5 note value String string true false null orders-value"),
                orders.getFields().stream().map(SchemaRegistryConnectorTest::describe).collect(Collectors.toList()));
        assertEquals("AVRO", metadata(orders, KafkaMetadata.SCHEMA_KEY_TYPE));
        // Key version 1 and value version 2 are the latest versions registered for each subject.
        assertEquals("1", metadata(orders, KafkaMetadata.SCHEMA_KEY_VERSION));
        assertEquals("AVRO", metadata(orders, KafkaMetadata.SCHEMA_VALUE_TYPE));
        assertEquals("2", metadata(orders, KafkaMetadata.SCHEMA_VALUE_VERSION));
    }

    private static String describe(SourceField field) {
        return field.getNativeIndex() + " " + field.getName() + " " + field.getKeyKind() + " " + field.getDataType()
                + " " + field.getNativeType() + " " + field.isNullable() + " " + field.isMultivalued()
                + " " + field.getDescription() + " " + field.getSourceProperties().get(KafkaMetadata.SCHEMA_NAME).orElse(null);
    }

    @Test
    void unreadableSchemaIsLeftOutAndMalformedPathGivesNothing() {
        final KafkaConnector connector = connector(registry.getUrl());
        final SourceDataset broken = extract(connector, "topic", "broken");
        // A schema that cannot be parsed still yields the dataset, just with no fields and no
        // value schema type.
        assertTrue(broken.getFields().isEmpty());
        assertNull(metadata(broken, KafkaMetadata.SCHEMA_VALUE_TYPE));

        // A path with only one segment, or one whose first segment is not "topic", yields no items
        // instead of an error.
        for (ZeePath path : List.of(ZeePaths.zeePath(List.of("orders")), ZeePaths.zeePath(List.of("table", "orders")))) {
            assertFalse(connector.doExtractItems(path).iterator().hasNext());
        }
    }

    @Test
    void credentialsReachTheRegistry() {
        final List<List<String>> secured = List.of(List.of("topic", "secured"));
        // Username with password, and API key with API secret, both reach the registry as
        // credentials. With neither, the inventory is empty instead of failing.
        assertEquals(secured, inventory(connector(securedRegistry.getUrl(),
                KafkaConfiguration.USERNAME, "user", KafkaConfiguration.PASSWORD, "secret")));
        assertEquals(secured, inventory(connector(securedRegistry.getUrl(),
                KafkaConfiguration.API_KEY, "user", KafkaConfiguration.API_SECRET, "secret")));
        assertEquals(List.of(), inventory(connector(securedRegistry.getUrl())));
    }
}
