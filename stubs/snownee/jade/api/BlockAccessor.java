// Stand-in for Jade's BlockAccessor, written for this build from the mod's calls; not the real mod.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The block a player looks at: its state and block entity are read from the level when created. */
public final class BlockAccessor {
    private final BlockState blockState;
    @Nullable
    private final BlockEntity blockEntity;

    public BlockAccessor(Level level, Player player, BlockPos position) {
        this.blockState = level.getBlockState(position);
        this.blockEntity = level.getBlockEntity(position);
    }

    public Block getBlock() {
        return blockState.getBlock();
    }

    /** The block entity at the position, or null if there is none. */
    @Nullable
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }
}
