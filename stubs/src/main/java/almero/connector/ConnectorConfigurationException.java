package almero.connector;

/**
 * Stand-in for the host SDK's exception: a connection's settings cannot make a connector.
 */
public class ConnectorConfigurationException extends RuntimeException {
    public ConnectorConfigurationException(String message) {
        super(message);
    }
}
