package prom.localizer;

import com.google.gson.annotations.SerializedName;

public class LocalizationConfig {
    @SerializedName("default_language")
    public String defaultLanguage = "ru_ru";

    @SerializedName("targets")
    public java.util.List<TargetEntry> targets = new java.util.ArrayList<>();

    @SerializedName("exclude_extensions")
    public java.util.List<String> excludeExtensions = new java.util.ArrayList<>();

    /**
     * One target: a path resolved against the game directory, plus lang file names, each read as
     * <name>.json from the language folder.
     */
    public static class TargetEntry {
        @SerializedName("path")
        public String path;

        @SerializedName("lang_files")
        public java.util.List<String> langFiles = new java.util.ArrayList<>();
    }
}
