/*
 * Starts an asynchronous update check from version.json when the client initializes, and shows a
 * clickable chat message once a newer version is reported. The tick handler does nothing until
 * client.field_1724 is set, then waits 60 counted ticks and polls the future. All state is static
 * and shared between startUpdateCheck and the handler, and notificationShown ensures the result is
 * handled only once.
 */
package prom.localizer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;

public class UpdateNotifier implements ClientModInitializer {

    private static final String PREFIX = "[ProminenceLoc] ";
    private static final Gson GSON = new Gson();
    /**
     * Stays null when version.json is missing, incomplete or empty-valued; the handler then keeps
     * returning on every tick.
     */
    private static CompletableFuture<UpdateChecker.UpdateInfo> checkFuture = null;
    /**
     * "{version}" is replaced with the latest version; § sequences are Minecraft formatting codes.
     */
    private static final String DEFAULT_MESSAGE = "§6[Prominence] §eNew translation update available: §b{version}§e! §fClick here to download.";
    private static String updateMessage = DEFAULT_MESSAGE;
    private static final AtomicBoolean notificationShown = new AtomicBoolean(false);
    /**
     * Counts only ticks where field_1724 is set and is never reset, so the delay applies once.
     */
    private static int tickCounter = 0;

    @Override
    public void onInitializeClient() {
        startUpdateCheck();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (notificationShown.get()) return;
            if (client.field_1724 == null) return;

            tickCounter++;
            // Gives 60 ticks after field_1724 first appears before any message is shown.
            if (tickCounter < 60) return;

            // An unfinished future is polled again on the next tick.
            if (checkFuture != null && checkFuture.isDone()) {
                try {
                    UpdateChecker.UpdateInfo info = checkFuture.get();
                    if (info != null && info.isNewer()) {
                        showNotification(client, info);
                    }
                    // Set even when no newer version exists, so a finished check is consumed
                    // exactly once.
                    notificationShown.set(true);
                } catch (Exception ignored) {
                    // A failed check also ends polling; it is never retried.
                    notificationShown.set(true);
                }
            }
        });
    }

    private void startUpdateCheck() {
        try {
            Path configDir = FabricLoader.getInstance().getConfigDir()
                    .resolve("prominence_localization");
            Path versionPath = configDir.resolve("version.json");
            if (!Files.exists(versionPath)) return;

            String json = Files.readString(versionPath, StandardCharsets.UTF_8);
            JsonObject config = GSON.fromJson(json, JsonObject.class);
            // A missing key makes get return null, and the resulting exception is caught and
            // printed below.
            String currentVersion = config.get("translation_version").getAsString();
            String githubRepo = config.get("github_repo").getAsString();

            if (config.has("update_message")) {
                // Read before the emptiness check, so a custom message is stored even if no check
                // starts.
                updateMessage = config.get("update_message").getAsString();
            }

            if (currentVersion.isEmpty() || githubRepo.isEmpty()) return;

            checkFuture = UpdateChecker.checkAsync(githubRepo, currentVersion);
        } catch (Exception e) {
            System.err.println(PREFIX + "Failed to start update check: " + e.getMessage());
        }
    }

    /**
     * Wraps the text in a style carrying info.downloadUrl() through class_2558, then hands
     * delivery to client.execute, which checks field_1724 again because it may have been cleared
     * since the tick.
     */
    private void showNotification(class_310 client, UpdateChecker.UpdateInfo info) {
        String messageText = updateMessage.replace("{version}", info.latestVersion());

        class_2561 message = class_2561.method_43470(messageText)
                .method_10862(class_2583.field_24360
                        .method_10958(new class_2558(class_2558.class_2559.field_11749, info.downloadUrl()))
                        .method_30938(true));

        client.execute(() -> {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(message, false);
            }
        });
    }
}
