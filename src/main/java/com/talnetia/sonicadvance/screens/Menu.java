/*
 * Runs the world and level selection menu: it loads and saves settings and progress through
 * Preferences, scrolls a row of four world cards with pan and fling gestures, and draws either
 * that row or an eight-box level grid for the chosen world. Each frame update dispatches on screen
 * to updateWorld or updateLevel, and draw follows the same split. Switching screens goes through a
 * Transition whose completion calls transitionDone, which flips screen and restarts the icon and
 * level tweens. The gesture callbacks and updateSwipe share menuPos, flingVel and targetMenuPos,
 * and the callbacks act only while active and on the world screen.
 */
package com.talnetia.sonicadvance.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.talnetia.sonicadvance.Main;
import com.talnetia.sonicadvance.interfaces.TransitionListener;
import com.talnetia.sonicadvance.utils.Assets;
import com.talnetia.sonicadvance.utils.Transition;
import com.talnetia.sonicadvance.utils.Tweenable;
import com.talnetia.sonicadvance.utils.TweenableAccessor;

public class Menu extends GestureDetector.GestureAdapter implements TransitionListener {

	final boolean DEBUG_MENU = false;
	/**
	 * Screen width divided by 800, so it is 1 on an 800-wide display; being static, it is computed
	 * when the class loads, so Gdx.graphics must already exist then.
	 */
	protected  static final float Sx = Gdx.graphics.getWidth() / 800f;

	static final int WORLD = 0;
	static final int LEVEL = 1;

	public static final int WORLDS_MADE = 4;
	/**
	 * Indexed by world; world 0 is always open since the total is never negative, world 1 needs 18
	 * stars. It needs at least WORLDS_MADE entries because draw reads it for every world.
	 */
	static final int[] STARS_REQUIRED = { 0, 18, 40, 66 };

	public boolean active;
	public boolean musicOn;
	public boolean soundOn;
	public int levelToLoad;
	public boolean loadingWorld;
	public boolean loadingShop;

	float scrollVel;
	/**
	 * Level rows start 260 units off their places and levelTween is tweened up to this value,
	 * which brings the offset to zero.
	 */
	float tweenLevelOffset = 260;
	float[] worldScale = new float[4];
	/**
	 * 32 slots hold 4 worlds of 8 levels, indexed as currentWorld * 8 + box.
	 */
	public boolean[] levelUnlocked = new boolean[32];
	public int[] starsCollected = new int[32];
	private Rectangle scrollableArea = new Rectangle(Sx, 101, 800, 302);
	private int currentWorld;
	private int screen;
	private int totalStarsCollected;
	float glowRot;
	Vector2 lerp = new Vector2();
	Vector2 lerpTarget = new Vector2();
	float delta;
	/**
	 * Horizontal scroll of the world row; world i is centred when menuPos is -500 * i, and
	 * updateSwipe keeps it within -1700 to 200.
	 */
	float menuPos;
	float flingVel;
	float targetMenuPos;

	Rectangle exitRect = new Rectangle(21, 404, 134, 65); // exit Rectangle
	Rectangle linkRect = new Rectangle(15, 12, 254, 67); // link
	Rectangle rateRect = new Rectangle(700, Sx, 100f, 100); // rate
	Rectangle soundRect = new Rectangle(622, 400, 68, 68); // Sound Rectangle
	Rectangle musicRect = new Rectangle(721, 400, 68, 68); // music Rectangle
	Rectangle[] levelRect = new Rectangle[8]; // 4x2 level Rectangles

	Main main;
	SpriteBatch batch;
	Assets assets;
	Preferences prefs;
	private GestureDetector detector;
	Transition transition;
	Tweenable levelTween;
	Tweenable exitIconTween;
	Tweenable iconTween;

	/* CONSTRUCTOR */

	public Menu(final Main main) {
		this.main = main;
		batch = main.b;
		assets = main.a;
		prefs = main.prefs;
		detector = new GestureDetector(this);
		transition = new Transition(main);
		transition.addListener(this);
		levelTween = new Tweenable();
		exitIconTween = new Tweenable();
		iconTween = new Tweenable();
		int k = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 4; j++) {
				// k runs 0 to 7 row by row, the same order draw uses; for example k = 5 gives j =
				// 1, i = 1, a box at (237, 80).
				levelRect[k++] = new Rectangle(67 + j * 170, 230 - 150 * i,
						138, 141);
			}
		}
		// loadData writes main.game.ratedApp, so main.game and main.prefs must exist before this
		// constructor runs.
		loadData();
	}

	/**
	 * load registers the gesture detector and starts tweens on main.tweenManager, so it is kept
	 * out of the constructor.
	 */
	public void postConstruct() {
		load();
	}

	public void updateSwipe() {
		if (flingVel > 3.5f || flingVel < -3.5f) {
			menuPos += flingVel;
		} else {
			menuPos += flingVel;
		}

		// Friction is applied per call, not per second: a velocity of 10 falls below the 3.5 snap
		// threshold after 15 calls (10 * 0.93^15 is about 3.37).
		flingVel *= 0.93f;

		// non scrollable area
		if (menuPos > 200) {
			menuPos = 200;
			flingVel = Sx;
		}
		// non scrollable area
		if (menuPos < -1700) {
			menuPos = -1700;
			flingVel = Sx;
		}

		// world size
		for (int i = 0; i < 4; i++) {
			// Scale is 1 when the world is centred and drops 0.2 per 400 units of distance,
			// floored at 0.75; with menuPos at -300, world 0 gets 0.85 and world 1 gets 0.9.
			worldScale[i] = (1 - Math.abs(0 - i * 500 - menuPos) / 400 * 0.2f);
			if (worldScale[i] < 0.75f) {
				worldScale[i] = 0.75f;
			}
		}

		// Snapping waits until the finger is up and the fling has slowed, so it never fights a
		// drag.
		if (main.isTouched || flingVel < -3.5f || flingVel > 3.5f)
			return;

		// The largest scale marks the nearest world; a tie keeps the lower index because the test
		// is strict.
		float maxScale = -1;
		int maxScaleAt = -1;
		for (int i = 0; i < 4; i++) {
			if (worldScale[i] > maxScale) {
				maxScale = worldScale[i];
				maxScaleAt = i;
			}
		}

		targetMenuPos = maxScaleAt * -500;
		currentWorld = maxScaleAt;

		if (menuPos > targetMenuPos) {
			// The step is distance / 20 + 0.1, scaled by delta * 60 so it is about the same per
			// second at any frame rate; 100 units away at 60 fps moves 5.1 units. The inner check
			// stops overshoot.
			menuPos -= (delta * 60) * (Math.abs(targetMenuPos - menuPos) / 20+0.1f);
			if (menuPos < targetMenuPos) {
				menuPos = targetMenuPos;
			}
		} else if (menuPos < targetMenuPos) {
			menuPos += (delta * 60) * (Math.abs(targetMenuPos - menuPos) / 20+0.1f);
			if (menuPos > targetMenuPos) {
				menuPos = targetMenuPos;
			}
		}
	}

	/**
	 * Resets to the world screen; iconTween then scales the icons from Sx to 1 over one second
	 * after a half-second delay.
	 */
	public void load() {
		active = true;
		loadingShop = false;
		screen = WORLD;
		assets.loadMenu(true);
		Gdx.input.setInputProcessor(detector);
		iconTween.setX(Sx);
		Tween.to(iconTween, TweenableAccessor.X, 1f).target(1f).delay(0.5f)
				.ease(TweenEquations.easeOutBack).start(main.tweenManager);
		updateTotalStars();
		assets.loadMusic(Main.MUSIC_MENU);
	}

	/**
	 * Sums all 32 levels, whichever world they belong to.
	 */
	void updateTotalStars() {
		totalStarsCollected = 0;
		for (int i = 0; i < starsCollected.length; i++) {
			totalStarsCollected += starsCollected[i];
		}
	}

	public void dispose() {
		active = false;
		assets.loadMenu(false);
	}

	/**
	 * delta is kept in a field because updateSwipe and updateLoadingWorld take no argument;
	 * glowRot falls by 1 per frame, not per second.
	 */
	public void update(float delta) {
		this.delta = delta;

		transition.update(delta);
		if (screen == WORLD) {
			updateWorld();
		} else {
			updateLevel();
		}
		glowRot -= 1;
	}

	void updateLevel() {
		// Acts only while main.backDelay is negative and then sets it to 0.5, which blocks this
		// branch until it falls below zero again, so a held key does not fire each frame.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			if (main.backDelay < 0) {
				main.backDelay = 0.5f; // set a delay of 0.5 seconds
				// Transition id 0 is ignored by transitionDone, which sees screen == LEVEL and
				// returns to the world row.
				transition.start(0);
			}
		}

		if (!main.justTouched)
			return;

		if (exitRect.contains(main.x, main.y)) {
			transition.start(0);
		}

		// The eight boxes do not overlap, so at most one matches a touch even without a break.
		for (int i = 0; i < 8; i++) {
			if (levelRect[i].contains(main.x, main.y)) {
				// For example world 2, box 3 starts level 19.
				loadLevel(currentWorld * 8 + i); // 8 levels each world
			}
		}
	}

	void loadLevel(int level) {
		// A locked level is ignored without any feedback.
		if (levelUnlocked[level]) {
			levelToLoad = level;
			main.changeScreen(Main.GAME);
		}
	}

	void updateWorld() {
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			if (main.backDelay < 0) {
				main.backDelay = 0.5f; // set a delay of 0.5 seconds
				// Back on the world screen leaves the app instead of changing screen.
				Gdx.app.exit();
			}
		}

		// While a world is opening, swiping and icon taps are skipped and only the card grows.
		if (loadingWorld) {
			updateLoadingWorld();
			return;
		}

		// loadingShop is cleared in load; while it is set, nothing past the back key runs.
		if (loadingShop) {
			return;
		}

		updateSwipe();

		if (!main.justTouched)
			return;

		// The checks run in order and the first hit wins, so one touch triggers at most one
		// action.
		if (rateRect.contains(main.x, main.y)) // Rate the game Rectangle
		{
			// ratedApp is stored by saveData with the other settings.
			main.game.ratedApp = true;
			main.com.openURL("market://details?id=com.talnetia.sonicadvance");
		} else if (soundRect.contains(main.x, main.y)) // Sound Rectangle
		{
			soundOn = !soundOn;
		} else if (musicRect.contains(main.x, main.y)) // Music Rectangle
		{
			musicOn = !musicOn;
		} else if (linkRect.contains(main.x, main.y)) // Link Rectangle
		{
			showLink();
		}
	}

	void updateLoadingWorld() {
		// The card grows by 1.2 per second from its snapped scale near 1, so it passes 1.3 after
		// about a quarter second; started() keeps the transition from being restarted each frame.
		worldScale[currentWorld] += delta * 1.2f;

		if (worldScale[currentWorld] > 1.3f && !transition.started()) {
			transition.start(0);
		}
	}

	void loadWorld() {
		// With 20 stars, worlds 0 and 1 open and world 2, needing 40, does not. The input
		// processor stays null through the level screen, which polls main.justTouched, until
		// transitionDone restores the detector on the way back.
		if (totalStarsCollected >= STARS_REQUIRED[currentWorld]) {
			loadingWorld = true;
			Gdx.input.setInputProcessor(null);
		}
	}

	void loadData() {
		// The soundOn key marks that saveData has run, since it writes all keys together; libGDX
		// returns 0 or false for any key that is absent.
		if (prefs.contains("soundOn")) {
			soundOn = prefs.getBoolean("soundOn");
			musicOn = prefs.getBoolean("musicOn");
			main.game.ratedApp = prefs.getBoolean("ratedApp");

			for (int i = 0; i < starsCollected.length; i++) {
				starsCollected[i] = prefs.getInteger("starsCollected" + i);
			}
			for (int i = 0; i < levelUnlocked.length; i++) {
				levelUnlocked[i] = prefs.getBoolean("levelUnlocked" + i);
			}
			updateTotalStars();
		} else // first time run
		{
			soundOn = true;
			musicOn = true;
			// On a first run only the first level of the first world is playable.
			levelUnlocked[0] = true;
		}
	}

	/**
	 * Writes the same keys loadData reads; with libGDX Preferences these puts reach storage when
	 * flush is called on prefs.
	 */
	public void saveData() {
		prefs.putBoolean("soundOn", soundOn);
		prefs.putBoolean("musicOn", musicOn);
		prefs.putBoolean("ratedApp", main.game.ratedApp);
		for (int i = 0; i < starsCollected.length; i++) {
			prefs.putInteger("starsCollected" + i, starsCollected[i]);
		}
		for (int i = 0; i < levelUnlocked.length; i++) {
			prefs.putBoolean("levelUnlocked" + i, levelUnlocked[i]);
		}

	}

	public void draw() {
		batch.setColor(1, 1, 1, 1);
		batch.begin();

		// The background is drawn opaque with lerp.y as its x and lerp.x as its y, easing halfway
		// to the tilt target each frame; the 1.1 scale around its centre leaves 40 units of margin
		// across and 24 up and down.
		batch.disableBlending();
		lerpTarget.set(Gdx.input.getAccelerometerX() * 2f, Gdx
				.input.getAccelerometerY() * 2f);
		lerp.lerp(lerpTarget, 0.5f);
		batch.draw(assets.menuR, lerp.y, lerp.x, 400, 240, 800, 480, 1.1f,
				1.1f, 0);
		batch.enableBlending();

		if (screen == WORLD) {
			batch.draw(assets.worldSelectR, 250, 380); // draw the world select
														// Texture

			float starRotation = 0;

			// The gift icon is centred on (145, 55) and scaled by iconTween along with the other
			// corner icons.
			batch.draw(assets.dayGiftR, 145 - (assets.getTextureWidth(assets.dayGiftR)) / 2f,
					55 - (assets.getTextureHeight(assets.dayGiftR)) / 2f, (assets.getTextureWidth(assets.dayGiftR)) / 2f,
                            (assets.getTextureHeight(assets.dayGiftR)) / 2f, (assets.getTextureWidth(assets.dayGiftR)),
                            (assets.getTextureHeight(assets.dayGiftR)), iconTween.getX(), iconTween.getX(), 0);

			for (int i = 0; i < WORLDS_MADE; i++) {
				// The opening world is skipped here and drawn last so it ends up above the icons.
				if (loadingWorld && i == currentWorld) {
					continue;
				}

				// A locked world is tinted dark gray, and the tint is reset to white before its
				// lock and star overlays.
				if (totalStarsCollected < STARS_REQUIRED[i]) {
					batch.setColor(Color.DARK_GRAY);
					// bg
					batch.draw(assets.worldR[i],
							400 - (assets.getTextureWidth(assets.worldR[i])) / 2f
									+ i * 500 + menuPos,
							85, (assets.getTextureWidth(assets.worldR[i])) / 2f,
                            (assets.getTextureHeight(assets.worldR[i])) / 2f,
                            (assets.getTextureWidth(assets.worldR[i])), (assets.getTextureHeight
                            (assets.worldR[i])),
							worldScale[i], worldScale[i], 0);
					batch.setColor(Color.WHITE);

					// locked
					batch.draw(assets.worldLockedR,
							400 - (assets.getTextureWidth(assets.worldLockedR)) / 2f
									+ i * 500 + 9 + menuPos,
							85 + 19 + (1 - worldScale[i]) * 100,
                            (assets.getTextureWidth(assets.worldLockedR)) / 2f,
                            (assets.getTextureHeight(assets.worldLockedR)) / 2f,
                            (assets.getTextureWidth(assets.worldLockedR)),
                            (assets.getTextureHeight(assets.worldLockedR)),
							worldScale[i], worldScale[i], 0);

					// draw star icons
					batch.draw(assets.starReqR, 360 + i * 500 + menuPos,
							133 + 85 + (1 - worldScale[i]),
							(assets.getTextureWidth(assets.starReqR)) / 2f,
                            (assets.getTextureHeight(assets.starReqR)) / 2f,
                            (assets.getTextureWidth(assets.starReqR)),
                            (assets.getTextureHeight(assets.starReqR)),
							worldScale[i], worldScale[i], starRotation);

					// assets.font's scale is shared, so each text draw sets its own; the max keeps
					// it above zero. The 810-wide centred box starting at i * 500 + menuPos
					// centres the text near the card's centre.
					assets.font.getData().setScale(Math.max(0.01f, worldScale[i] * 0.5f));
					// draw number of stars required
					assets.font.draw(batch, "+" + STARS_REQUIRED[i],
							i * 500 + menuPos,
							133 + 85 + 52 - (1 - worldScale[i]) * 10, 810,
							Align.center, true);

				} else {
					batch.draw(assets.worldR[i],
							400 - (assets.getTextureWidth(assets.worldR[i])) / 2f
									+ i * 500 + menuPos,
							85, (assets.getTextureWidth(assets.worldR[i])) / 2f,
                            (assets.getTextureHeight(assets.worldR[i])) / 2f,
                            (assets.getTextureWidth(assets.worldR[i])), (assets.getTextureHeight
                            (assets.worldR[i])),
							worldScale[i], worldScale[i], 0);
					batch.draw(assets.worldPlayR,
							409 - (assets.getTextureWidth(assets.worldPlayR)) / 2f
									+ i * 500 + menuPos,
							85 + 19 + (1 - worldScale[i]) * 100,
                            (assets.getTextureWidth(assets.worldPlayR)) / 2f,
                            (assets.getTextureHeight(assets.worldPlayR)) / 2f,
                            (assets.getTextureWidth(assets.worldPlayR)),
                            (assets.getTextureHeight(assets.worldPlayR)),
							worldScale[i], worldScale[i],
							0);
				}
			}

			// The star counter icon sits at (90, 391) with a glow behind it that turns by glowRot.
			batch.draw(assets.starWorldR, 90 - (assets.getTextureWidth(assets.starWorldR)) / 2f,
					391 - (assets.getTextureHeight(assets.starWorldR)) / 2f, (assets.getTextureWidth(assets.starWorldR)) / 2f,
                            (assets.getTextureHeight(assets.starWorldR)) / 2f, (assets.getTextureWidth(assets.starWorldR)),
                            (assets.getTextureHeight(assets.starWorldR)),
					iconTween.getX(), iconTween.getX(), Sx);

			batch.draw(assets.glowR, 90 - (assets.getTextureWidth(assets.glowR)) / 2f,
					391 - (assets.getTextureHeight(assets.glowR)) / 2f,
                    (assets.getTextureWidth(assets.glowR)) / 2f,
                    (assets.getTextureHeight(assets.glowR)) / 2f,
                    (assets.getTextureWidth(assets.glowR)), (assets.getTextureHeight(assets.glowR)),
					iconTween.getX(), iconTween.getX(), glowRot);

			// The font scale follows iconTween so the star count pops in with the icons.
			assets.font.getData().setScale(Math.max(0.01f, iconTween.getX() * 0.86f)); // scale
			// font
			// draw number of stars earned
			assets.font.draw(batch, Integer.toString(totalStarsCollected),
					13 - (1 - iconTween.getX() * 1), 391 + 4 - (1 - iconTween.getX() * 30),
                    150, Align.center, true);

			batch.draw(assets.iconRateR, 790 - assets.getTextureWidth(assets.iconRateR), 10,
					(assets.getTextureWidth(assets.iconRateR)) / 2f, (assets.getTextureHeight(assets.iconRateR)) / 2f,
                            (assets.getTextureWidth(assets.iconRateR)), (assets.getTextureHeight(assets.iconRateR)),
					iconTween.getX(), iconTween.getX(), Sx);

			// Both toggles take their size and position from soundOnR, so all four images are laid
			// out alike.
			batch.draw(soundOn ? assets.soundOnR : assets.soundOffR, 621, 470
					- assets.getTextureHeight(assets.soundOnR), (assets.getTextureWidth(assets.soundOnR)) / 2f, (assets
					.getTextureHeight(assets.soundOnR)) / 2f, (assets.getTextureWidth(assets.soundOnR)),
					(assets.getTextureHeight(assets.soundOnR)), iconTween.getX(), iconTween.getX(), Sx);

			batch.draw(musicOn ? assets.musicOnR : assets.musicOffR, 790
					- assets.getTextureWidth(assets.soundOnR), 470
					- assets.getTextureHeight(assets.soundOnR), (assets.getTextureWidth(assets.soundOnR)) / 2f, (assets
					.getTextureHeight(assets.soundOnR)) / 2f, (assets.getTextureWidth(assets.soundOnR)),
					(assets.getTextureHeight(assets.soundOnR)), iconTween.getX(), iconTween.getX(), Sx);

			// Drawn last while opening, growing with the scale updateLoadingWorld raises.
			if (loadingWorld) {
				batch.draw(assets.worldR[currentWorld],
						400 - assets.getTextureWidth(assets.worldR[currentWorld]) / 2f
								+ currentWorld * 500 + menuPos,
						85,
						(assets.getTextureWidth(assets.worldR[currentWorld])) / 2f,
                        (assets.getTextureHeight(assets.worldR[currentWorld])) / 2f,
                        (assets.getTextureWidth(assets.worldR[currentWorld])), (assets
                        .getTextureHeight(assets.worldR[currentWorld])),
						worldScale[currentWorld], worldScale[currentWorld], Sx);
				batch.draw(
						assets.worldPlayR,
						(409 - (assets.getTextureWidth(assets.worldPlayR)) / 2f)
								+ currentWorld * 500 + menuPos - 10
								* (1 - worldScale[currentWorld]),
						104 + 90 * (1 - worldScale[currentWorld]),
                        (assets.getTextureWidth(assets.worldPlayR)) / 2f,
                        (assets.getTextureHeight(assets.worldPlayR)) / 2f,
                        (assets.getTextureWidth(assets.worldPlayR)),
                        (assets.getTextureHeight(assets.worldPlayR)),
						worldScale[currentWorld], worldScale[currentWorld], Sx);
			}

		} else // level select
		{
			assets.font.getData().setScale(1); // scale font
			batch.draw(assets.levelSelectR, 250, 380); // draw the “levels”
														// Texture
			int k = 0;
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 4; j++) {
					// The top row (k < 4) sits above its place and the bottom row below, both by
					// 260 - levelTween.getX(); halfway through, at 130, each row is 130 away, so
					// the rows slide in from above and below.
					float yOff = (k < 4 ? tweenLevelOffset - (levelTween.getX())
							: -tweenLevelOffset + (levelTween.getX()));
					// Box positions match levelRect without yOff, so taps during the slide use the
					// final layout.
					batch.draw(assets.levelBoxR, 67 + j * 170, 230 - 150 * i + yOff); // draw
																			// level
																			// box
					for (int u = 0; u < starsCollected[currentWorld * 8 + k]; u++) {
						/* draw stars collected */
						batch.draw(assets.starCollectedR[u], 71 + j * 170 + u * 45,
								230 + 85 - 150 * i + yOff);
					}
					// A locked level shows a lock instead of its number.
					if (levelUnlocked[currentWorld * 8 + k]) {
						assets.font.draw(batch, String.valueOf(k + 1), 67 + j * 170 + 54, 230
								- 100 - 150 * i + yOff + 180);
					} else {
						batch.draw(assets.levelLockedR, 67 + j * 170 + 51, 230 + 35 - 150 * i + yOff);
					}

					k++;
				}
			}

			// The exit icon's scale follows exitIconTween, started in transitionDone.
			batch.draw(assets.exitR, 20, 400, (assets.getTextureWidth(assets.exitR)) / 2f,
                    (assets.getTextureHeight(assets.exitR)) / 2f,
                    assets.getTextureWidth(assets.exitR), assets.getTextureHeight(assets.exitR),
					exitIconTween.getX(),
					exitIconTween.getX(), Sx);
		}

		batch.end();
		// The transition is drawn after the batch is ended, so it lies over the whole menu.
		transition.draw();
	}

	@Override
	public void transitionDone(int id) {
		// Recentres the row on the current world so it is in place on return.
		menuPos = currentWorld * -500;
		flingVel = Sx;

		if (screen == WORLD) {
			loadingWorld = false;
			screen = LEVEL;
			// Going to the level grid, the rows start sliding after 0.3 s and the exit icon
			// appears after 0.7 s.
			Tween.to(levelTween, TweenableAccessor.X, 1f).target(tweenLevelOffset).ease(TweenEquations.easeOutQuint)
					.delay(0.3f).start(main.tweenManager);
			Tween.to(exitIconTween, TweenableAccessor.X, 1f).target(1f).delay(0.7f).ease(TweenEquations.easeOutBack)
					.start(main.tweenManager);
		} else {
			// Back on the world row, the detector cleared by loadWorld is restored and the tweened
			// values are reset for the next entry.
			Gdx.input.setInputProcessor(detector);
			Tween.to(iconTween, TweenableAccessor.X, 1f).target(1f).delay(0.5f)
					.ease(TweenEquations.easeOutBack).start(main.tweenManager);
			screen = WORLD;
			levelTween.setX(Sx);
			exitIconTween.setX(Sx);
			iconTween.setX(Sx);
		}
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		if (!active)
			return false;
		if (screen == LEVEL)
			return false;

		if (!scrollableArea.contains(main.x, main.y)) {
			return false;
		}

		// A world opens only once the row has settled within 30 units of its snap target and the
		// touch lies in the middle band from 120 to 680.
		if (Math.abs(menuPos - targetMenuPos) < 30) {
			if (main.x > 120 && main.x < 680) {
				loadWorld();
			}
		}
		// Returning false leaves the event unconsumed for any other handler.
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		if (!active)
			return false;
		if (screen == LEVEL)
			return false;

		if (!scrollableArea.contains(main.x, main.y)) {
			return false;
		}
		scrollVel = Sx;
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		if (!active)
			return false;
		if (screen == LEVEL)
			return false;

		if (scrollableArea.contains(main.x, main.y)) {
			// Divides by 35 and by Sx to get units per update; a 700 px/s fling on an 800-wide
			// screen gives 20, which updateSwipe then decays.
			flingVel = ((velocityX / 35) / Sx);
		}
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (!active)
			return false;
		if (screen == LEVEL)
			return false;

		if (scrollableArea.contains(main.x, main.y)) {
			scrollVel = Sx;
			// Dividing by Sx turns screen pixels into 800-wide units so the row follows the
			// finger.
			menuPos += deltaX / Sx;
		}

		return false;
	}

	void showLink() {
		main.com.showNativeLink();
	}

}
