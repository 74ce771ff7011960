/*
 * Test helpers for the Kafka plug-in. startBroker writes a broker configuration from the example
 * properties with three listeners on free ports, formats the storage with a random cluster id, and
 * starts a KRaft broker in this JVM. register posts a schema to a registry subject and returns the
 * id from the JSON reply. settings builds a PropertyValueMap from alternating property and value
 * arguments, the way the host hands settings to the factory.
 */
package almero.connector.kafka;

import java.io.IOException;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.databind.ObjectMapper;
import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.tools.StorageTool;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;

import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.SourceProperty;

/**
 * What the tests need around the plug-in: a real Kafka broker, schema registrations, settings.
 */
final class TestServices {
    private static final ObjectMapper JSON = new ObjectMapper();

    private TestServices() {
    }

    /**
     * A broker started in this JVM.
     */
    record Broker(KafkaRaftServer server, String bootstrapServers, String saslBootstrapServers) implements AutoCloseable {
        @Override
        public void close() {
            // awaitShutdown blocks until the broker has stopped, so its ports and files are
            // released when close returns.
            server.shutdown();
            server.awaitShutdown();
        }
    }

    /**
     * Starts the broker of examples/broker.properties in this JVM, on free ports and in a folder of
     * its own, with one more listener that takes SASL PLAIN user "scanner", password "scanner-secret".
     */
    static Broker startBroker(Path dataDir) throws IOException {
        final Properties props = new Properties();
        // The path is relative to the working directory, so the tests must run from a folder
        // beside examples.
        try (Reader reader = Files.newBufferedReader(Path.of("../examples/broker.properties"))) {
            props.load(reader);
        }
        final int port = freePort();
        final int controllerPort = freePort();
        final int saslPort = freePort();
        // Three listeners get their own ports: PLAINTEXT for clients, CONTROLLER for the quorum
        // and SASL_PLAINTEXT for the credential tests.
        props.setProperty("listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + controllerPort
                + ",SASL_PLAINTEXT://127.0.0.1:" + saslPort);
        // The controller listener is not advertised, because clients only connect to the two data
        // listeners.
        props.setProperty("advertised.listeners", "PLAINTEXT://127.0.0.1:" + port + ",SASL_PLAINTEXT://127.0.0.1:" + saslPort);
        props.setProperty("listener.security.protocol.map", "CONTROLLER:PLAINTEXT,PLAINTEXT:PLAINTEXT,SASL_PLAINTEXT:SASL_PLAINTEXT");
        props.setProperty("sasl.enabled.mechanisms", "PLAIN");
        // In PlainLoginModule, each user_<name> entry declares a user with its password, here
        // "scanner" with "scanner-secret".
        props.setProperty("listener.name.sasl_plaintext.plain.sasl.jaas.config",
                "org.apache.kafka.common.security.plain.PlainLoginModule required user_scanner=\"scanner-secret\";");
        // A single voter with id 1 at the controller port forms the quorum.
        props.setProperty("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
        props.setProperty("log.dirs", dataDir.toString());
        // The configuration file goes next to the data folder, not in it, and StorageTool reads
        // its settings from that file.
        final Path config = dataDir.resolveSibling("broker.properties");
        try (var writer = Files.newBufferedWriter(config)) {
            props.store(writer, null);
        }
        // The storage must be formatted before the broker can start. A non-zero exit code stops
        // setup with an exception.
        if (StorageTool.execute(new String[]{"format", "-c", config.toString(), "-t", Uuid.randomUuid().toString()}, System.out) != 0) {
            throw new IllegalStateException("Cannot format " + dataDir);
        }
        final KafkaRaftServer broker = new KafkaRaftServer(KafkaConfig.fromProps(props, false), Time.SYSTEM);
        broker.startup();
        return new Broker(broker, "127.0.0.1:" + port, "127.0.0.1:" + saslPort);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Registers an Avro schema under a subject of the registry, with the given headers; returns its
     * id.
     */
    static int register(String registryUrl, String subject, String schema, String... headers) throws IOException, InterruptedException {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(registryUrl + "/subjects/" + subject + "/versions"));
        // headers() takes name and value pairs, and the guard keeps an empty array from ever
        // reaching it.
        if (headers.length > 0) {
            request.headers(headers);
        }
        final HttpResponse<String> response = HttpClient.newHttpClient().send(
                request.header("Content-Type", "application/vnd.schemaregistry.v1+json")
                        .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(Map.of("schema", schema))))
                        .build(),
                HttpResponse.BodyHandlers.ofString());
        // The registry replies with JSON holding the new schema's id.
        return JSON.readTree(response.body()).get("id").asInt();
    }

    /**
     * Connection settings as the host hands them to the factory.
     */
    @SuppressWarnings("unchecked")
    static PropertyValueMap settings(Object... propertiesAndValues) {
        final PropertyValueMap settings = PropertyValueMap.create();
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // its last property. The unchecked cast accepts a property of any value type.
        for (int i = 0; i < propertiesAndValues.length; i += 2) {
            settings.put((SourceProperty<Object>) propertiesAndValues[i], propertiesAndValues[i + 1]);
        }
        return settings;
    }
}
