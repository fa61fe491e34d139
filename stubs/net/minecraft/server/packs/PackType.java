// Stand-in for Minecraft 1.21.1's PackType, written for this build from the mod's calls; not the real game.
package net.minecraft.server.packs;

/** Which half of a pack: client resources under assets/, server data under data/. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
