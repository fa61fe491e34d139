package com.lanvelor.completionist_jar_1_21_1;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Supplies the quest completion data shown by the Quest Jar. While no source
 * is installed, QuestJarProgress falls back to empty snapshots and raw
 * chapter ids.
 */
public interface QuestProgressSource {
    /**
     * QuestJarCompat installs FtbQuestProgressSource.INSTANCE as this source during init.
     */
    ProgressSnapshot compute(ServerLevel level, UUID owner);
    Component chapterTitle(ResourceLocation chapterId);
}
