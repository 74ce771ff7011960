package almero.connector.jdk;

import java.util.Iterator;

import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: a connector of datasets; the host lists its inventory, extracts each
 * path, then closes it.
 */
public abstract class JDatasetCollect implements AutoCloseable {

    public abstract Iterator<SourcePath> doInventory();

    public abstract Iterable<SourceItem> doExtractItems(ZeePath path);

    /**
     * Nothing to release by default.
     */
    @Override
    public void close() {
    }
}
