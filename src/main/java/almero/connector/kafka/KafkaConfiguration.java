/*
 * Defines the connection and inventory properties a Kafka connector accepts, each built once when
 * the class is initialized. Each property pairs a fixed UUID with a dotted key and a human
 * description. The builder chosen fixes its kind: required text, optional text, password or
 * number.
 */
package almero.connector.kafka;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public class KafkaConfiguration {
    /**
     * Required. The description says servers are separated by spaces, so one value can hold
     * several broker URLs.
     */
    public static final StringSourceConnectionConfigurationProperty BOOTSTRAP_SERVERS;
    public static final StringSourceConnectionConfigurationProperty SCHEMA_REGISTRY_URL;
    public static final StringSourceConnectionConfigurationProperty INVENTORY_STRATEGY;
    public static final StringSourceConnectionConfigurationProperty SECURITY_PROTOCOL;
    public static final StringSourceConnectionConfigurationProperty USERNAME;
    /**
     * Password-typed rather than string-typed, like API_SECRET, so it is built by passwordConfig
     * instead of stringConfig.
     */
    public static final PasswordSourceConnectionConfigurationProperty PASSWORD;
    public static final StringSourceConnectionConfigurationProperty API_KEY;
    public static final PasswordSourceConnectionConfigurationProperty API_SECRET;
    public static final NumberSourceConnectionConfigurationProperty SAMPLING_SIZE;
    public static final NumberSourceConnectionConfigurationProperty LISTENING_PERIOD;
    public static final NumberSourceConnectionConfigurationProperty MAX_LISTENING_DURATION;
    public static final StringSourceConnectionConfigurationProperty TOPIC_EXCLUDE;

    static {
        // All fields are final and assigned only here, so they stay fixed for the life of the
        // class. The UUID literals are hard-coded, so each property gets the same identifier every
        // time the class loads.
        BOOTSTRAP_SERVERS = ConnectorBuilders.requiredStringConfig(UUID.fromString("6feaaf24-a9a7-40f3-8fc9-5d78c07fa659"),
            ConfigPropertyKey.of("connection.bootstrap_servers"), "Space separated list of Kafka servers urls");
        SCHEMA_REGISTRY_URL = ConnectorBuilders.requiredStringConfig(UUID.fromString("3af37323-0d0d-4951-ad2d-f694c1fbc8e0"),
            ConfigPropertyKey.of("connection.schema_registry_url"), "Kafka schema registry url");
        // This is the last property built with requiredStringConfig; every property after it uses
        // a builder without the required prefix.
        INVENTORY_STRATEGY = ConnectorBuilders.requiredStringConfig(UUID.fromString("ef59b457-8767-4301-8aa6-05e50ec93530"),
            ConfigPropertyKey.of("inventory.strategy"), "Inventory Strategy");
        SECURITY_PROTOCOL = ConnectorBuilders.stringConfig(UUID.fromString("72dabb7e-a02b-44f2-abca-b717995a4608"),
            ConfigPropertyKey.of("connection.security_protocol"), "Kafka security protocol");
        USERNAME = ConnectorBuilders.stringConfig(UUID.fromString("69f61e3e-8489-47d3-9e1d-69b0e5b18929"),
            ConfigPropertyKey.of("connection.username"), "Kafka Username");
        PASSWORD = ConnectorBuilders.passwordConfig(UUID.fromString("7e0acb85-fd80-4cf2-8d44-38bd66808c96"),
            ConfigPropertyKey.of("connection.password"), "Kafka Password");
        API_KEY = ConnectorBuilders.stringConfig(UUID.fromString("944f091b-a5ed-4ad4-bc80-1db0066bdbec"),
            ConfigPropertyKey.of("connection.api_key"), "API Key");
        API_SECRET = ConnectorBuilders.passwordConfig(UUID.fromString("aa30f2ea-a204-43de-8a5f-fa154aedee95"),
            ConfigPropertyKey.of("connection.api_secret"), "API Secret");
        SAMPLING_SIZE = ConnectorBuilders.numberConfig(UUID.fromString("620c9f2e-c9dd-4709-b49a-062323af6ef1"),
            ConfigPropertyKey.of("inventory.sampling_size"), "Number of messages sampled by topic");
        // Keyed under inventory.listening_period with a millisecond unit in its description,
        // unlike MAX_LISTENING_DURATION below, whose description names no unit.
        LISTENING_PERIOD = ConnectorBuilders.numberConfig(UUID.fromString("7ca1e407-61ec-40fe-9502-0e8fe1f0c4ba"),
            ConfigPropertyKey.of("inventory.listening_period"), "Topic max listening period in milliseconds");
        MAX_LISTENING_DURATION = ConnectorBuilders.numberConfig(UUID.fromString("8326557c-1f4e-4a26-a09c-0ea2462c16c3"),
            ConfigPropertyKey.of("inventory.max_listening_duration"), "Topic max listening duration");
        // One string holds every exclusion pattern, separated by spaces, rather than one property
        // per pattern.
        TOPIC_EXCLUDE = ConnectorBuilders.stringConfig(UUID.fromString("3765eeae-2c88-40b0-a630-be45f5a9cf32"),
            ConfigPropertyKey.of("inventory.topic_exclude"), "Space separated list of excluded topic name patterns");
    }
}
