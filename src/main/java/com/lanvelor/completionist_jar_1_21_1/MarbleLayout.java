package com.lanvelor.completionist_jar_1_21_1;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.GsonHelper;

/**
 * Per-size marble arrangement, shipped as a datapack resource (see {@link MarbleLayouts}): a slot
 * count, a colour, position and size for each marble, plus the jar's glass/rim/lid geometry.
 */
public record MarbleLayout(int count, List<Marble> marbles, JarBox jar) {
    /** Served until a layout is loaded — an empty jar rather than a crash. */
    public static final MarbleLayout EMPTY = new MarbleLayout(0, List.of(), JarBox.EMPTY);

    /** One marble slot: centre position, size and colour. */
    public record Marble(float x, float y, float z, float size, int argb) {
    }

    /** An axis-aligned box given by its two corners. */
    public record Box3(float x0, float y0, float z0, float x1, float y1, float z1) {
        /** Unit-box placeholder. */
        private static final Box3 UNIT = new Box3(0, 0, 0, 1, 1, 1);

        /**
         * GsonHelper throws if "from" or "to" is missing. Each array needs at least three numbers.
         */
        static Box3 fromJson(JsonObject json) {
            float[] from = floats(GsonHelper.getAsJsonArray(json, "from"));
            float[] to = floats(GsonHelper.getAsJsonArray(json, "to"));
            return new Box3(from[0], from[1], from[2], to[0], to[1], to[2]);
        }
    }

    /** The jar geometry: glass, rim and lid. */
    public record JarBox(Box3 glass, Box3 rim, Box3 lid) {
        /** Placeholder used by {@link MarbleLayout#EMPTY}. */
        public static final JarBox EMPTY = new JarBox(Box3.UNIT, Box3.UNIT, Box3.UNIT);

        /**
         * All three boxes are required; a missing one throws.
         */
        static JarBox fromJson(JsonObject json) {
            return new JarBox(
                    Box3.fromJson(GsonHelper.getAsJsonObject(json, "glass")),
                    Box3.fromJson(GsonHelper.getAsJsonObject(json, "rim")),
                    Box3.fromJson(GsonHelper.getAsJsonObject(json, "lid")));
        }
    }

    public static MarbleLayout fromJson(JsonObject json) {
        // The count is read independently of the slots array, and the two are not checked against
        // each other.
        int count = GsonHelper.getAsInt(json, "count");
        JsonArray slots = GsonHelper.getAsJsonArray(json, "slots");
        List<Marble> marbles = new ArrayList<>(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            JsonObject slot = slots.get(i).getAsJsonObject();
            // Colours are written as "#RRGGBB". The first character is dropped without checking
            // what it is.
            String color = GsonHelper.getAsString(slot, "color");
            marbles.add(new Marble(
                    GsonHelper.getAsFloat(slot, "x"),
                    GsonHelper.getAsFloat(slot, "y"),
                    GsonHelper.getAsFloat(slot, "z"),
                    GsonHelper.getAsFloat(slot, "size"),
                    argb(color.substring(1))));
        }
        // List.copyOf leaves the marble list unmodifiable.
        return new MarbleLayout(count, List.copyOf(marbles),
                JarBox.fromJson(GsonHelper.getAsJsonObject(json, "jar")));
    }

    /** Opaque colour from an {@code RRGGBB} hex string. */
    private static int argb(String hex) {
        // Alpha is always forced to 0xFF, even if eight hex digits are supplied.
        return 0xFF000000 | Integer.parseUnsignedInt(hex, 16);
    }

    private static float[] floats(JsonArray json) {
        // Only the first three elements are read. Any extras are ignored, and fewer than three
        // throws.
        return new float[]{json.get(0).getAsFloat(), json.get(1).getAsFloat(), json.get(2).getAsFloat()};
    }
}
