package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The read-only HTTP API on 127.0.0.1:9847, with the token the mod logs at start. */
class HttpApiTest {
    @TempDir
    static Path dir;
    static TestServer server;
    static String token;
    /**
     * Kept so stop can put the real standard error back after start replaced it with the capture
     * buffer.
     */
    static final PrintStream stderr = System.err;

    @BeforeAll
    static void start() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Must be set before the server starts, or the token line would go to the console instead
        // of the buffer; auto-flush makes every write land in the buffer at once.
        System.setErr(new PrintStream(log, true));
        server = TestServer.start(dir, "[security]", "allow_http_api = true");
        // The token is the first run of non-whitespace after the label; if it is missing, the
        // assertion message shows the whole captured log.
        Matcher m = Pattern.compile("HTTP API token: (\\S+)").matcher(log.toString());
        assertTrue(m.find(), log.toString());
        token = m.group(1);
    }

    @AfterAll
    static void stop() {
        server.close();
        System.setErr(stderr);
    }

    static HttpResponse<String> get(String path, String bearer) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:9847" + path));
        // With a null bearer no Authorization header is sent at all, which the 401 check relies
        // on; each call builds a fresh HttpClient.
        if (bearer != null) request.header("Authorization", "Bearer " + bearer);
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void servesTheDumpOnlyWithTheToken() throws Exception {
        server.run("mellara dump all");
        // The dump is written in the background, so the test waits for the completion line before
        // walking the directory for manifest.json.
        server.await("Dump complete!");
        Path root = dir.resolve("mellara_dumps");
        Path manifest;
        try (Stream<Path> files = Files.walk(root)) {
            manifest = files.filter(p -> p.endsWith("manifest.json")).findFirst().orElseThrow();
        }
        // The URL path is /dumps/ followed by the manifest's path relative to mellara_dumps, so
        // the API maps that prefix onto the dump root.
        String path = "/dumps/" + root.relativize(manifest);
        HttpResponse<String> served = get(path, token);
        assertEquals(200, served.statusCode());
        // The body must equal the file on disk exactly, not a re-serialized copy.
        assertEquals(Files.readString(manifest), served.body());
        assertEquals(401, get(path, null).statusCode());
        assertEquals(401, get(path, "not-the-token").statusCode());
        // Dot segments that climb out of the dump root to the config file are refused with 403
        // even with a valid token, before any lookup.
        assertEquals(403, get("/dumps/../../config/mellara.toml", token).statusCode());
        // A path inside the root that names no file gives 404, which is distinct from the 403 for
        // paths outside.
        assertEquals(404, get(path.replace("manifest", "absent"), token).statusCode());
    }

    @Test
    void searchAnswersTheIndexMatches() throws Exception {
        HttpResponse<String> response = get("/search?q=stone", token);
        assertEquals(200, response.statusCode());
        boolean cobblestone = false;
        for (JsonElement e : JsonParser.parseString(response.body()).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            assertTrue(r.get("id").getAsString().contains("stone"), r.toString());
            // Every result id must contain the query; |= collects across the array whether
            // cobblestone appeared under the items dataset.
            cobblestone |= r.get("id").getAsString().equals("minecraft:cobblestone")
                    && r.get("dataset").getAsString().equals("items");
        }
        assertTrue(cobblestone, response.body());
    }
}
