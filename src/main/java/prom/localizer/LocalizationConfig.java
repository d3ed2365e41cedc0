/*
 * Gson-mapped settings from config.json: a language folder name, game-relative target paths each
 * paired with language file names, and file suffixes to skip, which ProminenceLocalizer lowercases
 * before comparing.
 */
package prom.localizer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocalizationConfig {
    @SerializedName("default_language")
    public String defaultLanguage = "ru_ru";

    @SerializedName("targets")
    public List<TargetEntry> targets = new ArrayList<>();

    @SerializedName("exclude_extensions")
    public List<String> excludeExtensions = new ArrayList<>();

    public static class TargetEntry {
        @SerializedName("path")
        public String path;

        @SerializedName("lang_files")
        public List<String> langFiles = new ArrayList<>();
    }
}
