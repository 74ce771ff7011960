/*
 * Identifies one Kafka topic by name and converts between that name and the two-segment path of
 * "topic" and the name used by the source framework. of parses such a path and rejects any other
 * shape, toZeePath builds it, and toSourcePath pairs the path with the topic name as its label.
 * Equality and hashing use only the name, so two instances for one topic are interchangeable.
 */
package almero.connector.kafka;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

public class KafkaTopicPath {
    @NotNull
    private final String topicName;

    public KafkaTopicPath(String topicName) {
        // A null name fails at construction with NullPointerException, which is what lets
        // getTopicName promise non-null.
        this.topicName = Objects.requireNonNull(topicName, "missing topic name");
    }

    /**
     * Segments ["topic", "orders"] give topic orders; ["topic"] fails as malformed and ["table",
     * "orders"] as not a topic.
     */
    public static KafkaTopicPath of(ZeePath path) throws IllegalArgumentException {
        List<String> segments = ZeePaths.segments(path);
        if (segments.size() != 2) {
            throw new IllegalArgumentException("The ZeePath is malformed.");
        }
        if (!"topic".equals(segments.get(0))) {
            throw new IllegalArgumentException("The ZeePath doesn't point to a topic.");
        }
        return new KafkaTopicPath(segments.get(1));
    }

    public ZeePath toZeePath() {
        return ZeePaths.zeePath(Arrays.asList("topic", topicName));
    }

    public SourcePath toSourcePath() {
        return SourcePath.apply(toZeePath(), getTopicName());
    }

    @NotNull
    public String getTopicName() {
        return topicName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KafkaTopicPath that = (KafkaTopicPath) o;
        return Objects.equals(topicName, that.topicName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(topicName);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", KafkaTopicPath.class.getSimpleName() + "[", "]")
                .add("topicName=" + topicName)
                .toString();
    }
}
