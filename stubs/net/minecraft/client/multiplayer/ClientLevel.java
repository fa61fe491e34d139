// Stand-in for Minecraft 1.21.1's ClientLevel, written for this build from the mod's calls; not the real game.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's copy of the level it is shown. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
