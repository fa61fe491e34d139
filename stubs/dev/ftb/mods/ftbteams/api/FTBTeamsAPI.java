// Stand-in for FTB Teams' FTBTeamsAPI, written for this build from the mod's calls; not the real mod.
package dev.ftb.mods.ftbteams.api;

/** Entry point to the teams API. */
public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    /** The API object; the team manager exists between the host's load and unload. */
    public static final class API {
        private volatile TeamManager manager;

        private API() {
        }

        public boolean isManagerLoaded() {
            return manager != null;
        }

        /** The loaded team manager; throws IllegalStateException while none is loaded. */
        public TeamManager getManager() {
            TeamManager loaded = manager;
            if (loaded == null) {
                throw new IllegalStateException("FTB Teams manager is not loaded");
            }
            return loaded;
        }

        /** Loads a new, empty team manager, as when the server starts. */
        public TeamManager loadManager() {
            TeamManager loaded = new TeamManager();
            manager = loaded;
            return loaded;
        }

        /** Unloads the team manager, as when the server stops. */
        public void unloadManager() {
            manager = null;
        }
    }
}
