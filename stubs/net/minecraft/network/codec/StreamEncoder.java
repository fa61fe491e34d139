// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamEncoder, written for this build; not the real game.
package net.minecraft.network.codec;

/** Writes a value to a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
