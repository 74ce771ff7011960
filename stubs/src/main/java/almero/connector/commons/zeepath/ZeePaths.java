package almero.connector.commons.zeepath;

import java.util.List;

import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: builds a ZeePath from its segments and reads them back.
 */
public final class ZeePaths {
    private ZeePaths() {
    }

    public static List<String> segments(ZeePath path) {
        return path.getSegments();
    }

    public static ZeePath zeePath(List<String> segments) {
        return new ZeePath(segments);
    }
}
