// Stand-in host launcher: does the loader's and the game's part for the mod and no more. It starts the
// entrypoints named in fabric.mod.json, then runs the client at 20 ticks a second, first on the title
// screen, then with a player in a world.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class StandInHost {

    private static final int TITLE_SCREEN_TICKS = 20;

    /** Usage: StandInHost GAME_FOLDER [TICKS_IN_WORLD, default 100]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: StandInHost GAME_FOLDER [TICKS_IN_WORLD]");
            System.exit(2);
        }
        FabricLoader.getInstance().setGameDir(Path.of(args[0]).toAbsolutePath());
        int worldTicks = args.length > 1 ? Integer.parseInt(args[1]) : 100;

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        JsonObject entrypoints;
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            entrypoints = mod.getAsJsonObject("entrypoints");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("preLaunch")) {
            ((PreLaunchEntrypoint) create(loader, name.getAsString())).onPreLaunch();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(loader, name.getAsString())).onInitializeClient();
        }

        class_310 client = new class_310();
        for (int tick = 0; tick < TITLE_SCREEN_TICKS + worldTicks; tick++) {
            if (tick == TITLE_SCREEN_TICKS) client.field_1724 = new class_746();
            client.runTick();
            Thread.sleep(50);
        }
    }

    private static Object create(ClassLoader loader, String className) throws Exception {
        return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
    }
}
