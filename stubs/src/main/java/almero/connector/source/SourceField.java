package almero.connector.source;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import almero.connector.jdk.JDataType;
import almero.connector.jdk.PropertyValueMap;

/**
 * Stand-in for the host SDK: a field of a dataset. Its key is a kind (such as "key" or "value")
 * and the path of names under it.
 */
public final class SourceField {
    private final String name;
    private final String keyKind;
    private final List<String> keyPath;
    private final int nativeIndex;
    @Nullable
    private final String nativeType;
    private final JDataType dataType;
    @Nullable
    private final String description;
    private final boolean nullable;
    private final boolean multivalued;
    private final PropertyValueMap sourceProperties;

    private SourceField(Builder builder) {
        this.name = builder.name;
        this.keyKind = builder.keyKind;
        this.keyPath = builder.keyPath;
        this.nativeIndex = builder.nativeIndex;
        this.nativeType = builder.nativeType;
        this.dataType = builder.dataType;
        this.description = builder.description;
        this.nullable = builder.nullable;
        this.multivalued = builder.multivalued;
        this.sourceProperties = builder.sourceProperties;
    }

    public String getName() {
        return name;
    }

    public String getKeyKind() {
        return keyKind;
    }

    public List<String> getKeyPath() {
        return keyPath;
    }

    public int getNativeIndex() {
        return nativeIndex;
    }

    @Nullable
    public String getNativeType() {
        return nativeType;
    }

    public JDataType getDataType() {
        return dataType;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isMultivalued() {
        return multivalued;
    }

    public PropertyValueMap getSourceProperties() {
        return sourceProperties;
    }

    @Override
    public String toString() {
        return "SourceField[" + nativeIndex + " " + name + " " + dataType + "]";
    }

    public static final class Builder {
        private final String name;
        private String keyKind;
        private List<String> keyPath = List.of();
        private int nativeIndex;
        private String nativeType;
        private JDataType dataType = JDataType.Unknown;
        private String description;
        private boolean nullable;
        private boolean multivalued;
        private PropertyValueMap sourceProperties = PropertyValueMap.create();

        public Builder(String name) {
            this.name = name;
        }

        public Builder key(String kind, String[] path) {
            this.keyKind = kind;
            this.keyPath = List.of(path);
            return this;
        }

        public Builder nativeIndex(int nativeIndex) {
            this.nativeIndex = nativeIndex;
            return this;
        }

        public Builder nativeType(@Nullable String nativeType) {
            this.nativeType = nativeType;
            return this;
        }

        public Builder dataType(JDataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder description(@Nullable String description) {
            this.description = description;
            return this;
        }

        public Builder nullable(boolean nullable) {
            this.nullable = nullable;
            return this;
        }

        public Builder multivalued(boolean multivalued) {
            this.multivalued = multivalued;
            return this;
        }

        public Builder sourceProperties(PropertyValueMap sourceProperties) {
            this.sourceProperties = sourceProperties;
            return this;
        }

        public SourceField build() {
            return new SourceField(this);
        }
    }
}
