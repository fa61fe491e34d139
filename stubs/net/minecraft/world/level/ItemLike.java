// Stand-in for Minecraft 1.21.1's ItemLike, written for this build from the mod's calls; not the real game.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
