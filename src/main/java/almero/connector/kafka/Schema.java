/*
 * Immutable description of one registry schema: subject, type, version and fields. isKey and
 * isValue classify it by subject suffix: "orders-key" is a key, "orders-value" a value, and
 * "orders" or a null subject neither.
 */
package almero.connector.kafka;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
public interface Schema {
    @Nullable
    String getSubject();

    @Nullable
    String getType();

    @Nullable
    String getVersion();

    @NotNull
    List<TopicField> getFields();

    default boolean isKey() {
        final String subject = getSubject();
        return subject != null && subject.endsWith("-key");
    }

    default boolean isValue() {
        final String subject = getSubject();
        return subject != null && subject.endsWith("-value");
    }
}
