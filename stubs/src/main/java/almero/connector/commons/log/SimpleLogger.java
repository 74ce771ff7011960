package almero.connector.commons.log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host SDK's structured logger: an entry is an event name, an optional tracing
 * context and key/values, written through slf4j.
 */
public final class SimpleLogger {
    private final Logger logger;

    private SimpleLogger(Logger logger) {
        this.logger = logger;
    }

    public static SimpleLogger of(Class<?> type) {
        return new SimpleLogger(LoggerFactory.getLogger(type));
    }

    public Entry entry(String event) {
        return new Entry(event);
    }

    public final class Entry {
        private final String event;
        @Nullable
        private TracingContext context;
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Entry(String event) {
            this.event = event;
        }

        public Entry context(TracingContext context) {
            this.context = context;
            return this;
        }

        public Entry with(String key, @Nullable Object value) {
            values.put(key, value);
            return this;
        }

        public void debug() {
            if (logger.isDebugEnabled()) {
                logger.debug(message());
            }
        }

        public void info() {
            logger.info(message());
        }

        public void warn() {
            logger.warn(message());
        }

        public void error(Throwable error) {
            logger.error(message(), error);
        }

        /**
         * Logs the entry and returns the exception built from its message, for the caller to throw.
         */
        public <E extends Throwable> E exception(Function<String, E> factory) {
            final String message = message();
            logger.error(message);
            return factory.apply(message);
        }

        private String message() {
            final StringBuilder message = new StringBuilder(event);
            if (context != null) {
                message.append(" [").append(context).append(']');
            }
            values.forEach((key, value) -> message.append(' ').append(key).append('=').append(value));
            return message.toString();
        }
    }
}
