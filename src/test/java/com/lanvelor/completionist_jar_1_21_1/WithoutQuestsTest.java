/*
 * Boots the game with only Example.MODID and "jade" as mod ids, so FTB Quests is not among them.
 * It then checks that the quest jar reports itself unregistered, has a null item, and has no entry
 * under its id in the block or item registry. It also checks that no quest progress source is set,
 * and that the functional blocks tab lists nothing but the advancement jar's item.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import example.Example;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The mod's start and the quest jar without FTB Quests: no quest jar and no quest progress source. */
class WithoutQuestsTest {
    @Test
    void withoutFtbQuestsThereIsNoQuestJar() throws Exception {
        Example.Game game = Example.boot(Example.MODID, "jade");
        ResourceLocation questJar = ResourceLocation.fromNamespaceAndPath(AdvancementJar.MODID, "quest_jar");

        assertFalse(QuestJar.isRegistered());
        assertNull(QuestJar.item);
        assertFalse(BuiltInRegistries.BLOCK.containsKey(questJar));
        assertFalse(BuiltInRegistries.ITEM.containsKey(questJar));
        assertNull(QuestJarProgress.currentSource());
        // The tab must hold exactly one entry. If the quest jar's item were added there, this
        // check would fail even if every registry check above passed.
        assertEquals(List.of(ModBlocks.ADVANCEMENT_JAR_ITEM.get()),
                game.functionalBlocks().getEntries().stream().map(ItemStack::getItem).toList());
    }
}
