// Stand-in for a Minecraft 1.21.1 buffer source that records what is drawn, written for this build from the mod's calls; not the real game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/**
 * Host side: a buffer source whose vertex consumers keep every vertex they are given, in the order
 * the vertices were started, with the render type and the atlas sprite its u/v falls in.
 */
public class RecordingBufferSource implements MultiBufferSource {
    /** One recorded vertex; the position is after the pose transform. {@code sprite} is null if the u/v is on no sprite. */
    public record Vertex(RenderType renderType, ResourceLocation sprite, float x, float y, float z,
            int red, int green, int blue, int alpha, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
    }

    private final TextureAtlas atlas;
    private final Map<RenderType, Recorder> buffers = new HashMap<>();
    private final List<VertexBuilder> vertices = new ArrayList<>();

    /** Sprites are read back from {@code atlas}, the atlas the drawing code takes its sprites from. */
    public RecordingBufferSource(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return buffers.computeIfAbsent(renderType, Recorder::new);
    }

    /** Every vertex so far, in the order they were started. */
    public List<Vertex> vertices() {
        List<Vertex> result = new ArrayList<>(vertices.size());
        for (VertexBuilder builder : vertices) {
            result.add(builder.build());
        }
        return result;
    }

    /** The vertices drawn with {@code renderType}, in order. */
    public List<Vertex> vertices(RenderType renderType) {
        List<Vertex> result = new ArrayList<>();
        for (VertexBuilder builder : vertices) {
            if (builder.renderType == renderType) {
                result.add(builder.build());
            }
        }
        return result;
    }

    /** Quads drawn with {@code renderType}: its vertices in fours. */
    public int quadCount(RenderType renderType) {
        return vertices(renderType).size() / 4;
    }

    /** The sprites the vertices of {@code renderType} use, in order of first use. */
    public Set<ResourceLocation> sprites(RenderType renderType) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        for (Vertex vertex : vertices(renderType)) {
            if (vertex.sprite() != null) {
                result.add(vertex.sprite());
            }
        }
        return result;
    }

    /** Forgets everything recorded so far. */
    public void clear() {
        vertices.clear();
        for (Recorder recorder : buffers.values()) {
            recorder.current = null;
        }
    }

    private static final class VertexBuilder {
        private final RenderType renderType;
        private final float x;
        private final float y;
        private final float z;
        private ResourceLocation sprite;
        private int red;
        private int green;
        private int blue;
        private int alpha;
        private float u;
        private float v;
        private int overlay;
        private int light;
        private float normalX;
        private float normalY;
        private float normalZ;

        private VertexBuilder(RenderType renderType, float x, float y, float z) {
            this.renderType = renderType;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private Vertex build() {
            return new Vertex(renderType, sprite, x, y, z, red, green, blue, alpha, u, v, overlay, light,
                    normalX, normalY, normalZ);
        }
    }

    private final class Recorder implements VertexConsumer {
        private final RenderType renderType;
        private VertexBuilder current;

        private Recorder(RenderType renderType) {
            this.renderType = renderType;
        }

        private VertexBuilder current() {
            if (current == null) {
                throw new IllegalStateException("No vertex started in " + renderType);
            }
            return current;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            current = new VertexBuilder(renderType, x, y, z);
            vertices.add(current);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            VertexBuilder vertex = current();
            vertex.red = red;
            vertex.green = green;
            vertex.blue = blue;
            vertex.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            VertexBuilder vertex = current();
            vertex.u = u;
            vertex.v = v;
            TextureAtlasSprite sprite = atlas.spriteAt(u, v);
            vertex.sprite = sprite == null ? null : sprite.getName();
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int packedOverlay) {
            current().overlay = packedOverlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            current().light = packedLight;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            VertexBuilder vertex = current();
            vertex.normalX = x;
            vertex.normalY = y;
            vertex.normalZ = z;
            return this;
        }
    }
}
