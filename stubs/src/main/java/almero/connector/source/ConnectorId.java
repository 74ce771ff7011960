package almero.connector.source;

/**
 * Stand-in for the host SDK: the identifier of a kind of connector.
 */
public final class ConnectorId {
    private final String value;

    public ConnectorId(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
