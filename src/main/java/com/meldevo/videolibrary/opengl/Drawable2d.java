package com.meldevo.videolibrary.opengl;

import java.nio.FloatBuffer;

/**
 * A flat shape with texture coordinates, drawn as a triangle strip.
 */
public class Drawable2d {

    public enum Prefab {
        RECTANGLE
    }

    /** A unit square centred on the origin, so a sprite's scale is its size. */
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,
            0.5f, -0.5f,
            -0.5f, 0.5f,
            0.5f, 0.5f,
    };
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;

    public Drawable2d(Prefab shape) {
        vertexArray = GlUtil.createFloatBuffer(RECTANGLE_COORDS);
        texCoordArray = GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS);
        vertexCount = RECTANGLE_COORDS.length / 2;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }
}
