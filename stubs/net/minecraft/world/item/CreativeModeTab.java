// Stand-in for Minecraft 1.21.1's CreativeModeTab, written for this build from the mod's calls; not the real game.
package net.minecraft.world.item;

/** A tab of the creative inventory; its contents are built through BuildCreativeModeTabContentsEvent. */
public class CreativeModeTab {
}
