package org.andengine.engine.options;

/**
 * Stand-in for AndEngine's RenderOptions; the stand-in renders nothing, so they change nothing.
 */
public class RenderOptions {

	/**
	 * Stores nothing; AndEngine's RenderOptions keeps the flag for isDithering.
	 */
	public void setDithering(final boolean pDithering) {
	}
}
