// Stand-in for Jade's client registration, written for this build from the mod's calls; not the real mod.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.level.block.Block;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.config.IPluginConfig;

/** Keeps each block provider with its block class, in registration order. */
public final class WailaClientRegistration implements IWailaClientRegistration {
    private record Entry(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
    }

    private final List<Entry> blockProviders = new ArrayList<>();

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockProviders.add(new Entry(Objects.requireNonNull(provider, "provider"),
                Objects.requireNonNull(blockClass, "blockClass")));
    }

    /** The providers whose block class the block is an instance of, in registration order. */
    public List<IBlockComponentProvider> getBlockProviders(Block block) {
        List<IBlockComponentProvider> found = new ArrayList<>();
        for (Entry entry : blockProviders) {
            if (entry.blockClass().isInstance(block)) {
                found.add(entry.provider());
            }
        }
        return found;
    }

    /** The tooltip for the looked-at block: each matching provider switched on in the config adds its lines. */
    public Tooltip buildTooltip(BlockAccessor accessor, IPluginConfig config) {
        Tooltip tooltip = new Tooltip();
        for (IBlockComponentProvider provider : getBlockProviders(accessor.getBlock())) {
            if (config.get(provider.getUid())) {
                provider.appendTooltip(tooltip, accessor, config);
            }
        }
        return tooltip;
    }
}
