package almero.connector.commons.util;

import java.util.function.Supplier;

/**
 * Stand-in for the host SDK: libraries that load classes by name through the thread's context
 * class loader (Kafka among them) must see the plug-in's classes, not the host's.
 */
public final class ClassLoaders {
    private ClassLoaders() {
    }

    /**
     * Runs the supplier with the context class loader set to the loader of the supplier's own
     * class, then restores the previous one.
     */
    public static <T> T fixContextClassLoader(Supplier<T> supplier) {
        final Thread thread = Thread.currentThread();
        final ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(supplier.getClass().getClassLoader());
        try {
            return supplier.get();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
