/*
 * Boots the mod with FTB Quests and Jade loaded, then checks that what the built-in registries
 * hold under the mod's ids is the same as what the mod's own holders return. It covers the
 * advancement jar block, its item, the shared block-entity type, the jar-contents component and
 * the quest jar's block and item. It also checks that quest jars read progress from the FTB Quests
 * source, and that the functional-blocks tab lists the two jar items in a fixed order.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Example;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The mod's start, with FTB Quests loaded. */
class ModStartTest {
    /**
     * Builds an id in AdvancementJar.MODID's namespace, so each registry lookup below uses the
     * namespace the mod registers under.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(AdvancementJar.MODID, path);
    }

    @Test
    void startRegistersTheJarsTheirTypeComponentAndTabEntries() throws Exception {
        Example.Game game = Example.boot(Example.MODID, "ftbquests", "jade");

        assertSame(ModBlocks.ADVANCEMENT_JAR.get(), BuiltInRegistries.BLOCK.get(id("advancement_jar")));
        assertSame(ModBlocks.ADVANCEMENT_JAR_ITEM.get(), BuiltInRegistries.ITEM.get(id("advancement_jar")));
        assertSame(ModBlocks.ADVANCEMENT_JAR_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("advancement_jar")));
        assertSame(ModComponents.JAR_CONTENTS.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("jar_contents")));
        // The quest block is checked only by class: it must be an AdvancementJarBlock, like the
        // advancement jar.
        assertInstanceOf(AdvancementJarBlock.class, BuiltInRegistries.BLOCK.get(id("quest_jar")));
        assertSame(QuestJar.item.get(), BuiltInRegistries.ITEM.get(id("quest_jar")));
        assertSame(FtbQuestProgressSource.INSTANCE, QuestJarProgress.currentSource());
        // One block-entity type serves both jars.
        assertTrue(ModBlocks.ADVANCEMENT_JAR_BE.get().isValid(QuestJar.block.get().defaultBlockState()));

        // The tab's stacks are reduced to their items, and the lists are compared element by
        // element, so the advancement jar must come first and no other entry may appear.
        List<Item> tab = game.functionalBlocks().getEntries().stream().map(ItemStack::getItem).toList();
        assertEquals(List.of(ModBlocks.ADVANCEMENT_JAR_ITEM.get(), QuestJar.item.get()), tab);
    }
}
