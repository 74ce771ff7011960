package almero.connector.source;

/**
 * Stand-in for the host SDK: one entry of an inventory, an item's path and its name.
 */
public final class SourcePath {
    private final ZeePath path;
    private final String name;

    private SourcePath(ZeePath path, String name) {
        this.path = path;
        this.name = name;
    }

    public static SourcePath apply(ZeePath path, String name) {
        return new SourcePath(path, name);
    }

    public ZeePath getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " " + path;
    }
}
