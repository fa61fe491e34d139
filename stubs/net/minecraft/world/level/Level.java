// Stand-in for Minecraft 1.21.1's Level, written for this build from the mod's calls; not the real game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blocks, block entities and entities by position. Positions never set hold air; every chunk is
 * loaded unless the host unloads it, which saves and removes its block entities until it is loaded
 * again.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    public final boolean isClientSide;
    /** Players may build only within this distance of 0,0 on x and z. */
    public int worldBorderRadius = 29_999_984;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, List<CompoundTag>> unloadedChunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return !unloadedChunks.containsKey(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /** The chunk when it is loaded; a missing chunk is loaded only when {@code load} asks for it. */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        if (unloadedChunks.containsKey(chunkKey(chunkX, chunkZ))) {
            if (!load) {
                return null;
            }
            loadChunk(chunkX, chunkZ);
        }
        return new LevelChunk(this, chunkX, chunkZ);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (!isLoaded(pos)) {
            return null;
        }
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    /**
     * Puts a state at a position. The old block's onRemove runs with the new state in place; a new
     * entity block gets a fresh block entity, while a block that stays keeps its own.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state || !isLoaded(pos)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
        } else if (old.hasBlockEntity() && !old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        if (state.hasBlockEntity()) {
            BlockEntity existing = getBlockEntity(pos);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) {
                    addBlockEntity(created);
                    created.onLoad();
                }
            }
        }
        return true;
    }

    private void addBlockEntity(BlockEntity be) {
        BlockEntity previous = blockEntities.put(be.getBlockPos(), be);
        if (previous != null && previous != be) {
            previous.setRemoved();
        }
        be.setLevel(this);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
        }
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Breaks a block; with {@code drop} its drops (the block entity in the loot params) fall as item entities. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop && this instanceof ServerLevel serverLevel) {
            LootParams.Builder params = new LootParams.Builder(serverLevel)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(LootContextParams.BLOCK_STATE, state)
                    .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                    .withOptionalParameter(LootContextParams.BLOCK_ENTITY, getBlockEntity(pos));
            for (ItemStack stack : state.getDrops(params)) {
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
        }
        return removeBlock(pos, false);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return Math.abs(pos.getX()) < worldBorderRadius && Math.abs(pos.getZ()) < worldBorderRadius;
    }

    /** No entity that blocks building stands in the state's shape at {@code pos}. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getShape(this, pos);
        if (shape.isEmpty()) {
            return true;
        }
        AABB box = shape.bounds().move(pos.getX(), pos.getY(), pos.getZ());
        for (Entity entity : entities) {
            if (entity.blocksBuilding() && entity.getBoundingBox().intersects(box)) {
                return false;
            }
        }
        return true;
    }

    /** Tells watching clients a block changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /** Host side: unloads a chunk, saving and removing its block entities. */
    public void unloadChunk(int chunkX, int chunkZ) {
        List<CompoundTag> saved = new ArrayList<>();
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = be.getBlockPos();
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) {
                saved.add(be.saveWithFullMetadata(registryAccess()));
                blockEntities.remove(pos);
                be.setRemoved();
            }
        }
        unloadedChunks.put(chunkKey(chunkX, chunkZ), saved);
    }

    /** Host side: loads an unloaded chunk again, its block entities made afresh from their saved data. */
    public void loadChunk(int chunkX, int chunkZ) {
        List<CompoundTag> saved = unloadedChunks.remove(chunkKey(chunkX, chunkZ));
        if (saved == null) {
            return;
        }
        List<BlockEntity> loaded = new ArrayList<>();
        for (CompoundTag tag : saved) {
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, getBlockState(pos), tag, registryAccess());
            if (be != null) {
                addBlockEntity(be);
                loaded.add(be);
            }
        }
        // As in the game, the whole chunk is in place before its block entities hear onLoad.
        loaded.forEach(BlockEntity::onLoad);
    }
}
