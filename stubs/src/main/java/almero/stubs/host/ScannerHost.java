package almero.stubs.host;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.JDatasetCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceProperty;
import almero.connector.source.SourceSection;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Stand-in for the data-catalog scanner that loads connector plug-ins (no reachable registry serves
 * it); it does the host's part and no more. It loads the plug-ins of a folder with pf4j, takes the
 * connector factory they offer, reads a connection's settings (Java properties keyed by the keys
 * of the factory's form), builds a connector, prints its inventory and each extracted dataset, and
 * closes it. Run: {@code ScannerHost <plugins folder> <settings file>}.
 */
public final class ScannerHost {
    private ScannerHost() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ScannerHost <plugins folder> <settings file>");
            System.exit(2);
        }
        final PluginManager plugins = new DefaultPluginManager(Path.of(args[0]));
        plugins.loadPlugins();
        plugins.startPlugins();
        final List<JConnectorFactory> factories = plugins.getExtensions(JConnectorFactory.class);
        if (factories.isEmpty()) {
            System.err.println("No connector factory found in " + args[0]);
            System.exit(1);
        }
        final JConnectorFactory factory = factories.get(0);
        final Path settingsFile = Path.of(args[1]);
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            properties.load(reader);
        }
        final PropertyValueMap settings = settings(factory.configuration(), properties);
        final String connectionCode = settingsFile.getFileName().toString().replaceFirst("\\.[^.]*$", "");

        final JDatasetCollect connector;
        try {
            connector = factory.newConnector(settings, connectionCode);
        } catch (RuntimeException e) {
            System.err.println("Cannot build the connector: " + e);
            System.exit(1);
            return;
        }
        try (connector) {
            final List<SourcePath> inventory = new ArrayList<>();
            connector.doInventory().forEachRemaining(inventory::add);
            System.out.println("Inventory of " + connectionCode + ": " + inventory.size() + " item(s)");
            inventory.forEach(path -> System.out.println("  " + path.getPath()));
            for (SourcePath path : inventory) {
                for (SourceItem item : connector.doExtractItems(path.getPath())) {
                    print((SourceDataset) item);
                }
            }
        }
        plugins.stopPlugins();
    }

    /**
     * The settings of the file that the factory's form declares; blank ones are left unset, number
     * settings are read as numbers.
     */
    public static PropertyValueMap settings(SourceConnectorConfiguration configuration, Properties properties) {
        final PropertyValueMap settings = PropertyValueMap.create();
        for (SourceSection section : configuration.getDataStorageForm().getSections()) {
            for (SourceProperty<?> property : section.getProperties()) {
                final String value = properties.getProperty(property.getKey().getValue(), "").trim();
                if (value.isEmpty()) {
                    continue;
                }
                if (property instanceof NumberSourceConnectionConfigurationProperty) {
                    settings.put((NumberSourceConnectionConfigurationProperty) property, new BigDecimal(value));
                } else {
                    @SuppressWarnings("unchecked") final SourceProperty<String> text = (SourceProperty<String>) property;
                    settings.put(text, value);
                }
            }
        }
        return settings;
    }

    private static void print(SourceDataset dataset) {
        System.out.println();
        System.out.println("Dataset " + dataset.getName() + " " + dataset.getNativePath());
        System.out.println("  description: " + dataset.getDescription());
        dataset.getTechnicalMetadata().asMap().forEach((property, value) ->
                System.out.println("  " + property.getLabel() + ": " + value));
        for (SourceField field : dataset.getFields()) {
            final StringBuilder line = new StringBuilder("  field ").append(field.getNativeIndex())
                    .append(' ').append(field.getName())
                    .append(" key=").append(field.getKeyKind()).append(':').append(String.join(".", field.getKeyPath()))
                    .append(" type=").append(field.getDataType())
                    .append(" native=").append(field.getNativeType())
                    .append(" nullable=").append(field.isNullable())
                    .append(" multivalued=").append(field.isMultivalued())
                    .append(" description=").append(field.getDescription());
            field.getSourceProperties().asMap().forEach((property, value) ->
                    line.append(" ").append(property.getLabel()).append('=').append(value));
            System.out.println(line);
        }
    }
}
