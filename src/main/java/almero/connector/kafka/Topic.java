/*
 * Immutable view of one topic: its path, an optional description and optional key and value
 * schemas. The default methods derive the name from the path and the type and version of each
 * schema, each null when that schema is absent; these are the values the registry connector writes
 * as technical metadata.
 */
package almero.connector.kafka;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo
public interface Topic {
    @NotNull
    KafkaTopicPath getReference();

    @Nullable
    String getDescription();

    @Nullable
    Schema getSchemaKey();

    @Nullable
    Schema getSchemaValue();

    default @NotNull String getName() {
        return getReference().getTopicName();
    }

    default @Nullable String getSchemaKeyType() {
        final Schema schema = getSchemaKey();
        return schema != null ? schema.getType() : null;
    }

    default @Nullable String getSchemaKeyVersion() {
        final Schema schema = getSchemaKey();
        return schema != null ? schema.getVersion() : null;
    }

    default @Nullable String getSchemaValueType() {
        final Schema schema = getSchemaValue();
        return schema != null ? schema.getType() : null;
    }

    default @Nullable String getSchemaValueVersion() {
        final Schema schema = getSchemaValue();
        return schema != null ? schema.getVersion() : null;
    }

    /**
     * Always returns two entries, key first then value, and either may be null since Stream.of and
     * Collectors.toList keep nulls.
     */
    default @NotNull List<Schema> getSchemas() {
        return Stream.of(getSchemaKey(), getSchemaValue()).collect(Collectors.toList());
    }
}
