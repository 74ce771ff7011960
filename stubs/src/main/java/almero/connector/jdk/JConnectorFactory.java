package almero.connector.jdk;

import org.pf4j.ExtensionPoint;

import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Stand-in for the host SDK: the extension point a connector plug-in implements. The host reads its
 * configuration, then builds a connector from the settings a user typed.
 */
public abstract class JConnectorFactory implements ExtensionPoint {

    public abstract SourceConnectorConfiguration configuration();

    public abstract JDatasetCollect newConnector(PropertyValueMap configuration, String connectionCode);
}
