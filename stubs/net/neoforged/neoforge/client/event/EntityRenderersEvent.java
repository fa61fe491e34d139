// Stand-in for NeoForge 21.1's EntityRenderersEvent, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/** The client's renderer events, posted on the mod bus. */
public class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() {
    }

    /** Mods register their block entity renderers here. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public RegisterRenderers() {
        }

        // The type is taken as BlockEntityType<?>: the mod passes its type through a
        // Supplier<BlockEntityType<?>>, whose entity class is not known to be T.
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<?> type,
                BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        /** Host side: the registered providers by type, in registration order. */
        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
            return Collections.unmodifiableMap(blockEntityRenderers);
        }
    }
}
