// Stand-in for Minecraft 1.21.1's TooltipFlag (with NeoForge's hasShiftDown), written for this build from the mod's calls; not the real game.
package net.minecraft.world.item;

/** How a tooltip is shown: advanced or not, and whether Shift is held while it is. */
public interface TooltipFlag {
    TooltipFlag NORMAL = new Default(false, false);

    boolean isAdvanced();

    boolean hasShiftDown();

    record Default(boolean advanced, boolean shiftDown) implements TooltipFlag {
        @Override
        public boolean isAdvanced() {
            return advanced;
        }

        @Override
        public boolean hasShiftDown() {
            return shiftDown;
        }
    }
}
