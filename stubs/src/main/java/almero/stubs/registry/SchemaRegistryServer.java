package almero.stubs.registry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for a Confluent Schema Registry server (no reachable registry serves one): an in-memory
 * registry on a loopback port, serving the part of the REST API the connector and its tests use.
 * <ul>
 * <li>{@code GET /subjects}: the subjects' names;</li>
 * <li>{@code GET /subjects/{subject}/versions/latest}: subject, version, id, schema, schemaType;</li>
 * <li>{@code GET /schemas/ids/{id}}: schema, schemaType;</li>
 * <li>{@code POST /subjects/{subject}/versions} with {@code {"schema": "...", "schemaType": "AVRO"}}
 * (type optional, AVRO by default): answers {@code {"id": n}}. Versions count from 1 for each
 * subject; an id is given once per distinct schema.</li>
 * </ul>
 * Started with a "user:secret" pair, it answers 401 to any request without those HTTP Basic
 * credentials. Run: {@code SchemaRegistryServer <port> [user:secret]}.
 */
public final class SchemaRegistryServer implements AutoCloseable {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern LATEST = Pattern.compile("/subjects/(.+)/versions/latest");
    private static final Pattern VERSIONS = Pattern.compile("/subjects/(.+)/versions");
    private static final Pattern SCHEMA_BY_ID = Pattern.compile("/schemas/ids/(\\d+)");
    private static final String AVRO = "AVRO";

    private final HttpServer server;
    @Nullable
    private final String authorization;
    /** The ids of each subject's versions, oldest first. */
    private final Map<String, List<Integer>> subjects = new LinkedHashMap<>();
    /** Schema and type of each id, the first at index 0 for id 1. */
    private final List<String[]> schemas = new ArrayList<>();
    private final Map<String, Integer> idsBySchema = new HashMap<>();

    private SchemaRegistryServer(int port, @Nullable String credentials) throws IOException {
        this.authorization = credentials != null
                ? "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))
                : null;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /**
     * Starts a registry on 127.0.0.1; port 0 takes a free one. With credentials ("user:secret"),
     * requests must carry them as HTTP Basic credentials.
     */
    public static SchemaRegistryServer start(int port, @Nullable String credentials) throws IOException {
        return new SchemaRegistryServer(port, credentials);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, error(401, "Unauthorized"));
                return;
            }
            final String path = exchange.getRequestURI().getPath();
            final boolean get = "GET".equals(exchange.getRequestMethod());
            final boolean post = "POST".equals(exchange.getRequestMethod());
            Matcher matcher;
            if (get && "/subjects".equals(path)) {
                answer(exchange, 200, JSON.valueToTree(subjects.keySet()));
            } else if (get && (matcher = LATEST.matcher(path)).matches()) {
                final List<Integer> versions = subjects.get(matcher.group(1));
                if (versions == null) {
                    answer(exchange, 404, error(40401, "Subject '" + matcher.group(1) + "' not found."));
                    return;
                }
                final int id = versions.get(versions.size() - 1);
                answer(exchange, 200, schema(id).put("subject", matcher.group(1)).put("version", versions.size()).put("id", id));
            } else if (get && (matcher = SCHEMA_BY_ID.matcher(path)).matches()) {
                final int id = Integer.parseInt(matcher.group(1));
                if (id < 1 || id > schemas.size()) {
                    answer(exchange, 404, error(40403, "Schema " + id + " not found"));
                    return;
                }
                answer(exchange, 200, schema(id));
            } else if (post && (matcher = VERSIONS.matcher(path)).matches()) {
                final JsonNode body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = JSON.readTree(in);
                }
                if (body == null || !body.hasNonNull("schema")) {
                    answer(exchange, 422, error(42201, "Missing schema"));
                    return;
                }
                answer(exchange, 200, JSON.createObjectNode().put("id", register(matcher.group(1), body)));
            } else {
                answer(exchange, 404, error(404, "Not found: " + exchange.getRequestMethod() + " " + path));
            }
        }
    }

    private int register(String subject, JsonNode body) {
        final String schema = body.get("schema").asText();
        final String type = body.path("schemaType").asText(AVRO);
        final Integer id = idsBySchema.computeIfAbsent(type + "\n" + schema, key -> {
            schemas.add(new String[]{schema, type});
            return schemas.size();
        });
        final List<Integer> versions = subjects.computeIfAbsent(subject, key -> new ArrayList<>());
        // The same schema again under a subject is not a new version.
        if (!versions.contains(id)) {
            versions.add(id);
        }
        return id;
    }

    private ObjectNode schema(int id) {
        final String[] schema = schemas.get(id - 1);
        return JSON.createObjectNode().put("schema", schema[0]).put("schemaType", schema[1]);
    }

    private static JsonNode error(int code, String message) {
        return JSON.createObjectNode().put("error_code", code).put("message", message);
    }

    private static void answer(HttpExchange exchange, int status, JsonNode body) throws IOException {
        final byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.schemaregistry.v1+json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: SchemaRegistryServer <port> [user:secret]");
            System.exit(2);
        }
        final SchemaRegistryServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Schema Registry stand-in listening on " + server.getUrl());
    }
}
