package almero.connector.source;

/**
 * Stand-in for the host SDK: the kind of items a connector gives.
 */
public final class ConnectorType {
    private static final ConnectorType DATASET = new ConnectorType("dataset");
    private final String name;

    private ConnectorType(String name) {
        this.name = name;
    }

    public static ConnectorType dataset() {
        return DATASET;
    }

    @Override
    public String toString() {
        return name;
    }
}
