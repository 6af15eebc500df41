package org.andengine.extension.ui.livewallpaper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

/**
 * Stand-in for AndEngine's live-wallpaper base service: it turns Android's wallpaper calls into
 * the game's lifecycle and runs the engine's frames on the main looper. It renders nothing.
 */
public abstract class BaseLiveWallpaperService extends WallpaperService implements IGameInterface {

	// About 60 frames a second.
	private static final long FRAME_MILLIS = 16;

	// Named in full: inside a WallpaperService, Engine is the wallpaper engine.
	protected org.andengine.engine.Engine mEngine;

	@Override
	public void onCreate() {
		super.onCreate();
		this.mEngine = new org.andengine.engine.Engine(this.onCreateEngineOptions());
	}

	public org.andengine.engine.Engine getEngine() {
		return this.mEngine;
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mEngine.getVertexBufferObjectManager();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new BaseWallpaperEngine();
	}

	/** The stand-in's scene has no touch areas, so the engine has nothing further to pass on. */
	public void _onTouch(final MotionEvent pTouchEvent) {
	}

	/** The stand-in renders nothing, so the engine has no viewport to fit to the surface. */
	public void onSurfaceChanged(final GLState pGLState, final int pWidth, final int pHeight) {
	}

	private interface Step {
		void run() throws Exception;
	}

	private static void runStep(final Step pStep) {
		try {
			pStep.run();
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected class BaseWallpaperEngine extends WallpaperService.Engine {

		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private boolean mGameCreated;
		private boolean mRunning;
		private long mLastFrameMillis;

		/**
		 * AndEngine runs frames on the engine's own update thread; this stub posts them on the
		 * main looper and passes the real seconds elapsed since the last frame.
		 */
		private final Runnable mFrame = new Runnable() {
			@Override
			public void run() {
				final long now = SystemClock.uptimeMillis();
				BaseLiveWallpaperService.this.mEngine.onUpdate((now - BaseWallpaperEngine.this.mLastFrameMillis) / 1000f);
				BaseWallpaperEngine.this.mLastFrameMillis = now;
				BaseWallpaperEngine.this.mHandler.postDelayed(this, FRAME_MILLIS);
			}
		};

		@Override
		public void onCreate(final SurfaceHolder pSurfaceHolder) {
			super.onCreate(pSurfaceHolder);
			this.setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(final SurfaceHolder pSurfaceHolder) {
			super.onSurfaceCreated(pSurfaceHolder);
			if (this.mGameCreated) {
				return;
			}
			this.mGameCreated = true;
			// Each step starts the next from its callback, once it reports that it has finished.
			final BaseLiveWallpaperService service = BaseLiveWallpaperService.this;
			runStep(() -> service.onCreateResources(() -> runStep(() -> service.onCreateScene(pScene -> {
				service.mEngine.setScene(pScene);
				// The populate callback does nothing here; in AndEngine, finishing this step leads
				// on to onGameCreated.
				runStep(() -> service.onPopulateScene(pScene, () -> {
				}));
			}))));
		}

		@Override
		public void onSurfaceChanged(final SurfaceHolder pSurfaceHolder, final int pFormat,
				final int pWidth, final int pHeight) {
			super.onSurfaceChanged(pSurfaceHolder, pFormat, pWidth, pHeight);
			BaseLiveWallpaperService.this.onSurfaceChanged(new GLState(), pWidth, pHeight);
		}

		@Override
		public void onTouchEvent(final MotionEvent pEvent) {
			BaseLiveWallpaperService.this._onTouch(pEvent);
		}

		@Override
		public void onVisibilityChanged(final boolean pVisible) {
			// Only the frame loop starts and stops here; AndEngine also resumes or pauses the game
			// when visibility changes.
			if (pVisible && !this.mRunning) {
				this.mRunning = true;
				this.mLastFrameMillis = SystemClock.uptimeMillis();
				this.mHandler.postDelayed(this.mFrame, FRAME_MILLIS);
			} else if (!pVisible) {
				this.stopFrames();
			}
		}

		@Override
		public void onDestroy() {
			this.stopFrames();
			super.onDestroy();
		}

		private void stopFrames() {
			this.mRunning = false;
			this.mHandler.removeCallbacks(this.mFrame);
		}
	}
}
