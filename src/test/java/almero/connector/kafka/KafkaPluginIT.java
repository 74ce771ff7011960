/*
 * Loads the packaged plug-in with PF4J from the folder named by the plugins.dir system property,
 * then checks what the host would see. That is the plugin class, exactly one JConnectorFactory
 * extension for plug-in "kafka" loaded by the plug-in's own class loader, and the form that
 * factory declares. The form must have the sections Kafka, Truststore and Keystore, the Kafka
 * section's property keys in a fixed order, and six technical metadata labels. Plug-ins are
 * stopped in the finally block, even when an assertion fails.
 */
package almero.connector.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;
import org.pf4j.PluginWrapper;

import almero.connector.jdk.JConnectorFactory;
import almero.connector.source.SourceProperty;
import almero.connector.source.SourceSection;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Runs on the packaged plug-in jar, as the host loads it.
 */
class KafkaPluginIT {

    @Test
    void pluginLoadsAndDeclaresItsConnectionForm() {
        final PluginManager plugins = new DefaultPluginManager(Path.of(System.getProperty("plugins.dir")));
        plugins.loadPlugins();
        plugins.startPlugins();
        try {
            final PluginWrapper plugin = plugins.getPlugin("kafka");
            assertEquals("almero.connector.kafka.KafkaPlugin", plugin.getPlugin().getClass().getName());
            final List<JConnectorFactory> factories = plugins.getExtensions(JConnectorFactory.class, "kafka");
            assertEquals(1, factories.size());
            assertEquals("almero.connector.kafka.KafkaConnectorFactory", factories.get(0).getClass().getName());
            // The same class loader proves the factory was loaded from the plug-in jar and not
            // from the test classpath, where it would also be found.
            assertSame(plugin.getPluginClassLoader(), factories.get(0).getClass().getClassLoader());

            final SourceConnectorConfiguration configuration = factories.get(0).configuration();
            final List<SourceSection> sections = configuration.getDataStorageForm().getSections();
            assertEquals(List.of("Kafka", "Truststore", "Keystore"),
                    sections.stream().map(SourceSection::getName).collect(Collectors.toList()));
            // The order of the keys is part of the check, as the form lists them in that order.
            assertEquals(List.of("connection.bootstrap_servers", "connection.schema_registry_url", "inventory.strategy",
                    "inventory.sampling_size", "inventory.listening_period", "inventory.max_listening_duration",
                    "inventory.topic_exclude", "connection.security_protocol", "connection.username",
                    "connection.password", "connection.api_key", "connection.api_secret"),
                    sections.get(0).getProperties().stream().map(p -> p.getKey().getValue()).collect(Collectors.toList()));
            assertEquals(List.of("Topic Format", "Schema Name", "Schema Key Type", "Schema Key Version",
                    "Schema Value Type", "Schema Value Version"),
                    configuration.getTechnicalMetadata().stream().map(SourceProperty::getLabel).collect(Collectors.toList()));
        } finally {
            plugins.stopPlugins();
        }
    }
}
