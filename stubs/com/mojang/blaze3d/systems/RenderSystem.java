// Stand-in for Minecraft 1.21.1's RenderSystem, written for this build from the mod's calls; not the real game.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** Only the camera's model-view matrix, which the host sets to turn the camera. */
public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    /** The camera's model-view matrix; identity until the host sets another. */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    /** Host side: copies {@code matrix} in as the camera's model-view matrix. */
    public static void setModelViewMatrix(Matrix4fc matrix) {
        MODEL_VIEW.set(matrix);
    }
}
