package almero.connector.commons.api;

import java.nio.file.Path;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

/**
 * Stand-in for the host SDK: the truststore settings of a connection form, and their values.
 */
public final class TrustStoreConfig extends StoreConfig {
    public static final StringSourceConnectionConfigurationProperty STORE_PATH = ConnectorBuilders.stringConfig(
            UUID.fromString("8187d79a-6f03-4ec0-b9e9-93d7bf9ef02a"), ConfigPropertyKey.of("truststore.path"), "Truststore path");
    public static final StringSourceConnectionConfigurationProperty STORE_TYPE = ConnectorBuilders.stringConfig(
            UUID.fromString("e3877ae0-29f4-4052-bc7e-5dfb23ed2fbf"), ConfigPropertyKey.of("truststore.type"), "Truststore type (JKS when blank)");
    public static final PasswordSourceConnectionConfigurationProperty STORE_PASSWORD = ConnectorBuilders.passwordConfig(
            UUID.fromString("40384595-8047-408c-9e91-9b60d1e08b10"), ConfigPropertyKey.of("truststore.password"), "Truststore password");

    private TrustStoreConfig(@NotNull Path storePath, @NotNull String storeType, @Nullable String storePassword) {
        super(storePath, storeType, storePassword);
    }

    /**
     * The truststore section, without a setting to bypass the certificate check.
     */
    public static SourceSection sectionNoBypass() {
        return ConnectorBuilders.sourceSection("Truststore")
                .property(STORE_PATH)
                .property(STORE_TYPE)
                .property(STORE_PASSWORD)
                .build();
    }

    /**
     * Null when no truststore path is set.
     */
    @Nullable
    public static TrustStoreConfig of(PropertyValueMap settings) {
        return settings.get(STORE_PATH)
                .map(path -> new TrustStoreConfig(Path.of(path), settings.get(STORE_TYPE).orElse("JKS"),
                        settings.get(STORE_PASSWORD).orElse(null)))
                .orElse(null);
    }
}
