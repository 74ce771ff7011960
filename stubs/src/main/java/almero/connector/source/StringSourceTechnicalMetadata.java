package almero.connector.source;

import java.util.UUID;

/**
 * Stand-in for the host SDK: a text technical metadata reported on datasets and fields.
 */
public class StringSourceTechnicalMetadata extends SourceProperty<String> {
    public StringSourceTechnicalMetadata(UUID id, String label) {
        super(id, null, label, false);
    }
}
