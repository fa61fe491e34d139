// Stand-in for Minecraft 1.21.1's VertexConsumer, written for this build from the mod's calls; not the real game.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/**
 * Takes vertices one at a time: {@link #addVertex} starts a vertex, the setters fill in the rest of
 * that vertex.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int packedOverlay);

    VertexConsumer setLight(int packedLight);

    VertexConsumer setNormal(float x, float y, float z);

    /** Starts a vertex at the position transformed by the pose's matrix. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x(), position.y(), position.z());
    }
}
