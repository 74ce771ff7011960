package almero.connector.commons.zeepath;

import java.util.function.Function;
import java.util.function.Supplier;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: parses a path into a reference, then processes the reference. A path
 * that does not parse is logged and gives the default result.
 */
public final class ZeePathProcessor<R, T> {
    private static final SimpleLogger log = SimpleLogger.of(ZeePathProcessor.class);

    private final String name;
    private final Function<ZeePath, R> parser;
    private final Function<R, T> processor;
    private final Supplier<T> defaultResult;

    private ZeePathProcessor(Builder<R, T> builder) {
        this.name = builder.name;
        this.parser = builder.parser;
        this.processor = builder.processor;
        this.defaultResult = builder.defaultResult;
    }

    public static <R, T> Builder<R, T> builder(String name) {
        return new Builder<>(name);
    }

    public T process(TracingContext ctx, ZeePath path) {
        final R reference;
        try {
            reference = parser.apply(path);
        } catch (RuntimeException e) {
            log.entry(name + "_invalid_path").context(ctx).with("path", path).with("reason", e.getMessage()).warn();
            return defaultResult.get();
        }
        return processor.apply(reference);
    }

    public static final class Builder<R, T> {
        private final String name;
        private Function<ZeePath, R> parser;
        private Function<R, T> processor;
        private Supplier<T> defaultResult;

        private Builder(String name) {
            this.name = name;
        }

        public Builder<R, T> parser(Function<ZeePath, R> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<R, T> processor(Function<R, T> processor) {
            this.processor = processor;
            return this;
        }

        public Builder<R, T> defaultResult(Supplier<T> defaultResult) {
            this.defaultResult = defaultResult;
            return this;
        }

        public ZeePathProcessor<R, T> build() {
            return new ZeePathProcessor<>(this);
        }
    }
}
