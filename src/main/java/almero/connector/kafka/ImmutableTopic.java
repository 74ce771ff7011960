package almero.connector.kafka;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Generated(from = "Topic", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableTopic implements Topic {
  private final @NotNull KafkaTopicPath reference;
  private final @Nullable String description;
  private final @Nullable Schema schemaKey;
  private final @Nullable Schema schemaValue;

  private ImmutableTopic(KafkaTopicPath reference, @Nullable String description, @Nullable Schema schemaKey, @Nullable Schema schemaValue) {
    this.reference = reference;
    this.description = description;
    this.schemaKey = schemaKey;
    this.schemaValue = schemaValue;
  }

  /**
   * @return The value of the {@code reference} attribute
   */
  @Override
  public @NotNull KafkaTopicPath getReference() {
    return reference;
  }

  /**
   * @return The value of the {@code description} attribute
   */
  @Override
  public @Nullable String getDescription() {
    return description;
  }

  /**
   * @return The value of the {@code schemaKey} attribute
   */
  @Override
  public @Nullable Schema getSchemaKey() {
    return schemaKey;
  }

  /**
   * @return The value of the {@code schemaValue} attribute
   */
  @Override
  public @Nullable Schema getSchemaValue() {
    return schemaValue;
  }

  /**
   * Copy the current immutable object with a different {@link #getReference() reference} attribute value.
   * @param value A new value for reference
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTopic withReference(KafkaTopicPath value) {
    if (this.reference == value) return this;
    KafkaTopicPath newValue = Objects.requireNonNull(value, "reference");
    return new ImmutableTopic(newValue, this.description, this.schemaKey, this.schemaValue);
  }

  /**
   * Copy the current immutable object with a different {@link #getDescription() description} attribute value.
   * @param value A new value for description
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTopic withDescription(@Nullable String value) {
    if (Objects.equals(this.description, value)) return this;
    return new ImmutableTopic(this.reference, value, this.schemaKey, this.schemaValue);
  }

  /**
   * Copy the current immutable object with a different {@link #getSchemaKey() schemaKey} attribute value.
   * @param value A new value for schemaKey
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTopic withSchemaKey(@Nullable Schema value) {
    if (this.schemaKey == value) return this;
    return new ImmutableTopic(this.reference, this.description, value, this.schemaValue);
  }

  /**
   * Copy the current immutable object with a different {@link #getSchemaValue() schemaValue} attribute value.
   * @param value A new value for schemaValue
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTopic withSchemaValue(@Nullable Schema value) {
    if (this.schemaValue == value) return this;
    return new ImmutableTopic(this.reference, this.description, this.schemaKey, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTopic} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTopic
        && equalTo(0, (ImmutableTopic) another);
  }

  private boolean equalTo(int synthetic, ImmutableTopic another) {
    return reference.equals(another.reference)
        && Objects.equals(description, another.description)
        && Objects.equals(schemaKey, another.schemaKey)
        && Objects.equals(schemaValue, another.schemaValue);
  }

  /**
   * Computes a hash code from attributes: {@code reference}, {@code description}, {@code schemaKey}, {@code schemaValue}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + reference.hashCode();
    h += (h << 5) + Objects.hashCode(description);
    h += (h << 5) + Objects.hashCode(schemaKey);
    h += (h << 5) + Objects.hashCode(schemaValue);
    return h;
  }

  /**
   * Prints the immutable value {@code Topic} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Topic{"
        + "reference=" + reference
        + ", description=" + description
        + ", schemaKey=" + schemaKey
        + ", schemaValue=" + schemaValue
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link Topic} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Topic instance
   */
  public static ImmutableTopic copyOf(Topic instance) {
    if (instance instanceof ImmutableTopic) {
      return (ImmutableTopic) instance;
    }
    return ImmutableTopic.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTopic ImmutableTopic}.
   * <pre>
   * ImmutableTopic.builder()
   *    .reference(almero.connector.kafka.KafkaTopicPath) // required {@link Topic#getReference() reference}
   *    .description(String | null) // nullable {@link Topic#getDescription() description}
   *    .schemaKey(almero.connector.kafka.Schema | null) // nullable {@link Topic#getSchemaKey() schemaKey}
   *    .schemaValue(almero.connector.kafka.Schema | null) // nullable {@link Topic#getSchemaValue() schemaValue}
   *    .build();
   * </pre>
   * @return A new ImmutableTopic builder
   */
  public static ImmutableTopic.Builder builder() {
    return new ImmutableTopic.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTopic ImmutableTopic}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>Builder is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Topic", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_REFERENCE = 0x1L;
    private long initBits = 0x1L;

    private @Nullable KafkaTopicPath reference;
    private @Nullable String description;
    private @Nullable Schema schemaKey;
    private @Nullable Schema schemaValue;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Topic} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(Topic instance) {
      Objects.requireNonNull(instance, "instance");
      reference(instance.getReference());
      @Nullable String descriptionValue = instance.getDescription();
      if (descriptionValue != null) {
        description(descriptionValue);
      }
      @Nullable Schema schemaKeyValue = instance.getSchemaKey();
      if (schemaKeyValue != null) {
        schemaKey(schemaKeyValue);
      }
      @Nullable Schema schemaValueValue = instance.getSchemaValue();
      if (schemaValueValue != null) {
        schemaValue(schemaValueValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Topic#getReference() reference} attribute.
     * @param reference The value for reference 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder reference(KafkaTopicPath reference) {
      this.reference = Objects.requireNonNull(reference, "reference");
      initBits &= ~INIT_BIT_REFERENCE;
      return this;
    }

    /**
     * Initializes the value for the {@link Topic#getDescription() description} attribute.
     * @param description The value for description (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }

    /**
     * Initializes the value for the {@link Topic#getSchemaKey() schemaKey} attribute.
     * @param schemaKey The value for schemaKey (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder schemaKey(@Nullable Schema schemaKey) {
      this.schemaKey = schemaKey;
      return this;
    }

    /**
     * Initializes the value for the {@link Topic#getSchemaValue() schemaValue} attribute.
     * @param schemaValue The value for schemaValue (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder schemaValue(@Nullable Schema schemaValue) {
      this.schemaValue = schemaValue;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTopic ImmutableTopic}.
     * @return An immutable instance of Topic
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableTopic build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTopic(reference, description, schemaKey, schemaValue);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_REFERENCE) != 0) attributes.add("reference");
      return "Cannot build Topic, some of required attributes are not set " + attributes;
    }
  }
}
