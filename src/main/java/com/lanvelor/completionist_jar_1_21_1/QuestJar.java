package com.lanvelor.completionist_jar_1_21_1;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Holders for the optional quest jar; both stay {@code null} unless it is registered. */
final class QuestJar {
    /** The quest jar block; {@code null} means advancement jars only. */
    static DeferredHolder<Block, AdvancementJarBlock> block;
    /** The quest jar item. */
    static DeferredHolder<Item, JarItem> item;

    private QuestJar() {
    }

    static boolean isRegistered() {
        // Only the block holder decides this. The item is checked separately where it is used.
        return block != null;
    }

    /** Whether {@code block} is the registered quest jar block. */
    static boolean isBlock(Block block) {
        // The null check means this returns false before registration instead of calling get() on
        // null.
        return QuestJar.block != null && QuestJar.block.get() == block;
    }
}
