package io.confluent.kafka.schemaregistry.client.rest;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the Confluent Schema Registry client (not on Maven Central): the calls to the
 * registry's REST API, JSON over HTTP.
 */
public class RestService {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final String baseUrl;
    private final HttpClient http = HttpClient.newHttpClient();

    public RestService(String baseUrl) {
        this.baseUrl = baseUrl.replaceAll("/+$", "");
    }

    /**
     * GET of a path of the API (such as "/subjects"), sending the given headers; an answer other
     * than 200 is an IOException that tells the status and the registry's message.
     */
    public JsonNode get(String path, Map<String, String> headers) throws IOException {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .header("Accept", "application/vnd.schemaregistry.v1+json, application/json");
        headers.forEach(request::header);
        final HttpResponse<String> response;
        try {
            response = http.send(request.GET().build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while calling " + path, e);
        }
        if (response.statusCode() != 200) {
            throw new IOException("Schema registry answered " + response.statusCode() + " to GET " + path + ": " + response.body());
        }
        return JSON.readTree(response.body());
    }

    /**
     * A subject name as one path segment.
     */
    public static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
