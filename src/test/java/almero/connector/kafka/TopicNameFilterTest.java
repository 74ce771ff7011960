/*
 * Checks that a topic filter rejects a name when one of its space-separated patterns matches the
 * whole name, with * standing for any run of characters, and accepts all other names.
 */
package almero.connector.kafka;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import almero.connector.commons.log.TracingContext;

class TopicNameFilterTest {
    private final TracingContext ctx = TracingContext.inventory("test");

    @Test
    void defaultExcludesUnderscoreTopics() {
        // The default blacklist is expected to reject names that start with one or two
        // underscores, but accept an underscore inside a name, as in orders_v1.
        final TopicNameFilter filter = TopicNameFilter.of(KafkaConnectorFactory.DEFAULT_BLACKLIST);
        assertFalse(filter.isAccepted(ctx, "_schemas"));
        assertFalse(filter.isAccepted(ctx, "__consumer_offsets"));
        assertTrue(filter.isAccepted(ctx, "orders_v1"));
    }

    @Test
    void severalPatternsMatchWholeNames() {
        // The padding and the doubled space around the three patterns are expected to be ignored.
        final TopicNameFilter filter = TopicNameFilter.of(" tmp-*  *.dlq audit ");
        assertFalse(filter.isAccepted(ctx, "tmp-1"));
        assertFalse(filter.isAccepted(ctx, "orders.dlq"));
        assertFalse(filter.isAccepted(ctx, "audit"));
        // partial matches only
        assertTrue(filter.isAccepted(ctx, "audit-log"));
        assertTrue(filter.isAccepted(ctx, "my-tmp-1"));
        assertTrue(filter.isAccepted(ctx, "orders.dlq.old"));
        // "." is no wildcard
        assertTrue(filter.isAccepted(ctx, "ordersXdlq"));
    }
}
