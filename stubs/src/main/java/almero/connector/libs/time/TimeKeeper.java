package almero.connector.libs.time;

import java.time.Instant;

/**
 * Stand-in for the host SDK's clock.
 */
public final class TimeKeeper {
    private TimeKeeper() {
    }

    public static Instant now() {
        return Instant.now();
    }
}
