package almero.connector.jdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectorConfigurationException;
import almero.connector.source.SourceProperty;

/**
 * Stand-in for the host SDK: values of typed properties, the settings a user typed or the technical
 * metadata of an item.
 */
public final class PropertyValueMap {
    private final Map<SourceProperty<?>, Object> values = new LinkedHashMap<>();

    private PropertyValueMap() {
    }

    public static PropertyValueMap create() {
        return new PropertyValueMap();
    }

    public <T> PropertyValueMap put(SourceProperty<T> property, @Nullable T value) {
        values.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> get(SourceProperty<T> property) {
        return Optional.ofNullable((T) values.get(property));
    }

    public <T> T getRequired(SourceProperty<T> property) {
        return get(property).orElseThrow(() -> new ConnectorConfigurationException("Missing required setting: " + property));
    }

    /**
     * Every property put, in order, with its value (which may be null).
     */
    public Map<SourceProperty<?>, Object> asMap() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
