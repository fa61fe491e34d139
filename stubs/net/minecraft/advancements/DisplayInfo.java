// Stand-in for Minecraft 1.21.1's DisplayInfo, written for this build from the mod's calls; not the real game.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

/** How an advancement shows in the advancement screen. */
public class DisplayInfo {
    private final Component title;

    public DisplayInfo(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }
}
