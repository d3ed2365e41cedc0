// Stand-in for Fabric Loader's preLaunch entrypoint type.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {

    /** Runs before the game starts. */
    void onPreLaunch();
}
