package org.andengine.opengl.vbo;

/**
 * Stand-in for AndEngine's VertexBufferObjectManager: handed to every sprite. The stand-in has no
 * vertex buffers, so it holds nothing.
 */
public class VertexBufferObjectManager {
}
