package com.lanvelor.completionist_jar_1_21_1;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Datapack registry of marble layouts, one file per {@link JarSize} under
 * {@code assets/completionist_jar_1_21_1/marble_layout/} (see
 * {@link JarSize#layoutId()}/{@link JarSize#id()}).
 */
public class MarbleLayouts extends SimpleJsonResourceReloadListener {
    /** Layout id of the 1×1×1 jar. */
    public static final ResourceLocation SMALL = ResourceLocation.fromNamespaceAndPath(
            "completionist_jar_1_21_1", JarSize.SMALL.id());

    /**
     * This map is static and shared by every caller. Each reload rebuilds it.
     */
    private static final Map<ResourceLocation, MarbleLayout> LAYOUTS = new HashMap<>();

    public MarbleLayouts() {
        // Files under assets/<namespace>/marble_layout/ are keyed as namespace:name without ".json".
        // small.json becomes completionist_jar_1_21_1:small, matching JarSize.layoutId().
        super(new Gson(), "marble_layout");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first means a layout removed from the datapacks falls back to EMPTY instead of
        // lingering.
        LAYOUTS.clear();
        objects.forEach((id, element) -> {
            // Resources whose JSON isn't an object are skipped.
            if (element != null && element.isJsonObject()) {
                LAYOUTS.put(id, MarbleLayout.fromJson((JsonObject) element));
            }
        });
    }

    /** Never null: {@link MarbleLayout#EMPTY} until loaded, or for an id with no layout file. */
    public static MarbleLayout get(ResourceLocation layout) {
        return LAYOUTS.getOrDefault(layout, MarbleLayout.EMPTY);
    }

    /** The 1×1×1 jar's layout. */
    public static MarbleLayout small() {
        return get(SMALL);
    }
}
