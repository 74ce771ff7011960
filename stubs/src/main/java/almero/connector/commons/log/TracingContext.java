package almero.connector.commons.log;

import org.jetbrains.annotations.Nullable;

import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: what a log entry is about (the operation, the connection and the
 * item).
 */
public final class TracingContext {
    private final String operation;
    private final String connectionCode;
    @Nullable
    private final ZeePath path;

    private TracingContext(String operation, String connectionCode, @Nullable ZeePath path) {
        this.operation = operation;
        this.connectionCode = connectionCode;
        this.path = path;
    }

    public static TracingContext newConnector(String connectionCode) {
        return new TracingContext("new_connector", connectionCode, null);
    }

    public static TracingContext inventory(String connectionCode) {
        return new TracingContext("inventory", connectionCode, null);
    }

    public static TracingContext extractItem(String connectionCode, ZeePath path) {
        return new TracingContext("extract_item", connectionCode, path);
    }

    @Override
    public String toString() {
        return operation + " connection=" + connectionCode + (path != null ? " path=" + path : "");
    }
}
