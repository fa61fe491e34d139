package com.lanvelor.completionist_jar_1_21_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Tracks the positions of {@link AdvancementJarBlockEntity} instances per {@link ServerLevel} so
 * every jar belonging to a player can be found when their progress changes.
 */
final class AdvancementJarTracker {
    /**
     * Maps each server level to the jar positions in it. All access goes through the synchronized
     * methods, so the class lock guards it. A level's entry is removed once its set is empty.
     */
    private static final Map<ServerLevel, Set<BlockPos>> JARS = new HashMap<>();

    private AdvancementJarTracker() {
    }

    synchronized static void register(ServerLevel level, BlockPos pos) {
        // Stored immutable so that a mutable position passed in can't later change a key already
        // in the set.
        JARS.computeIfAbsent(level, ignored -> new HashSet<>()).add(pos.immutable());
    }

    synchronized static void unregister(ServerLevel level, BlockPos pos) {
        Set<BlockPos> set = JARS.get(level);
        if (set != null) {
            set.remove(pos.immutable());
            // Drop the level key too, so emptied levels don't linger in the map.
            if (set.isEmpty()) {
                JARS.remove(level);
            }
        }
    }

    /**
     * Returns every tracked jar of the owner across all levels, multi-block parts included. It
     * also prunes stale positions and emptied levels along the way.
     */
    synchronized static List<AdvancementJarBlockEntity> ownedBy(UUID owner) {
        List<AdvancementJarBlockEntity> out = new ArrayList<>();
        Iterator<Map.Entry<ServerLevel, Set<BlockPos>>> levels = JARS.entrySet().iterator();
        while (levels.hasNext()) {
            Map.Entry<ServerLevel, Set<BlockPos>> entry = levels.next();
            Iterator<BlockPos> positions = entry.getValue().iterator();
            while (positions.hasNext()) {
                BlockPos pos = positions.next();
                BlockEntity be = entry.getKey().getBlockEntity(pos);
                // Positions holding a jar of another owner are kept. Only positions with no block
                // entity at all are pruned.
                if (be instanceof AdvancementJarBlockEntity jar && owner.equals(jar.getOwner())) {
                    out.add(jar);
                } else if (entry.getKey().getBlockEntity(pos) == null) {
                    // No block entity there any more — drop the stale entry.
                    positions.remove();
                }
            }
            if (entry.getValue().isEmpty()) {
                levels.remove();
            }
        }
        return out;
    }

    /**
     * Same as {@link #ownedBy} but skips multi-block parts that aren't the master, so each
     * logical jar appears once.
     */
    synchronized static List<AdvancementJarBlockEntity> refreshRoots(UUID owner) {
        List<AdvancementJarBlockEntity> out = new ArrayList<>();
        for (AdvancementJarBlockEntity be : ownedBy(owner)) {
            if (!be.isPart() || be.isMaster()) {
                out.add(be);
            }
        }
        return out;
    }

    /** Drops all tracked entries for a level. */
    synchronized static void clearLevel(ServerLevel level) {
        JARS.remove(level);
    }

    /** Drops everything. */
    synchronized static void clearAll() {
        JARS.clear();
    }
}
