package almero.connector.source;

import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import almero.connector.jdk.PropertyValueMap;

/**
 * Stand-in for the host SDK: an extracted dataset, with its fields and technical metadata.
 */
public final class SourceDataset implements SourceItem {
    private final String name;
    private final ZeePath nativePath;
    private final List<SourceField> fields;
    @Nullable
    private final String description;
    private final PropertyValueMap technicalMetadata;
    private final Instant updateTime;

    private SourceDataset(Builder builder) {
        this.name = builder.name;
        this.nativePath = builder.nativePath;
        this.fields = List.copyOf(builder.fields);
        this.description = builder.description;
        this.technicalMetadata = builder.technicalMetadata;
        this.updateTime = builder.updateTime;
    }

    @Override
    public String getName() {
        return name;
    }

    public ZeePath getNativePath() {
        return nativePath;
    }

    public List<SourceField> getFields() {
        return fields;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public PropertyValueMap getTechnicalMetadata() {
        return technicalMetadata;
    }

    public Instant getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return "SourceDataset[" + name + " " + nativePath + ", " + fields.size() + " fields, " + technicalMetadata + "]";
    }

    public static final class Builder {
        private final String name;
        private ZeePath nativePath;
        private List<SourceField> fields = List.of();
        private String description;
        private PropertyValueMap technicalMetadata = PropertyValueMap.create();
        private Instant updateTime;

        public Builder(String name) {
            this.name = name;
        }

        public Builder nativePath(ZeePath nativePath) {
            this.nativePath = nativePath;
            return this;
        }

        public Builder fields(List<SourceField> fields) {
            this.fields = fields;
            return this;
        }

        public Builder description(@Nullable String description) {
            this.description = description;
            return this;
        }

        public Builder technicalMetadata(PropertyValueMap technicalMetadata) {
            this.technicalMetadata = technicalMetadata;
            return this;
        }

        public Builder updateTime(Instant updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public SourceDataset build() {
            return new SourceDataset(this);
        }
    }
}
