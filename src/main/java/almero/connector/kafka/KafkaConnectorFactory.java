/*
 * Registers the Kafka connector as a pf4j extension: it describes the connector's settings form
 * and technical metadata, and builds a connector from a filled-in settings map. newConnector reads
 * the settings into one KafkaConfig, filling gaps with the defaults below. It then chooses, by the
 * inventory strategy, between a connector that queries the schema registry and one that samples
 * topics through a KafkaConsumer. The sampling path turns that config into consumer properties:
 * brokers, deserializers, security protocol, SASL and registry credentials, and trust and key
 * stores. Both paths get their credentials from
 * SchemaRegistryKafkaConnector.getKafkaAuthentication, so they pick the same pair.
 */
package almero.connector.kafka;

import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Properties;
import java.util.UUID;

import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.pf4j.Extension;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.api.KeyStoreConfig;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.ClassLoaders;
import almero.connector.commons.util.Pair;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.spi.SourceConnectorConfiguration;

@SuppressWarnings("unused")
@Extension
public class KafkaConnectorFactory extends JConnectorFactory {
    public static final ConnectorId CONNECTOR_ID = new ConnectorId("kafka");
    /**
     * Property key through which the registry URL reaches the Avro value deserializer of the
     * sampling consumer.
     */
    public static final String SCHEMA_REGISTRY_ENDPOINT_KEY = "schema.registry.url";
    /**
     * Number of records sampled when the sampling size setting is absent.
     */
    public static final long DEFAULT_SAMPLE_SIZE = 1000;
    /**
     * Used only when neither the max listening duration nor the older listening period setting is
     * present.
     */
    public static final Duration DEFAULT_MAX_LISTENING_DURATION = Duration.ofMillis(3000);
    /**
     * Topic exclusion pattern passed to TopicNameFilter.of when no exclude setting is given.
     */
    public static final String DEFAULT_BLACKLIST = "_*";

    private static final SimpleLogger log = SimpleLogger.of(KafkaConnectorFactory.class);
    /**
     * The two accepted inventory strategy values; newConnector compares them ignoring case.
     */
    private static final String TOPIC_SAMPLE_STRATEGY = "topic_sample";
    private static final String SCHEMA_REGISTRY_STRATEGY = "schema_registry";

    /**
     * The "Kafka" section lists its properties in display order, followed by the shared trust
     * store and key store sections, and the six technical metadata fields the connector can
     * report.
     */
    @Override
    public SourceConnectorConfiguration configuration() {
        return ConnectorBuilders.sourceConnectorConfiguration(CONNECTOR_ID)
                .connectorType(ConnectorType.dataset())
                .connectorClass(KafkaConnector.class)
                .dataStorageForm(ConnectorBuilders.sourcePropertyForm(UUID.fromString("6d0a9bec-db6a-4fc7-8508-60b107741561"))
                        .label("Parameters")
                        .section(ConnectorBuilders.sourceSection("Kafka")
                                .property(KafkaConfiguration.BOOTSTRAP_SERVERS)
                                .property(KafkaConfiguration.SCHEMA_REGISTRY_URL)
                                .property(KafkaConfiguration.INVENTORY_STRATEGY)
                                .property(KafkaConfiguration.SAMPLING_SIZE)
                                .property(KafkaConfiguration.LISTENING_PERIOD)
                                .property(KafkaConfiguration.MAX_LISTENING_DURATION)
                                .property(KafkaConfiguration.TOPIC_EXCLUDE)
                                .property(KafkaConfiguration.SECURITY_PROTOCOL)
                                .property(KafkaConfiguration.USERNAME)
                                .property(KafkaConfiguration.PASSWORD)
                                .property(KafkaConfiguration.API_KEY)
                                .property(KafkaConfiguration.API_SECRET)
                                .build())
                        .section(TrustStoreConfig.sectionNoBypass())
                        .section(KeyStoreConfig.section())
                        .build())
                .technicalMetadata(KafkaMetadata.TOPIC_FORMAT)
                .technicalMetadata(KafkaMetadata.SCHEMA_NAME)
                .technicalMetadata(KafkaMetadata.SCHEMA_KEY_TYPE)
                .technicalMetadata(KafkaMetadata.SCHEMA_KEY_VERSION)
                .technicalMetadata(KafkaMetadata.SCHEMA_VALUE_TYPE)
                .technicalMetadata(KafkaMetadata.SCHEMA_VALUE_VERSION)
                .itemCode("dataset")
                .build();
    }

    @Override
    public KafkaConnector newConnector(PropertyValueMap configuration, String connectionCode) {
        // The whole build runs inside ClassLoaders.fixContextClassLoader, and the callback's
        // result or exception is what newConnector returns or throws.
        return ClassLoaders.fixContextClassLoader(() -> {
            final TracingContext ctx = TracingContext.newConnector(connectionCode);
            log.entry("kafka_new_connector").context(ctx).info();
            // The strategy is read here but checked only after the whole KafkaConfig is built, so
            // an unknown value is rejected after the other settings have been read.
            final String inventoryStrategy = configuration.getRequired(KafkaConfiguration.INVENTORY_STRATEGY);
            // Whitespace runs in the server list become commas, e.g. "b1:9092  b2:9092" becomes
            // "b1:9092,b2:9092". The max listening duration wins over the listening period: with
            // only a period of 5000 the duration is 5000 ms, with neither it is 3000 ms.
            // BigDecimal.longValue drops fractions, so 1500.7 gives 1500. Unset optional settings
            // become null.
            final KafkaConfig kafkaConfig = ImmutableKafkaConfig.builder()
                    .bootstrapServers(configuration.getRequired(KafkaConfiguration.BOOTSTRAP_SERVERS).replaceAll("\\s+", ","))
                    .schemaRegistryUrl(configuration.getRequired(KafkaConfiguration.SCHEMA_REGISTRY_URL))
                    .topicFilter(TopicNameFilter.of(configuration.get(KafkaConfiguration.TOPIC_EXCLUDE).orElse(DEFAULT_BLACKLIST)))
                    .sampleSize(configuration.get(KafkaConfiguration.SAMPLING_SIZE).map(BigDecimal::longValue).orElse(DEFAULT_SAMPLE_SIZE))
                    .maxListeningDuration(configuration.get(KafkaConfiguration.MAX_LISTENING_DURATION)
                            .map(BigDecimal::longValue)
                            .map(Duration::ofMillis)
                            .orElseGet(() -> configuration.get(KafkaConfiguration.LISTENING_PERIOD)
                                    .map(BigDecimal::longValue)
                                    .map(Duration::ofMillis)
                                    .orElse(DEFAULT_MAX_LISTENING_DURATION)))
                    .securityProtocol(configuration.get(KafkaConfiguration.SECURITY_PROTOCOL).orElse(null))
                    .trustStoreConfig(TrustStoreConfig.of(configuration))
                    .keyStoreConfig(KeyStoreConfig.of(configuration))
                    .username(configuration.get(KafkaConfiguration.USERNAME).orElse(null))
                    .password(configuration.get(KafkaConfiguration.PASSWORD).orElse(null))
                    .apiKey(configuration.get(KafkaConfiguration.API_KEY).orElse(null))
                    .apiSecret(configuration.get(KafkaConfiguration.API_SECRET).orElse(null))
                    .build();
            // The match ignores case, so "Schema_Registry" selects the registry connector; any
            // other value ends in ConnectorConfigurationException.
            if (SCHEMA_REGISTRY_STRATEGY.equalsIgnoreCase(inventoryStrategy)) {
                log.entry("kafka_schema_registry_connector").context(ctx).info();
                return buildSchemaRegistryConnector(ctx, connectionCode, kafkaConfig);
            }
            else if (TOPIC_SAMPLE_STRATEGY.equalsIgnoreCase(inventoryStrategy)) {
                log.entry("kafka_consumer_connector").context(ctx).info();
                return buildConsumerConnector(ctx, connectionCode, kafkaConfig);
            }
            else throw new ConnectorConfigurationException("Inventory Strategy invalid : expected " + TOPIC_SAMPLE_STRATEGY + " or " + SCHEMA_REGISTRY_STRATEGY);
        });
    }

    /**
     * Translates the KafkaConfig into client properties and opens a consumer for the
     * topic-sampling connector; the consumer is handed to that connector.
     */
    private ConsumerKafkaConnector buildConsumerConnector(TracingContext ctx, String connectionCode, KafkaConfig config) {
        try {
            final Properties props = new Properties();
            props.put("bootstrap.servers", config.getBootstrapServers());
            // Keys stay raw bytes while values are decoded by the Avro deserializer, which fetches
            // writer schemas from the registry URL set below; that pairing is why the consumer is
            // typed byte[] and GenericRecord.
            props.put("key.deserializer", ByteArrayDeserializer.class);
            props.put("value.deserializer", KafkaAvroDeserializer.class);
            // Offsets are never committed automatically, so sampling does not move any consumer
            // group position.
            props.put("enable.auto.commit", false);
            props.put(SCHEMA_REGISTRY_ENDPOINT_KEY, config.getSchemaRegistryUrl());

            final String securityProtocol = config.getSecurityProtocol();
            // Left out when unset, so the Kafka client's own default protocol applies.
            if (securityProtocol != null) {
                props.put("security.protocol", securityProtocol);
            }
            // The credentials the registry strategy sends as Basic auth serve both the broker
            // (SASL PLAIN) and the registry that decodes the values.
            final Pair<String, String> authentication = SchemaRegistryKafkaConnector.getKafkaAuthentication(config);
            // With no complete credential pair, neither the SASL settings nor the registry
            // basic-auth settings are added.
            if (authentication != null) {
                props.put("sasl.mechanism", "PLAIN");
                props.put("sasl.jaas.config", "org.apache.kafka.common.security.plain.PlainLoginModule required username="
                        + jaasQuoted(authentication.getKey()) + " password=" + jaasQuoted(authentication.getValue()) + ";");
                props.put("basic.auth.credentials.source", "USER_INFO");
                props.put("basic.auth.user.info", authentication.getKey() + ":" + authentication.getValue());
            }

            TrustStoreConfig tsConfig = config.getTrustStoreConfig();
            // Trust store settings are added only when a trust store is configured; its password
            // is optional.
            if (tsConfig != null) {
                props.put("ssl.truststore.location", tsConfig.getStorePath().toString());
                props.put("ssl.truststore.type", tsConfig.getStoreType());
                if (tsConfig.getStorePassword() != null) {
                    props.put("ssl.truststore.password", tsConfig.getStorePassword());
                }
            }
            KeyStoreConfig ksConfig = config.getKeyStoreConfig();
            // Store password and key password are each added only when present, so a keystore
            // without a separate key password works.
            if (ksConfig != null) {
                props.put("ssl.keystore.location", ksConfig.getStorePath().toString());
                props.put("ssl.keystore.type", ksConfig.getStoreType());
                if (ksConfig.getStorePassword() != null) {
                    props.put("ssl.keystore.password", ksConfig.getStorePassword());
                }
                if (ksConfig.getKeyPassword() != null) {
                    props.put("ssl.key.password", ksConfig.getKeyPassword());
                }
            }
            // passwords, and the settings that carry the credentials, are masked in the log
            props.forEach((k, v) -> log.entry("kafka_new_connector_config").context(ctx)
                    .with(k.toString(), k.toString().endsWith("password") || k.equals("sasl.jaas.config")
                            || k.equals("basic.auth.user.info") ? "****" : v).debug());

            // Constructing the consumer can fail on invalid properties; that is logged below and
            // rethrown.
            final KafkaConsumer<byte[], GenericRecord> consumer = new KafkaConsumer<>(props);
            return new ConsumerKafkaConnector(connectionCode, consumer, config);
        } catch (Exception e) {
            log.entry("kafka_new_connector_failed").context(ctx).error(e);
            throw e;
        }
    }

    /**
     * A JAAS option value: quoted, with its backslashes and quotes escaped.
     */
    private static String jaasQuoted(String value) {
        // Backslashes are doubled before quotes are escaped so that the backslashes added for
        // quotes are not doubled again, e.g. p"w\d becomes "p\"w\\d".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * All registry client and credential setup happens in the SchemaRegistryKafkaConnector
     * constructor.
     */
    private SchemaRegistryKafkaConnector buildSchemaRegistryConnector(TracingContext ctx, String connectionCode, KafkaConfig config) {
        return new SchemaRegistryKafkaConnector(ctx, connectionCode, config);
    }

}
