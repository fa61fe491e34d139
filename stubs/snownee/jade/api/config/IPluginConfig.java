// Stand-in for Jade's IPluginConfig, written for this build from the mod's calls; not the real mod.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

/** The player's Jade settings. */
public interface IPluginConfig {
    /** Whether the option (a provider's uid) is switched on. */
    boolean get(ResourceLocation key);
}
