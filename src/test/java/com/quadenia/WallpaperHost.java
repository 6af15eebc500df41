/*
 * A runnable walkthrough rather than a check: run asserts nothing. After each step (start, a touch
 * and drag, a settings change), it prints every scene layer with its position, size, texture and
 * tint, along with the camera's centre and target. describe chooses between a lone sprite, a group
 * of one sprite and a group of many. A group of many is summarised by its count, its first
 * sprite's texture and tint, and the range of its centres. show is also used by
 * LiveWallpaperServiceTest to bring up the engine.
 */
package com.quadenia;

import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays Android's wallpaper system for LiveWallpaperService (create, surface, frames,
 * touch, settings) and prints the scene after each step. Run on its own, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	private LiveWallpaperService mService;

	@Test
	public void run() {
		this.mService = Robolectric.setupService(LiveWallpaperService.class);
		final WallpaperService.Engine engine = WallpaperHost.show(this.mService);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		this.print("Started on a 720x1280 surface, after a second of frames");

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 700, 0));
		// Event time 10, after the down at 0. The drag is 100 px to the left, enough to move the
		// camera target.
		engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 700, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		this.print("Touched at (400, 700) and dragged left to (300, 700)");

		this.mService.getSharedPreferences("cityLiveWallpaper", Context.MODE_PRIVATE).edit()
				.putString("backPref", "20").putInt("paricle_color", Color.rgb(255, 80, 80))
				.putString("treePref", "3").putBoolean("snowOnOffPref", false).commit();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		this.print("Settings changed: backPref 20 (a gradient), a red particle colour, treePref 3, snow off");
		// Hides the engine at the end, reversing the last step in show.
		engine.onVisibilityChanged(false);
	}

	/** As Android shows a wallpaper: its engine is created, given a 720x1280 surface and made visible. */
	static WallpaperService.Engine show(final LiveWallpaperService pService) {
		// A new Android engine each call. The steps below follow the order in which Android starts
		// a wallpaper: create, surface created, surface sized, visible.
		final WallpaperService.Engine engine = pService.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// The 720x1280 size that LiveWallpaperServiceTest's numbers assume.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 720, 1280);
		engine.onVisibilityChanged(true);
		return engine;
	}

	private void print(final String pStep) {
		final Scene scene = this.mService.getEngine().getScene();
		final SmoothCamera camera = (SmoothCamera) this.mService.getEngine().getCamera();
		System.out.println("== " + pStep);
		for (int i = 0; i < scene.getChildCount(); i++) {
			System.out.println("  " + WallpaperHost.describe(scene.getChildByIndex(i)));
		}
		System.out.printf("  camera centre (%.0f, %.0f), target (%.0f, %.0f)%n", camera.getCenterX(),
				camera.getCenterY(), camera.getTargetCenterX(), camera.getTargetCenterY());
	}

	private static String describe(final Entity pEntity) {
		// %-19s and %-3d pad the class name and z into columns, so the layers line up.
		final String head = String.format("%-19s z %-3d", pEntity.getClass().getSimpleName(), pEntity.getZIndex());
		if (pEntity instanceof Sprite) {
			return head + WallpaperHost.describeSprite((Sprite) pEntity);
		}
		// A group of one is shown like a single sprite, prefixed with "1 x".
		if (pEntity.getChildCount() == 1) {
			return head + "1 x " + WallpaperHost.describeSprite((Sprite) pEntity.getChildByIndex(0));
		}
		// A group of many sprites: their texture and tint, and where their centres lie.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			final Sprite sprite = (Sprite) pEntity.getChildByIndex(i);
			minX = Math.min(minX, sprite.getX() + sprite.getWidth() / 2);
			maxX = Math.max(maxX, sprite.getX() + sprite.getWidth() / 2);
			minY = Math.min(minY, sprite.getY() + sprite.getHeight() / 2);
			maxY = Math.max(maxY, sprite.getY() + sprite.getHeight() / 2);
		}
		// The first sprite's texture and tint stand for the whole group.
		final Sprite first = (Sprite) pEntity.getChildByIndex(0);
		return head + String.format("%d x %s %s, centres within x %.0f..%.0f, y %.0f..%.0f",
				pEntity.getChildCount(), first.getTextureRegion().getTextureAtlasSource(),
				WallpaperHost.tint(first), minX, maxX, minY, maxY);
	}

	private static String describeSprite(final Sprite pSprite) {
		return String.format("at (%.0f, %.0f) %.0fx%.0f %s %s", pSprite.getX(), pSprite.getY(),
				pSprite.getWidth(), pSprite.getHeight(),
				pSprite.getTextureRegion().getTextureAtlasSource(), WallpaperHost.tint(pSprite));
	}

	private static String tint(final Sprite pSprite) {
		// Tint components run from 0 to 1 and are printed to two decimal places.
		return String.format("rgba(%.2f %.2f %.2f %.2f)", pSprite.getRed(), pSprite.getGreen(),
				pSprite.getBlue(), pSprite.getAlpha());
	}
}
