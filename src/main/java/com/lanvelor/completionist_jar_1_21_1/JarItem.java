package com.lanvelor.completionist_jar_1_21_1;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * The jar's item. Uses the item bar to show the stored progress percentage.
 *
 * <p>The bar is read straight from the item's {@link ModComponents#JAR_CONTENTS} component.
 * {@code isBarVisible} hides it when there is no component or total ≤ 0.
 */
public class JarItem extends BlockItem {
    private static final int BAR_COLOR = 0xE6C454;
    private static final int BAR_WIDTH = 13;

    public JarItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        JarContents c = stack.get(ModComponents.JAR_CONTENTS);
        // A zero or negative total has no meaningful percentage, so no bar is drawn.
        return c != null && c.total() > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        JarContents c = stack.get(ModComponents.JAR_CONTENTS);
        int pct = c == null ? 0 : ProgressSnapshot.percent(c.completed(), c.total());
        // Scales the percentage to the 13-pixel bar. At 50%, 13 × 0.5 = 6.5, which rounds to 7;
        // 100% fills all 13.
        return Math.round(BAR_WIDTH * pct / 100f);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return BAR_COLOR;
    }
}
