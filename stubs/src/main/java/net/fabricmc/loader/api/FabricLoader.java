// Stand-in for Fabric Loader's FabricLoader: only the folders the mod asks for.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");

    /** Returns the one loader of this run. */
    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Points the loader at the game folder; the stand-in host does this at start. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Returns the game folder. */
    public Path getGameDir() {
        return gameDir;
    }

    /** Returns the config folder, which is "config" in the game folder. */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
