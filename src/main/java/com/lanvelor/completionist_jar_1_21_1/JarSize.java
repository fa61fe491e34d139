package com.lanvelor.completionist_jar_1_21_1;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** The three structure sizes, with their bounding boxes and marble capacities. */
public enum JarSize {
    /**
     * Arguments are id, width, depth, height, marbles. MEDIUM is a 3×3 footprint 4 tall, and LARGE
     * is 6×6 and 8 tall.
     */
    SMALL("small", 1, 1, 1, 100),
    MEDIUM("medium", 3, 3, 4, 300),
    LARGE("large", 6, 6, 8, 1000);

    private final String id;
    private final int width;
    private final int depth;
    private final int height;
    private final int marbles;

    JarSize(String id, int width, int depth, int height, int marbles) {
        this.id = id;
        this.width = width;
        this.depth = depth;
        this.height = height;
        this.marbles = marbles;
    }

    public String id() {
        return id;
    }

    public int width() {
        return width;
    }

    public int depth() {
        return depth;
    }

    public int height() {
        return height;
    }

    public int marbles() {
        return marbles;
    }

    /** Id of this size's layout under {@code assets/completionist_jar_1_21_1/marble_layout/}. */
    public ResourceLocation layoutId() {
        // The size id is also the layout path, so renaming a size also changes which layout file
        // it loads.
        return ResourceLocation.fromNamespaceAndPath("completionist_jar_1_21_1", id);
    }

    /** Only the multi-block structures, largest first; the 1×1×1 size is a single block, not formed. */
    public static final List<JarSize> STRUCTURE_SIZES = List.of(LARGE, MEDIUM);
}
