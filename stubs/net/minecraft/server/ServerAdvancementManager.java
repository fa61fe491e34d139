// Stand-in for Minecraft 1.21.1's ServerAdvancementManager, written for this build from the mod's calls; not the real game.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.resources.ResourceLocation;

/** The server's advancements, loaded by the host in place of the data packs. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();
    private AdvancementTree tree = new AdvancementTree();

    public void load(Collection<AdvancementHolder> holders) {
        holders.forEach(h -> advancements.put(h.id(), h));
        tree = new AdvancementTree();
        tree.addAll(advancements.values());
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public AdvancementTree tree() {
        return tree;
    }
}
