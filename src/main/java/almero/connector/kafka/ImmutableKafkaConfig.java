package almero.connector.kafka;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.Duration;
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

import almero.connector.commons.api.KeyStoreConfig;
import almero.connector.commons.api.TrustStoreConfig;

/**
 * Immutable implementation of {@link KafkaConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableKafkaConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "KafkaConfig", generator = "Immutables")
@Immutable
@CheckReturnValue
public final class ImmutableKafkaConfig implements KafkaConfig {
  private final @NotNull String bootstrapServers;
  private final @NotNull String schemaRegistryUrl;
  private final @NotNull TopicNameFilter topicFilter;
  private final long sampleSize;
  private final @NotNull Duration maxListeningDuration;
  private final @Nullable String securityProtocol;
  private final @Nullable TrustStoreConfig trustStoreConfig;
  private final @Nullable KeyStoreConfig keyStoreConfig;
  private final @Nullable String username;
  private final @Nullable String password;
  private final @Nullable String apiKey;
  private final @Nullable String apiSecret;

  private ImmutableKafkaConfig(
      String bootstrapServers,
      String schemaRegistryUrl,
      TopicNameFilter topicFilter,
      long sampleSize,
      Duration maxListeningDuration,
      @Nullable String securityProtocol,
      @Nullable TrustStoreConfig trustStoreConfig,
      @Nullable KeyStoreConfig keyStoreConfig,
      @Nullable String username,
      @Nullable String password,
      @Nullable String apiKey,
      @Nullable String apiSecret) {
    this.bootstrapServers = bootstrapServers;
    this.schemaRegistryUrl = schemaRegistryUrl;
    this.topicFilter = topicFilter;
    this.sampleSize = sampleSize;
    this.maxListeningDuration = maxListeningDuration;
    this.securityProtocol = securityProtocol;
    this.trustStoreConfig = trustStoreConfig;
    this.keyStoreConfig = keyStoreConfig;
    this.username = username;
    this.password = password;
    this.apiKey = apiKey;
    this.apiSecret = apiSecret;
  }

  /**
   * IP addresses of your Kafka brokers (eg: localhost:9092).
   * @return A bootstrap-servers URL
   */
  @Override
  @NotNull
  public String getBootstrapServers() {
    return bootstrapServers;
  }

  /**
   * The url of your schema registry.
   * @return A schema-registry URL
   */
  @Override
  @NotNull
  public String getSchemaRegistryUrl() {
    return schemaRegistryUrl;
  }

  /**
   * A strategy to exclude or not a topic to list
   * @return A topic filter.
   */
  @Override
  @NotNull
  public TopicNameFilter getTopicFilter() {
    return topicFilter;
  }

  /**
   * The number of samples fetched per topic.
   * @return A sample count
   * @see Builder#sampleSize(long)
   */
  @Override
  public long getSampleSize() {
    return sampleSize;
  }

  /**
   * The maximal listening duration.
   * @return A duration
   * @see Builder#maxListeningDuration(Duration)
   */
  @Override
  @NotNull
  public Duration getMaxListeningDuration() {
    return maxListeningDuration;
  }

  /**
   * The security.protocol setting to use within the Kafka client.
   * @return A protocol name or {@code null}
   */
  @Override
  @Nullable
  public String getSecurityProtocol() {
    return securityProtocol;
  }

  /**
   * An optional configuration to authenticate the broker.
   * @return null if no authentication
   */
  @Override
  @Nullable
  public TrustStoreConfig getTrustStoreConfig() {
    return trustStoreConfig;
  }

  /**
   * An optional configuration to authenticate the client.
   * @return null if no authentication
   */
  @Override
  @Nullable
  public KeyStoreConfig getKeyStoreConfig() {
    return keyStoreConfig;
  }

  /**
   * The optional username for securing the connection
   * @return null if no authentication
   */
  @Override
  @Nullable
  public String getUsername() {
    return username;
  }

  /**
   * The optional password for securing the connection
   * @return null if no authentication
   */
  @Override
  @Nullable
  public String getPassword() {
    return password;
  }

  /**
   * The optional api key.
   * @return null if not available
   */
  @Override
  @Nullable
  public String getApiKey() {
    return apiKey;
  }

  /**
   * The optional api secret.
   * @return null if not available
   */
  @Override
  @Nullable
  public String getApiSecret() {
    return apiSecret;
  }

  /**
   * Copy current immutable object with a given {@link #getBootstrapServers() bootstrapServers} attribute.
   * A value equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for bootstrapServers
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withBootstrapServers(String value) {
    String newValue = Objects.requireNonNull(value, "bootstrapServers");
    if (this.bootstrapServers.equals(newValue)) return this;
    return new ImmutableKafkaConfig(
        newValue,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getSchemaRegistryUrl() schemaRegistryUrl} attribute.
   * A value equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for schemaRegistryUrl
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withSchemaRegistryUrl(String value) {
    String newValue = Objects.requireNonNull(value, "schemaRegistryUrl");
    if (this.schemaRegistryUrl.equals(newValue)) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        newValue,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getTopicFilter() topicFilter} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for topicFilter
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withTopicFilter(TopicNameFilter value) {
    if (this.topicFilter == value) return this;
    TopicNameFilter newValue = Objects.requireNonNull(value, "topicFilter");
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        newValue,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getSampleSize() sampleSize} attribute.
   * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sampleSize
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withSampleSize(long value) {
    if (this.sampleSize == value) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        value,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getMaxListeningDuration() maxListeningDuration} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxListeningDuration
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withMaxListeningDuration(Duration value) {
    if (this.maxListeningDuration == value) return this;
    Duration newValue = Objects.requireNonNull(value, "maxListeningDuration");
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        newValue,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getSecurityProtocol() securityProtocol} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for securityProtocol (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withSecurityProtocol(@Nullable String value) {
    if (Objects.equals(this.securityProtocol, value)) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        value,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getTrustStoreConfig() trustStoreConfig} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for trustStoreConfig (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withTrustStoreConfig(@Nullable TrustStoreConfig value) {
    if (this.trustStoreConfig == value) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        value,
        this.keyStoreConfig,
        this.username,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getKeyStoreConfig() keyStoreConfig} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for keyStoreConfig (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withKeyStoreConfig(@Nullable KeyStoreConfig value) {
    if (this.keyStoreConfig == value) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        value,
        this.username,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getUsername() username} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for username (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withUsername(@Nullable String value) {
    if (Objects.equals(this.username, value)) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        value,
        this.password,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getPassword() password} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for password (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withPassword(@Nullable String value) {
    if (Objects.equals(this.password, value)) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        value,
        this.apiKey,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getApiKey() apiKey} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for apiKey (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withApiKey(@Nullable String value) {
    if (Objects.equals(this.apiKey, value)) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        this.password,
        value,
        this.apiSecret);
  }

  /**
   * Copy current immutable object with a given {@link #getApiSecret() apiSecret} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for apiSecret (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKafkaConfig withApiSecret(@Nullable String value) {
    if (Objects.equals(this.apiSecret, value)) return this;
    return new ImmutableKafkaConfig(
        this.bootstrapServers,
        this.schemaRegistryUrl,
        this.topicFilter,
        this.sampleSize,
        this.maxListeningDuration,
        this.securityProtocol,
        this.trustStoreConfig,
        this.keyStoreConfig,
        this.username,
        this.password,
        this.apiKey,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableKafkaConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableKafkaConfig
        && equalTo(0, (ImmutableKafkaConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableKafkaConfig another) {
    return bootstrapServers.equals(another.bootstrapServers)
        && schemaRegistryUrl.equals(another.schemaRegistryUrl)
        && topicFilter.equals(another.topicFilter)
        && sampleSize == another.sampleSize
        && maxListeningDuration.equals(another.maxListeningDuration)
        && Objects.equals(securityProtocol, another.securityProtocol)
        && Objects.equals(trustStoreConfig, another.trustStoreConfig)
        && Objects.equals(keyStoreConfig, another.keyStoreConfig)
        && Objects.equals(username, another.username)
        && Objects.equals(password, another.password)
        && Objects.equals(apiKey, another.apiKey)
        && Objects.equals(apiSecret, another.apiSecret);
  }

  /**
   * Computes a hash code from attributes: {@code bootstrapServers}, {@code schemaRegistryUrl}, {@code topicFilter}, {@code sampleSize}, {@code maxListeningDuration}, {@code securityProtocol}, {@code trustStoreConfig}, {@code keyStoreConfig}, {@code username}, {@code password}, {@code apiKey}, {@code apiSecret}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + bootstrapServers.hashCode();
    h += (h << 5) + schemaRegistryUrl.hashCode();
    h += (h << 5) + topicFilter.hashCode();
    h += (h << 5) + Long.hashCode(sampleSize);
    h += (h << 5) + maxListeningDuration.hashCode();
    h += (h << 5) + Objects.hashCode(securityProtocol);
    h += (h << 5) + Objects.hashCode(trustStoreConfig);
    h += (h << 5) + Objects.hashCode(keyStoreConfig);
    h += (h << 5) + Objects.hashCode(username);
    h += (h << 5) + Objects.hashCode(password);
    h += (h << 5) + Objects.hashCode(apiKey);
    h += (h << 5) + Objects.hashCode(apiSecret);
    return h;
  }

  /**
   * Prints the immutable value {@code KafkaConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "KafkaConfig{"
        + "bootstrapServers=" + bootstrapServers
        + ", schemaRegistryUrl=" + schemaRegistryUrl
        + ", topicFilter=" + topicFilter
        + ", sampleSize=" + sampleSize
        + ", maxListeningDuration=" + maxListeningDuration
        + ", securityProtocol=" + securityProtocol
        + ", trustStoreConfig=" + trustStoreConfig
        + ", keyStoreConfig=" + keyStoreConfig
        + ", username=" + username
        + ", password=" + password
        + ", apiKey=" + apiKey
        + ", apiSecret=" + apiSecret
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link KafkaConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable KafkaConfig instance
   */
  public static ImmutableKafkaConfig copyOf(KafkaConfig instance) {
    if (instance instanceof ImmutableKafkaConfig) {
      return (ImmutableKafkaConfig) instance;
    }
    return ImmutableKafkaConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableKafkaConfig ImmutableKafkaConfig}.
   * <pre>
   * ImmutableKafkaConfig.builder()
   *    .bootstrapServers(String) // required {@link KafkaConfig#getBootstrapServers() bootstrapServers}
   *    .schemaRegistryUrl(String) // required {@link KafkaConfig#getSchemaRegistryUrl() schemaRegistryUrl}
   *    .topicFilter(almero.connector.kafka.TopicNameFilter) // required {@link KafkaConfig#getTopicFilter() topicFilter}
   *    .sampleSize(long) // required {@link KafkaConfig#getSampleSize() sampleSize}
   *    .maxListeningDuration(java.time.Duration) // required {@link KafkaConfig#getMaxListeningDuration() maxListeningDuration}
   *    .securityProtocol(String | null) // nullable {@link KafkaConfig#getSecurityProtocol() securityProtocol}
   *    .trustStoreConfig(almero.connector.commons.api.TrustStoreConfig | null) // nullable {@link KafkaConfig#getTrustStoreConfig() trustStoreConfig}
   *    .keyStoreConfig(almero.connector.commons.api.KeyStoreConfig | null) // nullable {@link KafkaConfig#getKeyStoreConfig() keyStoreConfig}
   *    .username(String | null) // nullable {@link KafkaConfig#getUsername() username}
   *    .password(String | null) // nullable {@link KafkaConfig#getPassword() password}
   *    .apiKey(String | null) // nullable {@link KafkaConfig#getApiKey() apiKey}
   *    .apiSecret(String | null) // nullable {@link KafkaConfig#getApiSecret() apiSecret}
   *    .build();
   * </pre>
   * @return A new ImmutableKafkaConfig builder
   */
  public static ImmutableKafkaConfig.Builder builder() {
    return new ImmutableKafkaConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableKafkaConfig ImmutableKafkaConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "KafkaConfig", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_BOOTSTRAP_SERVERS = 0x1L;
    private static final long INIT_BIT_SCHEMA_REGISTRY_URL = 0x2L;
    private static final long INIT_BIT_TOPIC_FILTER = 0x4L;
    private static final long INIT_BIT_SAMPLE_SIZE = 0x8L;
    private static final long INIT_BIT_MAX_LISTENING_DURATION = 0x10L;
    private long initBits = 0x1fL;

    private @Nullable String bootstrapServers;
    private @Nullable String schemaRegistryUrl;
    private @Nullable TopicNameFilter topicFilter;
    private long sampleSize;
    private @Nullable Duration maxListeningDuration;
    private @Nullable String securityProtocol;
    private @Nullable TrustStoreConfig trustStoreConfig;
    private @Nullable KeyStoreConfig keyStoreConfig;
    private @Nullable String username;
    private @Nullable String password;
    private @Nullable String apiKey;
    private @Nullable String apiSecret;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code KafkaConfig} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(KafkaConfig instance) {
      Objects.requireNonNull(instance, "instance");
      bootstrapServers(instance.getBootstrapServers());
      schemaRegistryUrl(instance.getSchemaRegistryUrl());
      topicFilter(instance.getTopicFilter());
      sampleSize(instance.getSampleSize());
      maxListeningDuration(instance.getMaxListeningDuration());
      @Nullable String securityProtocolValue = instance.getSecurityProtocol();
      if (securityProtocolValue != null) {
        securityProtocol(securityProtocolValue);
      }
      @Nullable TrustStoreConfig trustStoreConfigValue = instance.getTrustStoreConfig();
      if (trustStoreConfigValue != null) {
        trustStoreConfig(trustStoreConfigValue);
      }
      @Nullable KeyStoreConfig keyStoreConfigValue = instance.getKeyStoreConfig();
      if (keyStoreConfigValue != null) {
        keyStoreConfig(keyStoreConfigValue);
      }
      @Nullable String usernameValue = instance.getUsername();
      if (usernameValue != null) {
        username(usernameValue);
      }
      @Nullable String passwordValue = instance.getPassword();
      if (passwordValue != null) {
        password(passwordValue);
      }
      @Nullable String apiKeyValue = instance.getApiKey();
      if (apiKeyValue != null) {
        apiKey(apiKeyValue);
      }
      @Nullable String apiSecretValue = instance.getApiSecret();
      if (apiSecretValue != null) {
        apiSecret(apiSecretValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getBootstrapServers() bootstrapServers} attribute.
     * @param bootstrapServers The value for bootstrapServers 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder bootstrapServers(String bootstrapServers) {
      this.bootstrapServers = Objects.requireNonNull(bootstrapServers, "bootstrapServers");
      initBits &= ~INIT_BIT_BOOTSTRAP_SERVERS;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getSchemaRegistryUrl() schemaRegistryUrl} attribute.
     * @param schemaRegistryUrl The value for schemaRegistryUrl 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder schemaRegistryUrl(String schemaRegistryUrl) {
      this.schemaRegistryUrl = Objects.requireNonNull(schemaRegistryUrl, "schemaRegistryUrl");
      initBits &= ~INIT_BIT_SCHEMA_REGISTRY_URL;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getTopicFilter() topicFilter} attribute.
     * @param topicFilter The value for topicFilter 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder topicFilter(TopicNameFilter topicFilter) {
      this.topicFilter = Objects.requireNonNull(topicFilter, "topicFilter");
      initBits &= ~INIT_BIT_TOPIC_FILTER;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getSampleSize() sampleSize} attribute.
     * @param sampleSize The value for sampleSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder sampleSize(long sampleSize) {
      this.sampleSize = sampleSize;
      initBits &= ~INIT_BIT_SAMPLE_SIZE;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getMaxListeningDuration() maxListeningDuration} attribute.
     * @param maxListeningDuration The value for maxListeningDuration 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maxListeningDuration(Duration maxListeningDuration) {
      this.maxListeningDuration = Objects.requireNonNull(maxListeningDuration, "maxListeningDuration");
      initBits &= ~INIT_BIT_MAX_LISTENING_DURATION;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getSecurityProtocol() securityProtocol} attribute.
     * @param securityProtocol The value for securityProtocol (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder securityProtocol(@Nullable String securityProtocol) {
      this.securityProtocol = securityProtocol;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getTrustStoreConfig() trustStoreConfig} attribute.
     * @param trustStoreConfig The value for trustStoreConfig (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder trustStoreConfig(@Nullable TrustStoreConfig trustStoreConfig) {
      this.trustStoreConfig = trustStoreConfig;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getKeyStoreConfig() keyStoreConfig} attribute.
     * @param keyStoreConfig The value for keyStoreConfig (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder keyStoreConfig(@Nullable KeyStoreConfig keyStoreConfig) {
      this.keyStoreConfig = keyStoreConfig;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getUsername() username} attribute.
     * @param username The value for username (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder username(@Nullable String username) {
      this.username = username;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getPassword() password} attribute.
     * @param password The value for password (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder password(@Nullable String password) {
      this.password = password;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getApiKey() apiKey} attribute.
     * @param apiKey The value for apiKey (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder apiKey(@Nullable String apiKey) {
      this.apiKey = apiKey;
      return this;
    }

    /**
     * Initializes the value for the {@link KafkaConfig#getApiSecret() apiSecret} attribute.
     * @param apiSecret The value for apiSecret (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder apiSecret(@Nullable String apiSecret) {
      this.apiSecret = apiSecret;
      return this;
    }

    /**
     * Builds a new {@link ImmutableKafkaConfig ImmutableKafkaConfig}.
     * @return An immutable instance of KafkaConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableKafkaConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableKafkaConfig(
          bootstrapServers,
          schemaRegistryUrl,
          topicFilter,
          sampleSize,
          maxListeningDuration,
          securityProtocol,
          trustStoreConfig,
          keyStoreConfig,
          username,
          password,
          apiKey,
          apiSecret);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_BOOTSTRAP_SERVERS) != 0) attributes.add("bootstrapServers");
      if ((initBits & INIT_BIT_SCHEMA_REGISTRY_URL) != 0) attributes.add("schemaRegistryUrl");
      if ((initBits & INIT_BIT_TOPIC_FILTER) != 0) attributes.add("topicFilter");
      if ((initBits & INIT_BIT_SAMPLE_SIZE) != 0) attributes.add("sampleSize");
      if ((initBits & INIT_BIT_MAX_LISTENING_DURATION) != 0) attributes.add("maxListeningDuration");
      return "Cannot build KafkaConfig, some of required attributes are not set " + attributes;
    }
  }
}
