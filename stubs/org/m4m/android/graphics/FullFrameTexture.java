/*
 * Stand-in for Media for Mobile's org.m4m.android.graphics.FullFrameTexture, which draws a texture
 * over the whole frame with GLES (a renderer, not rebuilt here): draw binds the texture and draws
 * nothing.
 */
package org.m4m.android.graphics;

import android.opengl.GLES20;

public class FullFrameTexture {
    public void draw(int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }
}
