package org.andengine.opengl.util;

/**
 * Stand-in for AndEngine's GLState: the GL state handed to the surface callbacks. The stand-in
 * uses no GL, so it holds nothing.
 */
public class GLState {
}
