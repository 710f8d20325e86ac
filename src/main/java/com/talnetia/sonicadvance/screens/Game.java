/*
 * Runs one level of a side-scrolling platformer: it loads a tiled map, builds the level's entities
 * from the map's object and enemy layers, steps them each frame, and draws the world, the HUD, the
 * victory screen and the last-chance screen. loadLevel reads the map layers, picks the level type
 * from the level-number arrays, sets tile properties at runtime and cuts the scatter textures,
 * then calls reset, which rebuilds the objects list from the map. Each frame, update copies Main's
 * input state, fades the on-screen buttons, advances the player, the entities and the floating
 * texts, and handles taps on the end screens; draw then renders everything from back to front.
 * Transitions started through overlay call back transitionDone, which restarts or advances the
 * level. postConstruct must run before loadLevel, because player stays null until postConstruct
 * sets it and loadLevel and reset both use it.
 */
package com.talnetia.sonicadvance.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.talnetia.sonicadvance.Main;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.blueprints.HorizontalEnemy;
import com.talnetia.sonicadvance.entities.Archer;
import com.talnetia.sonicadvance.entities.Bird;
import com.talnetia.sonicadvance.entities.Coin;
import com.talnetia.sonicadvance.entities.CoinBox;
import com.talnetia.sonicadvance.entities.Fireball;
import com.talnetia.sonicadvance.entities.Fish;
import com.talnetia.sonicadvance.entities.Frog;
import com.talnetia.sonicadvance.entities.Ghost;
import com.talnetia.sonicadvance.entities.Platform;
import com.talnetia.sonicadvance.entities.Player;
import com.talnetia.sonicadvance.entities.RandomBox;
import com.talnetia.sonicadvance.entities.Spring;
import com.talnetia.sonicadvance.entities.TileScatter;
import com.talnetia.sonicadvance.entities.Treasure;
import com.talnetia.sonicadvance.entities.Turtle;
import com.talnetia.sonicadvance.entities.Venus;
import com.talnetia.sonicadvance.interfaces.TransitionListener;
import com.talnetia.sonicadvance.utils.Assets;
import com.talnetia.sonicadvance.utils.CamHandler;
import com.talnetia.sonicadvance.utils.FloatingText;
import com.talnetia.sonicadvance.utils.RemovedTile;
import com.talnetia.sonicadvance.utils.ScreenShaker;
import com.talnetia.sonicadvance.utils.TiledHelper;
import com.talnetia.sonicadvance.utils.Transition;
import com.talnetia.sonicadvance.utils.Tweenable;
import com.talnetia.sonicadvance.utils.TweenableAccessor;

import java.util.Random;

public class Game implements TransitionListener {

    /**
     * Value that adTimer is set back to after an interstitial is shown; showInterstitial only
     * shows one once adTimer has dropped below zero.
     */
    protected static final float AD_CD = 60f;

    /**
     * When true, the N key or a tap inside loadNextRect skips to the next level, and draw adds the
     * timer, FPS, level number and hitbox overlays.
     */
    public static boolean DEBUG_MODE = false;
    public static boolean INVINSIBLE = false;

    /**
     * Indices into buttonAlpha and buttonTarAlpha; updateButtonAlpha fades B_UP and B_DOWN twice
     * as fast as the others.
     */
    public static final int B_LEFT = 0;
    public static final int B_RIGHT = 1;
    public static final int B_DOWN = 2;
    public static final int B_UP = 3;
    public static final int B_ATK = 4;

    /**
     * Reference codes passed to overlay.start and handed back to transitionDone; only RESTART and
     * VICTORY_NEXT have a case there.
     */
    public static final int RESTART = 0;
    public static final int VICTORY_NEXT = 1;
    public static final int VICTORY_MENU = 2;
    public static final int SCATTER_FRG = 3;

    /**
     * Level type codes; they also index MUSIC_BY_LEVEL_TYPE, so the order of that array must
     * follow these values.
     */
    public static final int GRASS = 0;
    public static final int DESERT = 1;
    public static final int DUNGEON = 2;
    public static final int ICE = 3;

    /**
     * RGB components in the 0..255 range; draw divides bkColor by 255 before clearing the screen.
     */
    static final float[] BK_GRASS_TOP = { 99, 223, 255 };
    static final float[] BK_GRASS_BOT = { 136, 229, 222 };
    static final float[] BK_ICE_TOP = { 61, 116, 201 };
    static final float[] BK_ICE_BOT = { 124, 206, 236 };

    /**
     * Indexed by levelType in loadLevel to choose the music for the level.
     */
    public static final int[] MUSIC_BY_LEVEL_TYPE = { Main.MUSIC_GRASS, Main.MUSIC_DESERT, Main.MUSIC_DUNGEON, Main.MUSIC_ICE };

    /**
     * Holds whatever a.loadLevel returns; it indexes the menu's star and unlock arrays and decides
     * which levels show the rate prompt.
     */
    public int level;
    public int levelType;

    public int score;
    /**
     * Cached display form of score, rebuilt only in addScore so draw does not reformat the number
     * every frame.
     */
    public String scoreString = "0";

    public float gameTime;

    /**
     * Puts the camera target 50 units ahead of the player's centre on the side the player last
     * moved toward.
     */
    public boolean lastMovedRight = true;
    /**
     * Once true, finishing a level no longer raises the rate prompt.
     */
    public boolean ratedApp;

    public Main m;
    public SpriteBatch b;
    public Assets a;
    public Player player;
    public CamHandler camHandler;

    Tweenable iconTween;
    Tweenable victoryTween;

    /**
     * buttonAlpha is eased toward buttonTarAlpha every update; this class only reads the targets.
     */
    public float[] buttonAlpha = new float[5];
    public float[] buttonTarAlpha = new float[5];

    public ShapeRenderer debug;

    /**
     * Looked up by name in loadLevel; background, grass and underground are null-checked before
     * use because a map may not have them.
     */
    public TiledMapTileLayer mapLayer;
    public TiledMapTileLayer waterLayer;
    public TiledMapTileLayer grassLayer;
    public TiledMapTileLayer backgroundLayer;
    public TiledMapTileLayer undergroundLayer;
    OrthogonalTiledMapRenderer mapRenderer;
    MapLayer objectLayer;
    MapLayer enemiesLayer;
    /**
     * Texture of tile 21, read again on every loadLevel.
     */
    public TextureRegion coinBoxDepletedR;

    public int starsCollected;
    // Existem 3 estrelas por mapa.

    public Transition overlay;
    ScreenShaker shaker;
    public TiledHelper th;

    /**
     * Water animation state: waterAccum collects fractional movement so that waterXOffset moves in
     * whole steps, and waterDeg drives the vertical bob.
     */
    float waterDeg;
    float waterAccum;
    float waterXOffset;
    float waterYOffset;

    /**
     * While victoryScreen is true, the player and the entities stop updating and taps go to the
     * victory buttons.
     */
    public boolean victoryScreen;
    /**
     * Alpha of the red screen-edge overlay; update lowers it every frame and draw shows it only
     * while it is above zero.
     */
    public float redOverlayT;
    float victoryAlpha;

    boolean showRatePrompt;

    private boolean showNative;

    /**
     * Touch areas of the on-screen controls in 800x480 screen space; draw also centres the arrow
     * images on them.
     */
    public Circle leftCirc = new Circle();
    public Circle rightCirc = new Circle();
    public Circle upCirc = new Circle();
    public Circle downCirc = new Circle();
    public Circle shootCirc = new Circle();

    // Map data
    int[] grassLevel = { 0, 1, 2, 3, 4, 5, 6, 7 };
    /**
     * A level belongs to the type whose array contains its number; loadLevel checks grass,
     * dungeon, ice, then desert.
     */
    int[] desertLevel = { 8, 9, 10, 11, 12, 13, 14, 15 };
    int[] dungeonLevel = { 16, 17, 18, 19, 20, 21, 22, 23 };
    int[] iceLevel = { 24, 25, 26, 27, 28, 29, 30, 31 };

    public static final int LEVEL_TO_PLAY = 0;

    public static final boolean START_MENU = true;

    /**
     * Nine 23x23 pieces of a block texture, stored bottom row first, that destroyBlock hands to
     * TileScatter.
     */
    public TextureRegion[] boxScatterR = new TextureRegion[9];
    public TextureRegion[] weakScatterR = new TextureRegion[9];

    /**
     * Every live entity of the level; reset rebuilds it and update drops an entry once its active
     * flag is false.
     */
    public Array<DynamicObject> objects = new Array<DynamicObject>();

    /**
     * Four platform tile textures chosen per level type and passed to each Platform.
     */
    TextureRegion[] platformTextureR = new TextureRegion[4];

    // Defaults
    float time;
    /**
     * delta is stored by update and reused by the helpers and by draw; x, y and the touch flags
     * are copied from Main at the start of each update.
     */
    float delta;
    float x, y;
    boolean isTouched;
    boolean justTouched;

    ParticleEffectPool fxPool;
    Vector3 mouse = new Vector3();
    boolean instructions;
    boolean started;

    float instrAlpha;
    Random gen = new Random();
    public float adTimer = AD_CD;

    /* Buttons */
    Rectangle loadNextRect = new Rectangle(740, 420, 60, 60);

    /**
     * Victory screen hit areas in the fixed 800x480 HUD space used for drawing the overlay.
     */
    Rectangle nextCircle = new Rectangle(482, 81, 125, 51);
    Rectangle restartCircle = new Rectangle(335, 81, 125, 51);
    Rectangle nativeAdRect = new Rectangle(270, 150, 246, 126);
    Rectangle menuCircle = new Rectangle(190, 81, 125, 51);

    /**
     * Hit area of the watch-video button on the last-chance screen.
     */
    Rectangle showRewardedVideoRect = new Rectangle(211, 138, 383, 129);

    float gameOverT;

    /* Rate Prompt */
    Circle rateAcceptCirc = new Circle(400, 139, 80);

    /**
     * rateAcceptCirc confirms the rate prompt; rateDenyCirc only closes it.
     */
    Circle rateDenyCirc = new Circle(553, 326, 40);

    /**
     * Clear colour in 0..255 components, filled by updateBkColor.
     */
    float[] bkColor = new float[3];

    Array<FloatingText> texts = new Array<FloatingText>();

    /**
     * Left x positions of the two parallax background layers; only element 0 of each feeds the
     * draw calls in updateGameBg.
     */
    float[] bg;
    float[] bg2;

    Skeleton victorySkel;
    AnimationState victoryState;
    /**
     * Tiles cleared during play, kept so reset(true) can put them back on a restart.
     */
    Array<RemovedTile> removedTiles = new Array<RemovedTile>();

    /**
     * Only the event callback does any work; the other three overrides are empty.
     */
    AnimationState.AnimationStateListener animListener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void start(TrackEntry entry) {
        }

        @Override
        public void complete(TrackEntry entry) {
        }

        @Override
        public void end(TrackEntry entry) {
        }

        @Override
        public void event(TrackEntry entry, Event event) {
            // A Spine event named "advertisement" in the victory animation turns on the native ad
            // trigger, which lets draw show the ad panel or the fallback image.
            if (event.getData().getName().equals("advertisement"))
                m.nativeAd.setTrigger(true);
        }

    };

    /**
     * Returns the first solid HorizontalEnemy, in objects order, whose box overlaps the player's
     * box, or null; overlapping enemies that are not solid are ignored.
     */
    public HorizontalEnemy enemyCollision() {
        for (DynamicObject o : objects)
            if (o instanceof HorizontalEnemy)
                if (Intersector.overlaps(player.boundingBox, ((HorizontalEnemy) o).boundingBox))
                    if (((HorizontalEnemy) o).solid)
                        return (HorizontalEnemy) o;
        return null;
    }

    public void removeTile(int tileX, int tileY) {
        // The tile is stored before its cell is cleared so a restart can restore it; the cell at
        // this position must exist, otherwise getCell returns null and this throws.
        removedTiles.add(new RemovedTile(tileX, tileY, mapLayer.getCell(tileX, tileY).getTile()));
        mapLayer.getCell(tileX, tileY).setTile(null);
    }

    /**
     * Clears the tile and spawns nine TileScatter pieces on a 3x3 grid of 23-unit steps from the
     * tile's bottom-left corner. Slots run 0..8 from the bottom row up, matching the bottom-first
     * order of the scatter arrays. With 70-unit tiles, tile (4,2) gives pieces from (280,140) to
     * (326,186).
     */
    public void destroyBlock(int tileX, int tileY, TextureRegion[] texture, float velScl) {
        removeTile(tileX, tileY);
        int slot = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                objects.add(new TileScatter(this, slot++,
                        tileX * mapLayer.getTileWidth() + j * 23,
                        tileY * mapLayer.getTileHeight() + i * 23,
                        texture, velScl));
            }
        }
    }

    /**
     * Linear search; returns false for an empty array.
     */
    boolean arrayContainsValue(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value)
                return true;
        }
        return false;
    }

    /**
     * Only wires up objects that Main already owns and lays out the controls; player is assigned
     * later in postConstruct.
     */
    public Game(final Main m) {
        this.m = m;
        b = m.b;
        this.a = m.a;
        camHandler = m.camHandler;
        iconTween = new Tweenable();
        victoryTween = new Tweenable();
        overlay = new Transition(m);
        overlay.setSpeed(2);
        overlay.setBlackoutTime(0.1f);
        // This screen listens to its own transition so transitionDone runs once the overlay
        // reaches the point of its reference.
        overlay.addListener(this);
        th = new TiledHelper();
        shaker = new ScreenShaker(camHandler.getCam());

        // Game Controls
        leftCirc.set(80, 50, 70);
        rightCirc.set(leftCirc.x + 150, leftCirc.y, 70);
        downCirc.set(580, 50, 70);
        upCirc.set(downCirc.x + 150, downCirc.y, 70);
        shootCirc.set(740, 180, 60);

        bg = new float[2];
        bg2 = new float[2];
        debug = new ShapeRenderer();
    }

    public void postConstruct() {
        // Must run before loadLevel, which calls methods on player.
        this.player = m.player;

        victorySkel = new Skeleton(a.victoryData);
        // Only the x position holds; draw overwrites the y position every frame from victoryTween.
        victorySkel.setX(400);
        victorySkel.setY(280);
        victoryState = new AnimationState(new AnimationStateData(a.victoryData));
        victoryState.addListener(animListener);
    }

    public void loadLevel(int newLevel) {
        // The level number stored is the value a.loadLevel returns, not necessarily newLevel.
        level = a.loadLevel(newLevel);

        player.handleMultiTouch();
        this.m.player.setSize(.6f);
        // The renderer is created on the first load and then reused by pointing it at the new map.
        if (mapRenderer == null)
            mapRenderer = new OrthogonalTiledMapRenderer(a.map);
        else
            mapRenderer.setMap(a.map);

        mapLayer = ((TiledMapTileLayer) a.map.getLayers().get("world"));
        waterLayer = ((TiledMapTileLayer) a.map.getLayers().get("water"));
        grassLayer = ((TiledMapTileLayer) a.map.getLayers().get("grass"));
        backgroundLayer = ((TiledMapTileLayer) a.map.getLayers().get("background"));
        undergroundLayer = ((TiledMapTileLayer) a.map.getLayers().get("underground"));

        objectLayer = a.map.getLayers().get("objects");
        enemiesLayer = a.map.getLayers().get("enemies");
        // The world, water and grass layers are drawn fully opaque; the background layer is dimmed
        // to 0.3.
        mapLayer.setOpacity(1f);

        if (waterLayer != null)
            waterLayer.setOpacity(1f);
        if (grassLayer != null)
            grassLayer.setOpacity(1f);
        if (backgroundLayer != null)
            backgroundLayer.setOpacity(0.3f);
        th.setMapLayer(mapLayer);

        coinBoxDepletedR = a.map.getTileSets().getTile(21).getTextureRegion(); // Coin Box depleted for tileset INDEX 21

        // A level in none of the four arrays leaves levelType and platformTextureR as they were
        // for the previous level.
        if (arrayContainsValue(grassLevel, level)) {
            levelType = GRASS;
            for (int i = 0; i < 4; i++)
                platformTextureR[i] = a.map.getTileSets().getTile(i + 25).getTextureRegion();
        } else

        if (arrayContainsValue(dungeonLevel, level)) {
            levelType = DUNGEON;
            platformTextureR[0] = a.map.getTileSets().getTile(45).getTextureRegion();
            platformTextureR[1] = a.map.getTileSets().getTile(15).getTextureRegion();
            platformTextureR[2] = a.map.getTileSets().getTile(23).getTextureRegion();
            platformTextureR[3] = a.map.getTileSets().getTile(16).getTextureRegion();
        } else if (arrayContainsValue(iceLevel, level)) {
            levelType = ICE;
            for (int i = 0; i < 4; i++)
                platformTextureR[i] = a.map.getTileSets().getTile(i + 50).getTextureRegion();
        } else if (arrayContainsValue(desertLevel, level)) {
            levelType = DESERT;
            for (int i = 0; i < 4; i++)
                platformTextureR[i] = a.map.getTileSets().getTile(i + 56).getTextureRegion();
        }

        // Setting Tile Properties
        a.map.getTileSets().getTile(167).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(168).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(169).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(170).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(170).getProperties().put("destructible", "");
        a.map.getTileSets().getTile(171).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(171).getProperties().put("destructible", "");
        a.map.getTileSets().getTile(172).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(172).getProperties().put("destructible", "");
        a.map.getTileSets().getTile(173).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(173).getProperties().put("weak", "");
        a.map.getTileSets().getTile(174).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(174).getProperties().put("weak", "");
        a.map.getTileSets().getTile(175).getProperties().put("blocked", "");
        a.map.getTileSets().getTile(175).getProperties().put("weak", "");

        // Creating Box breaking TextureRegion
        // INDEX 19, 22
        TextureRegion txt;
        // The breakable-box texture is tile 19 for grass and for any unmatched type, and 170, 171
        // or 172 for the other types, the same tiles flagged destructible above.
        txt = a.map.getTileSets().getTile(19).getTextureRegion();
        if (levelType == DESERT)
            txt = a.map.getTileSets().getTile(170).getTextureRegion();
        else if (levelType == DUNGEON)
            txt = a.map.getTileSets().getTile(171).getTextureRegion();
        else if (levelType == ICE)
            txt = a.map.getTileSets().getTile(172).getTextureRegion();

        int slot = 0;
        // Texture rows count from the top, so i runs from 2 down to 0 to store the bottom strip
        // first; slot 0 is the bottom-left piece, which destroyBlock places lowest.
        for (int i = 2; i >= 0; i--)
            for (int j = 0; j < 3; j++) {
                boxScatterR[slot++] = new TextureRegion(txt, j * 23, i * 23, 23, 23);
            }

        // Weak-block pieces are cut the same way, from tile 22 or from one of the weak tiles 173
        // to 175.
        txt = a.map.getTileSets().getTile(22).getTextureRegion();
        if (levelType == DESERT)
            txt = a.map.getTileSets().getTile(173).getTextureRegion();
        else if (levelType == DUNGEON)
            txt = a.map.getTileSets().getTile(174).getTextureRegion();
        else if (levelType == ICE)
            txt = a.map.getTileSets().getTile(175).getTextureRegion();

        slot = 0;
        for (int i = 2; i >= 0; i--)
            for (int j = 0; j < 3; j++) {
                weakScatterR[slot++] = new TextureRegion(txt, j * 23, i * 23, 23, 23);
            }

        a.loadMusic(MUSIC_BY_LEVEL_TYPE[levelType]);
        this.m.MUSIC_VOLUME = 0.5f;

        // updateBkColor depends on the levelType chosen above, so it must run after the type is
        // picked.
        updateBkColor();

        // Passes false so removedTiles is just cleared and not replayed onto the layer that was
        // just loaded.
        reset(false);
    }

    /**
     * Fills the rectangle with coins 70 units apart, each centred in its cell; a partial cell
     * still gets a coin, since the float bounds allow it: a 200-wide, 70-high rectangle at (0,0)
     * gives three coins at x 35, 105 and 175, all at y 35.
     */
    void createCoins(Rectangle rect) {
        for (int i = 0; i < rect.height / 70; i++)
            for (int j = 0; j < rect.width / 70; j++) {
                objects.add(new Coin(this, (rect.x + 35) + j * 70, (rect.y + 35) + i * 70));
            }
    }

    /**
     * With transition true, the tiles cleared during play are restored first; a fresh load passes
     * false. The floating texts list is not cleared here.
     */
    public void reset(boolean transition) {
        victoryScreen = false;
        victoryAlpha = 0;
        victoryTween.setX(0);
        redOverlayT = 0;

        starsCollected = 0;
        time = 0;

        objects.clear();

        if (transition) {
            for (RemovedTile t : removedTiles) {
                mapLayer.getCell(t.tileX, t.tileY).setTile(t.tile);
            }
        }

        removedTiles.clear();

        // Create Objects
        for (MapObject o : objectLayer.getObjects()) {
            if (o instanceof RectangleMapObject) {
                // The player's box is 40x55 with its bottom on the spawn rectangle; a spawn at x
                // 100 with width 70 has centre 135, so the box starts at x 107.5.
                if (o.getName().equals("spawn")) {
                    if (o.getProperties().containsKey("type")) {
                        if (o.getProperties().get("type").equals("player")) {
                            Rectangle rect = ((RectangleMapObject) o).getRectangle();
                            player.boundingBox.set(rect.x + rect.width / 2 - 27.5f, rect.y, 40, 55);
                        }
                    }
                } else if (o.getName().equals("platform")) {
                    objects.add(new Platform(this, o, platformTextureR));
                } else if (o.getName().equals("spring")) {
                    objects.add(new Spring(this, o));
                } else if (o.getName().equals("coinBox")) {
                    objects.add(new CoinBox(this, o));
                } else if (o.getName().equals("coins")) {
                    createCoins(((RectangleMapObject) o).getRectangle());
                } else if (o.getName().equals("treasure")) {
                    objects.add(new Treasure(this, o));
                } else if (o.getName().equals("randomBox")) {
                    objects.add(new RandomBox(this, o));
                }
            }
        }

        // Each enemy object name maps to one entity class; names that are not listed, and objects
        // that are not rectangles, are skipped.
        for (MapObject o : enemiesLayer.getObjects()) {
            if (o instanceof RectangleMapObject) {
                if (o.getName().equals("snail")) {
                    objects.add(new Turtle(this, o));
                } else if (o.getName().equals("fish")) {
                    objects.add(new Fish(this, o));
                } else if (o.getName().equals("worm")) {
                    objects.add(new Venus(this, o));
                } else
                    if (o.getName().equals("barnacle")) {
                        objects.add(new Archer(this, o));
                    } else if (o.getName().equals("fireball")) {
                        objects.add(new Fireball(this, o));
                    } else if (o.getName().equals("fly")) {
                        objects.add(new Bird(this, o));
                    } else if (o.getName().equals("mouse")) {
                        objects.add(new Frog(this, o));
                    } else if (o.getName().equals("ghost")) {
                        objects.add(new Ghost(this, o));
                    }
            }
        }

        waterXOffset = 0;
        // player.reset runs before the camera is placed because the camera position is taken from
        // the player's box.
        player.reset();

        // setValues places the camera at once instead of panning from wherever it was; the limits
        // are the map size in world units.
        camHandler.setValues((lastMovedRight ? 50 : -50) + (player.boundingBox.width / 2 + player.boundingBox.x),
                player.boundingBox.y + 40, 1f);
        camHandler.setScreenLimits(0, mapLayer.getWidth() * mapLayer.getTileWidth(), 0,
                mapLayer.getHeight() * mapLayer.getTileHeight());
        // resetBg reads the camera position, so it must run after the camera has been placed.
        resetBg();
        // The native ad stays hidden until the victory animation fires its advertisement event
        // again.
        m.nativeAd.setTrigger(false);
    }

    void animateFluids() {
        // At 40 steps per second and 60 FPS the accumulator gains about 0.67 per frame, so the
        // offset moves one unit on most frames; it moves at most one step per frame and wraps at
        // 70.
        waterAccum += delta * 40;
        if (waterAccum >= 1) {
            waterAccum -= 1;
            waterXOffset += 1;
            if (waterXOffset >= 70)
                waterXOffset -= 70;
        }

        // The angle grows 160 degrees per second, so one bob takes 2.25 seconds; sin*3-3 keeps the
        // vertical offset between -6 and 0.
        waterDeg += delta * 160;
        waterYOffset = MathUtils.round(MathUtils.sinDeg(waterDeg) * 3 - 3);

        // Offsets are set on the tile objects, which cells can share, so every water cell of the
        // map is visited each frame, whether on screen or not.
        for (int y = 0; y < waterLayer.getHeight(); y++)
            for (int x = 0; x < waterLayer.getWidth(); x++) {
                TiledMapTileLayer.Cell c = waterLayer.getCell(x, y);
                if (c != null)
                    if (c.getTile() != null) {
                        c.getTile().setOffsetX(waterXOffset);
                        c.getTile().setOffsetY(waterYOffset);
                    }
            }
    }

    void updateBkColor() {
        // The dungeon clears to black; any type other than ice, desert or dungeon falls through to
        // the grass sky colour.
        if (levelType == DUNGEON) {
            bkColor[0] = bkColor[2] = bkColor[1] = 0;
        } else if (levelType == ICE) {
            bkColor[0] = BK_ICE_BOT[0];
            bkColor[1] = BK_ICE_BOT[1];
            bkColor[2] = BK_ICE_BOT[2];
        } else if (levelType == DESERT) {
            bkColor[0] = 0xd4;
            bkColor[1] = 0xfc;
            bkColor[2] = 0xef;
        } else {
            bkColor[0] = BK_GRASS_TOP[0];
            bkColor[1] = BK_GRASS_TOP[1];
            bkColor[2] = BK_GRASS_TOP[2];
        }
    }

    /**
     * Input is copied first so that every step below sees the same touch state for this frame.
     */
    public void update(float delta) {
        this.delta = delta;
        x = m.x;
        y = m.y;
        justTouched = m.justTouched;
        isTouched = m.isTouched;

        updateButtonAlpha();

        overlay.update(delta);

        // The value keeps falling below zero when no overlay is active; draw only tests whether it
        // is above zero.
        redOverlayT -= delta;

        if (!victoryScreen)
            player.update(delta);

        // Runs even while the player is dead, so the last-chance countdown and the victory buttons
        // still respond.
        updateVictoryScreen();

        // DEBUG Keys
        if (DEBUG_MODE)
            if (Gdx.input.isKeyJustPressed(Keys.N) || (justTouched && loadNextRect.contains(x, y)))
                loadNextLevel();

        if (player.alive && !victoryScreen) {

            animateFluids();

            camHandler.setTarget((lastMovedRight ? 50 : -50) + (player.boundingBox.width / 2 + player.boundingBox.x),
                    player.boundingBox.y + 40,
                    1f);
            camHandler.update();

            // Update Entities
            for (int i = objects.size - 1; i >= 0; i--) {
                DynamicObject o = objects.get(i);
                o.update(delta);
                if (!o.active)
                    objects.removeIndex(i);
            }

            // Update Floating Texts

            for (int i = texts.size - 1; i >= 0; i--) {
                FloatingText t = texts.get(i);
                t.update(delta);
                if (t.alpha <= 0f) {
                    texts.removeIndex(i);
                }
            }
        }

        // A dead player with lives left is handed back to play here; with no lives left it stays
        // dead.
        if (!player.alive && player.lives > 0)
            player.returnGame();
    }

    void updateVictoryScreen() {
        if (victoryScreen) {
            // victoryAlpha rises by delta, so the fade takes about one second; the rate prompt can
            // only appear once it reaches 1, and only after levels 5, 11 and 31.
            if (victoryAlpha < 1f) {
                victoryAlpha += delta;
                if (victoryAlpha >= 1) {
                    victoryAlpha = 1;
                    if (level == 5 || level == 11 || level == 31)
                        if (!ratedApp)
                            showRatePrompt = true;
                }
            }

            // Taps count only after the fade is complete, and an open rate prompt takes them
            // before the victory buttons.
            if (justTouched && victoryAlpha >= 1) {

                if (showRatePrompt) {
                    if (rateAcceptCirc.contains(x, y)) {
                        showRatePrompt = false;
                        ratedApp = true;
                        m.com.openURL("market://details?id=com.talnetia.sonicadvance");
                    } else if (rateDenyCirc.contains(x, y)) {
                        showRatePrompt = false;
                    }
                } else

                    if (nextCircle.contains(x, y) && level < 31) {
                        overlay.start(Game.VICTORY_NEXT);
                        showInterstitial();
                    } else if (restartCircle.contains(x, y)) {
                        overlay.start(Game.RESTART);
                        showInterstitial();
                    } else if (menuCircle.contains(x, y)) {
                        m.changeScreen(Main.MENU);
                        showInterstitial();
                    } else if (nativeAdRect.contains(x, y)) {
                        if (m.nativeAd.hasNative())
                            m.com.nativeClick();
                        else
                            m.com.openURL("market://developer?id=");
                    }
            }
        } else {
            // Without a rewarded video ready, the level restarts at once; with one, lastChanceT
            // counts down until it is at most 1.1, where the shown integer reads 1, and then the
            // level restarts unless the video button was tapped first.
            if (player.lastChance) {
                if (!m.rewardVideoH.hasVideo()) {
                    player.lastChance = false;
                    overlay.start(Game.RESTART);
                    showInterstitial();
                } else {
                    if (player.lastChanceT > 1.1f) {
                        player.lastChanceT -= delta;
                    } else {
                        player.lastChance = false;
                        overlay.start(Game.RESTART);
                        showInterstitial();
                    }
                    if (justTouched && showRewardedVideoRect.contains(x, y)) {
                        m.rewardVideoH.showVideo();
                    }
                }
            }
        }
    }

    /**
     * Silently skips a null sound and plays nothing when sound is turned off in the menu.
     */
    public void playSound(Sound sound, float vol) {
        if (sound != null)
            if (m.menu.soundOn) {
                sound.play(vol);
            }
    }

    public void levelCompleted() {
        // The guard makes repeated calls harmless, so only the first completion saves stars,
        // unlocks the next level and starts the animations.
        if (!victoryScreen) {
            victoryScreen = true;
            playSound(a.victoryS, 0.5f);
            m.MUSIC_VOLUME = 0.0f;
            // Keeps the best star count per level; a worse run never lowers it.
            if (starsCollected > m.menu.starsCollected[level])
                m.menu.starsCollected[level] = starsCollected;

            // unlock next level
            if (level + 1 < m.menu.levelUnlocked.length)
                m.menu.levelUnlocked[level + 1] = true;

            // victoryTween goes from 0 to 1 over one second; draw maps that to a skeleton y from
            // 730 down to 280 with a bounce.
            Tween.to(victoryTween, TweenableAccessor.X, 1f).target(1f).ease(TweenEquations.easeOutBounce).start(m.tweenManager);

            iconTween.setX(0);
            Tween.to(iconTween, TweenableAccessor.X, 1.0f).target(1.0f).delay(2.0f).ease(TweenEquations.easeOutBack)
                    .start(m.tweenManager);

            victorySkel.setSlotsToSetupPose();
            // Animation names carry the star count, so 2 stars plays action2 once and then loops
            // idle2.
            victoryState.setAnimation(0, "action" + starsCollected, false);
            victoryState.addAnimation(0, "idle" + starsCollected, true, 0);

            // Slot b0 is drawn at 0.3 alpha on level 31 and at full alpha on every other level.
            if (level == 31) {
                victorySkel.findSlot("b0").getColor().a = .3f;
            } else
                victorySkel.findSlot("b0").getColor().a = 1f;

        }
    }

    void loadNextLevel() {
        int nextLvl = level + 1;
        // After level 31 the count wraps back to level 0.
        if (nextLvl >= 32)
            nextLvl = 0;
        loadLevel(nextLvl);
    }

    public void draw() {
        // bkColor is stored in 0..255, hence the division.
        Gdx.gl.glClearColor(bkColor[0] / 255f, bkColor[1] / 255f, bkColor[2] / 255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Draw Background Stuff

        b.setProjectionMatrix(camHandler.getCam().combined);
        b.setColor(1f, 1f, 1f, 1f);
        b.begin();

        updateGameBg();

        b.end();

        camHandler.getCam().zoom = 1.2f; // Para aumentar o mapa e pegar objetos fora da cam
        mapRenderer.setView(camHandler.getCam());
        // Zoom is put back at once, so only the renderer's view bounds use the larger value and
        // the camera itself is unchanged.
        camHandler.getCam().zoom = 1f;

        // Below Water Stuff

        mapRenderer.getBatch().begin();

        if (undergroundLayer != null)
            mapRenderer.renderTileLayer(undergroundLayer);

        mapRenderer.getBatch().end();

        b.begin();

        // Objects with drawOrder -1 are drawn before the water and world layers, so those layers
        // cover them.
        for (DynamicObject o : objects)
            if (o.drawOrder == -1)
                o.draw();

        b.end();

        // A player in water is drawn before the water layer so the water covers them; otherwise
        // the player is drawn after the entities.
        if (player.inWater) {
            b.begin();
            m.player.draw(player.boundingBox.x + player.boundingBox.width / 2,
                    player.boundingBox.y + 21, delta);
            b.end();
        }

        // Map layers

        mapRenderer.getBatch().begin();

        mapRenderer.renderTileLayer(waterLayer);
        mapRenderer.renderTileLayer(mapLayer);
        if (grassLayer != null)
            mapRenderer.renderTileLayer(grassLayer);
        mapRenderer.getBatch().end();

        // Entities drawing
        b.begin();

        for (DynamicObject o : objects)
            if (o.drawOrder == 0)
                o.draw();
        if (!player.inWater)
            m.player.draw(player.boundingBox.x + player.boundingBox.width / 2,
                    player.boundingBox.y + 21, delta);

        for (FloatingText t : texts)
            t.draw();

        b.end();

        // Switches the batch to fixed 800x480 screen space for the HUD; the next frame sets the
        // camera projection again at the top of draw.
        b.getProjectionMatrix().setToOrtho2D(0f, 0f, 800f, 480f);
        b.begin();

        // HUD >>>>

        for (int i = 0; i < 4; i++)
            if (player.keyObtained[i]) {
                b.draw(a.keyR[i], 3, 220 + i * 40);
            }

        // Three star slots centred at x 330, 400 and 470; slot i is full when i is below
        // starsCollected, so 2 stars fill the first two.
        for (int i = 0; i < 3; i++)
            if (starsCollected <= i)
                b.draw(a.starEmptyR,
                        330 + i * 70 - a.getTextureWidth(a.starEmptyR) / 2,
                        432);
            else
                b.draw(a.starR,
                        330 + i * 70 - a.getTextureWidth(a.starR) / 2,
                        432);
        a.font.setColor(1, 1, 1, 1);
        a.font.getData().setScale(0.75f);
        a.font.draw(b, scoreString, 4, 480, 396, Align.left, true);

        // The heart and the lives count use the alpha of the player's skeleton, so they fade along
        // with the player.
        b.setColor(1, 1, 1, player.skel.getColor().a);
        b.draw(a.heartR, 736, 425, a.getTextureWidth(a.heartR) * 0.8f, a.getTextureHeight(a.heartR) * 0.8f);

        b.setColor(1, 1, 1, 1);
        a.fontSimple.setColor(1, 1, 1, player.skel.getColor().a);
        a.fontSimple.getData().setScale(0.7f);
        a.fontSimple.draw(b, Integer.toString(player.lives), 737, 465, 56, Align.center, true);

        // Debug Text
        if (Game.DEBUG_MODE) {
            a.font.getData().setScale(0.6f);

            // time only advances here, so it counts seconds only while debug mode is on.
            time += delta;

            a.font.draw(b, Integer.toString(MathUtils.floor(time)), 0, 380, 788,
                    Align.right, true);
            a.font.draw(b, Integer.toString(Gdx.graphics.getFramesPerSecond()), 0, 420, 788,
                    Align.right, true);

            a.font.draw(b, "lvl " + level, 0, 475, 680, Align.right, true);

            drawDebug();
        }
        // <<<<<<

        if (!victoryScreen) {

            // Left
            b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
            b.draw(a.arrowLeftR, leftCirc.x - a.getTextureWidth(a.arrowLeftR) / 2,
                    leftCirc.y - a.getTextureHeight(a.arrowLeftR) / 2);
            // Right
            b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
            b.draw(a.arrowRightR, rightCirc.x - a.getTextureWidth(a.arrowRightR) / 2,
                    rightCirc.y - a.getTextureHeight(a.arrowRightR) / 2);
            // Up
            b.setColor(1, 1, 1, buttonAlpha[B_UP]);
            b.draw(a.arrowUpR, upCirc.x - a.getTextureWidth(a.arrowUpR) / 2,
                    upCirc.y - a.getTextureHeight(a.arrowUpR) / 2);
            // Down
            if (buttonAlpha[B_DOWN] > 0) {
                b.setColor(1, 1, 1, buttonAlpha[B_DOWN]);
                b.draw(a.arrowDownR, downCirc.x - a.getTextureWidth(a.arrowDownR) / 2,
                        downCirc.y - a.getTextureHeight(a.arrowDownR) / 2);
            }
            // Shoot
            if (buttonAlpha[B_ATK] > 0) {
                b.setColor(1, 1, 1, buttonAlpha[B_ATK]);
                b.draw(a.buttonShootR, shootCirc.x - a.getTextureWidth(a.buttonShootR) / 2,
                        shootCirc.y - a.getTextureHeight(a.buttonShootR) / 2);
            }

            b.setColor(1, 1, 1, 1);
        }

        // Screen edge overlay

        if (redOverlayT > 0f) {
            b.setColor(1, 1, 1, redOverlayT);
            b.draw(a.overlayVerticalR, 0, 0, 50, 480);
            b.draw(a.overlayVerticalR, 800, 0, -50, 480);
            b.draw(a.overlayHorizontalR, 50, 0, 700, 50);
            b.draw(a.overlayHorizontalR, 50, 480, 700, -50);
            b.setColor(1, 1, 1, 1);
        }

        // >>>>>>>>>>>>>>>> UI <<<<<<<<<<<<<<<<<<<<<<

        // Victory Screen

        if (victoryScreen) {

            // Draw Black background
            b.setColor(1, 1, 1, 0.7f * victoryAlpha);
            b.draw(a.blackR, 0, 0, 800, 480);
            b.setColor(1, 1, 1, 1);

            // The victory animation is held on its first frame until the fade is complete.
            if (victoryAlpha >= 1f)
                victoryState.update(delta);

            victorySkel.setY(280 + (450 - 450 * victoryTween.getX()));
            victoryState.apply(victorySkel);
            victorySkel.updateWorldTransform();

            m.renderer.draw(b, victorySkel);

            if (showRatePrompt) {
                b.setColor(1, 1, 1, 0.8f);

                b.draw(a.blackR, 0, 0, 800, 480);
                b.setColor(1, 1, 1, 1);

                b.draw(a.ratePromptR, 400 - a.getTextureWidth(a.ratePromptR) / 2, 105);
            }

            // The panel shows only after the animation's advertisement event; it shows the loaded
            // native ad if one exists and the fallback image otherwise.
            if (m.nativeAd.trigger())
                if (m.nativeAd.hasNative()) {

                    b.draw(a.nativeAdBg, 270, 130);
                    b.draw(a.nativeAdImgR, 283, 157, 110, 110);
                    a.fontNative.setColor(1, 1, 1, 1);
                    a.fontNative.getData().setScale(0.85f);
                    a.fontNative.draw(b, m.nativeAd.getTitle().toUpperCase(),
                            405, 273, 100, Align.left, true);
                } else {
                    b.draw(a.victoryMoreR, 230, 145);
                }
        }

        // The countdown shows lastChanceT cut to an integer.
        if (player.lastChance && m.rewardVideoH.hasVideo()) {
            b.draw(a.saveMeBgR, 400 - a.getTextureWidth(a.saveMeBgR) / 2,
                    240 - a.getTextureHeight(a.saveMeBgR) / 2);
            b.draw(a.saveMeBtnR, 400 - a.getTextureWidth(a.saveMeBtnR) / 2, 130);
            a.fontSimple.setColor(1, 1, 1, 1);
            a.fontSimple.getData().setScale(0.9f);

            a.fontSimple.draw(b, String.valueOf((int) player.lastChanceT), 390, 330, 20,
                    Align.center, true);
        }

        b.end();
        // End Victory Screen

        overlay.draw();
    }

    /**
     * Moves each alpha toward its target at 1.5 per second, or 3 per second for up and down, and
     * clamps at the target so it never overshoots; with delta 0.1, up goes from 0 to 0.3.
     */
    private void updateButtonAlpha() {
        for (int i = 0; i < 5; i++) {
            if (buttonAlpha[i] < buttonTarAlpha[i]) {
                buttonAlpha[i] += (i == B_UP || i == B_DOWN) ? (delta * 1.5f * 2f) : (delta * 1.5f);
                if (buttonAlpha[i] > buttonTarAlpha[i])
                    buttonAlpha[i] = buttonTarAlpha[i];
            } else if (buttonAlpha[i] > buttonTarAlpha[i]) {
                buttonAlpha[i] -= (i == B_UP || i == B_DOWN) ? (delta * 1.5f * 2f) : (delta * 1.5f);
                if (buttonAlpha[i] < buttonTarAlpha[i])
                    buttonAlpha[i] = buttonTarAlpha[i];
            }
        }
    }

    /**
     * Two parallax layers, each drawn as a pair of viewport-sized images at x and x plus the
     * viewport width. bg follows half of the camera's movement and bg2 eight tenths, so bg2 drifts
     * more slowly on screen and is drawn first, behind bg. When a pair falls fully behind the
     * view, it jumps back: with camW 800 and camX 1000 the view's left edge is 600, so bg at -250
     * (right edge 550) moving right jumps to 600. The dungeon draws no background.
     */
    void updateGameBg() {
        if (levelType != DUNGEON) {
            float moveBy = camHandler.getMove();
            float camW = camHandler.getCam().viewportWidth;
            float camH = camHandler.getCam().viewportHeight;

            // Layers move only while the camera moves and play is active, so they hold still on
            // death and on the victory screen.
            if (moveBy != 0 && player.alive && !victoryScreen) {
                boolean move = camHandler.moveRight();

                float camX = camHandler.getCam().position.x;

                bg[0] += moveBy * 0.5f;
                if (bg[0] + camW < camX - camW / 2 && move)
                    bg[0] = camX - camW / 2;
                if (bg[0] > camX - camW / 2 && !move)
                    bg[0] = (camX - camW / 2) - camW;

                bg2[0] += moveBy * 0.8f;
                if (bg2[0] + camW < camX - camW / 2 && move)
                    bg2[0] = camX - camW / 2;
                if (bg2[0] > camX - camW / 2 && !move)
                    bg2[0] = (camX - camW / 2) - camW;
            }

            switch (levelType) {
                case GRASS:
                    b.draw(a.gamebgR[1], bg2[0] + camHandler.getCam().viewportWidth,
                            camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[1], bg2[0], camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[0], bg[0] + camHandler.getCam().viewportWidth,
                            camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[0], bg[0], camHandler.getCam().position.y - camH / 2, camW, camH);
                    break;
                case DESERT:
                    b.draw(a.gamebgR[3], bg2[0] + camHandler.getCam().viewportWidth,
                            camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[3], bg2[0], camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[2], bg[0] + camHandler.getCam().viewportWidth,
                            camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[2], bg[0], camHandler.getCam().position.y - camH / 2, camW, camH);
                    break;
                case ICE:
                    b.draw(a.gamebgR[5], bg2[0] + camHandler.getCam().viewportWidth,
                            camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[5], bg2[0], camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[4], bg[0] + camHandler.getCam().viewportWidth,
                            camHandler.getCam().position.y - camH / 2, camW, camH);
                    b.draw(a.gamebgR[4], bg[0], camHandler.getCam().position.y - camH / 2, camW, camH);
                    break;
            }
        }
    }

    /**
     * Starts both layers one viewport width left of the camera centre, so the second image of each
     * pair covers from the centre onward and the view has no gap.
     */
    void resetBg() {
        if (levelType != DUNGEON) {
            bg[0] = camHandler.getCam().position.x - camHandler.getCam().viewportWidth;
            bg[1] = bg[0] + camHandler.getCam().viewportWidth;
            bg2[0] = camHandler.getCam().position.x - camHandler.getCam().viewportWidth;
            bg2[1] = bg2[0] + camHandler.getCam().viewportWidth;
        }
    }

    /**
     * Adds the points, floats the amount gained at the given world point, and rebuilds the cached
     * display string.
     */
    public void addScore(float x, float y, int score) {
        this.score += score;
        // Floating Text
        texts.add(new FloatingText(m, x, y, Integer.toString(score), 0.7f));
        scoreString = m.convertScore(this.score);
    }

    /**
     * Shows an interstitial only when adTimer is below zero, then sets it back to the full
     * cooldown.
     */
    void showInterstitial() {
        if (adTimer < 0) {
            adTimer = AD_CD;
            m.com.showInterstitial();
        }
    }

    @Override
    public void transitionDone(int reference) {
        // RESTART restores cleared tiles through reset(true); VICTORY_NEXT loads the following
        // level; other reference codes do nothing here.
        switch (reference) {
            case RESTART:
                reset(true);
                break;
            case VICTORY_NEXT:
                loadNextLevel();
                break;
        }
    }

    /**
     * Blending is turned on for the half-transparent fills: the player's box is yellow, and each
     * object draws its own shapes in red.
     */
    void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(camHandler.getCam().combined);
        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
        debug.begin(ShapeType.Filled);

        debug.rect(player.boundingBox.x, player.boundingBox.y, player.boundingBox.width, player.boundingBox.height);
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
        for (DynamicObject o : objects)
            o.drawDebug();
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
}
