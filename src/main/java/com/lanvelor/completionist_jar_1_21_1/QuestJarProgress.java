/*
 * Holds one static quest progress source and forwards calls to it. When no source is installed, it
 * returns ProgressSnapshot.EMPTY or the raw chapter id text instead.
 */
package com.lanvelor.completionist_jar_1_21_1;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

final class QuestJarProgress {

    private static QuestProgressSource source;

    private QuestJarProgress() {}

    static void install(QuestProgressSource src) {
        source = src;
    }

    static QuestProgressSource currentSource() {
        return source;
    }

    static ProgressSnapshot compute(ServerLevel level, UUID owner) {
        // Reading the field once means the null check and the call use the same source.
        QuestProgressSource current = source;
        return current == null ? ProgressSnapshot.EMPTY : current.compute(level, owner);
    }

    static Component chapterTitle(ResourceLocation chapterId) {
        QuestProgressSource current = source;
        return current == null ? Component.literal(chapterId.toString()) : current.chapterTitle(chapterId);
    }
}
