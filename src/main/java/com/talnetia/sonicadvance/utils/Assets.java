/*
 * Loads and hands out the game's atlases, fonts, Spine skeletons, sounds and music through a
 * libGDX AssetManager, and draws a splash screen with a progress bar while they load. The
 * constructor queues the managed files and loads the splash and background textures at once. The
 * caller then calls update every frame until done is true; once the manager finishes, the splash
 * fades out, createTextures copies the loaded resources into the public fields, and the splash
 * texture is freed. Levels, the menu image and the current music track are loaded on demand by
 * separate calls.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class Assets {

    SpriteBatch batch;
    public BitmapFont fontSimple, fontNative, font;

    // Textures
    // Loading screen
    public TextureRegion loadingScreenR, loadingProgressR;
    /**
     * Splash texture behind loadingScreenR and loadingProgressR; disposeLoading frees it as soon
     * as the fade ends, so neither region may be drawn after done is true.
     */
    Texture loadingScreenT;
    public TextureRegion whiteR;
    //sprites
    public SkeletonData frogData, venusData, playerData, archerData, ghostData, turtleData, birdData, treasureData, victoryData;


    //background
    public TextureRegion menuR;
    Texture menuT;


    // items
    public TextureRegion keyR[] = new TextureRegion[4], gamebgR[] = new TextureRegion[6], worldR[] = new TextureRegion[4], coinR[] = new TextureRegion[21],expR[] = new TextureRegion[7], shopIconR[] = new TextureRegion[5], coinBoxR[] = new TextureRegion[11];
    public TextureRegion fishR[] = new TextureRegion[2], fishRedR[]=  new TextureRegion[2], fishTealR[]=  new TextureRegion[2],  blackR, dayGiftR,  ratePromptR, glowR, shopR, starR, randomBoxR[] = new TextureRegion[9];
    public TextureRegion starEmptyR, springR, bullet,starWorldR, starReqR,  arrowR, overlayHorizontalR, overlayVerticalR,  arrowLeftR, arrowRightR, arrowUpR, arrowDownR;
    public TextureRegion powerCannonR, powerShieldR, powerSpeedR, nativeAdImgR,nativeAdBg, buttonShootR, ballR, heartR, levelSelectR, levelLockedR, randomBoxDepletedR;
    public TextureRegion soundOnR, soundOffR, musicOnR, musicOffR, exitR, iconClothesR, iconRateR, worldLockedR, levelBoxR, worldSelectR, worldPlayR, springBoardR, fireballR ;
    public TextureRegion victoryMoreR, saveMeBgR, saveMeBtnR, cloudR, bubbleR;
    /**
     * Comes from the manager, so dispose releases it through manager.clear rather than directly.
     */
    TextureAtlas items;
    Texture shopT;
    public TiledMap map;

    // sounds

    public Sound springS,  jumpS, coinS, coinBoxS,blockS, frogHitS,  keyS, splashS, breakWeakS,turtleHitS;
    public Sound hurtS, starS, fallS, victoryS, treasureS, fireballS, lockS, purchaseS;
    public Sound archer_deathS, ghost_deathS, turtle_deathS, deathS, boomS, venus_deathS, frog_deathS, cannonS, power_takeS, power_hitS;


    // music
    Music music[]= new Music[8];
    /**
     * alpha is the splash opacity, falling from 1 to 0 during the fade; alphaCD is a delay before
     * the fade starts, and at 0 the fade begins on the first frame loading is complete.
     */
    float alpha = 1, alphaCD=0;
    /**
     * Starts at -1, which no valid track equals, so the first loadMusic call always switches
     * tracks.
     */
    private int currentTrack = -1;
    public Music activeMusic;

    AssetManager manager;

    /**
     * Set only after createTextures has filled the fields, so fields read from the manager are
     * null until this is true.
     */
    public boolean done;
    Texture[] gamebgT;
    public Assets(SpriteBatch b) {

        batch = b;
        manager = new AssetManager();

        loadingScreenT = new Texture(Gdx.files.internal("splash.png"));
        loadingScreenR = new TextureRegion(loadingScreenT, 0, 0, 800, 480);

        // A 10 by 40 strip just right of the 800 by 480 splash image; draw stretches its width to
        // show progress.
        loadingProgressR = new TextureRegion(loadingScreenT, 803, 0, 10, 40);

        // The six game backgrounds are loaded directly rather than queued, so manager.clear does
        // not release them.
        gamebgT = new Texture[6];
        manager.load("items.atlas", TextureAtlas.class);
        manager.load("font.png", Texture.class);
        manager.load("fontSimple.png", Texture.class);
        manager.load("fontNative.png", Texture.class);

        manager.load("moy/skeleton.atlas",TextureAtlas.class);
        manager.load("player/skeleton.atlas",TextureAtlas.class);
        manager.load("venus/skeleton.atlas",TextureAtlas.class);
        manager.load("archer/skeleton.atlas",TextureAtlas.class);
        manager.load("frog/skeleton.atlas",TextureAtlas.class);
        manager.load("ghost/skeleton.atlas",TextureAtlas.class);
        manager.load("turtle/skeleton.atlas",TextureAtlas.class);
        manager.load("bird/skeleton.atlas",TextureAtlas.class);
        manager.load("treasure/skeleton.atlas",TextureAtlas.class);
        manager.load("victory/skeleton.atlas",TextureAtlas.class);

        manager.load("sounds/trampoline.ogg", Sound.class);
        manager.load("sounds/jump.ogg", Sound.class);
        manager.load("sounds/coin.ogg", Sound.class);
        manager.load("sounds/coinBox.ogg", Sound.class);
        manager.load("sounds/block.ogg", Sound.class);
        manager.load("sounds/frog_die.ogg", Sound.class);
        manager.load("sounds/turtle_stomp.ogg", Sound.class);
        manager.load("sounds/key.ogg", Sound.class);
        manager.load("sounds/weak.ogg", Sound.class);
        manager.load("sounds/splash.ogg", Sound.class);
        manager.load("sounds/hurt.ogg", Sound.class);
        manager.load("sounds/diamond.ogg", Sound.class);
        manager.load("sounds/fireball.ogg", Sound.class);
        manager.load("sounds/lock.ogg", Sound.class);
        manager.load("sounds/gameover.ogg", Sound.class);
        manager.load("sounds/star.ogg", Sound.class);
        manager.load("sounds/levelup.ogg", Sound.class);
        manager.load("sounds/purchase.ogg", Sound.class);

        manager.load("sounds/power_hit.ogg", Sound.class);
        manager.load("sounds/power_take.ogg", Sound.class);
        manager.load("sounds/rifle.ogg", Sound.class);
        manager.load("sounds/boom.ogg", Sound.class);
        manager.load("sounds/archer_die.ogg", Sound.class);
        manager.load("sounds/ghost_death.ogg", Sound.class);
        manager.load("sounds/snail_death.ogg", Sound.class);
        manager.load("sounds/venus_die.ogg", Sound.class);
        manager.load("sounds/fly_death.ogg", Sound.class);
        manager.load("sounds/frog_hit.ogg", Sound.class);

        for(int i=0; i<music.length;i++){
            manager.load("music/music"+i+".ogg", Music.class);
        }

        for(int i=0;i<gamebgT.length;i++){
            gamebgT[i] = new Texture(Gdx.files.internal("gamebg"+i+".png"));
            gamebgT[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

    }
    /**
     * Called once per frame while loading; d is the frame time in seconds.
     */
    public void update(float d){

        manager.update();
        draw();

        // AssetManager.update returns true only when every queued asset has loaded, so the fade
        // cannot start early.
        if(manager.update()){

            alphaCD -= d;
            if(alphaCD <= 0){
                // Opacity drops 1.2 per second, so the fade lasts about 0.83 s; at 60 fps, d is
                // about 0.0167 and alpha drops about 0.02 per frame, roughly 50 frames.
                alpha -= 1.2f*d;

                // The final step runs once, on the frame alpha goes below zero; after it the
                // splash texture is gone, so update must not be called again.
                if(alpha<0){
                    alpha =0;

                    createTextures();
                    done = true;
                    disposeLoading();
                }
            }
        }
    }

    /**
     * Tries the requested level and moves to the next whenever the TMX file fails to parse,
     * wrapping from 31 back to 0, until one loads. For example, if level 31 fails, level 0 is
     * tried next. The returned number is the level actually in map and may differ from the
     * argument.
     */
    public int loadLevel(int level){
        while (!getLevel(level)) {
            level++;

            if (level >= 32){
                level =0;
            }
        }
        return level;
    }
    /**
     * Replaces map only when parsing succeeds. Only SerializationException is caught; any other
     * exception escapes to the caller.
     */
    boolean getLevel(int level){

            boolean loaded = false;

            try {
                map = new TmxMapLoader().load("levels/level" + level + ".tmx");
                loaded = true;

            } catch (SerializationException e) {
            }
            return loaded;


    }

    /**
     * true loads the menu texture and region; false disposes the texture, so the calls must
     * alternate starting with true, and menuR must not be drawn after false.
     */
    public void loadMenu(boolean load){

        if(load){
            menuT = new Texture(Gdx.files.internal("menu.png"));
            menuT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            menuR = new TextureRegion(menuT,0,0,800,480);
        }else{
            menuT.dispose();
        }
    }
    /**
     * Draws the splash at the current fade opacity, then the progress bar on top.
     */
    public void draw(){

        batch.begin();
        // At full opacity the splash is drawn with blending off; otherwise the batch tint carries
        // the fade alpha.
        if(alpha == 1)batch.disableBlending();
        else batch.setColor(1,1,1,alpha);
        batch.draw(loadingScreenR,0,0);
        batch.enableBlending();
        // The bar starts at x 150 and its width is 500 times the load fraction; at half loaded it
        // is 250 px wide, and it spans 150 to 650 when full.
        batch.draw(loadingProgressR, 150, 112, 500*manager.getProgress(), 40);
        batch.setColor(1,1,1,alpha);
        batch.end();
    }
    /**
     * Needs every queued asset to have finished loading, since manager.get fails for anything not
     * yet loaded. findRegion returns null for a name the atlas lacks.
     */
    void createTextures(){
        items = manager.get("items.atlas", TextureAtlas.class);

        bullet = manager.get("archer/skeleton.atlas", TextureAtlas.class).findRegion("1_bullet");

        springR = items.findRegion("spring");
        springBoardR = items.findRegion("springBoard");
        fireballR = items.findRegion("fireball");

        starR = items.findRegion("star");
        starEmptyR = items.findRegion("starEmpty");
        heartR = items.findRegion("heart");


        soundOnR = items.findRegion("soundOn");
        soundOffR = items.findRegion("soundOff");
        musicOnR = items.findRegion("musicOn");
        musicOffR = items.findRegion("musicOff");
        exitR = items.findRegion("exit");
        iconClothesR = items.findRegion("iconClothes");
        iconRateR = items.findRegion("iconRate");

        levelLockedR = items.findRegion("levelLocked");
        worldLockedR = items.findRegion("worldLocked");
        worldPlayR = items.findRegion("worldPlay");

        arrowR = items.findRegion("arrow");

        overlayHorizontalR = items.findRegion("overlayHorizontal");
        overlayVerticalR = items.findRegion("overlayVertical");
        // TextureRegion.flip toggles the current orientation, so running this method twice would
        // undo the mirroring.
        overlayHorizontalR.flip(false, true);
        overlayVerticalR.flip(true,false);

        arrowLeftR = items.findRegion("arrowLeft");
        arrowRightR = items.findRegion("arrowRight");
        arrowUpR = items.findRegion("arrowUp");
        arrowDownR = items.findRegion("arrowDown");

        starWorldR = items.findRegion("starWorld");
        starReqR = items.findRegion("starReq");
        glowR = items.findRegion("glowing");
        dayGiftR = items.findRegion("daygift");

        ratePromptR = items.findRegion("ratePrompt");

        powerSpeedR  = items.findRegion("powerSpeed");
        powerCannonR = items.findRegion("powerCannon");
        powerShieldR = items.findRegion("powerShield");

        buttonShootR = items.findRegion("buttonShoot");
        ballR = items.findRegion("ball");
        bubbleR = items.findRegion("bubble");
        randomBoxDepletedR = items.findRegion("randomBoxDepleted");
        cloudR = items.findRegion("cloud");
        levelBoxR = items.findRegion("levelBox");
        worldSelectR = items.findRegion("worldSelect");
        levelSelectR = items.findRegion("levelSelect");
        nativeAdBg = items.findRegion("nativeBg");



        victoryMoreR = items.findRegion("victoryMore");
        saveMeBtnR = items.findRegion("saveBtn");
        saveMeBgR = items.findRegion("lastChanceBg");
        // Each font is built from its .fnt description plus a region of the managed page texture
        // matching that page's size; Linear filtering smooths scaled text.
        Texture fontT = manager.get("font.png", Texture.class);
        fontT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font = new BitmapFont(Gdx.files.internal("font.fnt"),new TextureRegion(fontT,0,0,512,512), false);

        Texture fontSimpleT = manager.get("fontSimple.png", Texture.class);
        fontSimpleT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontSimple = new BitmapFont(Gdx.files.internal("fontSimple.fnt"),new TextureRegion(fontSimpleT,0,0,512,256), false);

        Texture fontNativeT = manager.get("fontNative.png", Texture.class);
        fontNativeT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontNative = new BitmapFont(Gdx.files.internal("fontNative.fnt"),new TextureRegion(fontNativeT,0,0,128,256), false);


        // These 2 by 2 textures are created outside the manager, so manager.clear does not release
        // them.
        blackR = new TextureRegion(new Texture(Gdx.files.internal("black.png")),0,0,2,2);
        whiteR = new TextureRegion(new Texture(Gdx.files.internal("whiteT.png")),0,0,2,2);

        // Each array is filled from regions named by prefix plus index; see loadArray.
        loadArray(coinBoxR, "coinBox");
        loadArray(fishR, "fish");
        loadArray(fishRedR, "fishRed");
        loadArray(fishTealR, "fishTeal");
        loadArray(keyR,"key");
        loadArray(worldR,"world");
        loadArray(coinR,"coin");
        loadArray(expR,"exp");
        loadArray(shopIconR,"shopIcon");
        // Although declared at the end of the class, this field is initialised before the
        // constructor body runs, so the array exists here.
        loadArray(starCollectedR,"starCollected");
        loadArray(randomBoxR,"power_up");

        frogData = getSpineData("frog", 1f);
        venusData = getSpineData("venus", 1f);
        playerData = getSpineData("player",1f);
        archerData = getSpineData("archer",1f);
        ghostData = getSpineData("ghost",1f);
        turtleData = getSpineData("turtle",1f);
        // Bird skeletons are read at 85% size; the others use their authored scale.
        birdData = getSpineData("bird",0.85f);
        treasureData = getSpineData("treasure",1f);
        victoryData = getSpineData("victory",1f);

        springS = manager.get("sounds/trampoline.ogg", Sound.class);
        jumpS = manager.get("sounds/jump.ogg", Sound.class);
        coinS = manager.get("sounds/coin.ogg", Sound.class);
        coinBoxS = manager.get("sounds/coinBox.ogg", Sound.class);
        blockS = manager.get("sounds/block.ogg", Sound.class);
        frogHitS = manager.get("sounds/frog_die.ogg", Sound.class);
        turtleHitS = manager.get("sounds/turtle_stomp.ogg", Sound.class);
        keyS = manager.get("sounds/key.ogg", Sound.class);
        breakWeakS = manager.get("sounds/weak.ogg", Sound.class);
        splashS = manager.get("sounds/splash.ogg", Sound.class);
        hurtS = manager.get("sounds/hurt.ogg", Sound.class);
        treasureS = manager.get("sounds/diamond.ogg", Sound.class);
        fireballS = manager.get("sounds/fireball.ogg", Sound.class);
        lockS = manager.get("sounds/lock.ogg", Sound.class);
        fallS = manager.get("sounds/gameover.ogg", Sound.class);
        starS = manager.get("sounds/star.ogg", Sound.class);
        victoryS = manager.get("sounds/levelup.ogg", Sound.class);
        purchaseS = manager.get("sounds/purchase.ogg", Sound.class);

        power_hitS = manager.get("sounds/power_hit.ogg", Sound.class);
        power_takeS = manager.get("sounds/power_take.ogg", Sound.class);
        cannonS = manager.get("sounds/rifle.ogg", Sound.class);
        boomS = manager.get("sounds/boom.ogg", Sound.class);
        archer_deathS = manager.get("sounds/archer_die.ogg", Sound.class);
        ghost_deathS = manager.get("sounds/ghost_death.ogg", Sound.class);
        turtle_deathS = manager.get("sounds/snail_death.ogg", Sound.class);
        deathS = manager.get("sounds/fly_death.ogg", Sound.class);
        venus_deathS = manager.get("sounds/venus_die.ogg", Sound.class);
        frog_deathS = manager.get("sounds/frog_hit.ogg", Sound.class);


		for(int i=0; i<music.length;i++){
			music[i] = manager.get("music/music"+i+".ogg", Music.class);
		}

        // Each region covers the top-left 800 by 480 of the matching background texture; gamebgR
        // and gamebgT both have six entries, so indexes line up.
        for(int i=0;i<gamebgR.length;i++){
            gamebgR[i] = new TextureRegion(gamebgT[i],800,480);
        }

    }

    /**
     * Each skeleton folder holds skeleton.atlas, loaded by the manager, and skeleton.json, parsed
     * here against that atlas; scale multiplies the positions and lengths read from the JSON.
     */
    SkeletonData getSpineData(String mainFolder, float scale){

        SkeletonJson json = new SkeletonJson(manager.get(mainFolder+"/skeleton.atlas", TextureAtlas.class));
        json.setScale(scale);
        return json.readSkeletonData(Gdx.files.internal(mainFolder+"/skeleton.json"));

    }

    /**
     * Switches only when the track differs from the current one: stops the old music and selects
     * the new one at volume 0. It does not start playback, so the caller must play it and raise
     * the volume. track must be 0 to 7.
     */
    public void loadMusic(int track) {

        if(this.currentTrack != track) {
            currentTrack  = track;
            if(activeMusic != null) activeMusic.stop();
            activeMusic = music[track];
            activeMusic.setVolume(0);
        }
    }

    /**
     * Fills every slot with the atlas region named name plus its index; for example, coinR, with
     * 21 slots, receives coin0 to coin20.
     */
    void loadArray(TextureRegion[] r, String name){

        for(int i=0;i<r.length;i++)
            r[i] = items.findRegion(name+i);
    }
    void loadTexture(Texture[] r, String name){

        for(int i=0;i<r.length;i++)
            r[i] = new Texture(Gdx.files.internal(name+i));
    }
    /**
     * Returns the region's pixel width as a float.
     */
    public float getTextureWidth(TextureRegion texture) {
        return texture.getRegionWidth();
    }

    public float getTextureHeight(TextureRegion texture) {
        return texture.getRegionHeight();
    }

    /**
     * manager.clear unloads everything the manager loaded; textures created with new Texture here
     * are outside it.
     */
    public void dispose() {

        manager.clear();
    }

    void disposeLoading(){
        loadingScreenT.dispose();
    }
    public TextureRegion starCollectedR[] = new TextureRegion[3];

}
