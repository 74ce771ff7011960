package almero.connector.source;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import almero.connector.config.ConfigPropertyKey;

/**
 * Stand-in for the host SDK: a typed property, a setting of the connection form (with a key) or a
 * technical metadata (without one). Its values are kept in a PropertyValueMap.
 */
public abstract class SourceProperty<T> {
    private final UUID id;
    @Nullable
    private final ConfigPropertyKey key;
    private final String label;
    private final boolean required;

    protected SourceProperty(UUID id, @Nullable ConfigPropertyKey key, String label, boolean required) {
        this.id = id;
        this.key = key;
        this.label = label;
        this.required = required;
    }

    public UUID getId() {
        return id;
    }

    @Nullable
    public ConfigPropertyKey getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public String toString() {
        return key != null ? key + " (" + label + ")" : label;
    }
}
