// Stand-in for Jade's IWailaClientRegistration, written for this build from the mod's calls; not the real mod.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

/** Where plugins register their client-side providers. */
public interface IWailaClientRegistration {
    /** The provider adds lines to the tooltip of every block that is an instance of the class. */
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
