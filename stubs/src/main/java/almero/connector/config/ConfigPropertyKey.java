package almero.connector.config;

import java.util.Objects;

/**
 * Stand-in for the host SDK: the key under which a setting of the connection form is stored.
 */
public final class ConfigPropertyKey {
    private final String value;

    private ConfigPropertyKey(String value) {
        this.value = Objects.requireNonNull(value, "missing key");
    }

    public static ConfigPropertyKey of(String value) {
        return new ConfigPropertyKey(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
