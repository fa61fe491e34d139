// Stand-in for Jade's ITooltip, written for this build from the mod's calls; not the real mod.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

/** The tooltip providers add lines to. */
public interface ITooltip {
    /** Adds a line at the end. */
    void add(Component line);
}
