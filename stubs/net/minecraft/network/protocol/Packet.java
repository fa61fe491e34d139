// Stand-in for Minecraft 1.21.1's Packet, written for this build from the mod's calls; not the real game.
package net.minecraft.network.protocol;

/** A message for the listener type T. */
public interface Packet<T> {
}
