package almero.connector.source;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the host SDK: the connection form the host shows, made of sections.
 */
public final class SourcePropertyForm {
    private final UUID id;
    private final String label;
    private final List<SourceSection> sections;

    private SourcePropertyForm(UUID id, String label, List<SourceSection> sections) {
        this.id = id;
        this.label = label;
        this.sections = List.copyOf(sections);
    }

    public UUID getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<SourceSection> getSections() {
        return sections;
    }

    public static final class Builder {
        private final UUID id;
        private String label;
        private final List<SourceSection> sections = new ArrayList<>();

        public Builder(UUID id) {
            this.id = id;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder section(SourceSection section) {
            sections.add(section);
            return this;
        }

        public SourcePropertyForm build() {
            return new SourcePropertyForm(id, label, sections);
        }
    }
}
