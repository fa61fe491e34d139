// Stand-in for Minecraft 1.21.1's ClientGamePacketListener, written for this build from the mod's calls; not the real game.
package net.minecraft.network.protocol.game;

/** The client's side of the game connection. */
public interface ClientGamePacketListener {
}
