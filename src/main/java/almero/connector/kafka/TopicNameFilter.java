/*
 * Turns a space separated list of patterns, where * stands for any run of characters, into regular
 * expressions, and rejects a topic whose whole name matches one of them. Instances are built only
 * through of(). isAccepted tries the patterns in the given order, logs the first match at debug
 * level with the tracing context and the pattern, and returns false. A name that matches no
 * pattern is accepted.
 */
package almero.connector.kafka;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

/**
 * Excludes the topics whose whole name matches one of the patterns, where {@code *} stands for any
 * run of characters: "_*" excludes "_schemas" and "__consumer_offsets".
 */
public class TopicNameFilter {
    private static final SimpleLogger log = SimpleLogger.of(TopicNameFilter.class);

    @NotNull
    private final List<Pattern> excludedPatterns;

    private TopicNameFilter(@NotNull List<Pattern> excludedPatterns) {
        this.excludedPatterns = excludedPatterns;
    }

    /**
     * @param excludedPatterns space separated list of excluded topic name patterns.
     */
    public static TopicNameFilter of(@NotNull String excludedPatterns) {
        // Trimming before splitting on whitespace runs keeps empty pieces to a single blank one,
        // and the filter drops it, so a blank setting gives an empty list that excludes nothing.
        return new TopicNameFilter(Arrays.stream(excludedPatterns.trim().split("\\s+"))
                .filter(pattern -> !pattern.isEmpty())
                .map(TopicNameFilter::toRegex)
                .collect(Collectors.toList()));
    }

    private static Pattern toRegex(String pattern) {
        // The limit of -1 keeps the empty pieces around a leading or trailing *, so "_*" splits
        // into "_" and "" and becomes the quoted "_" followed by ".*". Each piece is quoted so
        // that characters such as "." in a topic name match only themselves.
        return Pattern.compile(Arrays.stream(pattern.split("\\*", -1))
                .map(Pattern::quote)
                .collect(Collectors.joining(".*")));
    }

    public boolean isAccepted(TracingContext ctx, String topicName) {
        for (Pattern pattern : excludedPatterns) {
            // matches() needs the whole name to match, so "_*" excludes "_schemas" but not
            // "my_schemas".
            if (pattern.matcher(topicName).matches()) {
                log.entry("kafka_topic_excluded")
                    .context(ctx)
                    .with("topic_name", topicName)
                    .with("pattern", pattern)
                    .debug();
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "TopicNameFilter" + excludedPatterns;
    }
}
