/*
 * Runs the game loop on an 800x480 virtual screen. It first loads assets, then switches between
 * the menu and game screens through a fade to black. Each render clamps the frame time, maps
 * touches into virtual coordinates, eases the music volume, advances the transition, and then
 * updates and draws the active screen. screen starts at LOADING (0); once assets finish,
 * postConstruct restores the saved score, creates the player and fades in the menu. A switch is
 * requested with changeScreen but applied only while the screen is fully black, and progress is
 * written to preferences when the app pauses.
 */
package com.talnetia.sonicadvance;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.talnetia.sonicadvance.entities.Player;
import com.talnetia.sonicadvance.interfaces.Communicator;
import com.talnetia.sonicadvance.interfaces.RewardVideoHelper;
import com.talnetia.sonicadvance.screens.Game;
import com.talnetia.sonicadvance.screens.Menu;
import com.talnetia.sonicadvance.utils.Assets;
import com.talnetia.sonicadvance.utils.CamHandler;
import com.talnetia.sonicadvance.utils.NativeAd;
import com.talnetia.sonicadvance.utils.Tweenable;
import com.talnetia.sonicadvance.utils.TweenableAccessor;

public class Main extends ApplicationAdapter{
	public static final boolean REDIRECTS_ACTIVE = true;
	
	public static final int LOADING = 0;
	public static final int GAME = 1;
	public static final int MENU = 2;
	public static final int SHOP = 3;
	public static final int GAME_FROM_VICTORY = 4;
	
	public static final int MUSIC_MENU = 0, MUSIC_GRASS = 1, MUSIC_DESERT = 2, MUSIC_DUNGEON = 3, MUSIC_IMMORTAL = 4, MUSIC_PIRATE = 5, MUSIC_SPEED = 6, MUSIC_ICE = 7;
	public float MUSIC_VOLUME = .5f;	
	/**
	 * Set from the Android side while a dialog is open; the menu or game is still drawn but not
	 * updated.
	 */
	boolean skipUpdate = false;
	
	public boolean isTouched, justTouched, initializationDone, gameLoaded;
	public RewardVideoHelper rewardVideoH;
	public NativeAd nativeAd;		
	public Communicator com;
	public SpriteBatch b;
	public SkeletonRenderer renderer;
	public Assets a;
	public Game game;
	public Menu menu;
	public Player player;
	public TweenManager tweenManager;
	public CamHandler camHandler;
	public Preferences prefs;
	/**
	 * screen is the screen being run; newScreen is the target that changeScreen sets, applied only
	 * at full black.
	 */
	public int screen, newScreen;
	/**
	 * transitionAlpha is the black overlay's opacity and moves toward transitionTarAlpha, which is
	 * 0 or 1; x and y hold the touch position in 800x480 units.
	 */
	public float transitionAlpha, transitionTarAlpha, x, y, backDelay;
	private float blackTimer;
	OrthographicCamera cam;
	
	public Main(Communicator com){
		gameLoaded = false;
		this.com = com;
	}
	
	@Override
	public void create () {
		
		renderer = new SkeletonRenderer();
		prefs = Gdx.app.getPreferences("platformer");
		b = new SpriteBatch();
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800f, 480f);
		a = new Assets(b);
		
		
		Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
		tweenManager = new TweenManager();
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800f, 480f);
		camHandler = new CamHandler(cam);
		cam.zoom = 1;
		
		game = new Game(this);
		menu = new Menu(this);
		nativeAd = new NativeAd(this);
		rewardVideoH = new RewardVideoHelper(this);		
		
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}
	
	@Override
	public void render () {

		// Capping at 1/30 s means a 0.5 s stall advances the game by only about 0.033 s.
		float dt = Math.min(1f / 30f, Gdx.graphics.getDeltaTime());
		// On a 1600x960 display, a touch at (400, 240) maps to x = 400*800/1600 = 200 and y =
		// (960-240)*480/960 = 360, because libGDX counts touch y from the top.
		x = (Gdx.input.getX() * 800f) / Gdx.graphics.getWidth();
		y = ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f) / Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();
		
		tweenManager.update(dt);
		backDelay -= dt;
		
		// The ad timer counts down on every frame, whichever screen is active.
		game.adTimer -= dt;
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(a.activeMusic != null){
	    	if(menu.musicOn){    		
	    		// Volume moves toward MUSIC_VOLUME at 0.25 per second and is clamped at the
	    		// target; rising from 0 to 0.5 takes 2 s.
	    		if(a.activeMusic.getVolume() < MUSIC_VOLUME){
	    			a.activeMusic.setVolume(a.activeMusic.getVolume() + (dt / 4));
	    			if(a.activeMusic.getVolume() > MUSIC_VOLUME) a.activeMusic.setVolume(MUSIC_VOLUME);
	    		} else if(a.activeMusic.getVolume() > MUSIC_VOLUME){
	    			a.activeMusic.setVolume(a.activeMusic.getVolume() - (dt / 4));
	    			if(a.activeMusic.getVolume() < MUSIC_VOLUME) a.activeMusic.setVolume(MUSIC_VOLUME);
	    		}
	    	}    		
	    	boolean musicPlaying = a.activeMusic.isPlaying();
	    	if(menu.musicOn && !musicPlaying) a.activeMusic.play();
	    	if(!menu.musicOn && musicPlaying) a.activeMusic.pause();		
		}
	
		updateTransitions(dt);		
		
		switch (screen) {
		case LOADING:
			a.update(dt);
			if(a.done){
				// After this point LOADING is never re-entered; postConstruct begins the fade-in
				// from black.
				screen = newScreen = MENU;
				initializationDone = true;
				postConstruct();
			}
			break;
		case MENU:
			if(!skipUpdate) menu.update(dt);
			menu.draw();
			break;
		case GAME:
			if(!skipUpdate) game.update(dt);
			game.draw();			
			break;
		}
		
		// Drawn after the screen so the overlay covers it.
		if(transitionAlpha > 0) drawTransitionOverlay();
	}
	
	void drawTransitionOverlay(){
		
		// The projection is reset here because the screens draw with the same batch and may have
		// changed it.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800f, 480f);
		b.begin();
		b.setColor(1, 1, 1, transitionAlpha);
		b.draw(a.blackR, 0, 0, 800f, 480f);
		b.end();
		
	}
	
	public String convertScore(int s){ // converts score to 10.000 instead of 10000
		// Scores under five digits are returned plain. For 1234567, dots are inserted at index 4
		// and then index 1, giving 1.234.567.
		if(Integer.toString(s).length() >= 5){
			StringBuilder sb = new StringBuilder(Integer.toString(s));
			for(int i = sb.length() - 3;i > 0;i -= 3) sb.insert(i, ".");
			return sb.toString();
		} else return Integer.toString(s);
	}
	
	void setNewScreen(){
		if(screen != newScreen){
			// Returns to the running level without calling loadLevel and only resets the player
			// size, so the level state carries over.
			if(newScreen == GAME_FROM_VICTORY){
				player.setSize(1f);
				screen = GAME;
			}else{
				screen = newScreen;
				switch(screen){
				case MENU:
					menu.load();
					break;
				case GAME:
					game.loadLevel(menu.levelToLoad);
					break;				
				}
			}
		}
	}
	
	void disposeOldScreen(){
		// Only the menu releases resources when it is left; the game screen is kept.
		switch(screen){
		case MENU:
			menu.dispose();
			break;
		}
	}
	
	void updateTransitions(float dt){
		if(transitionAlpha < transitionTarAlpha){
			// At 2 per second a full fade takes 0.5 s. disposeOldScreen runs once, when the fade
			// to black completes and before setNewScreen swaps screens.
			transitionAlpha += dt * 2;
			if(transitionAlpha >= transitionTarAlpha){
				transitionAlpha = transitionTarAlpha;
				disposeOldScreen();
			}
		} else if(transitionAlpha > transitionTarAlpha){
			transitionAlpha -= dt * 2;
			if(transitionAlpha <= transitionTarAlpha) transitionAlpha = transitionTarAlpha;
		}
		
		// The exact comparison works because the fade clamps alpha to a target of exactly 1.
		if(transitionAlpha == 1){
			blackTimer += dt;
			if(blackTimer >= 0.1f){
				// The screen stays black for at least 0.1 s; then the new screen is loaded and the
				// fade back out starts.
				setNewScreen();
				transitionTarAlpha = 0;
			}
		}
	}
	
	public void changeScreen(int screen){
		newScreen = screen;
		blackTimer = 0;
		// Resetting blackTimer gives each switch its full black hold.
		transitionTarAlpha = 1;
	}

	
	public void postConstruct(){		
		getScore();
		player = new Player(this);
		game.postConstruct();
		menu.postConstruct();
		// Starting fully black makes the menu fade in from black after loading.
		transitionAlpha = 1;
		transitionTarAlpha = 0;
		gameLoaded = true;
	}
	
	@Override
	public void resize(int width, int height) {}
	
	@Override
	public void resume(){
		
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		
	}

	@Override
	public void pause(){
		// The guard is needed because the player, score and menu data only exist after
		// postConstruct.
		if(gameLoaded){
			saveScore();
			menu.saveData();
			prefs.flush();
		}
	}
	
	void saveScore(){
		prefs.putInteger("score", game.score);
		prefs.flush();
	}
	

	
	void getScore(){
		// getInteger returns 0 when no score has been saved yet.
		game.score = prefs.getInteger("score");
		game.scoreString = convertScore(game.score);
	}
	
	@Override
	public void dispose () {
		if(a != null) a.dispose();
	}
	
	public void skipUpdate(boolean value){
		skipUpdate = value;
	}
	
	public void log(String l){
		Gdx.app.log("", l);
	}
}
