// Stand-in for Minecraft 1.21.1's Component, written for this build from the mod's calls; not the real game.
package net.minecraft.network.chat;

import java.util.List;

/** Chat text: a literal or a translation key with arguments, a style and appended siblings. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The text as shown, translation keys resolved through the loaded language. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();
}
