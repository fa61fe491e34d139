// Stand-in for Jade's tooltip, written for this build from the mod's calls; not the real mod.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;

import snownee.jade.api.ITooltip;

/** A tooltip that keeps its lines in the order they were added. */
public final class Tooltip implements ITooltip {
    private final List<Component> lines = new ArrayList<>();

    @Override
    public void add(Component line) {
        lines.add(Objects.requireNonNull(line, "line"));
    }

    /** The lines so far (a read-only view). */
    public List<Component> getLines() {
        return Collections.unmodifiableList(lines);
    }
}
