/*
 * Moves pCount tinted sprites through a strip pWidth by pHeight whose left edge is pX. The
 * constructor gives each sprite a random centre and a random drift velocity. touch adds push
 * velocity to lights near a point. Each frame, onManagedUpdate moves every light by drift plus
 * push, wraps it back into the strip and damps the push. All positions are handled as sprite
 * centres.
 */
package com.quadenia;

import java.util.Random;

import android.graphics.Color;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Bokeh lights: sprites of one texture spread over an area, each drifting slowly in its own
 * direction and wrapping round the area's edges. A touch pushes the lights near it away; the push
 * dies down and they drift on.
 */
public class ParticleLight extends Entity {

	// Slowest and fastest drift, in pixels a second.
	private static final float DRIFT_SPEED_MIN = 5f, DRIFT_SPEED_MAX = 25f;
	// Lights whose centre is within this distance of a touch are pushed away from it.
	private static final float TOUCH_RADIUS = 150f;
	// The push at the touch point itself, in pixels a second, weakening to nothing at the radius.
	private static final float PUSH_SPEED = 400f;
	// How much of the push is lost each second.
	private static final float PUSH_DAMPING = 2f;

	private final float mLeft, mWidth, mHeight;
	private final Sprite[] mLights;
	/**
	 * Velocities for each light in pixels a second, indexed like mLights. The drift never changes
	 * once set; the push grows with each touch and decays each frame.
	 */
	private final float[] mDriftX, mDriftY, mPushX, mPushY;

	public ParticleLight(final int pCount, final float pX, final float pWidth, final float pHeight,
			final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final int pColor) {
		this.mLeft = pX;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mLights = new Sprite[pCount];
		this.mDriftX = new float[pCount];
		this.mDriftY = new float[pCount];
		this.mPushX = new float[pCount];
		this.mPushY = new float[pCount];

		final Random random = new Random();
		for (int i = 0; i < pCount; i++) {
			final Sprite light = new Sprite(0, 0, pTextureRegion.getWidth(), pTextureRegion.getHeight(),
					pTextureRegion, pVertexBufferObjectManager);
			light.setColor(Color.red(pColor) / 255f, Color.green(pColor) / 255f,
					Color.blue(pColor) / 255f, Color.alpha(pColor) / 255f);
			this.setCenter(light, pX + random.nextFloat() * pWidth, random.nextFloat() * pHeight);

			final double angle = random.nextDouble() * 2 * Math.PI;
			final float speed = DRIFT_SPEED_MIN + random.nextFloat() * (DRIFT_SPEED_MAX - DRIFT_SPEED_MIN);
			this.mDriftX[i] = (float) Math.cos(angle) * speed;
			this.mDriftY[i] = (float) Math.sin(angle) * speed;
			this.mLights[i] = light;
			this.attachChild(light);
		}
	}

	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
		for (final Sprite light : this.mLights) {
			light.setBlendFunction(pBlendFunctionSource, pBlendFunctionDestination);
		}
	}

	/** pY is counted up from the bottom of the area, as the service passes it. */
	public void touch(final float pX, final float pY) {
		// Flips pY into the sprites' y, which counts down from the top: with mHeight 1280, pY 200
		// becomes 1080.
		final float touchY = this.mHeight - pY;
		for (int i = 0; i < this.mLights.length; i++) {
			final float dx = this.centerX(this.mLights[i]) - pX;
			final float dy = this.centerY(this.mLights[i]) - touchY;
			final float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// A light exactly on the point has no direction to be pushed in and would divide by
			// zero, so it is skipped.
			if (distance > 0 && distance < TOUCH_RADIUS) {
				// Dividing by distance makes (dx, dy) a unit direction. A light 75 px to the right
				// therefore gains 400 * 0.5 = 200 px a second of push. Pushes from several touches
				// add up.
				final float push = PUSH_SPEED * (1 - distance / TOUCH_RADIUS) / distance;
				this.mPushX[i] += dx * push;
				this.mPushY[i] += dy * push;
			}
		}
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// About 0.967 for a 1/60 s frame. A frame of half a second or more clears the push instead
		// of reversing it.
		final float keep = Math.max(0, 1 - PUSH_DAMPING * pSecondsElapsed);
		for (int i = 0; i < this.mLights.length; i++) {
			final Sprite light = this.mLights[i];
			final float x = this.centerX(light) + (this.mDriftX[i] + this.mPushX[i]) * pSecondsElapsed;
			final float y = this.centerY(light) + (this.mDriftY[i] + this.mPushY[i]) * pSecondsElapsed;
			this.setCenter(light, this.mLeft + ParticleLight.wrap(x - this.mLeft, this.mWidth),
					ParticleLight.wrap(y, this.mHeight));
			// This comes after the move, so this frame still moves by the full push.
			this.mPushX[i] *= keep;
			this.mPushY[i] *= keep;
		}
	}

	private static float wrap(final float pValue, final float pSize) {
		// Java's % keeps the sign of pValue, so a negative remainder is shifted up by pSize:
		// wrap(-30, 720) is 690 and wrap(1500, 720) is 60.
		final float wrapped = pValue % pSize;
		return wrapped < 0 ? wrapped + pSize : wrapped;
	}

	private float centerX(final Sprite pLight) {
		return pLight.getX() + pLight.getWidth() / 2;
	}

	private float centerY(final Sprite pLight) {
		return pLight.getY() + pLight.getHeight() / 2;
	}

	private void setCenter(final Sprite pLight, final float pX, final float pY) {
		pLight.setPosition(pX - pLight.getWidth() / 2, pY - pLight.getHeight() / 2);
	}
}
