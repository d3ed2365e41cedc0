/*
 * Tests the update check and the in-game notice against a local HTTP server that answers like the
 * release API. The server starts once on a free port and is set as the API address through the
 * system property, so every check in the class reaches it. The repository name chosen in each test
 * decides the tag that comes back. One test drives client ticks by hand to see when the notice
 * appears and that it appears once; the others call the checker directly.
 */
package prom.localizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateNotifierTest {

    private static HttpServer server;

    /**
     * Serves /repos/OWNER/TAG/releases/latest as a release whose tag is TAG; the repository
     * "missing" answers 404.
     */
    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/repos/", exchange -> {
            // For "/repos/owner/v1.1.0/releases/latest" the split gives "", "repos", "owner",
            // "v1.1.0" and so on, so index 3 is the repository name, served back as the tag.
            String tag = exchange.getRequestURI().getPath().split("/")[3];
            byte[] body = ("{\"tag_name\": \"" + tag + "\", \"html_url\": \"http://127.0.0.1/releases/" + tag + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            if (tag.equals("missing")) {
                // A length of -1 sends the 404 with no body, so the checker fails on the status
                // before any parsing.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange completes each response, the 404 included.
            exchange.close();
        });
        server.start();
        // This is set only after start, so checks see the port the server actually got.
        System.setProperty("prominence.github.api", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void showsOneClickableNoticeAfterSixtyTicksInWorld(@TempDir Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Path modDir = Files.createDirectories(gameDir.resolve("config/prominence_localization"));
        // The served tag v1.1.0 is above 1.0.0, so the check reports a newer release.
        Files.writeString(modDir.resolve("version.json"),
                "{\"translation_version\": \"1.0.0\", \"github_repo\": \"owner/v1.1.0\"}");
        new UpdateNotifier().onInitializeClient();
        Thread.sleep(1000); // lets the check finish, so only the tick count holds the notice back

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            class_310 client = new class_310();
            // A hundred ticks on the title screen, with no player set, must print nothing.
            for (int tick = 0; tick < 100; tick++) client.runTick();
            client.field_1724 = new class_746();
            // One tick short of sixty in the world, the notice must still be held back.
            for (int tick = 0; tick < 59; tick++) client.runTick();
            assertEquals("", printed.toString(StandardCharsets.UTF_8));
            // Ticks go on until the first line appears, with short sleeps in case the result is
            // still being queued for the client; 200 bounds the loop.
            for (int tick = 0; tick < 200 && printed.size() == 0; tick++) {
                client.runTick();
                Thread.sleep(10);
            }
            // Twenty more ticks after the notice show that it is not printed again.
            for (int tick = 0; tick < 20; tick++) client.runTick();
        } finally {
            System.setOut(out);
        }
        String chat = printed.toString(StandardCharsets.UTF_8);
        assertEquals(1, chat.lines().count());
        // The tag appears inside the message text, and the link is the click event's value as
        // printed by the style.
        assertTrue(chat.contains("§bv1.1.0§e!"));
        assertTrue(chat.contains("[click: open_url http://127.0.0.1/releases/v1.1.0]"));
    }

    @Test
    void onlyHigherVersionIsNewer() throws Exception {
        assertTrue(check("1.0.0", "v1.1.0").isNewer());
        // Parts compare as numbers, so 10 beats 9 even though "1.0.10" sorts before "1.0.9" as
        // text.
        assertTrue(check("1.0.9", "1.0.10").isNewer());
        assertFalse(check("1.1.0", "v1.1.0").isNewer());
        // The missing third part of "v1.1" counts as 0, so the two versions are equal and not
        // newer.
        assertFalse(check("v1.1", "1.1.0").isNewer());
        assertFalse(check("1.2.0", "v1.1.0").isNewer());
        UpdateChecker.UpdateInfo info = check("1.0.0", "v2.0");
        assertEquals("v2.0", info.latestVersion());
        assertEquals("http://127.0.0.1/releases/v2.0", info.downloadUrl());
    }

    @Test
    void failedCheckCompletesWithNull() throws Exception {
        // The 404 makes the checker throw inside its parsing step, and the failure is logged and
        // turned into a null result.
        assertNull(check("1.0.0", "missing"));
    }

    private static UpdateChecker.UpdateInfo check(String current, String servedTag) throws Exception {
        // Waiting at most ten seconds keeps a hung request from stalling the run.
        return UpdateChecker.checkAsync("owner/" + servedTag, current).get(10, TimeUnit.SECONDS);
    }
}
