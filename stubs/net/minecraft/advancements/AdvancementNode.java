// Stand-in for Minecraft 1.21.1's AdvancementNode, written for this build from the mod's calls; not the real game.
package net.minecraft.advancements;

/** An advancement in the tree, with its parent node. */
public class AdvancementNode {
    private final AdvancementHolder holder;
    private final AdvancementNode parent;

    public AdvancementNode(AdvancementHolder holder, AdvancementNode parent) {
        this.holder = holder;
        this.parent = parent;
    }

    public AdvancementHolder holder() {
        return holder;
    }

    public AdvancementNode parent() {
        return parent;
    }

    /** The top of this node's tree. */
    public AdvancementNode root() {
        AdvancementNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }
}
