package com.lanvelor.completionist_jar_1_21_1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

/**
 * An immutable point-in-time copy of an owner's advancement progress, overall and per tab.
 *
 * <p>"Completed" means {@link net.minecraft.advancements.AdvancementProgress#isDone()}, and only
 * advancements with display info count.
 */
public final class ProgressSnapshot {
    /** No progress known: a jar reads 0%. */
    public static final ProgressSnapshot EMPTY = new ProgressSnapshot(0, 0, List.of());

    /**
     * @param id        the id of the tree root holding the tab
     * @param completed displayed advancements done in this tab
     * @param total     displayed advancements in this tab
     */
    public record Tab(ResourceLocation id, int completed, int total) {
    }

    private final int completed;
    private final int total;
    private final List<Tab> tabs;

    /**
     * Callers use withCache, compute or fromNbt, each of which copies the tab list.
     */
    private ProgressSnapshot(int completed, int total, List<Tab> tabs) {
        this.completed = completed;
        this.total = total;
        this.tabs = tabs;
    }

    public int completed() {
        return this.completed;
    }

    public int total() {
        return this.total;
    }

    public List<Tab> tabs() {
        return this.tabs;
    }

    /** A snapshot from already-known counts; the tab list is copied so the instance stays immutable. */
    public static ProgressSnapshot withCache(int completed, int total, List<Tab> tabs) {
        // List.copyOf throws on a null list or null tabs.
        return new ProgressSnapshot(completed, total, List.copyOf(tabs));
    }

    /** This snapshot's truncated percent. */
    public int percent() {
        return percent(this.completed, this.total);
    }

    /** Truncating percent of {@code completed} out of {@code total} (0 with nothing to complete). */
    public static int percent(long completed, long total) {
        // The percent truncates: 2/3 is 66, 199/200 is 99, and only 200/200 reaches 100.
        return total <= 0 ? 0 : (int) Math.floor(completed * 100.0D / total);
    }

    /**
     * Filled marbles for a jar of {@code capacity} slots: {@code floor(percent × capacity / 100)},
     * so the jar is only full at 100%.
     */
    public static int filledMarbles(long completed, long total, int capacity) {
        // For a 300-slot jar at 66%, this is floor(66 × 300 / 100) = 198. At 99% of 100 slots it
        // is 99.
        return (int) Math.floor(percent(completed, total) * (double) capacity / 100.0D);
    }

    /** This snapshot's marble count for a {@code capacity}-slot jar ({@link #filledMarbles}). */
    public int filledMarbles(int capacity) {
        return filledMarbles(this.completed, this.total, capacity);
    }

    /** Computes the owner's progress from the server's advancement tree and their advancement data. */
    public static ProgressSnapshot compute(ServerPlayer owner) {
        ServerAdvancementManager manager = owner.serverLevel().getServer().getAdvancements();
        PlayerAdvancements advancements = owner.getAdvancements();

        // LinkedHashMap keeps tabs in the order they are first seen.
        Map<ResourceLocation, int[]> perTab = new LinkedHashMap<>();
        int completed = 0;
        int total = 0;
        for (AdvancementNode node : manager.tree().nodes()) {
            AdvancementHolder holder = node.holder();
            // Advancements without display info (such as recipes) are not counted.
            if (holder.value().display().isEmpty()) {
                continue;
            }
            boolean done = advancements.getOrStartProgress(holder).isDone();
            total++;
            if (done) {
                completed++;
            }
            // Counted per tab only when the tree root itself is displayed.
            AdvancementNode root = node.root();
            // Advancements under a root without display still count toward the overall totals, so
            // tab totals can sum to less than total.
            if (root.holder().value().display().isPresent()) {
                // counts[0] holds completed and counts[1] holds total.
                int[] counts = perTab.computeIfAbsent(root.holder().id(), id -> new int[2]);
                counts[1]++;
                if (done) {
                    counts[0]++;
                }
            }
        }
        List<Tab> tabs = new ArrayList<>(perTab.size());
        perTab.forEach((id, counts) -> tabs.add(new Tab(id, counts[0], counts[1])));
        return new ProgressSnapshot(completed, total, List.copyOf(tabs));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof ProgressSnapshot that
                && this.completed == that.completed && this.total == that.total
                && this.tabs.equals(that.tabs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.completed, this.total, this.tabs);
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Completed", this.completed);
        tag.putInt("Total", this.total);
        ListTag tabs = new ListTag();
        for (Tab tab : this.tabs) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", tab.id().toString());
            entry.putInt("Completed", tab.completed());
            entry.putInt("Total", tab.total());
            tabs.add(entry);
        }
        tag.put("Tabs", tabs);
        return tag;
    }

    public static ProgressSnapshot fromNbt(CompoundTag tag) {
        List<Tab> tabs = new ArrayList<>();
        // A missing or mistyped "Tabs" list reads as empty, giving no tabs.
        for (Tag entry : tag.getList("Tabs", Tag.TAG_COMPOUND)) {
            CompoundTag compound = (CompoundTag) entry;
            ResourceLocation id = ResourceLocation.tryParse(compound.getString("Id"));
            // Tabs whose Id does not parse are dropped.
            if (id != null) {
                tabs.add(new Tab(id, compound.getInt("Completed"), compound.getInt("Total")));
            }
        }
        // Missing counts read as 0, which matches EMPTY.
        return new ProgressSnapshot(tag.getInt("Completed"), tag.getInt("Total"), List.copyOf(tabs));
    }
}
