// Stand-in for NeoForge 21.1's RegisterClientExtensionsEvent, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

/** Mods attach client extensions to their items; posted on the mod bus, read back with {@link IClientItemExtensions#of}. */
public class RegisterClientExtensionsEvent extends Event {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    public RegisterClientExtensionsEvent() {
    }

    /** Gives each of {@code items} these extensions; an item can have only one. */
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (ITEMS.containsKey(item)) {
                throw new IllegalStateException("Item " + item + " already has client extensions");
            }
            ITEMS.put(item, extensions);
        }
    }
}
