/*
 * Checks how KafkaConnectorFactory turns host settings into a connector, building connectors and
 * reading back their settings. The strategy name is matched regardless of case and selects the
 * connector class, while unknown, blank or missing settings throw ConnectorConfigurationException.
 * Sample size and listening duration get defaults, and the listening period stands in when no
 * maximum duration is set. SSL settings reach the consumer, so a missing truststore fails at
 * construction and a real store works.
 */
package almero.connector.kafka;

import static almero.connector.kafka.TestServices.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Duration;

import org.apache.kafka.common.KafkaException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.api.KeyStoreConfig;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.jdk.PropertyValueMap;

class KafkaConnectorFactoryTest {
    private final KafkaConnectorFactory factory = new KafkaConnectorFactory();

    /**
     * Two servers separated by a space: the consumer refuses them unless they become a comma list.
     */
    private static PropertyValueMap connection(String strategy) {
        return settings(KafkaConfiguration.BOOTSTRAP_SERVERS, "127.0.0.1:19092  127.0.0.1:19093",
                KafkaConfiguration.SCHEMA_REGISTRY_URL, "http://127.0.0.1:1",
                KafkaConfiguration.INVENTORY_STRATEGY, strategy);
    }

    @Test
    void strategyPicksTheConnectorInAnyCase() {
        // The schema_registry connector is built without try-with-resources, while the
        // topic_sample connector is closed after the check.
        assertInstanceOf(SchemaRegistryKafkaConnector.class, factory.newConnector(connection("schema_registry"), "c"));
        try (KafkaConnector connector = factory.newConnector(connection("TOPIC_SAMPLE"), "c")) {
            assertInstanceOf(ConsumerKafkaConnector.class, connector);
        }
    }

    @Test
    void unknownBlankOrMissingSettingsAreRefused() {
        // "kafka" names no strategy and an empty string is blank; both are refused when the
        // connector is built.
        assertThrows(ConnectorConfigurationException.class, () -> factory.newConnector(connection("kafka"), "c"));
        assertThrows(ConnectorConfigurationException.class, () -> factory.newConnector(connection(""), "c"));
        final ConnectorConfigurationException missing = assertThrows(ConnectorConfigurationException.class,
                () -> factory.newConnector(settings(KafkaConfiguration.SCHEMA_REGISTRY_URL, "http://127.0.0.1:1",
                        KafkaConfiguration.INVENTORY_STRATEGY, "schema_registry"), "c"));
        // The message must name the key of the missing bootstrap servers setting, not just report
        // a failure.
        assertTrue(missing.getMessage().contains("connection.bootstrap_servers"), missing.getMessage());
    }

    @Test
    void sampleSizeAndListeningDurationFallBack() {
        final KafkaConnector defaults = factory.newConnector(connection("schema_registry"), "c");
        // With nothing set, the sample size is 1000 and the listening duration 3000 ms.
        assertEquals(1000, defaults.getSampleSize());
        assertEquals(Duration.ofMillis(3000), defaults.getMaxListeningDuration());

        // The listening period counts as the maximum duration when that is not set. Its fraction
        // is dropped, so 1500.7 gives 1500 ms.
        final KafkaConnector period = factory.newConnector(connection("schema_registry")
                .put(KafkaConfiguration.SAMPLING_SIZE, new BigDecimal("50"))
                .put(KafkaConfiguration.LISTENING_PERIOD, new BigDecimal("1500.7")), "c");
        assertEquals(50, period.getSampleSize());
        assertEquals(Duration.ofMillis(1500), period.getMaxListeningDuration());

        final KafkaConnector both = factory.newConnector(connection("schema_registry")
                .put(KafkaConfiguration.LISTENING_PERIOD, new BigDecimal("1500"))
                .put(KafkaConfiguration.MAX_LISTENING_DURATION, new BigDecimal("800")), "c");
        // When both are set, the maximum listening duration of 800 ms wins over the period of 1500
        // ms.
        assertEquals(Duration.ofMillis(800), both.getMaxListeningDuration());
    }

    @Test
    void securitySettingsReachTheConsumer(@TempDir Path dir) throws Exception {
        final PropertyValueMap missingStore = connection("topic_sample")
                .put(KafkaConfiguration.SECURITY_PROTOCOL, "SSL")
                .put(TrustStoreConfig.STORE_PATH, dir.resolve("missing.jks").toString());
        // A truststore path to a file that does not exist fails when the connector is built, with
        // Kafka's own exception, for the topic_sample strategy.
        assertThrows(KafkaException.class, () -> factory.newConnector(missingStore, "c"));

        final Path store = dir.resolve("store.p12");
        // The keytool of the running JDK makes a self-signed RSA key pair in a PKCS12 file. That
        // one file then serves as both truststore and keystore, all under one password.
        final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-dname", "CN=test", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret123")
                .inheritIO().start();
        // A non-zero exit means the store was not written, so the test stops here.
        assertEquals(0, keytool.waitFor());
        final PropertyValueMap stores = connection("topic_sample")
                .put(KafkaConfiguration.SECURITY_PROTOCOL, "SSL")
                .put(TrustStoreConfig.STORE_PATH, store.toString())
                .put(TrustStoreConfig.STORE_TYPE, "PKCS12")
                .put(TrustStoreConfig.STORE_PASSWORD, "secret123")
                .put(KeyStoreConfig.STORE_PATH, store.toString())
                .put(KeyStoreConfig.STORE_TYPE, "PKCS12")
                .put(KeyStoreConfig.STORE_PASSWORD, "secret123")
                .put(KeyStoreConfig.KEY_PASSWORD, "secret123");
        try (KafkaConnector connector = factory.newConnector(stores, "c")) {
            assertInstanceOf(ConsumerKafkaConnector.class, connector);
        }
    }
}
