// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamDecoder, written for this build; not the real game.
package net.minecraft.network.codec;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
