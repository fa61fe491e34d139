// Stand-in for Jade's plugin config, written for this build from the mod's calls; not the real mod.
package snownee.jade.impl.config;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.config.IPluginConfig;

/** Every option is on unless the host switches it off. */
public final class PluginConfig implements IPluginConfig {
    private final Set<ResourceLocation> disabled = new HashSet<>();

    @Override
    public boolean get(ResourceLocation key) {
        return !disabled.contains(key);
    }

    public void set(ResourceLocation key, boolean enabled) {
        if (enabled) {
            disabled.remove(key);
        } else {
            disabled.add(key);
        }
    }
}
