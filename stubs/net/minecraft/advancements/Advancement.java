// Stand-in for Minecraft 1.21.1's Advancement, written for this build from the mod's calls; not the real game.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** An advancement: its parent, if any, and its display, if shown. */
public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display) {
}
