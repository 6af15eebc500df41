/*
 * Runs a live wallpaper on AndEngine that draws a layered scene, stacked by z-index: a fixed
 * backdrop, a chosen picture or generated two-colour gradient, three light-particle layers plus a
 * larger shine layer, a globe with a selectable object inside, falling snow and a touch effect.
 * Setup follows the engine's order. onCreateEngineOptions measures the display and builds the
 * camera, onCreateResources reads the settings and loads the texture atlases through AtlasesLoad,
 * and onCreateScene builds the sprites through LoadResources. Later setting changes arrive in
 * onSharedPreferenceChanged, which rebuilds background, globe and snow at once under the engine
 * lock. Light and touch changes are instead handed to a per-frame update handler through static
 * flags. Horizontal drags glide the camera sideways a quarter screen at a time, and a change of
 * surface size rebuilds the sprites.
 */
package com.quadenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.Engine.EngineLock;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.EmptyBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.LinearGradientFillBitmapTextureAtlasSourceDecorator;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.shape.RectangleBitmapTextureAtlasSourceDecoratorShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.IGameInterface;

/**
 * Acts as both the wallpaper service and its own settings listener. The fields below are shared
 * between the engine callbacks, the touch handler and the listener.
 */
public class LiveWallpaperService extends BaseLiveWallpaperService
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Created in onCreateScene. LoadResources(false), the update handler and the listener's
	 * rebuild branches all attach children to it, so none of those may add sprites before
	 * onCreateScene has run.
	 */
	private Scene mScene;
	/**
	 * Name of the private preferences file that onCreateResources both reads and listens to;
	 * settings written under another name never reach this service.
	 */
	public final String SHARED_PREFS_NAME = "cityLiveWallpaper";
	/**
	 * Static, so one reference is shared by every instance in the process. It stays null until
	 * onCreateResources runs, which is why onDestroy checks it before unregistering.
	 */
	private static SharedPreferences mPrefs = null;

	// ===========================================================
	// Camera
	// ===========================================================
	private SmoothCamera mCamera;
	/**
	 * Heads-up display attached to the camera in onCreateEngineOptions; its position is reset to
	 * the origin whenever the surface changes.
	 */
	HUD mhud = new HUD();
	/**
	 * Screen size in pixels. It is first taken from the display metrics and then replaced by the
	 * real surface size in onSurfaceChanged. Almost every sprite size, camera bound and touch
	 * shift below is computed from these two values.
	 */
	int screenWidth, screenHeight;

	// ===========================================================
	// Fields for Background effect
	// ===========================================================
	ITextureRegion regionBkg_back;
	/**
	 * Full-screen sprite showing background.jpg at z-index 0, under everything else. Its width is
	 * also what LoadResources uses as the right edge of the camera bounds.
	 */
	Sprite sprite_black;

	// ===========================================================
	// Fields for Background colour gradient effect
	// ===========================================================
	private BitmapTextureAtlas atlas_gradient;

	// ===========================================================
	// Fields for Background pictures effect
	// ===========================================================
	private BitmapTextureAtlas atlas_picture;
	/**
	 * Holds background.jpg for regionBkg_back; it is filled once in AtlasesLoad, and no setting
	 * change refills it.
	 */
	private BitmapTextureAtlas atlas_back;

	/**
	 * Shows whichever background the backPref setting picks, a picture or a generated gradient, at
	 * z-index 15. The listener replaces it whenever that setting changes.
	 */
	Sprite spriteBkg_back;

	// ===========================================================
	// Snowflake particle effect
	// ===========================================================
	private BitmapTextureAtlas atlassnow;
	/**
	 * Snowflake image chosen by mSnowType; it is refilled into atlassnow whenever a snow setting
	 * changes.
	 */
	ITextureRegion regionSnowflake;

	// ===========================================================
	// Shine particles Effect
	// ===========================================================
	private BitmapTextureAtlas atlas_light1, atlas_light2, atlas_light3;
	/**
	 * Regions for the three ParticleLight layers pl1, pl2 and pl3, one image each.
	 */
	ITextureRegion region_light1, region_light2, region_light3;

	// ===========================================================
	// Lights Effect
	// ===========================================================
	ParticleLight pl1, pl2, pl3;
	/**
	 * pl1 to pl3 draw the coloured lights and are rebuilt when the particle colour or intensity
	 * changes. pl4 uses the shine line image with a fixed white colour and a count of 30, and is
	 * rebuilt only with the whole scene. Only pl1 and pl2 receive touches.
	 */
	ParticleLight_Large pl4;

	// ===========================================================
	// Touch Shine Effect
	// ===========================================================
	float mTouchX = 0, mTouchY = 0;
	/**
	 * Holds particle.png for the touch effect; none of the unload code here touches it, and no
	 * setting refills it.
	 */
	private BitmapTextureAtlas atlas_touchshine;
	ITextureRegion regionTouchShine;
	/**
	 * Declared as Touch but built as TouchShine. It exists only while the TouchOnOffPref setting
	 * is on, so every use checks it for null.
	 */
	Touch touchEffect;

	// ===========================================================
	// Shine Effect
	// ===========================================================
	ITextureRegion region_shinelight;
	private BitmapTextureAtlas atlas_shinelight;
	Sprite sprite_shinelight1, sprite_shinelight2;

	// ===========================================================
	// Snow Effect
	// ===========================================================
	int mSnowType = 0, mSnowQuantity = 1, mSnowSpeed = 1;
	/**
	 * Snow settings mirrored from preferences. mSnowType picks the image, mSnowQuantity times 200
	 * gives the count passed to ParticleSnowflakes, and mSnowOnOff decides whether the layer
	 * exists. No preference sets mSnowSpeed here, so with its initial 1 the speed argument is 10.
	 */
	boolean mSnowOnOff = true;

	// ===========================================================
	// forming gradient
	// ===========================================================
	TextureRegion backgroundGradientTextureRegion;
	/**
	 * Background choice from backPref: 0 to 16 pick the pictures 1.jpg to 17.jpg (index plus one),
	 * and any value above 16 picks a gradient colour pair. The initial 0 is replaced by the stored
	 * value, default 7, before any texture is built.
	 */
	int mback = 0;
	/**
	 * Endpoints of the gradient currently in use; both are overwritten from the palette below
	 * before each gradient is drawn.
	 */
	int from = Color.rgb(50, 10, 50), to = Color.rgb(255, 50, 255);
	/**
	 * Gradient palette, which mback does not index in order. Values 17 to 24 use pairs 10 to 17,
	 * values 25 to 33 use pairs 1 to 9, and any value above 33 falls back to pair 10. For example,
	 * mback 18 gives pair 11, from (255, 8, 53) to black.
	 */
	int from_color1 = Color.rgb(50, 10, 50), to_color1 = Color.rgb(255, 50,
			255);
	int from_color2 = Color.rgb(50, 50, 10), to_color2 = Color.rgb(255, 255,
			60);
	int from_color3 = Color.rgb(255, 100, 0), to_color3 = Color
			.rgb(0, 0, 0);
	int from_color4 = Color.rgb(255, 100, 0), to_color4 = Color
			.rgb(38, 25, 105);
	int from_color5 = Color.rgb(83, 51, 227), to_color5 = Color
			.rgb(0, 0, 0);
	int from_color6 = Color.rgb(255, 246, 255), to_color6 = Color
			.rgb(105, 19, 105);
	int from_color7 = Color.rgb(225, 206, 27), to_color7 = Color
			.rgb(255, 5, 130);
	int from_color8 = Color.rgb(0, 0, 255), to_color8 = Color.rgb(255, 0, 255);
	int from_color9 = Color.rgb(127, 255, 212), to_color9 = Color.rgb(0, 191,
			255);
	int from_color10 = Color.rgb(27, 27, 27), to_color10 = Color.rgb(0, 163,
			155);
	int from_color11 = Color.rgb(255, 8, 53), to_color11 = Color.rgb(0, 0, 0);
	int from_color12 = Color.rgb(102, 102, 255), to_color12 = Color.rgb(102,
			204, 0);
	int from_color13 = Color.rgb(245, 79, 190), to_color13 = Color.rgb(177,
			212, 112);
	int from_color14 = Color.rgb(186, 227, 187), to_color14 = Color
			.rgb(27, 36, 162);
	int from_color15 = Color.rgb(218, 255, 115), to_color15 = Color.rgb(0, 163,
			239);
	int from_color16 = Color.rgb(105, 0, 0), to_color16 = Color.rgb(0, 0, 0);
	int from_color17 = Color.rgb(248, 141, 6), to_color17 = Color.rgb(247, 7,
			64);

	// ===========================================================
	// Shared preference
	// ===========================================================
	public static int pref_particle_color = Color.rgb(255, 255, 255);
	/**
	 * These two flags carry light and touch changes from the preference listener to the update
	 * handler in onCreateScene, which rebuilds the layers on the next frame and clears the flag.
	 * The colours and flags are static, so every instance of the service in the process shares
	 * them.
	 */
	public static boolean m_pref_particle_color = false;
	public static int pref_touch_color = Color.rgb(255, 255, 255);
	public static boolean m_pref_touch_color = false;
	/**
	 * Passed as the first argument of each ParticleLight. onCreateResources replaces the initial
	 * 50 with the intensity setting, default 16, and a later change makes the update handler
	 * rebuild pl1 to pl3.
	 */
	int part_Q = 50;
	static boolean back_flag = false;

	// ===========================================================
	// Tree
	// ===========================================================
	ITextureRegion region_globe;
	ITextureRegion region_globe_obj;
	BitmapTextureAtlas atlas_globe;
	BitmapTextureAtlas atlas_globe_obj;
	Sprite sprite_globe;
	Sprite sprite_globe_obj;
	/**
	 * Globe object choice from treePref: 0 to 9 load o1.png to o10.png, and any other value loads
	 * o11.png. The stored default 7 gives o8.png.
	 */
	int treeNoSelect = 0;
	/**
	 * Snow layer. It is placed relative to sprite_globe_obj, so it can only be built after the
	 * globe object exists.
	 */
	ParticleSnowflakes particleSnowflake;

	/**
	 * scroll decides whether pl1 and pl2 get touch positions, and touch decides whether the
	 * TouchShine layer exists. Both are read in onCreateResources and updated by the listener.
	 */
	boolean scroll = true;
	boolean touch;
	/**
	 * Starts true and nothing here sets it false, so the globe and its object are built with the
	 * scene and on every tree change.
	 */
	boolean isTree = true;

	float W=0;
	float H=0;

	/**
	 * Reads the display size first, because the camera is sized from it and EngineOptions takes
	 * the camera.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		this.getScreenWidthHeight();

		// SmoothCamera covering exactly one screen. The last three arguments cap how fast it
		// glides on x and y, 70 units per second, and how fast it zooms, so a setCenter call moves
		// toward its target over several frames.
		mCamera = new SmoothCamera(0.0f, 0.0f, screenWidth, screenHeight,
				70.0f, 70.0f, 5.0f);
		
		// setCenterDirect jumps straight to the middle of the screen, so the wallpaper starts
		// unshifted without an opening glide.
		mCamera.setCenterDirect(screenWidth / 2, screenHeight / 2);
		mCamera.setResizeOnSurfaceSizeChanged(true);
		mCamera.setHUD(mhud);
		mhud.setPosition(0, 0);
		// Full-screen engine locked to portrait; FillResolutionPolicy stretches the camera's view
		// over the whole surface.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED,
				new FillResolutionPolicy(), this.mCamera);
		// Dithering reduces colour banding, which is most visible in the 512-pixel-tall gradients
		// once they are stretched to the screen.
		engineOptions.getRenderOptions().setDithering(true);
		return engineOptions;
	}

	/**
	 * Reads every setting before loading textures, because AtlasesLoad picks the background
	 * picture or gradient, the globe object and the snowflake image from these fields.
	 */
	@Override
	public void onCreateResources(
			IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// SharedPreferences holds its listeners weakly, so registering the service itself keeps
		// the listener reachable for as long as the service exists.
		mPrefs = this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		// List-style settings are stored as strings and parsed. A stored value that is not a
		// decimal integer makes Integer.parseInt throw NumberFormatException, which ends resource
		// creation with that exception.
		mback = Integer.parseInt(mPrefs.getString("backPref", "7"));
		// Intensity and both colours are stored as ints; the colours default to opaque white.
		part_Q = mPrefs.getInt("intensity", 16);
		pref_particle_color = mPrefs.getInt("paricle_color", Color.WHITE);
		pref_touch_color = mPrefs.getInt("touch_color", Color.WHITE);
		scroll = mPrefs.getBoolean("scroll", true);
		touch = mPrefs.getBoolean("TouchOnOffPref", true);
		treeNoSelect = Integer.parseInt(mPrefs.getString("treePref", "7"));
		mSnowOnOff = mPrefs.getBoolean("snowOnOffPref", true);
		mSnowType = Integer.parseInt(mPrefs.getString("SnowPref", "2"));
		mSnowQuantity = Integer.parseInt(mPrefs.getString("SnowQPref", "2"));
		// Every field was just read from the same keys, so this call finds no difference and
		// changes nothing in the scene, which does not exist yet. It only runs the listener once
		// under the engine lock.
		this.onSharedPreferenceChanged(mPrefs, "");

		// false selects the load branch, so the textures are created and loaded before the
		// callback below lets the engine go on to onCreateScene.
		this.AtlasesLoad(false);

		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onDestroy() {
		// Undoes the registration in onCreateResources, so that a later change of the settings no
		// longer rebuilds the scene of a destroyed wallpaper.
		if (mPrefs != null)
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Feeds each touch to the light and touch layers in scene coordinates and turns horizontal
	 * drags into camera glides. A null event is ignored entirely, including the call to the base
	 * class.
	 */
	@Override
	public void _onTouch(final MotionEvent pTouchEvent) {
		if (pTouchEvent != null) {
			// Offset between screen x and scene x caused by camera movement. Example: width 1080
			// and camera centre 810 give 810 - 540 = 270, so a touch at screen x 100 lands at
			// scene x 370.
			float shift = mCamera.getCenterX() - screenWidth / 2;
			if (pl1 != null) {
				// pl1 and pl2 get y measured from the other edge, screenHeight minus the touch y,
				// while the touch effect below gets the raw y; all three get the shifted x. With
				// scroll off, pl1 and pl2 receive no touches.
				if (scroll)
					pl1.touch(pTouchEvent.getX() + shift, screenHeight
							- pTouchEvent.getY());
			}
			if (pl2 != null) {
				if (scroll)
					pl2.touch(pTouchEvent.getX() + shift, screenHeight
							- pTouchEvent.getY());
			}
			if (touchEffect != null)
				touchEffect.touch(pTouchEvent.getX() + shift, pTouchEvent.getY());
			// ACTION_DOWN only records the start point, so the first move of a drag is measured
			// from where the finger went down.
			if (pTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
				mTouchX = pTouchEvent.getX();
				mTouchY = pTouchEvent.getY();
			}
			// Each move is measured against the previous event, not the start of the drag. A long
			// drag therefore triggers a glide on every event whose step passes the threshold in
			// smoothMoveSprites.
			if (pTouchEvent.getAction() == MotionEvent.ACTION_MOVE) {
				float newTouchX = pTouchEvent.getX();
				float newTouchY = pTouchEvent.getY();
				float deltaX = newTouchX - mTouchX;
				mTouchX = newTouchX;
				mTouchY = newTouchY;

				// The step becomes a positive speed, its fraction of the screen width times 5, and
				// its sign picks the direction: moving the finger left sends the camera centre
				// right. Example: width 1080 and step -30 give toLeft true and speed 30 / 1080 * 5
				// ≈ 0.139.
				if (deltaX < 0) {

					smoothMoveSprites(true, -1.0f * (deltaX / screenWidth)
							* 5.0f);

				} else {

					smoothMoveSprites(false, (deltaX / screenWidth) * 5.0f);
				}

			}

			// Passes the event on to the base service after the wallpaper has used it.
			super._onTouch(pTouchEvent);
		}
	}

	// movement between two screen
	void smoothMoveSprites(boolean toLeft, float speed) {

		// Drops steps that are too small. A speed below 0.1 means a step under 2 percent of the
		// width, about 21.6 pixels on a 1080-pixel screen. Above the threshold the speed has no
		// further effect, and every glide has the same length.
		if (speed < 0.1f)
			return;
		float camTo;
		float camXOld = mCamera.getCenterX();
		float camYOld = mCamera.getCenterY();
		if (toLeft) {
			// The target is a quarter of the width from the current centre, using integer
			// division: 1080 / 4 = 270 and 1081 / 4 = 270.
			camTo = camXOld + screenWidth / 4;
		} else {
			camTo = camXOld - screenWidth / 4;
		}
		// setCenter on the SmoothCamera only sets the target; the camera glides there at its
		// capped speed, within the bounds set in LoadResources.
		mCamera.setCenter(camTo, camYOld);
	}

	/**
	 * Takes the size of the default display in pixels through WindowManager. It runs before the
	 * surface exists, and onSurfaceChanged later replaces both values if the surface differs.
	 */
	void getScreenWidthHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;

	}

	/**
	 * The flag chooses between two jobs. true detaches the sprites that use the globe and snow
	 * textures, then unloads, clears and drops each atlas it names. false creates the atlases,
	 * fills them from the settings already read into fields, and loads them. The detach steps come
	 * first so that no attached sprite keeps drawing from an unloaded atlas.
	 */
	void AtlasesLoad(boolean flag) {
		// Every asset name below is looked up under gfx/ in the app's assets.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		if (flag) {
			if (this.sprite_globe != null) {
				this.sprite_globe.detachSelf();
				this.sprite_globe = null;
			}
			if (this.sprite_globe_obj != null) {
				this.sprite_globe_obj.detachSelf();
				this.sprite_globe_obj = null;
			}
			if (this.particleSnowflake != null) {
				this.particleSnowflake.detachSelf();
				this.particleSnowflake = null;
			}

			// unload begin
			if (this.atlas_gradient != null) {
				// Each atlas is unloaded, emptied of its sources and set to null, and a later call
				// with false builds new ones. The null checks let this run on atlases that were
				// never created.
				this.atlas_gradient.unload();
				this.atlas_gradient.clearTextureAtlasSources();
				this.atlas_gradient = null;
			}
			if (this.atlas_back != null) {
				this.atlas_back.unload();
				this.atlas_back.clearTextureAtlasSources();
				this.atlas_back = null;
			}
			if (this.atlas_shinelight != null) {
				this.atlas_shinelight.unload();
				this.atlas_shinelight.clearTextureAtlasSources();
				this.atlas_shinelight = null;
			}
			if (this.atlas_picture != null) {
				this.atlas_picture.unload();
				this.atlas_picture.clearTextureAtlasSources();
				this.atlas_picture = null;
			}
			if (this.atlas_light1 != null) {
				this.atlas_light1.unload();
				this.atlas_light1.clearTextureAtlasSources();
				this.atlas_light1 = null;
			}
			if (this.atlas_light2 != null) {
				this.atlas_light2.unload();
				this.atlas_light2.clearTextureAtlasSources();
				this.atlas_light2 = null;
			}
			if (this.atlas_light3 != null) {
				this.atlas_light3.unload();
				this.atlas_light3.clearTextureAtlasSources();
				this.atlas_light3 = null;
			}

			if (this.atlas_globe != null) {
				this.atlas_globe.unload();
				this.atlas_globe.clearTextureAtlasSources();
				this.atlas_globe = null;
			}
			if (this.atlas_globe_obj != null) {
				this.atlas_globe_obj.unload();
				this.atlas_globe_obj.clearTextureAtlasSources();
				this.atlas_globe_obj = null;
			}
			if (this.atlassnow != null) {
				this.atlassnow.unload();
				this.atlassnow.clearTextureAtlasSources();
				this.atlassnow = null;
			}
		} else {
			// Both background atlases are created, though only one receives a source below: a 2 x
			// 512 NEAREST atlas for a generated gradient and a 2048 x 2048 atlas for a picture.
			// The listener later switches between the two kinds by refilling these same atlases.
			atlas_gradient = new BitmapTextureAtlas(getTextureManager(), 2, 512,
					TextureOptions.NEAREST);
			atlas_picture = new BitmapTextureAtlas(getTextureManager(), 2048, 2048,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			// Values above 16 choose a gradient; 0 to 16 choose a picture.
			if (this.mback > 16) {
				if (this.mback == 17) {
					from = this.from_color10;
					to = this.to_color10;
				} else if (this.mback == 18) {
					from = this.from_color11;
					to = this.to_color11;
				} else if (this.mback == 19) {
					from = this.from_color12;
					to = this.to_color12;
				} else if (this.mback == 20) {
					from = this.from_color13;
					to = this.to_color13;
				} else if (this.mback == 21) {
					from = this.from_color14;
					to = this.to_color14;
				} else if (this.mback == 22) {
					from = this.from_color15;
					to = this.to_color15;
				} else if (this.mback == 23) {
					from = this.from_color16;
					to = this.to_color16;
				} else if (this.mback == 24) {
					from = this.from_color17;
					to = this.to_color17;
				} else if (this.mback == 25) {
					from = this.from_color1;
					to = this.to_color1;
				} else if (this.mback == 26) {
					from = this.from_color2;
					to = this.to_color2;
				} else if (this.mback == 27) {
					from = this.from_color3;
					to = this.to_color3;
				} else if (this.mback == 28) {
					from = this.from_color4;
					to = this.to_color4;
				} else if (this.mback == 29) {
					from = this.from_color5;
					to = this.to_color5;
				} else if (this.mback == 30) {
					from = this.from_color6;
					to = this.to_color6;
				} else if (this.mback == 31) {
					from = this.from_color7;
					to = this.to_color7;
				} else if (this.mback == 32) {
					from = this.from_color8;
					to = this.to_color8;
				} else if (this.mback == 33) {
					from = this.from_color9;
					to = this.to_color9;
				} else {
					from = this.from_color10;
					to = this.to_color10;
				}

			
				// The gradient is drawn into a 2 x 512 bitmap that exactly fills atlas_gradient,
				// running from the from colour at the bottom to the to colour at the top. The sprite
				// then stretches it to the screen.
				EmptyBitmapTextureAtlasSource bitm = new EmptyBitmapTextureAtlasSource(
						2, 512);

				LinearGradientFillBitmapTextureAtlasSourceDecorator wg = new LinearGradientFillBitmapTextureAtlasSourceDecorator(
						bitm, new RectangleBitmapTextureAtlasSourceDecoratorShape(),
						from, to, LinearGradientFillBitmapTextureAtlasSourceDecorator.LinearGradientDirection.BOTTOM_TO_TOP);

				// The resulting region at the atlas origin is what spriteBkg_back shows.
				backgroundGradientTextureRegion = TextureRegionFactory
						.createFromSource(atlas_gradient, wg, 0, 0);

			} else {

				// Picture index n loads "(n+1).jpg" at the atlas origin, so the stored default 7
				// loads 8.jpg.
				if (mback == 0)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "1.jpg", 0, 0);
				else if (mback == 1)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "2.jpg", 0, 0);
				else if (mback == 2)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "3.jpg", 0, 0);
				else if (mback == 3)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "4.jpg", 0, 0);
				else if (mback == 4)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "5.jpg", 0, 0);
				else if (mback == 5)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "6.jpg", 0, 0);
				else if (mback == 6)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "7.jpg", 0, 0);
				else if (mback == 7)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "8.jpg", 0, 0);
				else if (mback == 8)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "9.jpg", 0, 0);
				else if (mback == 9)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "10.jpg", 0, 0);
				else if (mback == 10)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "11.jpg", 0, 0);
				else if (mback == 11)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "12.jpg", 0, 0);
				else if (mback == 12)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "13.jpg", 0, 0);
				else if (mback == 13)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "14.jpg", 0, 0);
				else if (mback == 14)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "15.jpg", 0, 0);
				else if (mback == 15)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "16.jpg", 0, 0);
				else if (mback == 16)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "17.jpg", 0, 0);

			}

			// Both background atlases are loaded here, whichever kind was chosen.
			this.atlas_gradient.load();

			this.atlas_picture.load();

			// Fixed backdrop for sprite_black; unlike the chosen background, it depends on no
			// setting.
			atlas_back = new BitmapTextureAtlas(getTextureManager(), 1024, 1024,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionBkg_back = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.atlas_back, this, "background.jpg", 0, 0);

			this.atlas_back.load();

			// Three 115 x 115 atlases, one per light image, each with its image at the origin and
			// each loaded right after its region is created.
			this.atlas_light1 = new BitmapTextureAtlas(getTextureManager(), 115,
					115, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			region_light1 = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.atlas_light1, this, "bokeh1.png", 0, 0);

			this.atlas_light1.load();

			this.atlas_light2 = new BitmapTextureAtlas(getTextureManager(), 115,
					115, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			region_light2 = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.atlas_light2, this, "bokeh2.png", 0, 0);

			this.atlas_light2.load();

			this.atlas_light3 = new BitmapTextureAtlas(getTextureManager(), 115,
					115, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			region_light3 = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.atlas_light3, this, "bokeh3.png", 0, 0);

			this.atlas_light3.load();

			// Small atlas for the touch-effect image, kept apart from the atlases that the unload
			// branch handles.
			atlas_touchshine = new BitmapTextureAtlas(getTextureManager(), 32, 32,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionTouchShine = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.atlas_touchshine, this, "particle.png", 0, 0);
			this.atlas_touchshine.load();

			// Shine line image used by pl4, the large light layer.
			atlas_shinelight = new BitmapTextureAtlas(getTextureManager(), 37, 144,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			region_shinelight = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.atlas_shinelight, this, "line.png", 0, 0);

			this.atlas_shinelight.load();

			// tree
			this.atlas_globe = new BitmapTextureAtlas(getTextureManager(), 720,
					1080, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			this.atlas_globe_obj = new BitmapTextureAtlas(getTextureManager(),
					576, 576, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			// The globe image is fixed; only the object inside it depends on treeNoSelect.
			region_globe = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.atlas_globe, this, "globe2.png", 0, 0);

			// Same mapping as the listener's tree branch. If only one copy is changed, a saved
			// choice looks different after a restart than it did when it was picked.
			if (treeNoSelect == 0) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o1.png", 0, 0);

			}
			else if (treeNoSelect == 1) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o2.png", 0, 0);
			}

			else if (treeNoSelect == 2) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o3.png", 0, 0);
			} else if (treeNoSelect == 3) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o4.png", 0, 0);
			} else if (treeNoSelect == 4) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o5.png", 0, 0);
			} else if (treeNoSelect == 5) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o6.png", 0, 0);
			} else if (treeNoSelect == 6) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o7.png", 0, 0);
			} else if (treeNoSelect == 7) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o8.png", 0, 0);
			} else if (treeNoSelect == 8) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o9.png", 0, 0);
			} else if (treeNoSelect == 9) {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o10.png", 0, 0);
			} else {
				region_globe_obj = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlas_globe_obj, this, "o11.png", 0, 0);
			}

			// Both globe atlases are loaded only after their regions have been added.
			this.atlas_globe.load();
			this.atlas_globe_obj.load();

			// One 51 x 51 atlas serves all three snow images; the listener empties and refills it
			// rather than creating a new one.
			this.atlassnow = new BitmapTextureAtlas(getTextureManager(), 51, 51,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			// Type 0 loads particle2.png, 1 loads particle1.png, and any other value loads
			// snow.png. The stored default 2 gives snow.png.
			if (this.mSnowType == 0)
				regionSnowflake = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(atlassnow, this, "particle2.png", 0, 0);
			else if (this.mSnowType == 1)
				regionSnowflake = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(atlassnow, this, "particle1.png", 0, 0);
			else
				regionSnowflake = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(atlassnow, this, "snow.png", 0, 0);

			this.atlassnow.load();
		}
	}

	/**
	 * Builds (false) or tears down (true) the scene's sprites and effect layers without touching
	 * textures; onSurfaceChanged calls true then false to rebuild at a new size. The build branch
	 * needs mScene and the regions from AtlasesLoad(false) in place.
	 */
	void LoadResources(boolean flag) {
		// true detaches and drops every layer this method creates. Each step has a null check, so
		// layers that were never built are skipped.
		if (flag) {
			if (this.spriteBkg_back != null) {
				this.spriteBkg_back.detachSelf();
				this.spriteBkg_back = null;
			}
			if (this.sprite_shinelight1 != null) {
				this.sprite_shinelight1.detachSelf();
				this.sprite_shinelight1 = null;
			}
			if (this.sprite_shinelight2 != null) {
				this.sprite_shinelight2.detachSelf();
				this.sprite_shinelight2 = null;
			}
			if (this.sprite_black != null) {
				this.sprite_black.detachSelf();
				this.sprite_black = null;
			}
			if (this.touchEffect != null) {
				this.touchEffect.detachSelf();
				this.touchEffect = null;
			}
			if (this.pl1 != null) {
				this.pl1.detachSelf();
				this.pl1 = null;
			}
			if (this.pl2 != null) {
				this.pl2.detachSelf();
				this.pl2 = null;
			}
			if (this.pl3 != null) {
				this.pl3.detachSelf();
				this.pl3 = null;
			}
			if (this.pl4 != null) {
				this.pl4.detachSelf();
				this.pl4 = null;
			}

			if (this.sprite_globe != null) {
				this.sprite_globe.detachSelf();
				this.sprite_globe = null;
			}
			if (this.sprite_globe_obj != null) {
				this.sprite_globe_obj.detachSelf();
				this.sprite_globe_obj = null;
			}
			if (this.particleSnowflake != null) {
				this.particleSnowflake.detachSelf();
				this.particleSnowflake = null;
			}

		} else {

			// Z-order used throughout: 0 backdrop, 15 chosen background, 18 light layers, 20
			// globe, 22 globe object, 23 snow, 55 touch effect. Attach order does not matter,
			// because sortChildren at the end orders the children by these values.
			float h_black = this.screenHeight;

			// Backdrop stretched over the full screen; SRC_ALPHA with ONE_MINUS_SRC_ALPHA is
			// ordinary alpha blending.
			sprite_black = new Sprite(0, 0, screenWidth, h_black, regionBkg_back,
					this.getVertexBufferObjectManager());
			sprite_black.setZIndex(0);
			sprite_black.setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);

			this.mScene.attachChild(sprite_black);

			// Chosen background stretched over the same full-screen rectangle.
			spriteBkg_back = new Sprite(0, 0, screenWidth, h_black,
					backgroundGradientTextureRegion,
					this.getVertexBufferObjectManager());
			spriteBkg_back.setZIndex(15);

			this.mScene.attachChild(spriteBkg_back);

			// keeps the camera within the background
			this.mCamera.setBoundsEnabled(true);
			// The x bounds run from 0 to the backdrop width, and both y bounds equal half the
			// screen height.
			this.mCamera.setBounds(0, screenHeight / 2, sprite_black.getWidth(),
					screenHeight / 2);

			// Each light layer spans the chosen background's size and takes part_Q and the
			// particle colour. GL_ONE as the destination factor adds the light onto whatever lies
			// below.
			this.pl1 = new ParticleLight(part_Q, 0, spriteBkg_back.getWidth(),
					spriteBkg_back.getHeight(), region_light1,
					this.getVertexBufferObjectManager(), pref_particle_color);
			pl1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			pl1.setZIndex(18);
			this.mScene.attachChild(pl1);

			this.pl2 = new ParticleLight(part_Q, 0, spriteBkg_back.getWidth(),
					spriteBkg_back.getHeight(), region_light2,
					this.getVertexBufferObjectManager(), pref_particle_color);
			pl2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			pl2.setZIndex(18);
			this.mScene.attachChild(pl2);

			this.pl3 = new ParticleLight(part_Q, 0, spriteBkg_back.getWidth(),
					spriteBkg_back.getHeight(), region_light3,
					this.getVertexBufferObjectManager(), pref_particle_color);
			pl3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			pl3.setZIndex(18);
			this.mScene.attachChild(pl3);

			// Large shine layer with a fixed count of 30 and white colour; colour and intensity
			// changes do not rebuild it.
			this.pl4 = new ParticleLight_Large(30, 0,
					spriteBkg_back.getWidth(), spriteBkg_back.getHeight(),
					this.region_shinelight, this.getVertexBufferObjectManager(),
					Color.WHITE);
			pl4.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			pl4.setZIndex(18);
			this.mScene.attachChild(pl4);

			// The touch effect is built only when touches are enabled, which is why _onTouch and
			// the update handler check it for null.
			if (touch) {
				touchEffect = new TouchShine(screenWidth, regionTouchShine,
						this.getVertexBufferObjectManager(), pref_touch_color);
				touchEffect.setZIndex(55);

				this.mScene.attachChild(touchEffect);
			}

			if (this.isTree) {

				if (screenWidth < screenHeight) {

					// Portrait placement scales the object by s = screenWidth / 654.54 and centres
					// it horizontally. Example: a 500-pixel-wide region on a 1080-pixel screen
					// gives s ≈ 1.65, width ≈ 825 and x = 540 - 412.5 = 127.5. y is the screen
					// height minus the scaled object height, minus 0.277 of the globe height
					// scaled by screenWidth / 680.
					sprite_globe_obj = new Sprite(
							screenWidth / 2
									- region_globe_obj.getWidth()
									/ 2.0f
									* screenWidth
									/ 654.54f,

							screenHeight
									- region_globe_obj.getHeight()
									* screenWidth
									/ 654.54f
									- 0.277f * (this.region_globe.getHeight()
											* screenWidth / 680.0f),
							region_globe_obj.getWidth()
									* screenWidth
									/ 654.54f,
							region_globe_obj.getHeight()
									* screenWidth
									/ 654.54f,
							region_globe_obj,
							this.getVertexBufferObjectManager());

				} else {

					// Landscape placement scales the object size by screenHeight / 854.54 and
					// offsets x by a third of the unscaled region width.
					sprite_globe_obj = new Sprite(screenWidth / 2
							- region_globe_obj.getWidth() / 3.0f,
							screenWidth
									- region_globe_obj.getHeight() * screenHeight
									/ 654.54f
									- 0.277f * (this.region_globe.getHeight()
											* screenWidth / 680.0f),
							region_globe_obj.getWidth() * screenHeight
									/ 854.54f,
							region_globe_obj.getHeight() * screenHeight
									/ 854.54f,
							region_globe_obj,
							this.getVertexBufferObjectManager());
				}

				sprite_globe_obj.setZIndex(22);
				this.mScene.attachChild(sprite_globe_obj);

				// Globe drawn over the full screen at z-index 20, under its object at 22.
				sprite_globe = new Sprite(0, 0, screenWidth, screenHeight,
						region_globe, this.getVertexBufferObjectManager());
				sprite_globe.setZIndex(20);
				this.mScene.attachChild(sprite_globe);

			}

			// The snow layer reads sprite_globe_obj and sprite_globe from the tree block above.
			// The default quantity 2 gives a count argument of 400, and the speed argument is 10.
			// Because sprite_globe spans screenWidth, screenWidth minus half its width equals
			// screenWidth / 2, the value the listener passes when it rebuilds the snow.
			if (this.mSnowOnOff) {
				particleSnowflake = new ParticleSnowflakes(
						0,
						spriteBkg_back.getWidth(),
						screenHeight,
						this.mSnowQuantity * 200,

						this.regionSnowflake,
						this.getVertexBufferObjectManager(),

						mSnowSpeed * 10,
						sprite_globe_obj.getY() + screenHeight / 20,
						screenWidth - sprite_globe.getWidth() / 2.0f,
						sprite_globe_obj.getWidth());

				particleSnowflake.setZIndex(23);
				this.mScene.attachChild(particleSnowflake);
			}

			// Applies the z-indices set above; without this call, children draw in attach order.
			this.mScene.sortChildren();

		}

	}

	/**
	 * Registers the per-frame handler before building the scene. The handler touches mScene only
	 * when one of the static flags is set.
	 */
	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {

		// rebuilds the touch and light effects on the update thread after a preference change
		this.mEngine.registerUpdateHandler(new FPSLogger() {

					@Override
					public void onUpdate(final float pSecondsElapsed) {

						// Touch rebuild: the old layer is removed if present, and a new one is
						// built with the current colour only if touches are still on. Turning
						// touches off therefore leaves no layer.
						if (m_pref_touch_color) {
							if (touchEffect != null) {
								touchEffect.detachSelf();
								touchEffect = null;

							}
							if (touch) {
								touchEffect = new TouchShine(screenWidth,
										regionTouchShine,
										getVertexBufferObjectManager(),
										pref_touch_color);
								touchEffect.setZIndex(55);
								mScene.attachChild(touchEffect);
							}
							mScene.sortChildren();
							m_pref_touch_color = false;
						}

						// Rebuilds pl1 to pl3 with the current part_Q and particle colour, leaving
						// pl4 in place. It reads spriteBkg_back for sizes, so the background
						// sprite must exist when this runs.
						if (m_pref_particle_color) {
							if (pl1 != null) {
								pl1.detachSelf();
								pl1 = null;
							}
							if (pl2 != null) {
								pl2.detachSelf();
								pl2 = null;
							}
							if (pl3 != null) {
								pl3.detachSelf();
								pl3 = null;
							}

							pl1 = new ParticleLight(part_Q, 0,
									spriteBkg_back.getWidth(),
									spriteBkg_back.getHeight(), region_light1,
									getVertexBufferObjectManager(),
									pref_particle_color);
							pl1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
							pl1.setZIndex(18);
							mScene.attachChild(pl1);

							pl2 = new ParticleLight(part_Q, 0,
									spriteBkg_back.getWidth(),
									spriteBkg_back.getHeight(), region_light2,
									getVertexBufferObjectManager(),
									pref_particle_color);
							pl2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
							pl2.setZIndex(18);
							mScene.attachChild(pl2);

							pl3 = new ParticleLight(part_Q, 0,
									spriteBkg_back.getWidth(),
									spriteBkg_back.getHeight(), region_light3,
									getVertexBufferObjectManager(),
									pref_particle_color);
							pl3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
							pl3.setZIndex(18);
							mScene.attachChild(pl3);

							mScene.sortChildren();
							m_pref_particle_color = false;
						}

					}

					// Nothing to reset; the static flags hold all the state this handler uses.
					@Override
					public void reset() {
					}

				});

		// The scene is created after the handler is registered and filled in one pass, so
		// onPopulateScene has nothing left to add.
		this.mScene = new Scene();
		this.LoadResources(false);

		pOnCreateSceneCallback.onCreateSceneFinished(this.mScene);
	}

	@Override
	public void onPopulateScene(Scene pScene,
			IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {

		// Population finishes at once because onCreateScene already attached every layer.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	/**
	 * Rebuilds every sprite when the surface size differs from the stored one, for example on a
	 * turn from 1080 x 1920 to 1920 x 1080. An equal size skips the rebuild and only re-applies
	 * the camera and HUD settings.
	 */
	@Override
	public void onSurfaceChanged(final GLState pGLState,
			final int pWidth, final int pHeight) {

		if (screenWidth != pWidth || screenHeight != pHeight) {
			this.screenWidth = pWidth;
			this.screenHeight = pHeight;

			// Tears down, then builds again at the new size. Textures stay loaded, because only
			// LoadResources runs here, not AtlasesLoad.
			this.LoadResources(true);
			this.LoadResources(false);

		}
		this.mCamera.setSurfaceSize(0, 0, pWidth, pHeight);
		// setCenter glides back to the middle of the new surface rather than jumping there.
		mCamera.setCenter(screenWidth / 2, screenHeight / 2);
		this.mhud.setPosition(0, 0);

		super.onSurfaceChanged(pGLState, pWidth, pHeight);
	}

	/**
	 * One handler serves every key. The key is ignored, all settings are read again and compared
	 * with the fields, and only what differs is rebuilt. Background, globe and snow are rebuilt
	 * here; light and touch changes only set flags for the update handler.
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
			final String key) {
		// The listener runs on the main thread while the update thread walks the scene's children,
		// so the changes below are made under the engine lock, which holds the next update back.
		final EngineLock engineLock = this.mEngine.getEngineLock();
		// When it does not yet hold the lock, the method takes it and calls itself. The inner call
		// finds the lock held and runs the body, and the finally block releases the lock even if
		// that body throws.
		if (!engineLock.isHeldByCurrentThread()) {
			engineLock.lock();
			try {
				this.onSharedPreferenceChanged(sharedPreferences, key);
			} finally {
				engineLock.unlock();
			}
			return;
		}
		// Same keys and defaults as onCreateResources. A value that is not a decimal integer makes
		// parseInt throw out of the listener.
		int backPref = Integer.parseInt(sharedPreferences.getString("backPref", "7"));
		int intensity = sharedPreferences.getInt("intensity", 16);
		boolean scrollPref = sharedPreferences.getBoolean("scroll", true);
		boolean touchPref = sharedPreferences.getBoolean("TouchOnOffPref", true);
		int particleColor = sharedPreferences.getInt("paricle_color", Color.WHITE);
		int touchColor = sharedPreferences.getInt("touch_color", Color.WHITE);
		int treePref = Integer.parseInt(sharedPreferences.getString("treePref", "7"));
		boolean snowOnOff = sharedPreferences.getBoolean("snowOnOffPref", true);
		int snowType = Integer.parseInt(sharedPreferences.getString("SnowPref", "2"));
		int snowQuantity = Integer.parseInt(sharedPreferences.getString("SnowQPref", "2"));

		// Background change: the old sprite is detached and both background atlases are emptied
		// and reused rather than recreated. The chosen source is then added, that atlas is loaded,
		// and a new full-screen sprite is attached at z-index 15.
		if (this.mback != backPref) {

			this.mback = backPref;
			back_flag = false;

			// detach sprite
			if (this.spriteBkg_back != null) {
				this.spriteBkg_back.detachSelf();
				this.spriteBkg_back = null;
			}
			// The null checks cover atlases that AtlasesLoad has not yet created.
			if (this.atlas_gradient != null)
				this.atlas_gradient.clearTextureAtlasSources();
			if (this.atlas_picture != null)
				this.atlas_picture.clearTextureAtlasSources();

			// Same palette mapping and gradient construction as AtlasesLoad; the two copies must
			// stay in step.
			if (this.mback > 16) {
				if (this.mback == 17) {
					from = this.from_color10;
					to = this.to_color10;
				} else if (this.mback == 18) {
					from = this.from_color11;
					to = this.to_color11;
				} else if (this.mback == 19) {
					from = this.from_color12;
					to = this.to_color12;
				} else if (this.mback == 20) {
					from = this.from_color13;
					to = this.to_color13;
				} else if (this.mback == 21) {
					from = this.from_color14;
					to = this.to_color14;
				} else if (this.mback == 22) {
					from = this.from_color15;
					to = this.to_color15;
				} else if (this.mback == 23) {
					from = this.from_color16;
					to = this.to_color16;
				} else if (this.mback == 24) {
					from = this.from_color17;
					to = this.to_color17;
				} else if (this.mback == 25) {
					from = this.from_color1;
					to = this.to_color1;
				} else if (this.mback == 26) {
					from = this.from_color2;
					to = this.to_color2;
				} else if (this.mback == 27) {
					from = this.from_color3;
					to = this.to_color3;
				} else if (this.mback == 28) {
					from = this.from_color4;
					to = this.to_color4;
				} else if (this.mback == 29) {
					from = this.from_color5;
					to = this.to_color5;
				} else if (this.mback == 30) {
					from = this.from_color6;
					to = this.to_color6;
				} else if (this.mback == 31) {
					from = this.from_color7;
					to = this.to_color7;
				} else if (this.mback == 32) {
					from = this.from_color8;
					to = this.to_color8;
				} else if (this.mback == 33) {
					from = this.from_color9;
					to = this.to_color9;
				} else {
					from = this.from_color10;
					to = this.to_color10;
				}
		
				EmptyBitmapTextureAtlasSource bitm = new EmptyBitmapTextureAtlasSource(
						2, 512);

				LinearGradientFillBitmapTextureAtlasSourceDecorator wg = new LinearGradientFillBitmapTextureAtlasSourceDecorator(
						bitm, new RectangleBitmapTextureAtlasSourceDecoratorShape(),
						from, to, LinearGradientFillBitmapTextureAtlasSourceDecorator.LinearGradientDirection.BOTTOM_TO_TOP);
				backgroundGradientTextureRegion = TextureRegionFactory
						.createFromSource(atlas_gradient, wg, 0, 0);

				// In each branch, only the atlas that received the new source is loaded.
				this.atlas_gradient.load();

			} else {

				// Same picture mapping as AtlasesLoad: index n loads "(n+1).jpg".
				if (mback == 0)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "1.jpg", 0, 0);
				else if (mback == 1)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "2.jpg", 0, 0);
				else if (mback == 2)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "3.jpg", 0, 0);
				else if (mback == 3)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "4.jpg", 0, 0);
				else if (mback == 4)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "5.jpg", 0, 0);
				else if (mback == 5)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "6.jpg", 0, 0);
				else if (mback == 6)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "7.jpg", 0, 0);
				else if (mback == 7)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "8.jpg", 0, 0);
				else if (mback == 8)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "9.jpg", 0, 0);
				else if (mback == 9)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "10.jpg", 0, 0);
				else if (mback == 10)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "11.jpg", 0, 0);
				else if (mback == 11)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "12.jpg", 0, 0);
				else if (mback == 12)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "13.jpg", 0, 0);
				else if (mback == 13)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "14.jpg", 0, 0);
				else if (mback == 14)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "15.jpg", 0, 0);
				else if (mback == 15)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "16.jpg", 0, 0);
				else if (mback == 16)
					backgroundGradientTextureRegion = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(this.atlas_picture, this, "17.jpg", 0, 0);

				this.atlas_picture.load();

			}

			// Same rectangle as in LoadResources; the sort below puts it back under the lights and
			// globe.
			spriteBkg_back = new Sprite(0, 0, screenWidth, screenHeight,
					backgroundGradientTextureRegion,
					this.getVertexBufferObjectManager());
			spriteBkg_back.setZIndex(15);

			this.mScene.attachChild(spriteBkg_back);

			this.mScene.sortChildren();
		} // background

		// Colour changes are stored at once but applied on the next update, when the handler
		// rebuilds the affected layers.
		if (pref_particle_color != particleColor) {
			pref_particle_color = particleColor;
			m_pref_particle_color = true;
		}
		if (pref_touch_color != touchColor) {
			pref_touch_color = touchColor;
			m_pref_touch_color = true;
		}

		// Intensity also uses the particle flag, because part_Q reaches pl1 to pl3 only when they
		// are constructed.
		if (part_Q != intensity) {
			part_Q = intensity;
			m_pref_particle_color = true;
		}

		// Takes effect on the next touch, since _onTouch reads scroll on each event.
		if (scroll != scrollPref)
			scroll = scrollPref;

		// Toggling touches reuses the touch flag; the handler then removes the layer and builds a
		// new one only when touches are on.
		if (touch != touchPref) {
			touch = touchPref;
			m_pref_touch_color = true;
		}

		// Tree change: both globe atlases are emptied and both globe sprites detached. When isTree
		// holds, the globe image and the newly chosen object are refilled, loaded and placed with
		// the same geometry as in LoadResources.
		if (treeNoSelect != treePref) {
			treeNoSelect = treePref;

			if (this.atlas_globe != null)
				atlas_globe.clearTextureAtlasSources();
			if (this.atlas_globe_obj != null)
				atlas_globe_obj.clearTextureAtlasSources();

			if (this.sprite_globe != null) {
				this.sprite_globe.detachSelf();
				this.sprite_globe = null;
			}
			if (this.sprite_globe_obj != null) {
				this.sprite_globe_obj.detachSelf();
				this.sprite_globe_obj = null;
			}

			if (this.isTree) {

				region_globe = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(atlas_globe, this, "globe2.png", 0,
								0);
				if (treeNoSelect == 0) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o1.png",
									0, 0);
				}

				else if (treeNoSelect == 1) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o2.png",
									0, 0);
				}

				else if (treeNoSelect == 2) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o3.png",
									0, 0);
				} else if (treeNoSelect == 3) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o4.png",
									0, 0);
				} else if (treeNoSelect == 4) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o5.png",
									0, 0);
				} else if (treeNoSelect == 5) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o6.png",
									0, 0);
				} else if (treeNoSelect == 6) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o7.png",
									0, 0);
				} else if (treeNoSelect == 7) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o8.png",
									0, 0);
				} else if (treeNoSelect == 8) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o9.png",
									0, 0);
				} else if (treeNoSelect == 9) {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o10.png",
									0, 0);
				} else {
					region_globe_obj = BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(atlas_globe_obj, this, "o11.png",
									0, 0);
				}

				this.atlas_globe.load();
				this.atlas_globe_obj.load();

				if (screenWidth < screenHeight) {

					sprite_globe_obj = new Sprite(
							screenWidth / 2
									- region_globe_obj.getWidth()
									/ 2.0f
									* screenWidth
									/ 654.54f,

							screenHeight
									- region_globe_obj.getHeight()
									* screenWidth
									/ 654.54f
									- 0.277f * (this.region_globe.getHeight()
											* screenWidth / 680.0f),
							region_globe_obj.getWidth()
									* screenWidth
									/ 654.54f,
							region_globe_obj.getHeight()
									* screenWidth
									/ 654.54f,
							region_globe_obj,
							this.getVertexBufferObjectManager());

				} else {

					sprite_globe_obj = new Sprite(screenWidth / 2
							- region_globe_obj.getWidth() / 3.0f,
							screenWidth
									- region_globe_obj.getHeight() * screenHeight
									/ 654.54f
									- 0.277f * (this.region_globe.getHeight()
											* screenWidth / 680.0f),
							region_globe_obj.getWidth() * screenHeight
									/ 854.54f,
							region_globe_obj.getHeight() * screenHeight
									/ 854.54f,
							region_globe_obj,
							this.getVertexBufferObjectManager());
				}
			
				// Same z-indices as LoadResources, with the object at 22 over the globe at 20.
				sprite_globe_obj.setZIndex(22);
				this.mScene.attachChild(sprite_globe_obj);

				sprite_globe = new Sprite(0, 0, screenWidth, screenHeight,
						region_globe, this.getVertexBufferObjectManager());
				sprite_globe.setZIndex(20);
				this.mScene.attachChild(sprite_globe);

				this.mScene.sortChildren();

			}

		}

		// A change to any of the three snow settings rebuilds the whole layer. The atlas is
		// emptied, refilled with the chosen image and loaded whether or not snow is now on.
		if (mSnowOnOff != snowOnOff || mSnowType != snowType
				|| mSnowQuantity != snowQuantity) {
			mSnowOnOff = snowOnOff;
			mSnowType = snowType;
			mSnowQuantity = snowQuantity;

			if (this.particleSnowflake != null) {
				this.particleSnowflake.detachSelf();
				this.particleSnowflake = null;
			}
			if (this.atlassnow != null)
				atlassnow.clearTextureAtlasSources();

			// Type 0 loads particle2.png, 1 loads particle1.png and any other value snow.png, as
			// in AtlasesLoad.
			if (this.mSnowType == 0)
				regionSnowflake = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlassnow, this, "particle2.png",
								0, 0);
			else if (this.mSnowType == 1)
				regionSnowflake = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlassnow, this, "particle1.png",
								0, 0);
			else

				regionSnowflake = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(this.atlassnow, this, "snow.png", 0,
								0);

			this.atlassnow.load();

			if (this.mSnowOnOff) {
				// Rebuilt with the same arguments as in LoadResources, passing screenWidth / 2
				// directly. It reads sprite_globe_obj, so the globe object must exist.
				particleSnowflake = new ParticleSnowflakes(
						0,
						spriteBkg_back.getWidth(),
						screenHeight,
						this.mSnowQuantity * 200,

						this.regionSnowflake,
						this.getVertexBufferObjectManager(),

						mSnowSpeed * 10,
						sprite_globe_obj.getY() + screenHeight / 20,
						screenWidth / 2, sprite_globe_obj.getWidth());
				particleSnowflake.setZIndex(23);
				this.mScene.attachChild(particleSnowflake);
			}

			this.mScene.sortChildren();
		}

	}
}
