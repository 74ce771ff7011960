package almero.connector.source;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host SDK: a named section of the connection form, its settings in order.
 */
public final class SourceSection {
    private final String name;
    private final List<SourceProperty<?>> properties;

    private SourceSection(String name, List<SourceProperty<?>> properties) {
        this.name = name;
        this.properties = List.copyOf(properties);
    }

    public String getName() {
        return name;
    }

    public List<SourceProperty<?>> getProperties() {
        return properties;
    }

    public static final class Builder {
        private final String name;
        private final List<SourceProperty<?>> properties = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder property(SourceProperty<?> property) {
            properties.add(property);
            return this;
        }

        public SourceSection build() {
            return new SourceSection(name, properties);
        }
    }
}
