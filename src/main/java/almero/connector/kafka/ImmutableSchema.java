package almero.connector.kafka;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable implementation of {@link Schema}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableSchema.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "Schema", generator = "Immutables")
@Immutable
@CheckReturnValue
public final class ImmutableSchema implements Schema {
  private final @Nullable String subject;
  private final @Nullable String type;
  private final @Nullable String version;
  private final @NotNull List<TopicField> fields;

  private ImmutableSchema(
      @Nullable String subject,
      @Nullable String type,
      @Nullable String version,
      List<TopicField> fields) {
    this.subject = subject;
    this.type = type;
    this.version = version;
    this.fields = fields;
  }

  /**
   * The schema registry 'subject'.
   * @return A string or {@code null}
   */
  @Override
  @Nullable
  public String getSubject() {
    return subject;
  }

  /**
   * The schema type.
   * @return A string or {@code null}
   */
  @Override
  @Nullable
  public String getType() {
    return type;
  }

  /**
   * The schema version (optional).
   * @return A string or {@code null}
   */
  @Override
  @Nullable
  public String getVersion() {
    return version;
  }

  /**
   * All fields from the schema.
   * @return A list of fields
   */
  @Override
  @NotNull
  public List<TopicField> getFields() {
    return fields;
  }

  /**
   * Copy current immutable object with a given {@link #getSubject() subject} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for subject (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSchema withSubject(@Nullable String value) {
    if (Objects.equals(this.subject, value)) return this;
    return new ImmutableSchema(value, this.type, this.version, this.fields);
  }

  /**
   * Copy current immutable object with a given {@link #getType() type} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSchema withType(@Nullable String value) {
    if (Objects.equals(this.type, value)) return this;
    return new ImmutableSchema(this.subject, value, this.version, this.fields);
  }

  /**
   * Copy current immutable object with a given {@link #getVersion() version} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for version (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSchema withVersion(@Nullable String value) {
    if (Objects.equals(this.version, value)) return this;
    return new ImmutableSchema(this.subject, this.type, value, this.fields);
  }

  /**
   * Copy current immutable object by replacing the {@link #getFields() fields} attribute with the specified elements.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSchema withFields(TopicField... elements) {
    List<TopicField> newValue = List.of(elements);
    return new ImmutableSchema(this.subject, this.type, this.version, newValue);
  }

  /**
   * Copy current immutable object by replacing the {@link #getFields() fields} attribute with the specified elements.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of fields elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSchema withFields(Iterable<? extends TopicField> elements) {
    if (this.fields == elements) return this;
    List<TopicField> newValue = elements instanceof Collection
        ? List.copyOf((Collection<? extends TopicField>) elements)
        : StreamSupport.stream(elements.spliterator(), false)
            .collect(Collectors.toUnmodifiableList());
    return new ImmutableSchema(this.subject, this.type, this.version, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSchema} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSchema
        && equalTo(0, (ImmutableSchema) another);
  }

  private boolean equalTo(int synthetic, ImmutableSchema another) {
    return Objects.equals(subject, another.subject)
        && Objects.equals(type, another.type)
        && Objects.equals(version, another.version)
        && fields.equals(another.fields);
  }

  /**
   * Computes a hash code from attributes: {@code subject}, {@code type}, {@code version}, {@code fields}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(subject);
    h += (h << 5) + Objects.hashCode(type);
    h += (h << 5) + Objects.hashCode(version);
    h += (h << 5) + fields.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Schema} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Schema{"
        + "subject=" + subject
        + ", type=" + type
        + ", version=" + version
        + ", fields=" + fields
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link Schema} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Schema instance
   */
  public static ImmutableSchema copyOf(Schema instance) {
    if (instance instanceof ImmutableSchema) {
      return (ImmutableSchema) instance;
    }
    return ImmutableSchema.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableSchema ImmutableSchema}.
   * <pre>
   * ImmutableSchema.builder()
   *    .subject(String | null) // nullable {@link Schema#getSubject() subject}
   *    .type(String | null) // nullable {@link Schema#getType() type}
   *    .version(String | null) // nullable {@link Schema#getVersion() version}
   *    .addFields|addAllFields(almero.connector.kafka.TopicField) // {@link Schema#getFields() fields} elements
   *    .build();
   * </pre>
   * @return A new ImmutableSchema builder
   */
  public static ImmutableSchema.Builder builder() {
    return new ImmutableSchema.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableSchema ImmutableSchema}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Schema", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable String subject;
    private @Nullable String type;
    private @Nullable String version;
    private List<TopicField> fields = new ArrayList<TopicField>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Schema} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(Schema instance) {
      Objects.requireNonNull(instance, "instance");
      @Nullable String subjectValue = instance.getSubject();
      if (subjectValue != null) {
        subject(subjectValue);
      }
      @Nullable String typeValue = instance.getType();
      if (typeValue != null) {
        type(typeValue);
      }
      @Nullable String versionValue = instance.getVersion();
      if (versionValue != null) {
        version(versionValue);
      }
      addAllFields(instance.getFields());
      return this;
    }

    /**
     * Initializes the value for the {@link Schema#getSubject() subject} attribute.
     * @param subject The value for subject (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder subject(@Nullable String subject) {
      this.subject = subject;
      return this;
    }

    /**
     * Initializes the value for the {@link Schema#getType() type} attribute.
     * @param type The value for type (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder type(@Nullable String type) {
      this.type = type;
      return this;
    }

    /**
     * Initializes the value for the {@link Schema#getVersion() version} attribute.
     * @param version The value for version (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder version(@Nullable String version) {
      this.version = version;
      return this;
    }

    /**
     * Adds one element to {@link Schema#getFields() fields} list.
     * @param element A fields element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addFields(TopicField element) {
      fields.add(Objects.requireNonNull(element, "fields element"));
      return this;
    }

    /**
     * Adds elements to {@link Schema#getFields() fields} list.
     * @param elements An array of fields elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addFields(TopicField... elements) {
      for (TopicField element : elements) {
        fields.add(Objects.requireNonNull(element, "fields element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link Schema#getFields() fields} list.
     * @param elements An iterable of fields elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder fields(Iterable<? extends TopicField> elements) {
      fields.clear();
      return addAllFields(elements);
    }

    /**
     * Adds elements to {@link Schema#getFields() fields} list.
     * @param elements An iterable of fields elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllFields(Iterable<? extends TopicField> elements) {
      for (TopicField element : elements) {
        fields.add(Objects.requireNonNull(element, "fields element"));
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableSchema ImmutableSchema}.
     * @return An immutable instance of Schema
     */
    public ImmutableSchema build() {
      return new ImmutableSchema(subject, type, version, List.copyOf(fields));
    }
  }
}
