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
 * Stand-in for the host SDK: the keystore settings of a connection form (client certificate), and
 * their values.
 */
public final class KeyStoreConfig extends StoreConfig {
    public static final StringSourceConnectionConfigurationProperty STORE_PATH = ConnectorBuilders.stringConfig(
            UUID.fromString("a2e432fc-5784-44cf-ba3f-ae2897da4fbe"), ConfigPropertyKey.of("keystore.path"), "Keystore path");
    public static final StringSourceConnectionConfigurationProperty STORE_TYPE = ConnectorBuilders.stringConfig(
            UUID.fromString("d7d84463-310a-49b5-aa55-788720f1a8e0"), ConfigPropertyKey.of("keystore.type"), "Keystore type (JKS when blank)");
    public static final PasswordSourceConnectionConfigurationProperty STORE_PASSWORD = ConnectorBuilders.passwordConfig(
            UUID.fromString("34b07207-f494-458d-86d7-fb16fd8ae653"), ConfigPropertyKey.of("keystore.password"), "Keystore password");
    public static final PasswordSourceConnectionConfigurationProperty KEY_PASSWORD = ConnectorBuilders.passwordConfig(
            UUID.fromString("bf888171-9e15-492b-af67-6c8a63c2cb66"), ConfigPropertyKey.of("keystore.key_password"), "Key password");

    @Nullable
    private final String keyPassword;

    private KeyStoreConfig(@NotNull Path storePath, @NotNull String storeType, @Nullable String storePassword, @Nullable String keyPassword) {
        super(storePath, storeType, storePassword);
        this.keyPassword = keyPassword;
    }

    public static SourceSection section() {
        return ConnectorBuilders.sourceSection("Keystore")
                .property(STORE_PATH)
                .property(STORE_TYPE)
                .property(STORE_PASSWORD)
                .property(KEY_PASSWORD)
                .build();
    }

    /**
     * Null when no keystore path is set.
     */
    @Nullable
    public static KeyStoreConfig of(PropertyValueMap settings) {
        return settings.get(STORE_PATH)
                .map(path -> new KeyStoreConfig(Path.of(path), settings.get(STORE_TYPE).orElse("JKS"),
                        settings.get(STORE_PASSWORD).orElse(null), settings.get(KEY_PASSWORD).orElse(null)))
                .orElse(null);
    }

    @Nullable
    public String getKeyPassword() {
        return keyPassword;
    }
}
