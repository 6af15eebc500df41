/*
 * Base for finger effects: each subclass decides, in touch, what a scene-space point does to it.
 */
package com.quadenia;

import org.andengine.entity.Entity;

/**
 * An effect that reacts to the finger. The service keeps one of these in touchEffect and hands
 * it every touch event, in scene coordinates with y counted down from the top.
 */
public abstract class Touch extends Entity {

	public abstract void touch(float pX, float pY);
}
