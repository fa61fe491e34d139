package com.lanvelor.completionist_jar_1_21_1;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Decides how groups of loose same-owner, same-type jars merge into multi-jar structures, and how
 * structures break apart when one of their cells is removed, then drives the members'
 * {@link AdvancementJarBlockEntity} membership fields to match.
 *
 * <p>The planner is deterministic: free jars are scanned in a fixed position order and the largest
 * sizes are tried first, so the same world state always yields the same grouping.
 */
final class JarStructurePlanner {
    private JarStructurePlanner() {
    }

    /** A multi-jar group: the anchor (min pos) is the master; all cells of the box are members. */
    record Formed(JarSize size, AdvancementJarBlockEntity master, List<AdvancementJarBlockEntity> members) {
    }

    static void onPlaced(Level level, BlockPos pos) {
        onPlaced(level, pos, new HashSet<>(), false);
    }

    /**
     * Re-evaluate every box that the cell at {@code pos} could now join: any box containing
     * {@code pos} has its anchor within the maximum structure span below {@code pos}, so scanning
     * that anchor region suffices. Callers may pass their own set of changed cells, which gets
     * settled at the end of the pass.
     */
    static void onPlaced(Level level, BlockPos pos, Set<BlockPos> alreadyChanged, boolean loadTime) {
        if (level.isClientSide) {
            return;
        }
        // For the sizes listed, this is {5, 7, 5}, from LARGE being 6 wide, 8 tall and 6 deep.
        // Every anchor of a box holding pos lies at most that far below it on each axis.
        int[] span = maxSpan();
        advance(level, pos.offset(-span[0], -span[1], -span[2]), pos, null, alreadyChanged, loadTime);
    }

    /** Several cells placed at once; run one pass over the region covering all of them. */
    static void onPlacedRegion(Level level, BlockPos first, List<BlockPos> rest) {
        if (level.isClientSide) {
            return;
        }
        BlockPos min = first;
        BlockPos max = first;
        for (BlockPos p : rest) {
            min = BlockPos.min(min, p);
            max = BlockPos.max(max, p);
        }
        int[] span = maxSpan();
        advance(level, min.offset(-span[0], -span[1], -span[2]), max, null, new HashSet<>(), false);
    }

    /**
     * {@code removed}, at {@code breakPos}, is leaving the level. End its structure: every other
     * loaded member pointing at the same master is freed, and the remaining cells are regrouped
     * into whatever boxes they can still form.
     */
    static void onPartRemoved(AdvancementJarBlockEntity removed, Level level, BlockPos breakPos) {
        BlockPos masterPos = removed.getMasterPos();
        JarSize size = removed.getStructureSize();
        // Client levels, free jars and parts that lack a master or size have no structure to end.
        if (level.isClientSide || !removed.isPart() || masterPos == null || size == null) {
            return;
        }
        // Free the remaining members before re-planning, so they count as loose jars again.
        Set<BlockPos> changed = new HashSet<>();
        // This covers the old box from masterPos to its far corner. For MEDIUM that is 3×4×3, so
        // 36 cells.
        for (BlockPos p : BlockPos.betweenClosed(masterPos,
                masterPos.offset(size.width() - 1, size.height() - 1, size.depth() - 1))) {
            // The broken cell is leaving, the master is handled below, and unloaded cells are left
            // untouched.
            if (p.equals(breakPos) || p.equals(masterPos) || !level.isLoaded(p)) {
                continue;
            }
            // Only jars still pointing at this master are freed, so a cell that belongs to another
            // structure keeps its membership.
            if (level.getBlockEntity(p) instanceof AdvancementJarBlockEntity be
                    && masterPos.equals(be.getMasterPos())) {
                be.freeFromStructure();
                changed.add(p.immutable());
            }
        }
        // The master is freed only if it is not the broken cell itself and it still names itself
        // as master.
        if (!breakPos.equals(masterPos)
                && level.getBlockEntity(masterPos) instanceof AdvancementJarBlockEntity master
                && masterPos.equals(master.getMasterPos())) {
            master.freeFromStructure();
            changed.add(masterPos.immutable());
        }
        int[] span = maxSpan();
        // Anchors are scanned from one maximum span below the master to the old far corner. That
        // reaches every box that could hold a leftover cell. The broken cell is ignored so it
        // cannot be regrouped.
        advance(level,
                masterPos.offset(-span[0], -span[1], -span[2]),
                masterPos.offset(size.width() - 1, size.height() - 1, size.depth() - 1),
                breakPos, changed, false);
    }

    /**
     * One merge pass over the free jars in {@code from..to} as candidate anchors, skipping
     * {@code ignore}; every changed jar is settled once at the end, against its final state.
     */
    private static void advance(Level level, BlockPos from, BlockPos to, BlockPos ignore,
                                Set<BlockPos> changed, boolean loadTime) {
        List<AdvancementJarBlockEntity> free = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            // The ignored cell is never a candidate, and unloaded cells are skipped without
            // loading them.
            if (p.equals(ignore) || !level.isLoaded(p)) {
                continue;
            }
            // Only free jars are candidates. Jars already in a structure keep their membership.
            if (level.getBlockEntity(p) instanceof AdvancementJarBlockEntity be && !be.isPart()) {
                free.add(be);
            }
        }
        // Planning finishes before any merge, so no join can change which boxes are accepted.
        for (Formed f : plan(level, free, ignore)) {
            merge(level, f, changed);
        }
        // Settling runs once after all merges. A jar freed above and then re-merged therefore
        // reconciles only against its final membership.
        settle(level, changed, loadTime);
    }

    /** Lets every loaded changed jar reconcile its membership. */
    private static void settle(Level level, Set<BlockPos> changed, boolean loadTime) {
        for (BlockPos p : changed) {
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof AdvancementJarBlockEntity be) {
                be.settleMembership(loadTime);
            }
        }
    }

    /** Componentwise max bounding-box extent over {@link JarSize#STRUCTURE_SIZES}: {rx, ry, rz}. */
    private static int[] maxSpan() {
        int rx = 0;
        int ry = 0;
        int rz = 0;
        // The 1×1×1 size is not in this list, so it never widens the scan.
        for (JarSize size : JarSize.STRUCTURE_SIZES) {
            rx = Math.max(rx, size.width() - 1);
            ry = Math.max(ry, size.height() - 1);
            rz = Math.max(rz, size.depth() - 1);
        }
        return new int[]{rx, ry, rz};
    }

    /**
     * Joins every member of the group to the master. Each join carries the group's best
     * pre-merge snapshot, or the master's live progress if its owner is online.
     */
    private static void merge(Level level, Formed f, Set<BlockPos> batch) {
        AdvancementJarBlockEntity master = f.master();
        ProgressSnapshot seed = mergeSnapshot(f);
        // When this returns true, the master's current progress replaces the pre-merge snapshot as
        // the seed.
        if (master.refreshIfOwnerOnline()) {
            seed = master.getProgress();
        }
        BlockPos masterPos = master.getBlockPos();
        for (AdvancementJarBlockEntity member : f.members()) {
            // The members include the master itself, because the anchor cell is a shell cell of
            // its own box.
            member.joinStructure(masterPos, f.size(), seed);
            // The position is recorded so that settle later reconciles this member.
            batch.add(member.getBlockPos());
        }
    }

    /**
     * The best pre-merge progress in the group, by completed then total; snapshots without a
     * total are ignored, and {@link ProgressSnapshot#EMPTY} is returned if none remain.
     */
    private static ProgressSnapshot mergeSnapshot(Formed f) {
        ProgressSnapshot best = null;
        for (AdvancementJarBlockEntity jar : f.members()) {
            ProgressSnapshot s = jar.getProgress();
            // Snapshots with no total, such as EMPTY, never win.
            if (s.total() <= 0) {
                continue;
            }
            // A tie on completed goes to the larger total: 10 of 50 beats 10 of 40.
            if (best == null || s.completed() > best.completed()
                    || s.completed() == best.completed() && s.total() > best.total()) {
                best = s;
            }
        }
        return best == null ? ProgressSnapshot.EMPTY : best;
    }

    /**
     * All disjoint boxes to form among the given free jars, largest size first. Anchors are tried
     * in position order, and cells already claimed by an accepted box can't join another one.
     */
    private static List<Formed> plan(Level level, List<AdvancementJarBlockEntity> free, BlockPos ignore) {
        // Sorting by y, then x, then z makes the lowest positions anchor first, whatever order the
        // scan found them in.
        free.sort(Comparator.<AdvancementJarBlockEntity>comparingInt(b -> b.getBlockPos().getY())
                .thenComparingInt(b -> b.getBlockPos().getX()).thenComparingInt(b -> b.getBlockPos().getZ()));
        Set<BlockPos> claimed = new HashSet<>();
        List<Formed> formed = new ArrayList<>();
        // Every anchor is tried for LARGE before any is tried for MEDIUM, so a large box takes its
        // cells before a smaller overlapping box can.
        for (JarSize size : JarSize.STRUCTURE_SIZES) {
            for (AdvancementJarBlockEntity anchor : free) {
                BlockPos pos = anchor.getBlockPos();
                if (claimed.contains(pos)) {
                    continue;
                }
                List<AdvancementJarBlockEntity> box = validBox(level, size, anchor, ignore, claimed);
                if (box != null) {
                    formed.add(new Formed(size, anchor, box));
                    for (AdvancementJarBlockEntity member : box) {
                        // Every member is claimed so that no later box overlaps this one.
                        claimed.add(member.getBlockPos());
                    }
                }
            }
        }
        return formed;
    }

    /**
     * The jars of the box of {@code size} anchored at {@code anchorJar}, or {@code null} if it
     * can't form. Shell cells must be free, unclaimed jars of the same owner and type; interior
     * cells may also be air. The {@code ignore} cell may only lie in the interior.
     */
    private static List<AdvancementJarBlockEntity> validBox(Level level, JarSize size,
                                                            AdvancementJarBlockEntity anchorJar, BlockPos ignore,
                                                            Set<BlockPos> claimed) {
        // Unowned jars never form a structure.
        if (anchorJar.getOwner() == null) {
            return null;
        }
        BlockPos anchor = anchorJar.getBlockPos();
        UUID owner = anchorJar.getOwner();
        JarType type = anchorJar.getJarType();
        // Sized for a fully filled box: 36 for MEDIUM, 288 for LARGE. Air in the interior leaves
        // it shorter.
        List<AdvancementJarBlockEntity> box = new ArrayList<>(size.width() * size.height() * size.depth());
        for (int y = 0; y < size.height(); y++) {
            for (int x = 0; x < size.width(); x++) {
                for (int z = 0; z < size.depth(); z++) {
                    // A shell cell lies on any outer face. MEDIUM has only 2 interior cells, at
                    // x=1, z=1, y=1..2, while LARGE has 4×6×4 = 96.
                    boolean shell = x == 0 || x == size.width() - 1 || z == 0 || z == size.depth() - 1
                            || y == 0 || y == size.height() - 1;
                    BlockPos p = anchor.offset(x, y, z);
                    // The removed cell is neither checked nor added. It can sit inside a box but
                    // never on its shell.
                    if (p.equals(ignore)) {
                        if (shell) {
                            return null;
                        }
                        continue;
                    }
                    // Any unloaded cell rejects the box, so a structure never spans into unloaded
                    // chunks.
                    if (!level.isLoaded(p)) {
                        return null;
                    }
                    if (level.getBlockEntity(p) instanceof AdvancementJarBlockEntity be) {
                        // Owner is non-null here. A jar with a null owner fails equals and is
                        // rejected.
                        if (be.isPart() || claimed.contains(p)
                                || !owner.equals(be.getOwner()) || type != be.getJarType()) {
                            return null;
                        }
                        box.add(be);
                    } else if (shell || !level.getBlockState(p).isAir()) {
                        // Shell cells must be jars; interior cells must be jars or air.
                        return null;
                    }
                }
            }
        }
        return box;
    }
}
