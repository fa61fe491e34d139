package com.lanvelor.completionist_jar_1_21_1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The jar block; {@link #PART} marks the blocks that are parts of a jar structure.
 */
public class AdvancementJarBlock extends Block implements EntityBlock {

    /** True on the parts of a jar structure; they get a full-block shape. */
    public static final BooleanProperty PART = BooleanProperty.create("part");

    /**
     * noOcclusion is needed because the jar is narrower than a cell, so neighbouring faces must
     * still render.
     */
    public static final BlockBehaviour.Properties PROPERTIES = BlockBehaviour.Properties.of()
            .strength(0.5f)
            .noOcclusion();

    // The jar body is narrower than a full block.
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 16, 14);

    public AdvancementJarBlock(Properties properties) {
        super(properties);
        // New jars start as standalone, not as part of a structure.
        registerDefaultState(stateDefinition.any().setValue(PART, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Parts of a structure fill the whole cell.
        return state.getValue(PART) ? Shapes.block() : SHAPE;
    }

    /**
     * The jar lets sky light pass and blocks no light, like glass.
     */
    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        return 0;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // A value of 1.0 keeps neighbouring blocks from being darkened by ambient occlusion.
        return 1.0f;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AdvancementJarBlockEntity(pos, state);
    }

    /**
     * Restores a jar from its item's contents, or stamps the placing player as owner of an
     * unowned jar. On the server the placement then either extends a structure by a layer or
     * is registered as a plain placement.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (!(level.getBlockEntity(pos) instanceof AdvancementJarBlockEntity be)) return;

        // Stored contents win over the placer, so a restored jar keeps its recorded owner.
        JarContents contents = stack.get(ModComponents.JAR_CONTENTS);
        if (contents != null) {
            be.restore(contents);
        } else if (placer instanceof Player player) {
            be.setOwner(player.getGameProfile().getId(), player.getGameProfile().getName());
        }

        // Structure handling runs only on the server. A non-player placer always counts as a plain
        // placement.
        if (!level.isClientSide) {
            // Only a player placement can extend a structure by a layer.
            List<BlockPos> layer = placer instanceof Player player
                    ? JarLayerBuilder.extend(level, pos, player, stack)
                    : List.of();
            // An empty layer means nothing was extended, so this is a single placement.
            if (layer.isEmpty()) {
                JarStructurePlanner.onPlaced(level, pos);
            } else {
                JarStructurePlanner.onPlacedRegion(level, pos, layer);
            }
        }
    }

    /**
     * Removing a part of a jar structure, other than by a piston move, is passed on to the
     * structure planner.
     */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps this block, such as toggling PART, is not a removal. The block
        // entity must be read here, before super.onRemove drops it.
        if (!level.isClientSide && !movedByPiston && !newState.is(state.getBlock())
                && level.getBlockEntity(pos) instanceof AdvancementJarBlockEntity be && be.isPart()) {
            JarStructurePlanner.onPartRemoved(be, level, pos);
        }
        // This must come after the planner call, because it removes the block entity that call
        // reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The list is copied so the jar item can be appended whatever kind of list super returns.
        List<ItemStack> drops = new ArrayList<>(super.getDrops(state, params));
        // Add the jar itself as an item built from its block entity.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof AdvancementJarBlockEntity be) {
            // With no block entity in the loot context, only the loot-table drops are produced.
            drops.add(be.toItemStack());
        }
        return drops;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block gives a jar carrying this block's contents. Without the block entity it falls
        // back to the plain item.
        return level.getBlockEntity(pos) instanceof AdvancementJarBlockEntity be
                ? be.toItemStack()
                : super.getCloneItemStack(level, pos, state);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        JarContents contents = stack.get(ModComponents.JAR_CONTENTS);
        // A stack without contents has never been placed and collected, so it shows as unowned.
        if (contents == null) {
            tooltipComponents.add(Component.translatable("advancement_jar.tooltip.unowned"));
        } else {
            tooltipComponents.add(Component.translatable("advancement_jar.tooltip.owner", contents.ownerName()));
            tooltipComponents.add(Component.translatable(
                    "advancement_jar.tooltip.progress",
                    contents.completed(),
                    contents.total(),
                    ProgressSnapshot.percent(contents.completed(), contents.total())
            ));
        }
        // Building guide: each size's dimensions, jar and marble cost, plus the controls,
        // shown while Shift is held.
        if (tooltipFlag.hasShiftDown()) {
            tooltipComponents.add(Component.translatable("advancement_jar.tooltip.sizes").withStyle(ChatFormatting.GOLD));
            // There is one line per size, in enum order, with the shell count from jarsNeeded.
            for (JarSize size : JarSize.values()) {
                tooltipComponents.add(Component.translatable(
                        "advancement_jar.tooltip.size." + size.id(),
                        size.width(), size.depth(), size.height(), jarsNeeded(size), size.marbles()
                ).withStyle(ChatFormatting.GRAY));
            }
            tooltipComponents.add(Component.translatable("advancement_jar.tooltip.building").withStyle(ChatFormatting.GOLD));
            for (String line : List.of("layer", "side", "sneak", "report")) {
                tooltipComponents.add(Component.translatable("advancement_jar.tooltip.building." + line).withStyle(ChatFormatting.GRAY));
            }
        } else {
            tooltipComponents.add(Component.translatable("advancement_jar.tooltip.more").withStyle(ChatFormatting.DARK_GRAY));
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /** Number of jars in the shell of a structure of this size; the interior is not counted. */
    static int jarsNeeded(JarSize size) {
        int all = size.width() * size.depth() * size.height();
        // Math.max keeps thin sizes from giving a negative or spurious interior. For 3x3x3: 27 - 1
        // = 26 jars. A width of 1 would give -1, and two such factors would multiply to +1.
        int inside = Math.max(0, size.width() - 2) * Math.max(0, size.depth() - 2) * Math.max(0, size.height() - 2);
        return all - inside;
    }

    /**
     * Right-clicking a jar reports it to the player.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AdvancementJarBlockEntity be
                && player instanceof ServerPlayer sp) {
            be.reportTo(sp);
        }
        // The report is sent only on the server. Both sides return success so the hand swings and
        // the click is consumed.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * A held jar builds on top of this one unless the top face was clicked; anything else
     * reports the jar to the player.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.getItem() instanceof JarItem) {
            // Clicking the top face never calls buildOnTop. That click, like a failed build,
            // returns SKIP_DEFAULT_BLOCK_INTERACTION so the held item's own use runs instead.
            return hitResult.getDirection() != Direction.UP
                    && JarLayerBuilder.buildOnTop(level, pos, player, hand, stack)
                    ? ItemInteractionResult.sidedSuccess(level.isClientSide)
                    : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AdvancementJarBlockEntity be
                && player instanceof ServerPlayer sp) {
            be.reportTo(sp);
        }
        // Any other held item reports the jar and consumes the click, so that item's own use does
        // not run.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
