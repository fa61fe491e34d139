package com.lanvelor.completionist_jar_1_21_1;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class AdvancementJarBlockEntity extends BlockEntity {
    public static final int MARBLE_CAPACITY = JarSize.SMALL.marbles();

    private static final String TAG_OWNER = "Owner";
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_PROGRESS = "Progress";
    private static final String TAG_JAR_TYPE = "JarType";
    private static final String TAG_PART_OF = "PartOf";
    private static final String TAG_STRUCTURE_SIZE = "StructureSize";

    private UUID owner;
    private String ownerName;
    private ProgressSnapshot progress = ProgressSnapshot.EMPTY;
    private JarType jarType = JarType.ADVANCEMENT;
    private BlockPos masterPos;
    private JarSize structureSize;

    public AdvancementJarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.ADVANCEMENT_JAR_BE.get(), pos, state);
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        if (level instanceof ServerLevel serverLevel) {
            AdvancementJarTracker.register(serverLevel, getBlockPos());
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Healing runs first so the PART state set next reflects the membership after any
        // reassembly.
        selfHealIfOrphaned(true);
        // Bring the PART block state in line with the saved membership; the load-time
        // flags skip neighbor shape updates.
        if (level != null && !level.isClientSide) {
            setPartState(isPart(), true);
        }
    }

    @Override
    public void setRemoved() {
        // Covers chunk unload as well as block removal.
        if (level instanceof ServerLevel serverLevel) {
            // Unregistering runs before super.setRemoved(), while level and position are still
            // set.
            AdvancementJarTracker.unregister(serverLevel, getBlockPos());
        }
        super.setRemoved();
    }

    public UUID getOwner() {
        return owner;
    }

    /** Last known display name of the owner. */
    public String getOwnerName() {
        return ownerName;
    }

    public JarType getJarType() {
        return jarType;
    }

    /** true for every block of a joined multiblock, master or follower. */
    public boolean isPart() {
        return masterPos != null;
    }

    /** true only on the multiblock's anchor block. */
    public boolean isMaster() {
        return isPart() && masterPos.equals(getBlockPos());
    }

    public BlockPos getMasterPos() {
        return masterPos;
    }

    public JarSize getStructureSize() {
        return structureSize;
    }

    /** The anchor's entity if it can be read right now; null otherwise. */
    private AdvancementJarBlockEntity master() {
        return probeMaster() instanceof AdvancementJarBlockEntity master ? master : null;
    }

    /** Sentinel for "anchor chunk not loaded": callers must neither trust nor discard. */
    private static final Object DEFER_MASTER = new Object();

    /**
     * Four outcomes: this (on the anchor), null (no claim, or nothing usable at the anchor),
     * DEFER_MASTER (anchor not readable yet) or the anchor's entity. Only selfHealIfOrphaned tells
     * null and DEFER_MASTER apart; master() maps both to null.
     */
    private Object probeMaster() {
        if (isMaster()) {
            return this;
        }
        if (level == null || masterPos == null) {
            return null;
        }
        // Client side only reads what the client chunk cache already holds.
        if (level.isClientSide) {
            return level.getBlockEntity(masterPos) instanceof AdvancementJarBlockEntity master
                    ? master : null;
        }
        // Never load a chunk for probing; an unloaded anchor means "not yet" rather than
        // an orphaned part.
        if (!level.isLoaded(masterPos)) {
            return DEFER_MASTER;
        }
        // Block coordinates become chunk coordinates by an arithmetic shift of 4, which floors: x
        // = -17 gives chunk -2 and x = 31 gives chunk 1. Passing false never loads or generates
        // the chunk.
        if (level.getChunk(masterPos.getX() >> 4, masterPos.getZ() >> 4,
                ChunkStatus.FULL, false) instanceof LevelChunk chunk) {
            // A loaded FULL chunk with no jar entity at the anchor yields null, which
            // selfHealIfOrphaned treats as a lost master and leaves the structure.
            return chunk.getBlockEntity(masterPos, LevelChunk.EntityCreationType.CHECK)
                    instanceof AdvancementJarBlockEntity master
                            ? master : null;
        }
        // A chunk held below FULL status is treated like an unloaded one: defer, don't orphan.
        return DEFER_MASTER;
    }

    public ProgressSnapshot getProgress() {
        AdvancementJarBlockEntity master = master();
        // If the anchor can't be read, including when its chunk isn't loaded, the part's own last
        // cached copy is shown.
        return master != null ? master.progress : progress;
    }

    /** Binds the jar to a new owner and resets its cached progress. */
    public void setOwner(UUID uuid, String name) {
        this.owner = uuid;
        this.ownerName = name;
        // The type follows the placed block; restore() takes it from the item instead.
        this.jarType = QuestJar.isBlock(getBlockState().getBlock())
                ? JarType.QUEST : JarType.ADVANCEMENT;
        this.progress = ProgressSnapshot.EMPTY;
        refreshIfOwnerOnline();
        notifyCacheChange();
    }

    /**
     * A jar coming back from its item form. The cached progress from the item is kept
     * when the owner's progress can't be recomputed.
     */
    public void restore(JarContents contents) {
        this.owner = contents.owner();
        this.ownerName = contents.ownerName();
        this.jarType = contents.jarType();
        this.progress = ProgressSnapshot.withCache(
                contents.completed(), contents.total(), contents.tabs());
        refreshIfOwnerOnline();
        notifyCacheChange();
    }

    /** Package-private structure API: JarStructurePlanner assembles multiblocks. */
    void joinStructure(BlockPos masterPos, JarSize size, ProgressSnapshot snapshot) {
        this.masterPos = masterPos;
        this.structureSize = size;
        this.progress = snapshot;
        // This only persists the change. The block state and client sync are left to
        // settleMembership.
        setChanged();
    }

    void freeFromStructure() {
        // Capture the shared progress before dropping the pointer.
        AdvancementJarBlockEntity master = master();
        // isValidMaster needs masterPos and structureSize, so it must run before they are cleared
        // below.
        if (isValidMaster(master)) {
            this.progress = master.progress;
        }
        this.masterPos = null;
        this.structureSize = null;
        setChanged();
    }

    /** Flip the PART block state when it differs from the given part status. */
    void setPartState(boolean part, boolean loadTime) {
        if (level == null || level.isClientSide) {
            return;
        }
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(AdvancementJarBlock.PART)
                && state.getValue(AdvancementJarBlock.PART) != part) {
            // Load-time calls skip neighbor shape updates; runtime calls ship full updates.
            int flags = loadTime
                    ? Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_CLIENTS
                    : Block.UPDATE_ALL;
            level.setBlock(worldPosition, state.setValue(AdvancementJarBlock.PART, part), flags);
        }
    }

    /** Align the block state with the membership and sync watching clients. */
    void settleMembership(boolean loadTime) {
        if (level == null || level.isClientSide) {
            return;
        }
        setPartState(isPart(), loadTime);
        syncClients();
    }

    /** A master is valid when it matches this part's claim, type, size and owner and spans this position. */
    private boolean isValidMaster(AdvancementJarBlockEntity candidate) {
        // The candidate must be an anchor itself, not another follower.
        if (candidate == null || !candidate.isMaster()) {
            return false;
        }
        if (masterPos == null || structureSize == null) {
            return false;
        }
        if (candidate.getJarType() != jarType
                || candidate.getStructureSize() != structureSize
                || !Objects.equals(candidate.getOwner(), owner)) {
            return false;
        }
        BlockPos anchor = candidate.getBlockPos();
        int ox = worldPosition.getX() - anchor.getX();
        int oy = worldPosition.getY() - anchor.getY();
        int oz = worldPosition.getZ() - anchor.getZ();
        // The anchor is the structure's minimum corner. For example, with size 2x3x2 and the
        // anchor at (10,64,10), the position (11,66,10) gives offsets 1,2,0 and is inside, while
        // (12,64,10) gives ox = 2 and is outside.
        return ox >= 0 && ox < structureSize.width()
                && oy >= 0 && oy < structureSize.height()
                && oz >= 0 && oz < structureSize.depth();
    }

    /** Packs the jar and its cached progress into one item. */
    public ItemStack toItemStack() {
        // The quest item exists only when quests are loaded; otherwise the plain jar item
        // is used, while the stored contents keep the jar's own type.
        ItemStack stack = new ItemStack(jarType == JarType.QUEST && QuestJar.item != null
                ? QuestJar.item.get() : ModBlocks.ADVANCEMENT_JAR_ITEM.get());
        // An ownerless jar drops as a plain item with no contents component.
        if (owner != null) {
            // getProgress makes a part export the master's shared snapshot, not its own copy.
            ProgressSnapshot snapshot = getProgress();
            stack.set(ModComponents.JAR_CONTENTS,
                    new JarContents(owner, ownerName, jarType,
                            snapshot.completed(), snapshot.total(), snapshot.tabs()));
        }
        return stack;
    }

    /**
     * Recompute the owner's progress when possible; true on success.
     * On a part, the master's entity answers: one walk for the whole multiblock.
     */
    public boolean refreshIfOwnerOnline() {
        if (isPart() && !isMaster()) {
            AdvancementJarBlockEntity master = master();
            if (master != null) {
                // Absorb the master's current snapshot before delegating to it.
                if (isValidMaster(master) && !master.progress.equals(progress)) {
                    progress = master.progress;
                    setChanged();
                }
                // The part returns the master's result. The master's own walk then pushes the new
                // snapshot back to this part if it is loaded.
                return master.refreshIfOwnerOnline();
            }
            // Anchor unreadable: fall through and refresh this jar on its own.
        }
        if (owner == null || !(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        // Quest progress doesn't need the owner to be online.
        ProgressSnapshot next;
        if (jarType == JarType.QUEST) {
            next = QuestJarProgress.compute(serverLevel, owner);
            // This is an identity check against the shared EMPTY instance, so an equal but
            // distinct empty snapshot would still be stored.
            if (next == ProgressSnapshot.EMPTY) {
                // Never overwrite a cached payload with an empty result.
                return false;
            }
        } else {
            ServerPlayer onlineOwner = serverLevel.getServer().getPlayerList().getPlayer(owner);
            if (onlineOwner == null) {
                return false;
            }
            next = ProgressSnapshot.compute(onlineOwner);
        }
        boolean changed = !next.equals(progress);
        if (changed) {
            progress = next;
            setChanged();
        }
        // Only standalone jars and masters sync the change to clients.
        if (changed && (!isPart() || isMaster())) {
            notifyCacheChange();
        }
        // This is called even when nothing changed, so loaded parts with stale snapshots still
        // catch up. It returns at once unless this is a master.
        pushProgressToParts();
        return true;
    }

    /** Copies the master's snapshot to every loaded part of the structure. */
    private void pushProgressToParts() {
        if (level == null || level.isClientSide || !isMaster() || structureSize == null) {
            return;
        }
        BlockPos origin = getBlockPos();
        // betweenClosed includes both corners, hence the -1. A width of 3 covers offsets 0..2. The
        // cells are only compared, never stored.
        for (BlockPos cell : BlockPos.betweenClosed(origin,
                origin.offset(structureSize.width() - 1,
                        structureSize.height() - 1, structureSize.depth() - 1))) {
            // Only loaded cells that still name this anchor are updated. Unloaded parts catch up
            // later through selfHealIfOrphaned or refreshIfOwnerOnline.
            if (!cell.equals(origin) && level.isLoaded(cell)
                    && level.getBlockEntity(cell) instanceof AdvancementJarBlockEntity part
                    && origin.equals(part.getMasterPos())
                    && !part.progress.equals(progress)) {
                part.progress = progress;
                part.setChanged();
            }
        }
    }

    /** Push content change to watching clients. */
    private void syncClients() {
        // Skipped once the position no longer holds a block entity, for example during removal.
        if (level != null && !level.isClientSide
                && level.getBlockState(worldPosition).hasBlockEntity()) {
            // Only when the position still holds a block entity.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Progress content changed: persist the cache and sync clients. */
    void notifyCacheChange() {
        setChanged();
        syncClients();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // ClientboundBlockEntityDataPacket.create(this) builds its payload from this tag, so
        // clients receive the full state including the membership claim.
        writeState(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void writeState(CompoundTag tag) {
        if (owner != null) {
            tag.putUUID(TAG_OWNER, owner);
        }
        if (ownerName != null) {
            tag.putString(TAG_OWNER_NAME, ownerName);
        }
        tag.put(TAG_PROGRESS, progress.toNbt());
        tag.putString(TAG_JAR_TYPE, jarType.id());
        // Membership claim, written only for parts of a structure.
        if (masterPos != null && structureSize != null) {
            tag.putLong(TAG_PART_OF, masterPos.asLong());
            tag.putString(TAG_STRUCTURE_SIZE, structureSize.id());
        }
    }

    public void reportTo(ServerPlayer clicker) {
        // A stale anchor reference must heal before the report is built.
        selfHealIfOrphaned();
        refreshIfOwnerOnline();
        clicker.sendSystemMessage(buildReport());
    }

    /**
     * Revalidates a part's claim on its master; if the master is gone or doesn't match,
     * the jar leaves the structure and a fresh planner pass runs for its position.
     */
    void selfHealIfOrphaned() {
        selfHealIfOrphaned(false);
    }

    void selfHealIfOrphaned(boolean fromLoad) {
        // Standalone jars and masters have no claim to check.
        if (level == null || level.isClientSide || !isPart() || isMaster()) {
            return;
        }
        Object probe = probeMaster();
        // An unloaded anchor leaves the claim and cached progress untouched.
        if (probe == DEFER_MASTER) {
            // Anchor chunk not loaded: the claim can't be judged yet.
            return;
        }
        AdvancementJarBlockEntity master = probe instanceof AdvancementJarBlockEntity m ? m : null;
        if (isValidMaster(master)) {
            // Live claim, stale cache: absorb the master's progress.
            if (!master.progress.equals(progress)) {
                progress = master.progress;
                setChanged();
            }
            return;
        }
        freeFromStructure();
        Set<BlockPos> changed = new HashSet<>();
        changed.add(getBlockPos().immutable());
        // The position is a set key, so an immutable copy is stored.
        JarStructurePlanner.onPlaced(level, getBlockPos(), changed, fromLoad);
    }

    public Component buildReport() {
        // Ownerless jars get their own message.
        if (owner == null) {
            return Component.translatable(jarType == JarType.QUEST
                    ? "advancement_jar.report.quest_no_owner"
                    : "advancement_jar.report.no_owner");
        }
        ProgressSnapshot snapshot = getProgress();
        MutableComponent report = Component.translatable(jarType == JarType.QUEST
                        ? "advancement_jar.report.quest_header" : "advancement_jar.report.header",
                ownerName != null ? ownerName : owner.toString(),
                snapshot.completed(), snapshot.total(), snapshot.percent());

        for (ProgressSnapshot.Tab tab : snapshot.tabs()) {
            report.append("\n").append(Component.translatable(
                    "advancement_jar.report.line",
                    tabTitle(tab.id()), tab.completed(), tab.total()));
        }
        return report;
    }

    private Component tabTitle(ResourceLocation rootId) {
        if (jarType == JarType.QUEST) {
            return QuestJarProgress.chapterTitle(rootId);
        }
        if (level instanceof ServerLevel serverLevel) {
            AdvancementHolder root = serverLevel.getServer().getAdvancements().get(rootId);
            // Roots without display info are shown by their id.
            if (root != null && root.value().display().isPresent()) {
                return root.value().display().get().getTitle();
            }
        }
        return Component.literal(rootId.toString());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        writeState(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.contains(TAG_OWNER) ? tag.getUUID(TAG_OWNER) : null;
        ownerName = tag.contains(TAG_OWNER_NAME) ? tag.getString(TAG_OWNER_NAME) : null;
        progress = tag.contains(TAG_PROGRESS)
                ? ProgressSnapshot.fromNbt(tag.getCompound(TAG_PROGRESS))
                : ProgressSnapshot.EMPTY;
        jarType = JarType.byId(tag.getString(TAG_JAR_TYPE));
        // Orphaned follower claims heal via selfHealIfOrphaned().
        masterPos = tag.contains(TAG_PART_OF) ? BlockPos.of(tag.getLong(TAG_PART_OF)) : null;
        structureSize = tag.contains(TAG_STRUCTURE_SIZE)
                ? byId(tag.getString(TAG_STRUCTURE_SIZE)) : null;
    }

    private static JarSize byId(String id) {
        for (JarSize size : JarSize.values()) {
            if (size.id().equals(id)) {
                return size;
            }
        }
        return null;
    }
}
