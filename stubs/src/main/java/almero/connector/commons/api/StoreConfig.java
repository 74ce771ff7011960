package almero.connector.commons.api;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the host SDK: what a truststore and a keystore setting have in common.
 */
public abstract class StoreConfig {
    @NotNull
    private final Path storePath;
    @NotNull
    private final String storeType;
    @Nullable
    private final String storePassword;

    protected StoreConfig(@NotNull Path storePath, @NotNull String storeType, @Nullable String storePassword) {
        this.storePath = storePath;
        this.storeType = storeType;
        this.storePassword = storePassword;
    }

    @NotNull
    public Path getStorePath() {
        return storePath;
    }

    @NotNull
    public String getStoreType() {
        return storeType;
    }

    @Nullable
    public String getStorePassword() {
        return storePassword;
    }
}
