// Stand-in for Minecraft 1.21.1's AdvancementTree, written for this build from the mod's calls; not the real game.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The loaded advancements as nodes; an advancement whose parent is missing is left out. */
public class AdvancementTree {
    private final Map<ResourceLocation, AdvancementNode> nodes = new LinkedHashMap<>();

    public void addAll(Collection<AdvancementHolder> holders) {
        Map<ResourceLocation, AdvancementHolder> pending = new LinkedHashMap<>();
        holders.forEach(h -> pending.put(h.id(), h));
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (var it = pending.values().iterator(); it.hasNext(); ) {
                AdvancementHolder holder = it.next();
                ResourceLocation parentId = holder.value().parent().orElse(null);
                if (parentId == null || nodes.containsKey(parentId)) {
                    nodes.put(holder.id(), new AdvancementNode(holder, parentId == null ? null : nodes.get(parentId)));
                    it.remove();
                    progress = true;
                }
            }
        }
    }

    public Collection<AdvancementNode> nodes() {
        return nodes.values();
    }

    public AdvancementNode get(ResourceLocation id) {
        return nodes.get(id);
    }
}
