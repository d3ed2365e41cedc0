package prom.localizer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

/**
 * Asks GitHub's REST API for a repository's latest release and compares its tag with the installed
 * translation version. The API address can be changed with the system property
 * "prominence.github.api".
 */
public class UpdateChecker {

    private static final String PREFIX = "[ProminenceLoc] ";
    private static final Gson GSON = new Gson();

    /** The latest release's tag and page, and whether it is newer than the installed version. */
    public record UpdateInfo(String latestVersion, String downloadUrl, boolean isNewer) {}

    /**
     * Returns at once; the future completes with the latest release of "owner/name", or with null
     * after logging why the check failed.
     */
    public static CompletableFuture<UpdateInfo> checkAsync(String githubRepo, String currentVersion) {
        String api = System.getProperty("prominence.github.api", "https://api.github.com");
        HttpRequest request = HttpRequest.newBuilder(URI.create(api + "/repos/" + githubRepo + "/releases/latest"))
                .header("Accept", "application/vnd.github+json")
                .build();
        return HttpClient.newHttpClient()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(response -> {
                    if (response.statusCode() != 200) {
                        throw new IllegalStateException("HTTP " + response.statusCode());
                    }
                    JsonObject release = GSON.fromJson(response.body(), JsonObject.class);
                    String latest = release.get("tag_name").getAsString();
                    String url = release.get("html_url").getAsString();
                    return new UpdateInfo(latest, url, isNewer(latest, currentVersion));
                })
                .exceptionally(e -> {
                    System.err.println(PREFIX + "Update check failed: " + e.getMessage());
                    return null;
                });
    }

    /**
     * Compares dotted versions part by part as numbers, a leading "v" ignored and missing parts
     * counted as 0. Returns true only when latest is higher than current.
     */
    private static boolean isNewer(String latest, String current) {
        String[] a = latest.replaceFirst("^[vV]", "").split("\\.");
        String[] b = current.replaceFirst("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
