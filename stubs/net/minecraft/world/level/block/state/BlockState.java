// Stand-in for Minecraft 1.21.1's BlockState, written for this build from the mod's calls; not the real game.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;

/** One state of a block; states are shared, so two equal states are the same object. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return (T) value;
    }

    /** The owner's state with this property changed and every other value kept. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        // This stub scans every possible state for one whose values all match with this one
        // property changed, where the game reads a neighbour table built once; a value no state
        // holds ends the scan at the exception below.
        for (BlockState candidate : owner.getStateDefinition().getPossibleStates()) {
            boolean match = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                Object wanted = e.getKey() == property ? value : e.getValue();
                match &= Objects.equals(candidate.values.get(e.getKey()), wanted);
            }
            if (match) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public boolean canBeReplaced() {
        return owner.properties().isReplaceable();
    }

    public boolean isAir() {
        return owner.properties().isAir();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return ((BlockBehaviour) owner).getShape(this, level, pos, CollisionContext.empty());
    }

    public List<ItemStack> getDrops(LootParams.Builder params) {
        return ((BlockBehaviour) owner).getDrops(this, params);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        ((BlockBehaviour) owner).onRemove(this, level, pos, newState, movedByPiston);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return ((BlockBehaviour) owner).useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return ((BlockBehaviour) owner).useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public String toString() {
        // This prints the values as a Java map, in braces, comma-separated and in no fixed order,
        // where the game writes name=value pairs in square brackets.
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
