package almero.connector.source;

import java.util.List;

/**
 * Stand-in for the host SDK: the native path of an item, as a list of segments.
 */
public final class ZeePath {
    private final List<String> segments;

    public ZeePath(List<String> segments) {
        this.segments = List.copyOf(segments);
    }

    public List<String> getSegments() {
        return segments;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZeePath && segments.equals(((ZeePath) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", segments);
    }
}
