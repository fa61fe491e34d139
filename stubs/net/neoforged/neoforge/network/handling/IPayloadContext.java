// Stand-in for NeoForge 21.1's IPayloadContext, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Where a payload came from. */
public interface IPayloadContext {
    /** The player whose connection delivered the payload. */
    Player player();
}
