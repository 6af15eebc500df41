/*
 * Tests the service end to end. start creates the service with Robolectric and shows its wallpaper
 * engine on a 720x1280 surface, and frames advances the main looper so engine updates run.
 * Settings are committed to the cityLiveWallpaper preferences, and the service applies them within
 * the commit itself, which the tests that assert straight after a commit rely on. layers
 * summarises the scene as "z texture count" strings, so a whole layout is compared at once.
 */
package com.quadenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.LinearGradientFillBitmapTextureAtlasSourceDecorator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the wallpaper does, driven as Android drives it: the service made by Robolectric, its
 * wallpaper engine given a surface, made visible and touched, and its settings written to the
 * shared preferences it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

	private SharedPreferences mPrefs;
	private LiveWallpaperService mService;
	/**
	 * Android's wallpaper engine, which takes surface, visibility and touch calls. It is not the
	 * AndEngine Engine from mService.getEngine(), which holds the scene and camera.
	 */
	private WallpaperService.Engine mEngine;

	@Before
	public void setUp() {
		// Must be the preferences name the service reads; WallpaperHost writes to the same one.
		this.mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("cityLiveWallpaper",
				Context.MODE_PRIVATE);
	}

	@Test
	public void startBuildsEveryLayerFromTheSavedSettings() {
		// Written before start, so the first build already uses them.
		this.mPrefs.edit().putString("backPref", "3").putInt("intensity", 5).putString("treePref", "2")
				.putString("SnowPref", "0").putString("SnowQPref", "1").commit();
		this.start();

		// Listed in child order. The three bokeh layers and the line layer all sit at z 18, so
		// only their order and textures tell them apart.
		assertEquals(Arrays.asList("0 gfx/background.jpg 1", "15 gfx/4.jpg 1", "18 gfx/bokeh1.png 5",
				"18 gfx/bokeh2.png 5", "18 gfx/bokeh3.png 5", "18 gfx/line.png 30", "20 gfx/globe2.png 1",
				"22 gfx/o3.png 1", "23 gfx/particle2.png 200", "55 gfx/particle.png 1"), this.layers());
	}

	@Test
	public void framesMoveTheLightsAndKeepTheSnowInsideTheGlobe() {
		this.start();
		final Entity lights = this.layer(18);
		final float[] before = LiveWallpaperServiceTest.centres(lights);
		this.frames(1000);

		assertFalse(Arrays.equals(before, LiveWallpaperServiceTest.centres(lights)));
		this.assertSnowInsideGlobe(720, 1280);
	}

	@Test
	public void touchShowsTheShinePushesTheLightsWhileScrollIsOnAndDragMovesTheCameraTarget() {
		this.start();
		final Sprite shine = (Sprite) this.layer(55).getChildByIndex(0);
		this.touch(MotionEvent.ACTION_DOWN, 300, 700);
		assertEquals(300, shine.getX() + shine.getWidth() / 2, 0.01);
		assertEquals(700, shine.getY() + shine.getHeight() / 2, 0.01);
		assertEquals(1, shine.getAlpha(), 0);
		this.frames(1500);
		// 1500 ms is longer than the one-second fade, so alpha has been clamped to exactly 0.
		assertEquals(0, shine.getAlpha(), 0);

		// Off first, so that no push is still dying down when it is measured.
		this.mPrefs.edit().putBoolean("scroll", false).commit();
		// Drift alone moves a light at most 25 px a second, about 2.5 px in the 100 ms measured. A
		// result under 5 therefore means no push reached it.
		assertTrue(this.pushOfLightTouchedBeside() < 5);
		this.mPrefs.edit().putBoolean("scroll", true).commit();
		// With scroll on, a touch 20 px away gives a starting push of 400 * (1 - 20 / 150), about
		// 347 px a second, which carries the light well past 10 px in 100 ms.
		assertTrue(this.pushOfLightTouchedBeside() > 10);

		// A drag of 100 px to the left aims the camera a quarter screen right, but the bounds,
		// exactly as wide as the screen, hold it in the middle; a drag under 2% of the width
		// is ignored.
		final SmoothCamera camera = this.camera();
		this.touch(MotionEvent.ACTION_DOWN, 400, 700);
		this.touch(MotionEvent.ACTION_MOVE, 300, 700);
		this.frames(500);
		// 360 + 180: a quarter of 720 to the right of the middle.
		assertEquals(540, camera.getTargetCenterX(), 0);
		assertEquals(360, camera.getCenterX(), 0);
		assertEquals(640, camera.getCenterY(), 0);
		// 290 is 10 px past the last move, under the 14.4 px that 2% of 720 makes.
		this.touch(MotionEvent.ACTION_MOVE, 290, 700);
		assertEquals(540, camera.getTargetCenterX(), 0);
	}

	@Test
	public void surfaceChangeRebuildsAtTheNewSizeAndRecentres() {
		this.start();
		this.mEngine.onSurfaceChanged(this.mEngine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1080, 1920);
		this.frames(100);

		for (final int z : new int[] { 0, 15, 20 }) {
			final Sprite sprite = (Sprite) this.layer(z);
			assertEquals(1080, sprite.getWidth(), 0);
			assertEquals(1920, sprite.getHeight(), 0);
		}
		this.assertSnowInsideGlobe(1080, 1920);
		assertEquals(540, this.camera().getCenterX(), 0);
		assertEquals(960, this.camera().getCenterY(), 0);
	}

	@Test
	public void settingsChangesRebuildJustTheirPart() {
		this.start();
		this.mPrefs.edit().putString("backPref", "20").commit();
		// backPref 20 picks a gradient, and the gradient is already in place right after the
		// commit, with no frames run.
		final LinearGradientFillBitmapTextureAtlasSourceDecorator gradient = this.backgroundGradient();
		assertEquals(Color.rgb(245, 79, 190), gradient.getFromColor());
		assertEquals(Color.rgb(177, 212, 112), gradient.getToColor());
		this.mPrefs.edit().putString("backPref", "5").commit();
		assertEquals("gfx/6.jpg", LiveWallpaperServiceTest.asset(this.layer(15)));

		this.mPrefs.edit().putInt("paricle_color", Color.RED).putBoolean("TouchOnOffPref", false)
				.putString("treePref", "4").putBoolean("snowOnOffPref", false).commit();
		this.frames(50);
		// The shine at z 55 and the snow at z 23 are gone. The bokeh layers, rebuilt for the new
		// colour, now follow the line layer at z 18.
		assertEquals(Arrays.asList("0 gfx/background.jpg 1", "15 gfx/6.jpg 1", "18 gfx/line.png 30",
				"18 gfx/bokeh1.png 16", "18 gfx/bokeh2.png 16", "18 gfx/bokeh3.png 16", "20 gfx/globe2.png 1",
				"22 gfx/o5.png 1"), this.layers());
		// Children 3 to 5 are the rebuilt bokeh layers. ParticleLight's division by 255 turns
		// Color.RED into red 1, green 0, blue 0, alpha 1.
		for (int i = 3; i < 6; i++) {
			final Entity light = this.scene().getChildByIndex(i).getChildByIndex(0);
			assertEquals(Arrays.asList(1f, 0f, 0f, 1f),
					Arrays.asList(light.getRed(), light.getGreen(), light.getBlue(), light.getAlpha()));
		}
	}

	@Test
	public void aSettingsChangeWaitsForTheUpdateInProgress() throws Exception {
		this.start();
		final Entity background = this.layer(15);
		// The lock that Engine.onUpdate holds for each frame.
		final ReentrantLock engineLock = this.mService.getEngine().getEngineLock();
		final Thread main = Thread.currentThread();
		final CountDownLatch updating = new CountDownLatch(1);
		final boolean[] unchangedWhileUpdating = new boolean[1];
		// Plays the engine's update thread: it holds the lock, as for a frame, until the change
		// either waits for it or has already swapped the background.
		final Thread update = new Thread(() -> {
			engineLock.lock();
			try {
				updating.countDown();
				// Spins until the main thread is queued on the lock, which means the change is
				// waiting, or until the background has been swapped without waiting.
				while (this.scene().getChildByIndex(1) == background && !engineLock.hasQueuedThread(main)) {
					Thread.yield();
				}
				// True only if the swap had not happened while this thread held the lock.
				unchangedWhileUpdating[0] = this.scene().getChildByIndex(1) == background;
			} finally {
				engineLock.unlock();
			}
		});
		update.start();
		updating.await();
		this.mPrefs.edit().putString("backPref", "5").commit();
		update.join();

		assertTrue(unchangedWhileUpdating[0]);
		assertEquals("gfx/6.jpg", LiveWallpaperServiceTest.asset(this.layer(15)));
	}

	@Test
	public void valuesBeyondTheTablesFallBackAsTheCommentsSay() {
		this.mPrefs.edit().putString("SnowPref", "0").commit();
		this.start();
		// All three values lie beyond the service's tables; the expectations below are its
		// fallbacks.
		this.mPrefs.edit().putString("backPref", "40").putString("treePref", "10").putString("SnowPref", "5")
				.commit();

		final LinearGradientFillBitmapTextureAtlasSourceDecorator gradient = this.backgroundGradient();
		assertEquals(Color.rgb(27, 27, 27), gradient.getFromColor());
		assertEquals(Color.rgb(0, 163, 155), gradient.getToColor());
		assertEquals("gfx/o11.png", LiveWallpaperServiceTest.asset(this.layer(22)));
		assertEquals("gfx/snow.png", LiveWallpaperServiceTest.asset(this.layer(23)));
	}

	@Test
	public void aNonNumericSettingThrowsAndANullTouchChangesNothing() {
		this.start();
		final List<String> layers = this.layers();
		// A null event must leave the shine dark, the camera target at 360 (the middle of 720) and
		// every layer as it was.
		this.mEngine.onTouchEvent(null);
		assertEquals(0, this.layer(55).getChildByIndex(0).getAlpha(), 0);
		assertEquals(360, this.camera().getTargetCenterX(), 0);
		assertEquals(layers, this.layers());

		// The service handles the change inside commit on this thread, so the parse failure
		// propagates out of commit.
		assertThrows(NumberFormatException.class,
				() -> this.mPrefs.edit().putString("backPref", "sky").commit());
	}

	/** The gradient that the background at z 15 shows. */
	private LinearGradientFillBitmapTextureAtlasSourceDecorator backgroundGradient() {
		return (LinearGradientFillBitmapTextureAtlasSourceDecorator) ((Sprite) this.layer(15))
				.getTextureRegion().getTextureAtlasSource();
	}

	/** Touches 20 px beside the light furthest from the edges; returns how far it moved off. */
	private float pushOfLightTouchedBeside() {
		final Entity lights = this.layer(18);
		Sprite light = null;
		float margin = -1;
		for (int i = 0; i < lights.getChildCount(); i++) {
			final Sprite candidate = (Sprite) lights.getChildByIndex(i);
			final float x = candidate.getX() + candidate.getWidth() / 2;
			final float y = candidate.getY() + candidate.getHeight() / 2;
			// Also far from the middle row, where a touch flipped upside down would miss it.
			final float candidateMargin = Math.min(Math.min(Math.min(x, 720 - x), Math.min(y, 1280 - y)),
					Math.abs(y - 640) - 160);
			if (candidateMargin > margin) {
				light = candidate;
				margin = candidateMargin;
			}
		}
		// 20 px right of the centre, so the push is to the left.
		final float touchX = light.getX() + light.getWidth() / 2 + 20;
		final float touchY = light.getY() + light.getHeight() / 2;
		this.touch(MotionEvent.ACTION_DOWN, touchX, touchY);
		this.frames(100);
		// Old centre minus new centre. A light moving from 300 to 270 with touchX 320 gives 320 -
		// 270 - 20 = 30.
		return touchX - (light.getX() + light.getWidth() / 2) - 20;
	}

	private void assertSnowInsideGlobe(final int pWidth, final int pHeight) {
		final Sprite ornament = (Sprite) this.layer(22);
		final float radius = ornament.getWidth() / 2;
		// Integer division: for a height of 1280, pHeight / 20 is 64. The globe's centre lies that
		// far plus a radius below the ornament's top.
		final float centreY = ornament.getY() + pHeight / 20 + radius;
		final Entity snow = this.layer(23);
		for (int i = 0; i < snow.getChildCount(); i++) {
			final Sprite flake = (Sprite) snow.getChildByIndex(i);
			final float dx = flake.getX() + flake.getWidth() / 2 - pWidth / 2;
			final float dy = flake.getY() + flake.getHeight() / 2 - centreY;
			// Checks the drawn centre, after place's clamping; the 0.01 allows for float rounding.
			assertTrue(Math.sqrt(dx * dx + dy * dy) <= radius + 0.01);
		}
	}

	private void start() {
		this.mService = Robolectric.setupService(LiveWallpaperService.class);
		this.mEngine = WallpaperHost.show(this.mService);
		this.frames(100);
	}

	private void frames(final long pMillis) {
		// Frames run only as the paused main looper's clock is moved on, so the helper takes a
		// length of time, not a frame count.
		ShadowLooper.idleMainLooper(pMillis, TimeUnit.MILLISECONDS);
	}

	private void touch(final int pAction, final float pX, final float pY) {
		this.mEngine.onTouchEvent(MotionEvent.obtain(0, 0, pAction, pX, pY, 0));
	}

	private Scene scene() {
		return this.mService.getEngine().getScene();
	}

	private SmoothCamera camera() {
		return (SmoothCamera) this.mService.getEngine().getCamera();
	}

	/** The first child of the scene at pZIndex. */
	private Entity layer(final int pZIndex) {
		for (int i = 0; i < this.scene().getChildCount(); i++) {
			if (this.scene().getChildByIndex(i).getZIndex() == pZIndex) {
				return this.scene().getChildByIndex(i);
			}
		}
		throw new AssertionError("no layer at z " + pZIndex);
	}

	/** Each child of the scene in draw order: its z index, its texture and how many sprites it has. */
	private List<String> layers() {
		final List<String> layers = new ArrayList<String>();
		for (int i = 0; i < this.scene().getChildCount(); i++) {
			final Entity child = this.scene().getChildByIndex(i);
			final int count = child instanceof Sprite ? 1 : child.getChildCount();
			layers.add(child.getZIndex() + " " + LiveWallpaperServiceTest.asset(child) + " " + count);
		}
		return layers;
	}

	private static String asset(final Entity pLayer) {
		final Entity sprite = pLayer instanceof Sprite ? pLayer : pLayer.getChildByIndex(0);
		return ((Sprite) sprite).getTextureRegion().getTextureAtlasSource().toString();
	}

	private static float[] centres(final Entity pLights) {
		final float[] centres = new float[pLights.getChildCount() * 2];
		for (int i = 0; i < pLights.getChildCount(); i++) {
			final Sprite light = (Sprite) pLights.getChildByIndex(i);
			centres[2 * i] = light.getX() + light.getWidth() / 2;
			centres[2 * i + 1] = light.getY() + light.getHeight() / 2;
		}
		return centres;
	}
}
