package almero.connector.source;

/**
 * Stand-in for the host SDK: what a connector extracts for one inventory path.
 */
public interface SourceItem {
    String getName();
}
