/*
 * Sets up the deferred registers for the jar block, its item and the block entity type, and adds
 * the jar items to the functional blocks creative tab. Each entry is a factory that runs only when
 * its register fires, so the block entity type checks QuestJar at that moment: the quest jar block
 * becomes a valid block for the shared type only if QuestJar.block was assigned before then.
 */
package com.lanvelor.completionist_jar_1_21_1;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registration of the jar block, item and block entity type, plus the creative tab entries. */
public final class ModBlocks {
    /**
     * All three registers use the same namespace, so each entry's id becomes
     * completionist_jar_1_21_1:advancement_jar.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("completionist_jar_1_21_1");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("completionist_jar_1_21_1");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "completionist_jar_1_21_1");

    public static final DeferredBlock<AdvancementJarBlock> ADVANCEMENT_JAR = BLOCKS.register(
            "advancement_jar", () -> new AdvancementJarBlock(AdvancementJarBlock.PROPERTIES));

    /**
     * The block is looked up only inside the factory, which runs after blocks have been
     * registered.
     */
    public static final DeferredItem<JarItem> ADVANCEMENT_JAR_ITEM = ITEMS.registerItem(
            "advancement_jar", properties -> new JarItem(ADVANCEMENT_JAR.get(), properties));

    /** One block entity type shared by the advancement jar and, when registered, the quest jar. */
    public static final Supplier<BlockEntityType<?>> ADVANCEMENT_JAR_BE = BLOCK_ENTITY_TYPES.register(
            "advancement_jar", () -> BlockEntityType.Builder.of(AdvancementJarBlockEntity::new,
                    QuestJar.isRegistered()
                            ? new AdvancementJarBlock[]{ADVANCEMENT_JAR.get(), QuestJar.block.get()}
                            : new AdvancementJarBlock[]{ADVANCEMENT_JAR.get()}).build(null));

    private ModBlocks() {
    }

    /** Adds the jars to the functional blocks tab. */
    public static void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ADVANCEMENT_JAR_ITEM);
            // QuestJar.item stays null unless the quest jar is registered, so only then is a
            // second item added.
            if (QuestJar.item != null) {
                event.accept(QuestJar.item.get());
            }
        }
    }
}
