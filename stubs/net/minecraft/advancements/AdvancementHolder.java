// Stand-in for Minecraft 1.21.1's AdvancementHolder, written for this build from the mod's calls; not the real game.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Advancement value) {
}
