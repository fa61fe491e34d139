// Stand-in for Jade's IJadeProvider, written for this build from the mod's calls; not the real mod.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

/** A provider, known by its uid (also its config key). */
public interface IJadeProvider {
    ResourceLocation getUid();
}
