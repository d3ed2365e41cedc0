/*
 * Before the game launches, reads config.json from the prominence_localization config folder, sets
 * the lang entry in options.txt, then rewrites text files under each configured target in place.
 * On first run it writes a default config and stops without translating anything. For each target,
 * key/value pairs from the listed JSON files in lang/<language>/ are merged, and each eligible
 * file gets two passes: keys containing "||" are matched as ordered fragments with any text
 * between them, then plain keys are replaced literally. A file is written back only if its text
 * changed, and exceptions are printed to the console rather than thrown.
 */
package prom.localizer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public class ProminenceLocalizer implements PreLaunchEntrypoint {

    private static final String PREFIX = "[ProminenceLoc] ";
    /**
     * Marks a multiline key; applyMultiline splits keys on this separator.
     */
    private static final String ANCHOR_SEPARATOR = "||";
    /**
     * Pretty printing keeps the generated default config.json readable; the same instance also
     * parses config and language files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @Override
    public void onPreLaunch() {
        try {
            Path configDir = FabricLoader.getInstance().getConfigDir().resolve("prominence_localization");
            Path configPath = configDir.resolve("config.json");
            Path langRoot = configDir.resolve("lang");

            // Ensure directories exist
            Files.createDirectories(langRoot);

            // Returning here means the default targets are first applied on the next launch, after
            // the user has added translation files.
            if (!Files.exists(configPath)) {
                createDefaultConfig(configPath);
                System.out.println(PREFIX + "First run. Created config.json");
                System.out.println(PREFIX + "Add translations to: " + langRoot);
                return;
            }

            LocalizationConfig config = loadConfig(configPath);
            if (config == null) {
                System.err.println(PREFIX + "Failed to load config.json");
                return;
            }

            // This one value names both the options.txt lang setting and the lang subfolder
            // holding translation files.
            String targetLang = config.defaultLanguage;
            System.out.println(PREFIX + "Target language: " + targetLang);

            // Set game language
            forceGameLanguage(targetLang);

            // Parse exclusions
            Set<String> excludes = config.excludeExtensions.stream()
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());

            int totalModified = 0;
            // For example, with "ru_ru" this is lang/ru_ru, where a langFiles entry "fancymenu"
            // resolves to lang/ru_ru/fancymenu.json.
            Path targetLangDir = langRoot.resolve(targetLang);
            Path gameDir = FabricLoader.getInstance().getGameDir();

            // Each target builds its own translation map, so keys from one target's files never
            // apply to another target.
            for (LocalizationConfig.TargetEntry targetEntry : config.targets) {
                // Load translations
                Map<String, String> translations = new LinkedHashMap<>();
                for (String langFile : targetEntry.langFiles) {
                    Path jsonFile = targetLangDir.resolve(langFile + ".json");
                    // putAll lets a later file override an earlier one: if langFiles is ["a","b"]
                    // and both define "Play", b's value is kept.
                    translations.putAll(loadLanguageFile(jsonFile));
                }
                // A target whose files are all missing, empty or unreadable is skipped without
                // walking its path.
                if (translations.isEmpty()) continue;

                // Process target
                Path targetPath = gameDir.resolve(targetEntry.path);
                // A directory is walked recursively, a single file passes the same skip rule, and
                // a path that does not exist changes nothing.
                if (Files.isDirectory(targetPath)) {
                    totalModified += processDirectory(targetPath, translations, excludes);
                } else if (Files.isRegularFile(targetPath) && !shouldSkip(targetPath, excludes)) {
                    if (processFile(targetPath, translations)) totalModified++;
                }
            }

            System.out.println(PREFIX + "Done. Modified " + totalModified + " file(s).");

        } catch (Exception e) {
            System.err.println(PREFIX + "Fatal error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Replaces every line starting with "lang:" (for example "lang:en_us" becomes "lang:ru_ru"),
     * or appends one if none exists, creating options.txt when absent. A write failure is printed
     * and localization still continues.
     */
    private void forceGameLanguage(String lang) {
        Path optionsPath = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        try {
            List<String> lines = new ArrayList<>();
            boolean found = false;
            if (Files.exists(optionsPath)) {
                for (String line : Files.readAllLines(optionsPath, StandardCharsets.UTF_8)) {
                    if (line.startsWith("lang:")) {
                        lines.add("lang:" + lang);
                        found = true;
                    } else {
                        lines.add(line);
                    }
                }
            }
            if (!found) lines.add("lang:" + lang);
            Files.write(optionsPath, lines, StandardCharsets.UTF_8);
            System.out.println(PREFIX + "Game language forced to: " + lang);
        } catch (IOException e) {
            System.err.println(PREFIX + "Failed to set language: " + e.getMessage());
        }
    }

    /**
     * Collects the full file list before editing anything, so no file is rewritten while the
     * directory walk is still open. Returns how many files changed; an IOException from opening
     * the walk is printed and yields 0.
     */
    private int processDirectory(Path dir, Map<String, String> translations, Set<String> excludes) {
        int count = 0;
        try (Stream<Path> walk = Files.walk(dir)) {
            List<Path> files = walk
                    .filter(Files::isRegularFile)
                    .filter(f -> !shouldSkip(f, excludes))
                    .collect(Collectors.toList());
            for (Path file : files) {
                if (processFile(file, translations)) count++;
            }
        } catch (IOException e) {
            System.err.println(PREFIX + "Error scanning: " + dir);
        }
        return count;
    }

    /**
     * Reads the whole file as UTF-8, so a file that is not valid UTF-8 throws on read and is left
     * untouched. Returns true only when new content was written.
     */
    private boolean processFile(Path file, Map<String, String> translations) {
        try {
            String content = Files.readString(file, StandardCharsets.UTF_8);
            String original = content;

            // Process ALL multiline keys on the ENTIRE file content, longest first
            List<Map.Entry<String, String>> multilineEntries = translations.entrySet().stream()
                    .filter(e -> e.getKey().contains(ANCHOR_SEPARATOR))
                    .sorted((a, b) -> Integer.compare(b.getKey().length(), a.getKey().length()))
                    .collect(Collectors.toList());

            // Longest keys go first so a longer phrase is replaced before a shorter key that is
            // part of it; otherwise "Start" would turn "Start Game" into "<value> Game" and the
            // longer key could never match.
            for (Map.Entry<String, String> entry : multilineEntries) {
                // Each multiline key replaces only its first match in the file.
                content = applyMultiline(content, entry.getKey(), entry.getValue());
            }

            // Process simple keys on the result of the multiline pass, longest first
            List<Map.Entry<String, String>> simpleEntries = translations.entrySet().stream()
                    .filter(e -> !e.getKey().contains(ANCHOR_SEPARATOR))
                    .sorted((a, b) -> Integer.compare(b.getKey().length(), a.getKey().length()))
                    .collect(Collectors.toList());

            for (Map.Entry<String, String> entry : simpleEntries) {
                // Replaces every occurrence, and runs on the output of earlier replacements, so a
                // value that contains a shorter key's text is rewritten again by that key.
                content = content.replace(entry.getKey(), entry.getValue());
            }

            // Unchanged files are not rewritten, which keeps them untouched on disk and keeps the
            // modified count accurate.
            if (!content.equals(original)) {
                Files.writeString(file, content, StandardCharsets.UTF_8);
                return true;
            }
        } catch (IOException | OutOfMemoryError ignored) {}
        return false;
    }

    /**
     * Turns a key into a regex: "Welcome|| to ||the game" yields the fragments "Welcome", "to" and
     * "the game", joined by lazy [\s\S]*? so the gaps may span newlines. The shortest span from
     * the first fragment to the last, gap text included, is replaced by the value.
     */
    private String applyMultiline(String content, String key, String value) {
        String[] parts = key.split("\\|\\|");
        StringBuilder regex = new StringBuilder();
        for (String part : parts) {
            // Trimming means spaces around a fragment are not required in the file.
            part = part.trim();
            // Empty fragments, as from "A||||B" or a leading "||", are dropped rather than
            // matched.
            if (part.isEmpty()) continue;
            if (regex.length() > 0) regex.append("[\\s\\S]*?");
            regex.append(Pattern.quote(part));
        }
        // A key made only of separators and whitespace leaves the content unchanged.
        if (regex.length() == 0) return content;
        try {
            // quoteReplacement keeps "$" and "\" in the value literal instead of treating them as
            // group references.
            return content.replaceFirst(regex.toString(), Matcher.quoteReplacement(value));
        } catch (Exception e) {
            System.err.println(PREFIX + "Bad multiline key: " + key);
            return content;
        }
    }

    /**
     * Returns an empty map for a missing file, an empty document or a parse error. Only primitive
     * values are kept, converted with getAsString, so objects, arrays and JSON nulls are ignored.
     */
    private Map<String, String> loadLanguageFile(Path jsonFile) {
        Map<String, String> map = new LinkedHashMap<>();
        if (!Files.isRegularFile(jsonFile)) return map;
        try {
            String json = Files.readString(jsonFile, StandardCharsets.UTF_8);
            JsonObject obj = GSON.fromJson(json, JsonObject.class);
            if (obj == null) return map;
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive())
                    map.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            System.err.println(PREFIX + "Error reading " + jsonFile.getFileName() + ": " + e.getMessage());
        }
        return map;
    }

    /**
     * Compares lowercased names by suffix, so "Icon.PNG" matches ".png". Names without any dot,
     * such as "README", are always skipped.
     */
    private boolean shouldSkip(Path file, Set<String> excludes) {
        String name = file.getFileName().toString().toLowerCase();
        for (String ext : excludes) {
            if (name.endsWith(ext)) return true;
        }
        return !name.contains(".");
    }

    /**
     * Returns null on any read or parse error, and also for an empty file, and the caller stops in
     * both cases. Fields absent from the JSON keep their initializer values.
     */
    private LocalizationConfig loadConfig(Path path) {
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            return GSON.fromJson(json, LocalizationConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void createDefaultConfig(Path path) {
        try {
            Files.createDirectories(path.getParent());
            LocalizationConfig c = new LocalizationConfig();
            c.defaultLanguage = "ru_ru";
            LocalizationConfig.TargetEntry fm = new LocalizationConfig.TargetEntry();
            fm.path = "config/fancymenu";
            fm.langFiles.add("fancymenu");
            LocalizationConfig.TargetEntry ftb = new LocalizationConfig.TargetEntry();
            ftb.path = "config/ftbquests";
            ftb.langFiles.add("ftbquests");
            c.targets.add(fm);
            c.targets.add(ftb);
            // Written only to be serialized below, so this list being immutable does not matter.
            c.excludeExtensions = List.of(
                    ".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp", ".ico", ".tga",
                    ".ogg", ".mp3", ".wav", ".flac",
                    ".mp4", ".avi", ".mkv", ".webm",
                    ".zip", ".jar", ".gz", ".tar", ".rar", ".7z",
                    ".ttf", ".otf", ".woff", ".woff2",
                    ".bin", ".dat", ".nbt", ".schematic", ".schem", ".structure",
                    ".exe", ".dll", ".so", ".dylib",
                    ".class", ".lock", ".tmp", ".bak", ".ogg"
            );
            Files.writeString(path, GSON.toJson(c), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
