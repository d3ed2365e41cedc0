/*
 * Runs the mod's pre-launch entrypoint against a fresh temporary game folder and checks what it
 * prints and what it writes. Each test first points the single shared loader at its own folder. It
 * then calls onPreLaunch through a helper that captures both output streams. The localize test
 * runs the entrypoint twice: first to create the default config, then to apply a language file to
 * the files under a target folder.
 */
package prom.localizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProminenceLocalizerTest {

    @TempDir
    Path gameDir;
    /**
     * The mod's own folder inside the game folder, where config.json and the lang files are
     * expected; it is derived anew for each test's folder.
     */
    Path modDir;

    @BeforeEach
    void pointLoaderAtGameDir() {
        // The loader is one instance for the whole run, so without this a test would read the
        // folder left by an earlier one.
        FabricLoader.getInstance().setGameDir(gameDir);
        modDir = gameDir.resolve("config/prominence_localization");
    }

    /** Runs the pre-launch entrypoint as the host does and returns what it printed on out and err. */
    private String preLaunch() {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8);
        // Both streams go to one buffer, so a check finds a message whether it was printed as
        // output or as an error.
        System.setOut(capture);
        System.setErr(capture);
        try {
            new ProminenceLocalizer().onPreLaunch();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void firstRunWritesDefaultConfig() throws Exception {
        assertTrue(preLaunch().contains("First run. Created config.json"));
        LocalizationConfig config = new Gson().fromJson(
                Files.readString(modDir.resolve("config.json")), LocalizationConfig.class);
        assertEquals("config/fancymenu", config.targets.get(0).path);
        assertEquals("config/ftbquests", config.targets.get(1).path);
        assertFalse(Files.exists(gameDir.resolve("options.txt")));
    }

    @Test
    void localizesTargetFolderAndSetsLanguage() throws Exception {
        // The first run only creates config.json with its default targets, so the translations and
        // menu files are added after it.
        preLaunch();
        Files.createDirectories(modDir.resolve("lang/ru_ru"));
        Files.writeString(modDir.resolve("lang/ru_ru/fancymenu.json"),
                "{\"Start\": \"Begin\", \"Start quest\": \"Begin the quest\", \"Title || Body\": \"Merged\"}");
        Path menu = Files.createDirectories(gameDir.resolve("config/fancymenu/sub"));
        Files.writeString(menu.resolve("a.txt"), "Start quest or Start");
        Files.writeString(menu.resolve("b.json"), "[Title\nmiddle\nBody] Title");
        Files.writeString(menu.resolve("c.txt"), "nothing here");
        Files.writeString(menu.resolve("d.png"), "Start");
        Files.writeString(menu.resolve("README"), "Start");
        Files.writeString(gameDir.resolve("options.txt"), "fov:70\nlang:en_us\n");

        // Only a.txt and b.json change: c.txt holds no key, and d.png and README are left as they
        // are, so the count is 2.
        assertTrue(preLaunch().contains("Done. Modified 2 file(s)."));
        // The longer key wins over its prefix: "Start quest" becomes "Begin the quest", not "Begin
        // quest", and the lone "Start" becomes "Begin".
        assertEquals("Begin the quest or Begin", Files.readString(menu.resolve("a.txt")));
        // A key with "||" matches its two parts with text between them, here across lines, so
        // "[Title\nmiddle\nBody]" becomes "[Merged]" while the later lone "Title" stays.
        assertEquals("[Merged] Title", Files.readString(menu.resolve("b.json")));
        assertEquals("Start", Files.readString(menu.resolve("d.png")));
        assertEquals("Start", Files.readString(menu.resolve("README")));
        // The test expects lang to become ru_ru, the folder the translations came from, with the
        // other setting kept in its place.
        assertEquals(List.of("fov:70", "lang:ru_ru"), Files.readAllLines(gameDir.resolve("options.txt")));
    }

    @Test
    void emptyConfigIsReportedAndChangesNothing() throws Exception {
        Files.createDirectories(modDir);
        Files.writeString(modDir.resolve("config.json"), "");
        // An empty config.json is reported as a load error instead of being replaced by defaults,
        // and options.txt is not created.
        assertTrue(preLaunch().contains("Failed to load config.json"));
        assertFalse(Files.exists(gameDir.resolve("options.txt")));
    }
}
