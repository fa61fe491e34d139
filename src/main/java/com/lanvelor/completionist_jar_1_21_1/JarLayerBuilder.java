package com.lanvelor.completionist_jar_1_21_1;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Builds jar structures layer by layer: places a held jar on top of an owned column that is part
 * of a partly built structure, and fills the rest of a newly placed jar's layer from the player's
 * inventory.
 */
final class JarLayerBuilder {
    private JarLayerBuilder() {
    }

    /**
     * A partly built column: {@link #layersBelow} complete rings of {@link #size} lie directly
     * under the layer at {@link #origin}, the footprint's min corner.
     */
    private record Column(JarSize size, BlockPos origin, int layersBelow) {
    }

    /**
     * Jars that may form one structure: same block, same owner and same jar type.
     */
    private record Key(Block block, UUID owner, JarType type) {
        static Key of(AdvancementJarBlockEntity jar) {
            return new Key(jar.getBlockState().getBlock(), jar.getOwner(), jar.getJarType());
        }

        /** Key of a jar item in hand (its owner/type come from the component when present,
         *  otherwise the player and the block's jar type). */
        static Key of(ItemStack stack, Player player) {
            Block block = ((JarItem) stack.getItem()).getBlock();
            JarContents c = stack.get(ModComponents.JAR_CONTENTS);
            if (c != null) {
                return new Key(block, c.owner(), c.jarType());
            }
            return new Key(block, player.getUUID(),
                QuestJar.isBlock(block) ? JarType.QUEST : JarType.ADVANCEMENT);
        }
    }

    /**
     * Right-clicking a matching jar places the held jar above the top of its column, when that
     * spot has at least two complete rings of a structure size below it.
     *
     * @return {@code true} when the interaction was handled here
     */
    static boolean buildOnTop(Level level, BlockPos clicked, Player player, InteractionHand hand, ItemStack stack) {
        Key key = Key.of(stack, player);
        if (!matches(level, clicked, key)) {
            return false;
        }
        // Climb to the highest matching jar, so clicking any jar of the column places on its top.
        BlockPos top = clicked;
        while (matches(level, top.above(), key)) {
            top = top.above();
        }

        // Measured from the empty spot above the top, so layersBelow counts the complete rings the
        // new jar would sit on.
        Column column = findColumn(level, top.above(), key);
        // With fewer than two complete rings below, the click is left to normal handling.
        if (column == null || column.layersBelow() < 2) {
            return false;
        }

        BlockPos target = top.above();
        if (!level.getBlockState(target).canBeReplaced()) {
            // Reported on the server only. The client still returns true, so both sides treat the
            // click as handled.
            if (!level.isClientSide) {
                reportBlocked(player, target, level.getBlockState(target));
            }
            return true; // stop here instead of placing the jar inside the blocking block
        }
        if (!level.isClientSide) {
            // Placement goes through the item's normal use, as if the top face of the top jar was
            // clicked, so the block lands in target.
            stack.useOn(new UseOnContext(player, hand, new BlockHitResult(
                Vec3.atCenterOf(top).add(0, 0.5, 0), Direction.UP, top, false)));
        }
        return true;
    }

    /**
     * After a jar was placed at {@code pos}, fills the rest of its layer in the column below:
     * the outer ring, plus the interior cells when this is the column's last layer — taking one
     * jar item from the player's inventory per cell (none in creative). Server-side only.
     *
     * @return the cells filled (empty when growth was blocked or there was nothing to add)
     */
    static List<BlockPos> extend(Level level, BlockPos pos, Player player, ItemStack placedStack) {
        // Sneaking places a single jar without growth, and unowned jars never grow.
        if (level.isClientSide
            || player.isShiftKeyDown()
            || !(level.getBlockEntity(pos) instanceof AdvancementJarBlockEntity be)
            || be.getOwner() == null) {
            return List.of();
        }

        Key key = Key.of(be);
        Column column = findColumn(level, pos, key);
        if (column == null) {
            return List.of();
        }
        // the last layer of the column closes it, so its interior cells are filled as well
        boolean onLastLayer = column.layersBelow() == column.size().height() - 1;

        List<BlockPos> targets = new ArrayList<>();
        // Filled cells get the placed block's default state.
        BlockState jarState = level.getBlockState(pos).getBlock().defaultBlockState();
        for (int dx = 0; dx < column.size().width(); dx++) {
            for (int dz = 0; dz < column.size().depth(); dz++) {
                boolean outerRing = dx == 0 || dz == 0
                    || dx == column.size().width() - 1 || dz == column.size().depth() - 1;
                if (!outerRing && !onLastLayer) {
                    continue;
                }
                // The origin is already at the anchor's height; atY keeps the cell on the placed
                // jar's layer.
                BlockPos cell = column.origin().offset(dx, 0, dz).atY(pos.getY());
                // The placed jar and cells already holding a matching jar are skipped.
                if (cell.equals(pos) || matches(level, cell, key)) {
                    continue;
                }
                // Any cell that can't take a jar aborts the whole growth, naming the blocker.
                if (!level.getBlockState(cell).canBeReplaced()
                    || !level.mayInteract(player, cell)
                    || !level.isUnobstructed(jarState, cell, CollisionContext.empty())) {
                    reportBlocked(player, cell, level.getBlockState(cell));
                    return List.of();
                }
                targets.add(cell);
            }
        }
        // Creative players fill cells without spending items.
        boolean free = player.getAbilities().instabuild;
        // Nothing is placed unless every target can be paid for. Together with the checks above,
        // growth is all or nothing.
        if (targets.isEmpty() || (!free && available(player, placedStack, be) < targets.size())) {
            return List.of();
        }

        for (BlockPos target : targets) {
            // take returns null when the taken item had no stored contents; such cells get the
            // placed jar's owner instead.
            JarContents contents = free ? null : take(player, placedStack, be);
            level.setBlock(target, jarState, Block.UPDATE_ALL);
            if (level.getBlockEntity(target) instanceof AdvancementJarBlockEntity filled) {
                if (contents != null) {
                    filled.restore(contents); // each block keeps the progress of its own item
                } else {
                    filled.setOwner(be.getOwner(), be.getOwnerName());
                }
            }
        }
        return targets;
    }

    /**
     * The column under {@code anchor} for the first structure size (in
     * {@link JarSize#STRUCTURE_SIZES} order) that has one: among the footprints containing
     * {@code anchor}, the one with the most complete rings directly below, at least one and fewer
     * than the size's height.
     */
    private static Column findColumn(Level level, BlockPos anchor, Key key) {
        // Sizes are tried in STRUCTURE_SIZES order, and the first with any fitting column wins,
        // even if a later size would have more rings.
        for (JarSize size : JarSize.STRUCTURE_SIZES) {
            Column best = null;
            // Covers every footprint containing the anchor. For width 3, the min x runs from
            // anchor.x - 2 to anchor.x.
            for (int x = anchor.getX() - size.width() + 1; x <= anchor.getX(); x++) {
                for (int z = anchor.getZ() - size.depth() + 1; z <= anchor.getZ(); z++) {
                    BlockPos origin = new BlockPos(x, anchor.getY(), z);
                    int layersBelow = 0;
                    // Counting starts with the layer just below the origin and stops at the first
                    // incomplete ring or at the size's height.
                    while (layersBelow < size.height()
                        && completeRing(level, size, origin.below(layersBelow + 1), key)) {
                        layersBelow++;
                    }
                    // Zero rings means there is nothing to extend, and a full height of rings
                    // means the column is already complete. Ties keep the footprint found first.
                    if (layersBelow > 0 && layersBelow < size.height()
                        && (best == null || layersBelow > best.layersBelow())) {
                        best = new Column(size, origin, layersBelow);
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /** Every outer-ring cell of the layer at {@code layer} holds a matching jar. */
    private static boolean completeRing(Level level, JarSize size, BlockPos layer, Key key) {
        for (int dx = 0; dx < size.width(); dx++) {
            for (int dz = 0; dz < size.depth(); dz++) {
                boolean outerRing = dx == 0 || dz == 0
                    || dx == size.width() - 1 || dz == size.depth() - 1;
                if (outerRing && !matches(level, layer.offset(dx, 0, dz), key)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** {@code cell} is loaded and holds a jar of the same block, owner, and jar type. */
    private static boolean matches(Level level, BlockPos cell, Key key) {
        // isLoaded is checked first, so cells in unloaded chunks count as non-matching.
        return level.isLoaded(cell)
            && level.getBlockEntity(cell) instanceof AdvancementJarBlockEntity jar
            // parts of a finished structure never match
            && !jar.isPart()
            && jar.getBlockState().is(key.block())
            && key.owner().equals(jar.getOwner())
            && key.type() == jar.getJarType();
    }

    /**
     * A stack usable to grow this jar: the same item, and either no stored contents or contents
     * with the jar's owner and jar type.
     */
    private static boolean usable(ItemStack stack, ItemStack placedStack, AdvancementJarBlockEntity jar) {
        if (stack.isEmpty() || !stack.is(placedStack.getItem())) {
            return false;
        }
        JarContents c = stack.get(ModComponents.JAR_CONTENTS);
        UUID owner = jar.getOwner();
        // Items with no stored contents may grow any jar; stored items only grow a jar of their
        // own owner and jar type.
        return c == null || (owner.equals(c.owner()) && c.jarType() == jar.getJarType());
    }

    /** Usable items the player could spend; one item of the held stack is not counted, as it is
     *  the one being placed. */
    private static int available(Player player, ItemStack placedStack, AdvancementJarBlockEntity jar) {
        Inventory inventory = player.getInventory();
        int available = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (usable(stack, placedStack, jar)) {
                // For example, a held stack of 5 plus another usable stack of 3 gives 7.
                available += stack == placedStack ? stack.getCount() - 1 : stack.getCount();
            }
        }
        return available;
    }

    /**
     * Takes one usable jar item from the inventory, preferring stacks other than the held one,
     * and returns its stored contents (or {@code null}).
     */
    private static JarContents take(Player player, ItemStack placedStack, AdvancementJarBlockEntity jar) {
        Inventory inventory = player.getInventory();
        ItemStack source = null;
        for (int i = 0; i < inventory.getContainerSize() && source == null; i++) {
            ItemStack s = inventory.getItem(i);
            // An identity check: only the held stack object itself is skipped here, not other
            // stacks equal to it.
            if (s != placedStack && usable(s, placedStack, jar)) {
                source = s;
            }
        }
        // The held stack is never taken below one item.
        if (source == null && placedStack.getCount() > 1) {
            // Fall back to the held stack when it has items to spare.
            source = placedStack;
        }
        if (source == null) {
            return null;
        }

        // Read before shrinking; these contents go to the filled block.
        JarContents contents = source.get(ModComponents.JAR_CONTENTS);
        source.shrink(1);
        return contents;
    }

    private static void reportBlocked(Player player, BlockPos cell, BlockState blocking) {
        // A replaceable cell that was still refused (another permission or collision check failed)
        // gets the obstructed message, which names no block.
        Component message = blocking.canBeReplaced()
            ? Component.translatable("advancement_jar.building.obstructed",
                cell.getX(), cell.getY(), cell.getZ())
            : Component.translatable("advancement_jar.building.blocked",
                blocking.getBlock().getName(), cell.getX(), cell.getY(), cell.getZ());
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), false);
    }
}
