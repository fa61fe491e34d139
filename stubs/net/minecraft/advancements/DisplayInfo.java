// Stand-in for Minecraft 1.21.1's DisplayInfo, written for this build from the mod's calls; not the real game.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

/** How an advancement shows in the advancement screen. */
public class DisplayInfo {
    private final Component title;
    private final Component description;

    public DisplayInfo(Component title, Component description) {
        this.title = title;
        this.description = description;
    }

    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }
}
