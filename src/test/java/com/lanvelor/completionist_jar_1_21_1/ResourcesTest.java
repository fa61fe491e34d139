/*
 * Boots the mod once for the whole class, with no server, and checks the client resources it
 * loads. For each JarSize, the layout found under its layout id must list exactly size.marbles()
 * slots, both in its count and in its marble list. Each translation key the mod builds must exist
 * in the loaded language, including the keys made per size, per building line and per jar type.
 */
package com.lanvelor.completionist_jar_1_21_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Example;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The marble layout files and the translations, as the client's resource reload loads them. */
class ResourcesTest {
    @BeforeAll
    static void boot() throws Exception {
        Example.boot(Example.MODID, "ftbquests", "jade");
    }

    @Test
    void everySizeHasALayoutWithOneSlotPerMarble() {
        for (JarSize size : JarSize.values()) {
            MarbleLayout layout = MarbleLayouts.get(size.layoutId());
            // The size's id is the failure message, so a mismatch names the size whose layout is
            // wrong.
            assertEquals(size.marbles(), layout.count(), size.id());
            assertEquals(size.marbles(), layout.marbles().size(), size.id());
        }
    }

    @Test
    void everyKeyTheModBuildsIsTranslated() {
        List<String> keys = new ArrayList<>(List.of(
                "advancement_jar.report.header", "advancement_jar.report.line", "advancement_jar.report.no_owner",
                "advancement_jar.report.quest_header", "advancement_jar.report.quest_no_owner",
                "advancement_jar.tooltip.unowned", "advancement_jar.tooltip.owner", "advancement_jar.tooltip.progress",
                "advancement_jar.tooltip.sizes", "advancement_jar.tooltip.building", "advancement_jar.tooltip.more",
                "advancement_jar.building.blocked", "advancement_jar.building.obstructed",
                "advancement_jar.jade.owner", "advancement_jar.jade.unowned",
                "config.jade.plugin_completionist_jar_1_21_1.jade_jar",
                ModBlocks.ADVANCEMENT_JAR.get().getDescriptionId(), QuestJar.block.get().getDescriptionId()));
        // Per-size, per-line and per-type keys are built with the same pieces the mod joins.
        // Adding a JarSize or JarType therefore adds its keys to the check.
        for (JarSize size : JarSize.values()) {
            keys.add("advancement_jar.tooltip.size." + size.id());
        }
        for (String line : List.of("layer", "side", "sneak", "report")) {
            keys.add("advancement_jar.tooltip.building." + line);
        }
        for (JarType type : JarType.values()) {
            keys.add("advancement_jar.jade.progress." + JarTooltipLines.typeNoun(type));
        }
        for (String key : keys) {
            // The key is the failure message, so a failure names the untranslated key.
            assertTrue(Language.getInstance().has(key), key);
        }
    }
}
