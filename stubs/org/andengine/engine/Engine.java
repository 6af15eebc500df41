package org.andengine.engine;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Stand-in for AndEngine's Engine: each frame runs its update handlers, then the scene, then the
 * camera, holding the engine lock as it does so. It renders nothing.
 */
public class Engine {

	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final EngineLock mEngineLock = new EngineLock();
	private Scene mScene;

	/** Held for each update, so that another thread that takes it never meets a half-done frame. */
	public static class EngineLock extends ReentrantLock {
	}

	public Engine(final EngineOptions pEngineOptions) {
		this.mCamera = pEngineOptions.getCamera();
	}

	public Camera getCamera() {
		return this.mCamera;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}

	public EngineLock getEngineLock() {
		return this.mEngineLock;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	/**
	 * Takes seconds here; AndEngine's Engine.onUpdate takes nanoseconds and converts them itself.
	 */
	public void onUpdate(final float pSecondsElapsed) {
		this.mEngineLock.lock();
		try {
			for (int i = 0; i < this.mUpdateHandlers.size(); i++) {
				this.mUpdateHandlers.get(i).onUpdate(pSecondsElapsed);
			}
			if (this.mScene != null) {
				this.mScene.onUpdate(pSecondsElapsed);
			}
			this.mCamera.onUpdate(pSecondsElapsed);
		} finally {
			this.mEngineLock.unlock();
		}
	}
}
