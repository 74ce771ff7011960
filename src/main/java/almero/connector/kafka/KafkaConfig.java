/*
 * Declares the settings a Kafka connector reads: broker and schema registry addresses, a topic
 * filter, sampling limits and optional security credentials. KafkaConnector uses the filter,
 * sample size, listening duration and registry URL.
 */
package almero.connector.kafka;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.api.KeyStoreConfig;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.immutables.ImmutablePojo;

@ImmutablePojo()
public interface KafkaConfig {

    @NotNull
    String getBootstrapServers();

    @NotNull
    String getSchemaRegistryUrl();

    @NotNull
    TopicNameFilter getTopicFilter();

    long getSampleSize();

    @NotNull
    Duration getMaxListeningDuration();

    /**
     * This getter and every one below may return null, so callers must treat security settings as
     * optional.
     */
    @Nullable
    String getSecurityProtocol();

    @Nullable
    TrustStoreConfig getTrustStoreConfig();

    @Nullable
    KeyStoreConfig getKeyStoreConfig();

    @Nullable
    String getUsername();

    @Nullable
    String getPassword();

    @Nullable
    String getApiKey();

    @Nullable
    String getApiSecret();
}
