/*
 * Holds one schema field as a name fixed at construction plus a type, native type, nullable and
 * multivalued flags, description and position, all of which can be replaced afterwards. The
 * position is not a constructor argument, so it stays 0 until setPos is called. toString shows the
 * name, type and native type, then each flag only when it is set.
 */
package almero.connector.kafka;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.jdk.JDataType;

/**
 * A field of a topic's schema. Mutable, so that the fields of sampled records can be merged into
 * one.
 */
public class TopicField {
    @NotNull
    private final String name;
    @NotNull
    private JDataType type;
    @Nullable
    private String nativeType;
    private boolean nullable;
    private boolean multivalued;
    @Nullable
    private String description;
    /**
     * Position of the field in the record it was first seen in.
     */
    private int pos;

    /**
     * Every argument except the position is stored as given, so a field built here reports
     * position 0 until its caller sets one.
     */
    public TopicField(@NotNull String name, @NotNull JDataType type, @Nullable String nativeType, boolean nullable,
                      boolean multivalued, @Nullable String description) {
        this.name = name;
        this.type = type;
        this.nativeType = nativeType;
        this.nullable = nullable;
        this.multivalued = multivalued;
        this.description = description;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public JDataType getType() {
        return type;
    }

    public void setType(@NotNull JDataType type) {
        this.type = type;
    }

    @Nullable
    public String getNativeType() {
        return nativeType;
    }

    public void setNativeType(@Nullable String nativeType) {
        this.nativeType = nativeType;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isMultivalued() {
        return multivalued;
    }

    public void setMultivalued(boolean multivalued) {
        this.multivalued = multivalued;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public String toString() {
        // A missing native type prints as "null" inside the parentheses, and each flag adds a word
        // only when true: a nullable field named id with native type long ends with "(long)
        // nullable]".
        return "TopicField[" + name + " " + type + " (" + nativeType + ")"
                + (nullable ? " nullable" : "") + (multivalued ? " multivalued" : "") + "]";
    }
}
