// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NumericTag, written for this build; not the real game.
package net.minecraft.nbt;

/** A tag holding one number. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }
}
