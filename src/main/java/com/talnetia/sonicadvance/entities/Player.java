/*
 * Runs the player character each frame. update advances the Spine animation state and counts down
 * the power-up timers, then takes one of three branches: the death animation, ladder climbing, or
 * normal walking with gravity and collision. After that it works out the current tile and reacts
 * to keys, doors, lethal water and stars. Movement shifts boundingBox, and the collision helpers
 * push it back out of "blocked" tiles, platforms, coin and random boxes, enemies and locked chest
 * tiles. Input comes from keyboard polling and from a touch InputProcessor that records which
 * pointer holds each on-screen control. alive and lives keep their Java defaults (false, 0) until
 * reset, giveLife or returnGame sets them.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.talnetia.sonicadvance.Main;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.blueprints.HorizontalEnemy;
import com.talnetia.sonicadvance.screens.Game;
import com.talnetia.sonicadvance.utils.Assets;
import com.talnetia.sonicadvance.utils.TiledHelper;

import java.util.Random;

/**
 * Keeps per-frame movement state in fields so that the move, jump and collision helpers can share
 * it without passing parameters. update stores delta for helpers that take no argument.
 */
public class Player {
    Main main;
    
    /**
     * Only the event callback acts. When the death animation fires a Spine event named "dies",
     * lastChance is set and lastChanceT is given the value 4. This class never counts lastChanceT
     * down; giveLife clears both fields.
     */
    private AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateAdapter() {
        
        @Override
        public void start(TrackEntry entry) {
            
        }
        
        @Override
        public void event(TrackEntry entry, Event event) {
            if ( event.getData().getName().equals("dies") ){
               lastChance = true;
               lastChanceT = 4;
            }
        }
        
        @Override
        public void end(TrackEntry entry) {
            
        }
        
        @Override
        public void complete(TrackEntry entry) {
            
            
        }
    };
    
    Assets a;
    SpriteBatch b;
    TiledHelper th;
    Game game;
    
    public Skeleton skel;
    
    public AnimationState state;
    /**
     * Name of the last animation requested through setAnimation. A repeated request for the same
     * name is ignored, so a looping walk or idle is not restarted every frame. addAnimation does
     * not update this field.
     */
    private String old_state = "idle";
    
    /**
     * True while standing on a Platform, as found by verticalCollision. It stops moveVertically
     * from switching to "jump_ext" while the lift carries the player.
     */
    private boolean onLift;
    /**
     * Platform that moves down (neither moveUp nor horizontal) and that the player stood on last.
     * When overlap is lost, verticalCollision snaps the player back onto its top once.
     */
    Platform platformGoingDown;
    public boolean onVerticalPlatformGoingDown;
    /**
     * Spot recorded by updateLastStep on walking off a ledge. reachNearestBlocked teleports the
     * player here after a drowning or a respawn.
     */
    Vector2 lastGround;
    public boolean inWater, onGround, offCliff, jumping, highJump, checkGround;
    public boolean fall;
    /**
     * timesJumped counts jumps since landing, and jump allows at most 2. Ladders, springs, stomps
     * and the high-jump boost set it to 2 to forbid further air jumps. tileX and tileY are the
     * tile under the body centre, recomputed at the end of each update.
     */
    public int timesJumped, tileX, tileY;
    public boolean alive;
    public int lives;
    /**
     * Starting upward speed of a jump. It is also the speed magnitude at which moveVertically
     * stops adding gravity.
     */
    private static final float JUMP_VEL = 500;
    public float velocityY;
    /**
     * Blink timer used by updateImmortality. Once it drops below zero it stays there until
     * immortality restarts it.
     */
    public float fadeTimer;
    /**
     * Horizontal speed per unit of delta. move sets it to 270 each frame, and ladder movement
     * reuses whatever value it last held.
     */
    float playerSpd;
    float delta;
    public boolean lastChance;
    public float lastChanceT;
    
    //normal power ups
    public float powerUpInvinsibleT;
    public float powerUpSpeedT;
    
    //special power ups
    public float powerUpCannonsT;
    
    /**
     * Time left on the cloud puff that draw renders. equipTemporaryOutfit sets it to 1.1 when
     * effect is true.
     */
    float cloudT;
    /**
     * Post-hit invulnerability time. While positive, playerAlive returns false and died(false)
     * does nothing, though drowning still costs a life.
     */
    float immortalTimer;
    /**
     * Starts empty so that the first setSkin call with a real name always applies the skin.
     */
    private String curSkin = "";
    /**
     * Tile column of the weak block currently stood on. Negative sentinels (-9999 at start, -999
     * later) mean none.
     */
    public int prevSingleTile;
    /**
     * While positive, the jump button stays bright. Once it runs out, updateJump drops the button
     * back to 0.4.
     */
    float jumpAlphaResetT;
    Random gen = new Random();
    //input handling
    public int rightPointer = -1, leftPointer=-1, upPointer = -1, downPointer = -1, shootPointer=-1;
    /**
     * Indexed by the integer value of a tile's "key" or "chest" property, so those values must lie
     * in 0..3.
     */
    public boolean[] keyObtained = new boolean[4];
    
    /**
     * boxCollision is reassigned to the current platform's own rectangle. prevBoxColl is compared
     * by reference to spot standing on the same platform in consecutive checks.
     */
    Rectangle boxCollision = new Rectangle();
    Rectangle prevBoxColl = new Rectangle();
    
    public Rectangle boundingBox = new Rectangle();
    /**
     * eye eases toward eye_target, which is set as an offset from eye_origin by moveEyes and
     * moveEyesRandomly.
     */
    Vector2 eye = new Vector2();
    Vector2 eye_target = new Vector2();
    Vector2 eye_origin = new Vector2();
    
    float prevSkelX, prevSkelY;
    
    /**
     * Time spent standing on the same weak tile. checkForWeakBlock breaks the tile at 0.2.
     */
    float singleTileTimer;
    
    /**
     * eyeT accumulates time toward eyeCD, the random delay before the next random eye target is
     * chosen.
     */
    float eyeT, eyeCD;
    float moveEyesRandomlyCD;
    /**
     * holdJumpTime is how long jump has been held during a high jump. dtBasedExtraJump is the
     * frame-based extra speed added at takeoff and reused by the held-jump boost.
     */
    float holdJumpTime, dtBasedExtraJump;
    
    float eyeTouchedT;
    
    float highJumpTime;
    public int highJumpFrame;
    
    private InputProcessor inputHandler;
    
    /**
     * Needs main.game to exist already, because th and game are read from it. The skeleton and the
     * animation state both come from a.playerData. The touch handler is built here but only takes
     * effect once handleMultiTouch installs it.
     */
    public Player(Main main){
        this.main = main;
        a = main.a;
        b = main.b;
        th = main.game.th;
        game = main.game;
        skel = new Skeleton(a.playerData);
        state = new AnimationState(new AnimationStateData(a.playerData));
        state.addListener(listener);  
        
        // Starts on a looping idle, which matches the initial old_state, so the first
        // setAnimation("idle") call does nothing.
        state.setAnimation(0, "idle", true);
        prevSingleTile = -9999;
        
        inputHandler = new PlayerInput();
    
        
        lastGround = new Vector2();
    }
    
    /**
     * Returns at once while "hurt" is on track 0, so a hurt animation cannot be cut short. Because
     * the hurt animation is not looped, its track empties when it finishes and later requests go
     * through again.
     */
    public void setAnimation(String a, boolean loop){
        if ( anim("hurt") )
           return;
        if ( !old_state.equals(a) ){
            old_state = a;
            TrackEntry entry = state.setAnimation(0, a, loop);
            if ( !loop )
                entry.setTrackEnd(entry.getAnimationEnd()); // a finished non-looping animation leaves the track empty, as in Spine 2
        }
    }
    
    /**
     * Queues an animation after the current one on track 0 with no delay. It bypasses old_state,
     * so a later setAnimation with the same name may be skipped.
     */
    public void addAnimation(String a, boolean loop){
        state.addAnimation(0, a, loop, 0);
    }
    
    public void updateEyes(){
    }
    
    /**
     * Sets the baseline each frame, dimming the direction buttons to 0.4. Off ladders only indices
     * 0..2 are touched, and whichever of them is B_DOWN is hidden with 0. The move methods later
     * raise their own button to 0.8 in the same frame.
     */
    void setLowButtonAlpha(boolean ladder){
        for ( int i = 0 ; i < (ladder ? 4 : 3) ; i++ ){
            if ( !ladder && i == Game.B_DOWN )
                game.buttonTarAlpha[i] = 0;
            else
                game.buttonTarAlpha[i] = 0.4f;        
        }
    }
    
    /**
     * The animation advances first, and power-up timers tick before movement so that an expiring
     * outfit is restored before this frame's skin handling. onLadder reads tileX and tileY from
     * the previous frame, because they are only recomputed after movement, from the body centre x
     * and a point 21 units above the bottom.
     */
    public void update(float delta)
    {
        this.delta = delta;
        
        state.update(delta);

        updatePowerUps();
        
        if ( !alive )
            updateDeathAnimation();        
        else if ( onLadder() )
            moveOnLadder();
        else
            move();
        
        updateImmortality();
        tileX = th.getTileX(boundingBox.x + boundingBox.width / 2);
        tileY = th.getTileY(boundingBox.y + 21);
        // Runs after the tile coordinates are refreshed, so keys, doors, lethal water and stars
        // react to this frame's position.
        checkForInterractableTiles();
        
        // Random eye wandering starts only once moveEyes has let moveEyesRandomlyCD count below
        // zero while idle on the ground.
        if ( anim("idle") && onGround && moveEyesRandomlyCD < 0 )
            moveEyesRandomly(delta);
        else
            moveEyes();
        
        updateEyes();
    }
    
    /**
     * Switching skins and resetting slots to the setup pose would drop the power-up attachments.
     * useGun and recheckPowerUp(false) put them back silently, and repeated calls with the same
     * name return early.
     */
    void setSkin(String name){
        if ( curSkin.equals(name) ) return;
        curSkin = name;
        skel.setSkin(name);
        skel.setSlotsToSetupPose();
        useGun();
        recheckPowerUp(false);
    }
    
    /**
     * Fires only while the cannon timer runs, on a held shoot touch or a fresh F press, and only
     * when the attack button alpha is at least 0.8. Zeroing that alpha makes the next shot wait
     * until the alpha reaches 0.8 again. The shot's angle is 0 or 180 depending on
     * game.lastMovedRight.
     */
    void updateShooting(){
        if ( powerUpCannonsT > 0 && (shootPointer > -1 || Gdx.input.isKeyJustPressed(Keys.F)) && game.buttonAlpha[Game.B_ATK] >= .8f ){
            game.buttonAlpha[Game.B_ATK] = 0;
            game.objects.add(new PlayerProjectile(game, skel.getX(), skel.getY(), (game.lastMovedRight ? 0 : 180), skel.getFlipX()));
            game.playSound(a.cannonS, 1);
        }
    }
    
    /**
     * The random-wander countdown only runs while idle on the ground; any other state resets it to
     * 0.5. The eyes point along the skeleton's movement since the last call. For example, moving 3
     * right and 4 up gives distance 5, times 3.2 is 16, which moveEyes caps at 12, at about 53
     * degrees.
     */
    void moveEyes(){
        if ( anim("idle") && onGround )
            moveEyesRandomlyCD -= delta;
        else
            moveEyesRandomlyCD = 0.5f;
        
        // atan2 returns radians, which are converted to degrees because moveEyes uses cosDeg and
        // sinDeg.
        float angleToLastLoc = MathUtils.atan2(skel.getY()-prevSkelY, skel.getX()-prevSkelX)*MathUtils.radDeg;
        float deltaX = Math.abs(skel.getX()-prevSkelX);
        float deltaY = Math.abs(skel.getY()-prevSkelY);
        
        moveEyes(angleToLastLoc, (float) Math.sqrt(deltaX*deltaX+deltaY*deltaY)*3.2f);
    
        prevSkelX = skel.getX();
        prevSkelY = skel.getY();
    }
    
    /**
     * While immortal, fadeTimer restarts at 0.25 each time it has gone negative. The skeleton is
     * opaque from 0.25 down to 0.12 and invisible from 0.12 down to 0, which produces the blink.
     */
    void updateImmortality(){
        if ( immortalTimer > 0 ){
            immortalTimer -= delta;
            if ( fadeTimer < 0 ) 
                fadeTimer = 0.25f;
        }
            
        
        // Counts down only while non-negative. After immortality ends it settles below zero, and
        // the check below keeps alpha at 1.
        if ( fadeTimer >= 0 )
            fadeTimer -= delta;
        
        if ( fadeTimer <= 0 || fadeTimer >= 0.12f)
            skel.getColor().a = 1;
        else
            skel.getColor().a = 0;
    }
    
    /**
     * The else-if chain handles at most one of key, door, lethal water or star per frame, in that
     * priority. The water flag is checked separately. Removing the key and star tiles makes each
     * one count once.
     */
    void checkForInterractableTiles(){
        if ( th.tileContainsProperty(tileX, tileY, "key") ){
            // The "key" property must parse as an integer in 0..3. Any other value throws
            // NumberFormatException or ArrayIndexOutOfBoundsException.
            keyObtained[Integer.parseInt(th.getTilePropertyValue(tileX, tileY, "key"))]= true;
            game.playSound(a.keyS, 1);
            game.removeTile(tileX, tileY);
        }else if ( th.tileContainsProperty(boundingBox.x, skel.getY(), "leftDoor") && th.tileContainsProperty(boundingBox.x + boundingBox.width, skel.getY(), "rightDoor") ){
             game.levelCompleted();
        }else if ( th.tileContainsProperty(game.waterLayer, tileX, tileY, "lethal") ){
            // The splash plays only on the first contact while alive. died(true) checks alive
            // again itself.
            if ( alive )
                game.playSound(a.splashS, 1);
            died(true);
        }else if ( th.tileContainsProperty(tileX, tileY, "star") ){
               game.playSound(a.starS, 1);
               game.starsCollected++;
              game. removeTile(tileX, tileY);
       }
         
        if ( th.tileContainsProperty(game.waterLayer, tileX, tileY, "water") ){
            inWater = true;
        }else{
            inWater = false;
        }
    }
    
    /**
     * Requests "dies" only if it is not already current. setAnimation still refuses while "hurt"
     * plays, so this is retried each frame until it takes.
     */
    void updateDeathAnimation(){
        if ( !anim("dies") )
            setAnimation("dies", false);
    }
    
    /**
     * Climbing cancels jump and fall state, zeroes vertical speed and sets timesJumped to 2, so
     * jump() is refused on a ladder. Sideways moves are allowed only mid-ladder (not on ground and
     * no tile below). Up wins over down when both are held.
     */
    void moveOnLadder(){
        setLowButtonAlpha(true);
        
        boolean moving = false;
        jumping = false;
        fall = false;
        velocityY = 0;
        timesJumped = 2;
        
        if ( !onGround && offCliff ){
            if ( Gdx.input.isKeyPressed(Keys.D) || rightPointer > -1 ){
                moveRight();
                moving = true;
            }else if ( Gdx.input.isKeyPressed(Keys.A) || leftPointer > -1 ){
                moveLeft();
                moving = true;
            }
        }
        
        if ( Gdx.input.isKeyPressed(Keys.W) || upPointer > -1 ){
            moveUp();
            moving = true;
        }else if ( Gdx.input.isKeyPressed(Keys.S) || downPointer > -1 ){
            moveDown();
            moving = true;
            state.setTimeScale(1);
        }
        
        // With no input mid-ladder, a time scale of 0 freezes the climb animation on its current
        // frame. Pressing up or down restores it.
        if ( !moving && !onGround && offCliff ){
            state.setTimeScale(0);
        }
        
         // Mid-ladder the climb pose and animation are used. At the ladder's foot, normal ground
         // animation, shooting and ground collision apply instead.
         if ( offCliff ){
            setSkin("pose2");
            main.player.setAnimation("climb", true);  
         }else{
             setSkin("pose1");
             moveAnim();
             updateShooting();
             verticalCollision(true);
         }
    }
    
    /**
     * The first frame of descent plays "jump_ext" once and sets fall, unless the player rides a
     * lift. Gravity is 1500 per unit of delta while alive and 1000 while dead. It is applied only
     * while velocityY > -500, so falling caps near that speed. At delta 1/60 alive, each frame
     * removes 25, so a 500 jump peaks after 20 frames.
     */
    void moveVertically(){
        if ( velocityY < 0 && !fall && !onLift && !main.player.anim("jump_ext") ){
            main.player.setAnimation("jump_ext", false);
            fall = true;
        }
        
        if ( velocityY > -JUMP_VEL ){
            if ( alive )
                velocityY -= delta * 60f*25f;
            else
                velocityY -= delta * 40*25f;
        }
        // Position is integrated with the already updated velocity.
        boundingBox.y += delta * velocityY;
    }
   
    /**
     * Probes the bottom edge (checkForGround true) or the top edge at three x points: the centre,
     * the left edge +1 and the right edge -1. The 1-unit inset keeps a tile that only touches a
     * side edge from counting. onGround is cleared first, so it ends true only if this call finds
     * ground.
     */
    void verticalCollision(boolean checkForGround){
        float posY;
        if ( checkForGround )
            posY = boundingBox.y;
        else
            posY = boundingBox.y + boundingBox.getHeight();
        
        int tileY = th.getTileY(posY);
        onGround = false;
        
        if ( th.tileContainsProperty(boundingBox.x + boundingBox.width/2, posY, "blocked")
               || th.tileContainsProperty(boundingBox.x + 1, posY, "blocked")
               || th.tileContainsProperty(boundingBox.x + boundingBox.width - 1, posY, "blocked") ){
            if ( checkForGround ){
                // Puts the bottom on the top of the hit tile row. For example, with tileY 2 and
                // tile height 32, y becomes 96.
                boundingBox.y = tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight();
                velocityY = 0;
                playerOnGround();
                checkForWeakBlock(posY);
            }else{
                // Puts the top 1 unit below the hit tile row, then tries to smash destructible
                // tiles in that row.
                boundingBox.y = tileY * game.mapLayer.getTileHeight() - boundingBox.getHeight() - 1;
                velocityY = 0;
                checkSmashableTiles(tileY);
            }
        }

        // True when neither bottom corner, inset 1, has a blocked tile 1 unit below. Only tiles
        // count, so standing on a platform or box still reads as offCliff.
        offCliff = !th.tileContainsProperty(boundingBox.x + 1, boundingBox.y - 1, "blocked") 
                && !th.tileContainsProperty(boundingBox.x + boundingBox.width - 1, boundingBox.y - 1, "blocked");
        
        //RECT TRIGGERS-------------------------------------------------------------------------------------
        HorizontalEnemy enemy = null;
        // Clears the shared field so a platform from an earlier check is not reused.
        playerPlatform = null;
        Spring spring = null;
        CoinBox cBox = null;
        RandomBox rBox = null;
        
        // Each type breaks out of the loop on its first overlap, so at most one enemy, platform,
        // spring, coin box or random box is found per call, the earliest in game.objects order. A
        // non-solid overlapping enemy does not stop the loop.
        for (DynamicObject o : game.objects){
            if ( o instanceof HorizontalEnemy ){
                if ( Intersector.overlaps(boundingBox, ((HorizontalEnemy) o).boundingBox) && ((HorizontalEnemy)o).solid ){
                    enemy = (HorizontalEnemy) o;
                    break;
                }
            }else if ( o instanceof Platform ){
                if ( Intersector.overlaps(((Platform)o).boundingBox, boundingBox) ){
                    playerPlatform = (Platform) o;
                    break;
                }
            }else if ( o instanceof Spring ){
                if ( Intersector.overlaps(((Spring)o).boundingBox, boundingBox) ){
                    spring = (Spring) o;
                    break;
                }
            }else if ( o instanceof CoinBox ){
                if ( Intersector.overlaps(((CoinBox)o).boundingBox, boundingBox) ){
                    cBox = (CoinBox) o;
                    break;
                }
            }else if ( o instanceof RandomBox ){
                if ( Intersector.overlaps(((RandomBox)o).boundingBox, boundingBox) ){
                    rBox = (RandomBox) o;
                    break;
                }
            }    
        }
        
         //COIN BOX COLLISION ------------------------------------------------------------------------------------
        Rectangle box;
        // Compares centres to pick the side. If the player's centre is higher, the player lands on
        // top. Otherwise it is a head bump that hits the box and cancels upward speed. For
        // example, with the box at y 100, height 32 (centre 116) and the player at y 120, height
        // 40 (centre 140), the player lands at y 132.
        if ( cBox != null ){
            box = cBox.boundingBox;
            boolean collisionGround = false;
            if ( boundingBox.y + boundingBox.height/2 > box.y + box.height/2 )
               collisionGround = true;
       
            if ( collisionGround ){
                boundingBox.y = box.y + box.height;
                playerOnGround();
                velocityY = 0;
            }else {
                boundingBox.y = box.y - boundingBox.getHeight() - 1;
                cBox.hit();
                if ( velocityY > 0 )
                    velocityY = 0;
            }
        }
        
        //RANDOM BOX COLLISION------------------------------------------------------------------------------------
        if ( rBox != null ){
            box = rBox.boundingBox;
            boolean collisionGround = false;
            if ( boundingBox.y + boundingBox.height/2 > box.y + box.height/2 )
               collisionGround = true;
       
            if ( collisionGround ){
                boundingBox.y = box.y + box.height;
                playerOnGround();
                velocityY = 0;
            }else {
                boundingBox.y = box.y - boundingBox.getHeight() - 1;
                rBox.hit();
                if ( velocityY > 0 )
                    velocityY = 0;
            }
        }
        
        //PLATFORM COLLISION---------------------------------------------------------------------------------
        if ( playerPlatform != null ){
            onLift = true;
            boxCollision = playerPlatform.boundingBox;
            boolean collisionGround = false;
      
            if ( boundingBox.y + boundingBox.height/2 > boxCollision.y + boxCollision.height/2 )
                collisionGround = true;
                
            if ( collisionGround ){
                boundingBox.y = boxCollision.y + boxCollision.height;
                // The reference check is true only when the same platform rectangle was the
                // landing contact in the previous check. So a horizontal platform starts carrying
                // the player from the second consecutive contact.
                if ( prevBoxColl == boxCollision && playerPlatform.horizontal )
                    playerPlatform.movePlayer = true;
                else
                    prevBoxColl = boxCollision;
                // On a descending platform vertical speed is left alone, so gravity keeps the
                // player following it down. Other platforms zero it.
                if ( !playerPlatform.moveUp && !playerPlatform.horizontal )
                    platformGoingDown = playerPlatform;
                else
                    velocityY = 0;
                playerOnGround();
            }else{
                boundingBox.y = boxCollision.y - boundingBox.getHeight() - 1;
                if ( velocityY > 0 )
                    velocityY = 0;
            }
        }else{
            // Lost contact with a descending platform snaps the player back onto its top once,
            // unless a jump is under way. The reference is then dropped, and onLift clears on the
            // next check without a platform.
            if ( platformGoingDown != null ){
                if ( !jumping ){
                    velocityY = 0;
                    boundingBox.y = platformGoingDown.boundingBox.y + platformGoingDown.boundingBox.height;
                }
                platformGoingDown = null;
            }else
                onLift = false;
            
            prevBoxColl = null;
        }
        
       
        //SPRING COLLISION-----------------------------------------------------------------------------------------------
        if ( spring != null && velocityY < 0  ){
            spring.hit();
            game.playSound(a.springS, 0.8f);
            timesJumped = 2;
            velocityY = spring.force;
            main.player.setAnimation("jump", false);
            fall = false;
        }
        
        //ENEMY COLLISION---------------------------------------------------------------------------------------------
        if ( (enemy != null && (enemy instanceof Turtle || enemy instanceof Frog)) ){
            if ( playerAlive() ){
                if ( velocityY < 0 && powerUpInvinsibleT <= 0 ){
                    timesJumped = 2;
                    velocityY = 350;
                    boundingBox.y = enemy.boundingBox.y + enemy.boundingBox.height;
                    enemy.hit();
                }
            }
        }
    }
    
    /**
     * A ladder tile counts unless it is also "ladder_end" and the body's top has risen above that
     * tile's top. For example, with tile height 32, box height 40 and tileY 5, the limit is 152:
     * at y 150 the player is on the ladder, at y 153 not.
     */
    public boolean onLadder(){
        return th.tileContainsProperty(tileX, tileY, "ladder") && 
                ((!th.tileContainsProperty(tileX, tileY, "ladder_end") || (th.tileContainsProperty(tileX, tileY, "ladder_end") && !(boundingBox.y > tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight() - boundingBox.height))));
    }
    
    /**
     * Set by verticalCollision and overwritten by the side checks. move runs the side checks
     * before verticalCollision, which resets it.
     */
    Platform playerPlatform;
    /**
     * Returns the first Platform in game.objects that overlaps the body, or null.
     */
    Platform platformCollision(){
        for (DynamicObject o : game.objects){
            if ( o instanceof Platform ){
                if ( Intersector.overlaps(((Platform)o).boundingBox, boundingBox) ){
                    return (Platform) o;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the first overlapping RandomBox, or null. Used by the side checks to push the body
     * out.
     */
    RandomBox randomBoxCollision(){
        for (DynamicObject o : game.objects){
            if ( o instanceof RandomBox ){
                if ( Intersector.overlaps(((RandomBox)o).boundingBox, boundingBox) ){
                    return (RandomBox) o;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the first overlapping CoinBox, or null.
     */
    CoinBox coinBoxCollision(){
        for (DynamicObject o : game.objects){
            if ( o instanceof CoinBox ){
                if ( Intersector.overlaps(((CoinBox)o).boundingBox, boundingBox) ){
                    return (CoinBox) o;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Used by equipTemporaryOutfit to decide whether level music may resume.
     */
    public boolean powerUpActive(){
        return powerUpInvinsibleT > 0 || powerUpSpeedT > 0 || powerUpCannonsT > 0;
    }
    
    /**
     * Durations are 12 for speed, 15 for invincibility and 23 for cannons, counted down in delta
     * units. Any other code does nothing. Gaining one power-up leaves other running timers
     * untouched but switches the music to the new one.
     */
    public void addPowerUp(int powerup){
        switch (powerup){
            case RandomItem.POWER_SPEED:
                powerUpSpeedT = 12;
                equipTemporaryOutfit(RandomItem.POWER_SPEED, true, true);
                a.loadMusic(Main.MUSIC_SPEED);
            break;
            case RandomItem.POWER_INVINSIBLE:
                powerUpInvinsibleT = 15;
                equipTemporaryOutfit(RandomItem.POWER_INVINSIBLE, true, true);
                a.loadMusic(Main.MUSIC_IMMORTAL);
            break;
            case RandomItem.POWER_CANNON:
                powerUpCannonsT = 23;
                // Raises the attack button's target so updateShooting's alpha check can pass.
                game.buttonTarAlpha[Game.B_ATK] = 0.8f;
                equipTemporaryOutfit(RandomItem.POWER_CANNON, true, true);
                a.loadMusic(Main.MUSIC_PIRATE);
            break;
        }
    }
    
    /**
     * With equipTemporary, swaps in the power-up's attachments; the powerup value is ignored
     * otherwise. Without it, restores the default attachments, then re-equips any power-up whose
     * timer is still positive. Expiring one power-up therefore keeps another's look, and level
     * music returns only once no timer is positive. effect adds the sound and the cloud puff.
     */
    void equipTemporaryOutfit(int powerup, boolean equipTemporary, boolean effect){
        if ( equipTemporary ){
            switch ( powerup ){
                case RandomItem.POWER_SPEED:
                    skel.findSlot("hat").setAttachment(skel.getAttachment("hat", "Layer_34"));
                    skel.findSlot("hat2").setAttachment(skel.getAttachment("hat2", "Layer_34"));
                    skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "Layer_11"));
                break;
                case RandomItem.POWER_INVINSIBLE:
                    skel.findSlot("hat").setAttachment(skel.getAttachment("hat", "Layer_35"));
                    skel.findSlot("hat2").setAttachment(skel.getAttachment("hat2", "Layer_35"));
                    skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "Layer_11"));
                break;
                case RandomItem.POWER_CANNON:
                    skel.findSlot("handGun").setAttachment(skel.getAttachment("handGun", "handGun"));
                    skel.findSlot("Layer_19").setAttachment(skel.getAttachment("Layer_19", "-1"));
                    skel.findSlot("handL").setAttachment(skel.getAttachment("handL", "-1"));
                break;
            }
        }else{
            skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "Layer_10"));
            skel.findSlot("hat").setAttachment(skel.getAttachment("hat", "Layer_9"));
            skel.findSlot("hat2").setAttachment(skel.getAttachment("hat2", "Layer_9"));
            skel.findSlot("handGun").setAttachment(skel.getAttachment("handGun", "-1"));
            skel.findSlot("Layer_19").setAttachment(skel.getAttachment("Layer_19", "handR"));
            skel.findSlot("handL").setAttachment(skel.getAttachment("handL", "handL"));
            if ( !powerUpActive() ) a.loadMusic(Game.MUSIC_BY_LEVEL_TYPE[game.levelType]);
            recheckPowerUp(false);
            useGun();
        }
        
        if ( effect ){
            game.playSound(a.power_takeS, 1);
            cloudT = 1.1f;
        }
    }
    
    /**
     * Each timer counts down only while positive, so the outfit is restored once, on the frame it
     * crosses zero. Expiring cannons also hide the attack button.
     */
    public void updatePowerUps(){
        if ( powerUpInvinsibleT > 0 ){
            powerUpInvinsibleT-=delta;
            if ( powerUpInvinsibleT <= 0 ){
                equipTemporaryOutfit(0, false, true);
            }
        }
        if ( powerUpSpeedT > 0 ){
            powerUpSpeedT-=delta;
            if ( powerUpSpeedT <= 0 ){
                equipTemporaryOutfit(0, false, true);
            }
        }
        if ( powerUpCannonsT > 0 ){
            powerUpCannonsT-=delta;
            if ( powerUpCannonsT <= 0 ){
                equipTemporaryOutfit(0, false, true);
                game.buttonTarAlpha[Game.B_ATK] = 0;
            }
        }
    }
    
    /**
     * Speed is applied after invincibility, so when both run, speed's hat and mouth are the ones
     * left on. Cannons are not handled here; useGun covers them.
     */
    private void recheckPowerUp(boolean effect){
        if ( powerUpInvinsibleT > 0 ){
              equipTemporaryOutfit(RandomItem.POWER_INVINSIBLE, true, effect);
        }
        if ( powerUpSpeedT > 0 ){
              equipTemporaryOutfit(RandomItem.POWER_SPEED, true, effect);
        }
    }
    
    /**
     * Landing clears all jump state; timesJumped 0 allows a ground jump plus one air jump.
     */
    public void playerOnGround(){
        onGround = true;
        highJump = false;
        highJumpFrame = 0;
        jumping = false;
        fall = false;

        timesJumped = 0;  
    }
    
    /**
     * Finds the blocked tile column under the left edge +1 and under the right edge -1. One column
     * is chosen if both edges share it or if only one edge has a blocked tile. Two different
     * columns leave newTileX at -999. A weak tile breaks after 0.2 of continuous standing; the
     * first frame on it only records the column.
     */
    void checkForWeakBlock(float posY){// breaks a weak block the player keeps standing on
        int tileY = th.getTileY(posY);
        int tileXLeft = th.getTileX(boundingBox.x + 1);
        int tileXRight = -999;
        int newTileX = -999;
        int tileXMid = -999;
        if ( th.tileContainsProperty(tileXLeft, tileY, "blocked") )
            tileXMid = tileXLeft;
        tileXLeft = th.getTileX(boundingBox.x + boundingBox.width - 1);
        if ( th.tileContainsProperty(tileXLeft, tileY, "blocked") )
            tileXRight = tileXLeft;
        
        if ( tileXMid > -999 && tileXMid == tileXRight )
                newTileX = tileXMid;
        else if ( tileXMid == -999 && tileXRight > -999 )
                newTileX = tileXRight;
        else if ( tileXMid > -999 && tileXRight == -999 ) 
                newTileX = tileXMid;
        
        if ( th.tileContainsProperty(newTileX, tileY, "weak") ){
            if ( prevSingleTile == newTileX ){
                singleTileTimer += delta;
                if ( singleTileTimer >= 0.2f ){
                    game.destroyBlock(newTileX, tileY, game.weakScatterR, 0.2f);
                    game.playSound(a.breakWeakS, 1);
                }
            }else{
                singleTileTimer = 0;
                prevSingleTile = newTileX;
            }
        }else{
            prevSingleTile = -999;
            singleTileTimer = 0;
        }
    }
    
    /**
     * Checks the ceiling row at the centre, left edge and right edge. Each destructible tile found
     * is destroyed with a sound and a 50-point popup at that tile's centre.
     */
    void checkSmashableTiles(int tileY){
        int tileX = th.getTileX(boundingBox.x + boundingBox.width / 2);
        if ( th.tileContainsProperty(tileX, tileY, "destructible") ){
            game.playSound(a.blockS, 1);
            game.destroyBlock(tileX, tileY, game.boxScatterR, 0.8f);
            game.addScore((tileX + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
        }
        
        tileX = th.getTileX(boundingBox.x);
        if ( th.tileContainsProperty(tileX, tileY, "destructible") ){
            game.playSound(a.blockS, 1);
            game.destroyBlock(tileX, tileY, game.boxScatterR, 0.8f);
            game.addScore((tileX + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
        }
        
        tileX = th.getTileX(boundingBox.x + boundingBox.width);
        if ( th.tileContainsProperty(tileX, tileY, "destructible") ){
            game.playSound(a.blockS, 1);
            game.destroyBlock(tileX, tileY, game.boxScatterR, 0.8f);
            game.addScore((tileX + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
        }
    }
    
    /**
     * Probes the right edge at the bottom, middle and top. On a blocked tile the right edge is
     * pushed to that column's left boundary: with the edge in column 3 and tile width 32, x
     * becomes 96 - width.
     */
    public void checkRightSideTileCollision(){
        float posX = boundingBox.x + boundingBox.width;
        if ( th.tileContainsProperty(posX, boundingBox.y, "blocked") 
                || th.tileContainsProperty(posX, boundingBox.y + boundingBox.getHeight() / 2, "blocked")
                || th.tileContainsProperty(posX, boundingBox.y + boundingBox.getHeight(), "blocked")
            )
            boundingBox.x = th.getTileX(posX) * game.mapLayer.getTileWidth() - boundingBox.width;
    }
    
    /**
     * Mirror of the right side, pushing x to the right boundary of the blocked column, (column +
     * 1) * tile width.
     */
    public void checkLeftSideTileCollision(){
        float posX = boundingBox.x;
        if ( th.tileContainsProperty(boundingBox.x, boundingBox.y, "blocked") 
                || th.tileContainsProperty(posX, boundingBox.y + boundingBox.getHeight() / 2, "blocked")
                || th.tileContainsProperty(posX, boundingBox.y + boundingBox.getHeight(), "blocked")
            )
            boundingBox.x = (th.getTileX(posX) + 1) * game.mapLayer.getTileWidth();
    }
    
    /**
     * Pushes are applied in order: tiles, platform, coin box, random box, enemy, locked chest, map
     * edge, and each can override the one before. A shelled enemy blocks, while any other hurts
     * through died(false). Both are ignored while not playerAlive. Holding the chest's key opens
     * it and uses the key up; without it the chest blocks like a wall.
     */
    void checkRightSideCollision(){
        checkRightSideTileCollision();
        playerPlatform = platformCollision();
        if ( playerPlatform != null ){
            boundingBox.x = playerPlatform.boundingBox.x - boundingBox.width;
        }
        
        CoinBox coinBox = coinBoxCollision();
        if ( coinBox != null ){
            boundingBox.x = coinBox.boundingBox.x - boundingBox.width;
        }
        
        RandomBox randomBox = randomBoxCollision();
        if ( randomBox != null ){
            boundingBox.x = randomBox.boundingBox.x - boundingBox.width;
        }
       
        HorizontalEnemy enemy = game.enemyCollision();
        if ( enemy != null && playerAlive() ){
            if ( enemy.shell )
                boundingBox.x = enemy.boundingBox.x - boundingBox.width;
            else
                died(false);
        }
        
        int tileX = th.getTileX(boundingBox.x + boundingBox.width);
        int result[] = horizontalLockedTileCollision(tileX);
        int collision = result[0];
        int collisionTileY = result[1];
        if ( collision > -1 ){
            if ( keyObtained[collision] ){
                game.removeTile(tileX, collisionTileY);
                keyObtained[collision] = false;
                game.playSound(a.lockS, 1);
            }else
                boundingBox.x = tileX * game.mapLayer.getTileWidth() - boundingBox.width;
        }
        
        // Clamps the right edge to the map's width in pixels.
        if ( boundingBox.x > game.mapLayer.getWidth() * game.mapLayer.getTileWidth() - boundingBox.width )
            boundingBox.x = game.mapLayer.getWidth() * game.mapLayer.getTileWidth() - boundingBox.width;
    }
    
    /**
     * Probes the given column at the bottom, middle and top rows, and the first "chest" tile found
     * wins. Returns {key index, row}, or {-1, -1} if there is none. The property must parse as an
     * integer usable as a keyObtained index.
     */
    int[] horizontalLockedTileCollision(int tileX){
        int res[] = null;
        if ( th.tileContainsProperty(tileX, th.getTileY(boundingBox.y), "chest") )
            res = new int[]{Integer.parseInt(th.getTilePropertyValue(tileX, th.getTileY(boundingBox.y), "chest")), th.getTileY(boundingBox.y)};
        else if ( th.tileContainsProperty(tileX, th.getTileY(boundingBox.y + boundingBox.getHeight() / 2), "chest") )
            res = new int[]{Integer.parseInt(th.getTilePropertyValue(tileX, th.getTileY(boundingBox.y + boundingBox.getHeight() / 2), "chest")),th.getTileY(boundingBox.y + boundingBox.getHeight() / 2)};
        else if ( th.tileContainsProperty(tileX, th.getTileY(boundingBox.y + boundingBox.getHeight()), "chest") )
            res = new int[]{Integer.parseInt(th.getTilePropertyValue(tileX, th.getTileY(boundingBox.y + boundingBox.getHeight()), "chest")),th.getTileY(boundingBox.y + boundingBox.getHeight())};
        else
            res = new int[]{-1,-1};
        
        return res;
    }
    
    /**
     * Left-hand mirror of checkRightSideCollision, ending with a clamp to x >= 0.
     */
    void checkLeftSideCollision(){
        checkLeftSideTileCollision();
        playerPlatform = platformCollision();
        if ( playerPlatform != null ){
            boundingBox.x = playerPlatform.boundingBox.x + playerPlatform.boundingBox.width;
        }
        
        CoinBox coinBox = coinBoxCollision();
        if ( coinBox != null ){
            boundingBox.x = coinBox.boundingBox.x + coinBox.boundingBox.width;
        }
        
        RandomBox randomBox = randomBoxCollision();
        if ( randomBox != null ){
            boundingBox.x = randomBox.boundingBox.x + randomBox.boundingBox.width;
        }
        
        HorizontalEnemy enemy = game.enemyCollision();
        if ( enemy != null && playerAlive() ){
            if ( enemy.shell )
                boundingBox.x = enemy.boundingBox.x + enemy.boundingBox.width;
            else
                died(false);
        }
        
        int tileX = th.getTileX(boundingBox.x);
        int result[] = horizontalLockedTileCollision(tileX);
        int collision = result[0];
        int collisionTileY = result[1];
        
        if ( collision > -1 ){
            if ( keyObtained[collision] ){
                game.removeTile(tileX, collisionTileY);
                keyObtained[collision] = false;
                game.playSound(a.lockS, 1);
            }else
                boundingBox.x = (tileX+1) * game.mapLayer.getTileWidth();
        }
        
        if ( boundingBox.x < 0)
            boundingBox.x = 0;
    }
    
    /**
     * False while dead or during post-hit immortality. Enemy contact and stomps require true.
     */
    public boolean playerAlive(){
        return alive && immortalTimer <= 0;
    }
    
    Preferences prefs;
    /**
     * Makes PlayerInput the only global input processor, replacing whatever was set before.
     */
    public void handleMultiTouch() {
	Gdx.input.setInputProcessor(inputHandler);
    }
    
    /**
     * Order matters. Horizontal input runs first (with side collisions), then jump input, gravity
     * and shooting. Ground is checked only while descending, which after gravity is every frame
     * spent standing. The ceiling is checked only if not grounded. The skin and time scale undo
     * anything the ladder branch changed.
     */
    void move(){ 
        playerSpd = 270;
        
        setLowButtonAlpha(false);
        moveAnim();
        updateJump();
        moveVertically();
        updateShooting();
        if ( velocityY < 0 )
            verticalCollision(true);
        if ( !onGround )
            verticalCollision(false);
        setSkin("pose1");
        state.setTimeScale(1);
    }
    
    /**
     * Records lastGround once per trip off a ledge: one body width back against the direction of
     * motion and 10 units up. For example, moving right at x 200 with width 30 gives x 170.
     * checkGround re-arms once the player is grounded or back over tiles.
     */
    void updateLastStep(boolean right){//used to generate a last step at ledges
         if ( offCliff && !onGround ){
            if ( checkGround ){
                checkGround = false;
                lastGround.x = boundingBox.x + (right ? -1 : 1) * boundingBox.width ;
                lastGround.y = boundingBox.y + 10;
            }
        }else{
            if ( !checkGround )
                checkGround = true;
        }
    }
    
    void moveAnim(){//used for movement animation etc
        // Off desktop, touch or A/D move the player, right winning over left, and standing still
        // resets the root rotation. On desktop, arrows or A/D are used and touch is ignored. In
        // both cases idle replaces other animations only when no jumping animation applies.
        if ( Gdx.app.getType() != Application.ApplicationType.Desktop ){
            boolean moving = false;
            if ( rightPointer > -1 || Gdx.input.isKeyPressed(Keys.D) ){
                moveRight();
                moving = true;
            }else if ( leftPointer > -1 || Gdx.input.isKeyPressed(Keys.A) ){
                moveLeft();
                moving = true;
            }

            if ( !moving ){
                main.player.setRotation(0);
                if ( !main.player.anim("idle") && !jumpingAnimation() )
                    main.player.setAnimation("idle", true);
            }
        }else{ 
            //desktop controls
            if ( Gdx.input.isKeyPressed(Keys.RIGHT) || Gdx.input.isKeyPressed(Keys.D) ){
                moveRight();
            }else if ( Gdx.input.isKeyPressed(Keys.LEFT) || Gdx.input.isKeyPressed(Keys.A) ){
                moveLeft();
            } else {
                if ( !main.player.anim("idle") && !jumpingAnimation() )
                    main.player.setAnimation("idle", true);
            }
        }
    }
    
    /**
     * True during "jump" or while airborne with no tile below; this keeps idle from replacing the
     * jump or fall look.
     */
    boolean jumpingAnimation(){
        return anim("jump") || (!onGround && offCliff);
    }
    
    /**
     * Space starts a jump on the frame it is pressed, while a held up touch retries every frame
     * that no high jump runs, limited by jump's own checks. Holding during a high jump pins
     * velocityY at 400 + 3.5 * dtBasedExtraJump between 0.15 and 0.28. At delta 1/60 that is about
     * 420.4. Releasing early or reaching 0.28 ends the high jump.
     */
    void updateJump(){
        if ( Gdx.input.isKeyJustPressed(Keys.SPACE) || (upPointer > -1 && !highJump) )
            jump();
        
        if ( Gdx.input.isKeyPressed(Keys.SPACE) || upPointer > -1 ){
            if ( jumping && highJump ){
                holdJumpTime += delta;
                jumpAlphaResetT = 0.15f;
                if ( holdJumpTime >= 0.28f ){
                    highJump = false;
                    holdJumpTime = 0;
                }
                if ( holdJumpTime > 0 ){
                        if ( holdJumpTime > 0.15f && holdJumpTime < 0.28f ){
                            timesJumped = 2;
                            velocityY = 400 + dtBasedExtraJump * 3.5f;
                        }
                }
            }
        }else if ( highJump ){
            highJump = false;
            holdJumpTime = 0;
        }
        
        // Without a fresh press for 0.15, the jump button's target alpha drops back to 0.4.
        if ( jumpAlphaResetT <= 0 ){
           game.buttonTarAlpha[Game.B_UP] = 0.4f;
        }else{
            jumpAlphaResetT -= delta;
        }
    }
    
    /**
     * Allows two jumps, and the second only while velocityY > -300, so a fast fall rules it out.
     * Only a ground jump can become a high jump. A jump after walking off a ledge counts as the
     * second, because timesJumped is bumped to 1 first. Takeoff speed is 500 + 350 * delta, about
     * 505.8 at delta 1/60.
     */
    void jump(){
        if ( timesJumped < 2 ){
            if ( (timesJumped != 1 || velocityY > -300) ){
                if ( timesJumped == 0 && onGround )
                    highJump = true;

                if ( timesJumped == 0 && !onGround )
                    timesJumped++;

                game.buttonTarAlpha[Game.B_UP] = 0.8f;
                jumpAlphaResetT = 0.15f;
                main.player.setAnimation("jump", false);
                jumping = true;
                onGround = false;
                game.playSound(a.jumpS, 0.3f);

                dtBasedExtraJump = delta * 350;
                velocityY = JUMP_VEL + dtBasedExtraJump;
                timesJumped ++;
            }
        }
    }
    
    /**
     * Picks the run animation instead of walk while the speed power-up lasts, at 1.5 times the
     * speed (405 instead of 270). A current "run" passes the walk check but setAnimation ignores
     * the repeat. Collisions are resolved after the move, then the ledge step is recorded.
     */
    void moveLeft(){
        if ( !main.player.anim("walk") && !jumping && !fall ) {
            if ( !(powerUpSpeedT > 0) )
                setAnimation("walk", true);
            else
                setAnimation("run", true);
        }
        skel.setFlipX(true);
        boundingBox.x -= (powerUpSpeedT > 0 ? 1.5f : 1) * (playerSpd * delta);
        game.lastMovedRight = false;
        game.buttonTarAlpha[Game.B_LEFT] = 0.8f;
        checkLeftSideCollision();
        updateLastStep(false);
    }
    
    /**
     * Mirror of moveLeft, also marking the right button and game.lastMovedRight.
     */
    void moveRight(){
        if ( !anim("walk") && !jumping && !fall) {
            if ( !(powerUpSpeedT > 0) )
                setAnimation("walk", true);
            else
                setAnimation("run", true);
        }
        skel.setFlipX(false);
        game.buttonTarAlpha[Game.B_RIGHT] = 0.8f;
        boundingBox.x += (powerUpSpeedT > 0 ? 1.5f : 1) * (playerSpd * delta);
        game.lastMovedRight = true;
        checkRightSideCollision();
        updateLastStep(true);
    }
    
    /**
     * At a "ladder_end" tile the box is held 1 unit below onLadder's limit, so onLadder stays true
     * and the climb animation freezes. A ceiling check follows.
     */
    void moveUp(){
        game.buttonTarAlpha[Game.B_UP] = 0.8f;
        boundingBox.y += (powerUpSpeedT > 0 ? 1.5f : 1) * (playerSpd * delta);
        if ( th.tileContainsProperty(tileX, tileY, "ladder_end") && (boundingBox.y > tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight() - boundingBox.height - 1) ){
            boundingBox.y = tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight() - boundingBox.height - 1;
            state.setTimeScale(0);
        }else{
            state.setTimeScale(1);
        }
        verticalCollision(false);
    }
    
    /**
     * Climbs down with a ground check, so reaching the floor snaps the player onto it and sets
     * onGround.
     */
    void moveDown(){
        boundingBox.y -= (powerUpSpeedT > 0 ? 1.5f : 1) * (delta * playerSpd);
        game.buttonTarAlpha[Game.B_DOWN] = 0.8f;
        verticalCollision(true);
    }
    
    /**
     * Returns false when track 0 is empty, which happens after a non-looping animation finishes.
     */
    public boolean anim(String a){
        return (state.getCurrent(0) != null ? state.getCurrent(0).getAnimation().getName().equals(a) :  false);
    }
    
    /**
     * Animation time advances in update; here it is only applied to the skeleton, and the world
     * transform is rebuilt before rendering. The cloud's alpha is cloudT clamped to 0..1, and its
     * scale is 1 + (1 - alpha). At cloudT 0.5 it draws half transparent at 1.5 times size, centred
     * on the body.
     */
    public void draw(float x, float y, float delta){
        skel.setX(x);
        skel.setY(y);
        
        state.apply(skel);
        skel.updateWorldTransform();
        main.renderer.draw(b, skel);
        
        if ( cloudT > 0 ){
            cloudT -= delta;
            float al = MathUtils.clamp(cloudT, 0, 1);
            b.setColor(1,1,1,al);
            b.draw(a.cloudR, boundingBox.x + boundingBox.width / 2 - a.getTextureWidth(a.cloudR)/2, boundingBox.y + boundingBox.height / 2 - a.getTextureHeight(a.cloudR) / 2,
                    a.getTextureWidth(a.cloudR) / 2 , a.getTextureHeight(a.cloudR) / 2, a.getTextureWidth(a.cloudR), a.getTextureHeight(a.cloudR), 1 + (1-al), 1 + (1-al), 0);
            // Resets the batch tint so later draws are not faded.
            b.setColor(1,1,1,1);
        }
        
        // A bubble is drawn over the body for as long as the invincibility timer runs.
        if ( powerUpInvinsibleT > 0 )
            b.draw(a.bubbleR, boundingBox.x + boundingBox.width / 2 - a.getTextureWidth(a.bubbleR)/2, boundingBox.y + boundingBox.height / 2 - a.getTextureHeight(a.bubbleR) / 2,
                        a.getTextureWidth(a.bubbleR) / 2 , a.getTextureHeight(a.bubbleR) / 2, a.getTextureWidth(a.bubbleR), a.getTextureHeight(a.bubbleR), 1, 1, 0);
    }
    
    /**
     * Scales the whole skeleton uniformly through its "Root" bone.
     */
    public void setSize(float size){
        skel.findBone("Root").setScaleX(size);
        skel.findBone("Root").setScaleY(size);
    }
    
    /**
     * Writes the rotation only when it differs from the current value.
     */
    public void setRotation(float rotation){
        if ( getRotation() != rotation )
            skel.findBone("Root").setRotation(rotation);
    }
    
    public float getRotation(){
        return skel.findBone("Root").getRotation();
    }
    
    /**
     * Every 1.5 to 4 units of time it chooses a new target up to 12 units from eye_origin at a
     * random angle from 0 to 360 degrees. The eye then eases 5% of the remaining distance toward
     * the target per call.
     */
    public void moveEyesRandomly(float delta){
        eyeT += delta;
        if ( eyeT > eyeCD ){
            eyeT = 0;
            eyeCD = gen.nextFloat() * 2.5f + 1.5f;
            float x = eye_origin.x;
            float y = eye_origin.y;
            int angle = MathUtils.random(360);
            float rad = MathUtils.random(12);
            eye_target.set(MathUtils.cosDeg(angle)*rad + x, MathUtils.sinDeg(angle)*rad + y);
        }
        eye.lerp(eye_target, 0.05f);
    }
    
    /**
     * Caps the offset at 12 and eases 10% toward the target per call, twice the rate of random
     * wandering.
     */
    public void moveEyes(float angle, float rad){
        if ( rad > 12 )
            rad = 12;
        eye_target.set(eye_origin.x + MathUtils.cosDeg(angle)*rad, eye_origin.y + MathUtils.sinDeg(angle)*rad);
        eye.lerp(eye_target, 0.1f);
    }
    
    /**
     * Drowning ignores immortality and power-ups. It costs a life and returns the player to
     * lastGround if airborne, or kills the player on the last life. Other damage is skipped while
     * immortal, with Game.INVINSIBLE set, or during the invincibility power-up. For example, lives
     * 3 becomes 2 with the hurt animation and 1 unit of immortality. Losing the last life instead
     * pops the body up at 300.
     */
    public void died(boolean drowned){
        if ( drowned ){
            if ( alive ){
                lives--;
                if ( lives > 0 ){
                    immortalTimer = 1;
                    game.redOverlayT = 1;
                    reachNearestBlocked();
                }else{
                    game.playSound(a.fallS, 1);
                    alive = false;
                }
            }
        }else{
            if ( alive && immortalTimer <= 0 && !Game.INVINSIBLE && powerUpInvinsibleT <= 0){
                lives--;
                if ( lives > 0 ){
                    setAnimation("hurt", false);
                    immortalTimer = 1;
                    game.redOverlayT = 1;
                    game.playSound(a.hurtS, 1);
                }else{
                    game.playSound(a.fallS, 1);
                    alive = false;
                    velocityY = 300;
                }
            }
        }
    }
    
    /**
     * Shows the gun and hides the right and left hand attachments while cannons last; otherwise
     * restores the hands. setSkin and the outfit reset rely on this to reapply the gun.
     */
    void useGun(){
        if ( powerUpCannonsT > 0 ){
            skel.findSlot("handGun").setAttachment(skel.getAttachment("handGun", "handGun"));
            skel.findSlot("Layer_19").setAttachment(skel.getAttachment("Layer_19", "-1"));
            skel.findSlot("handL").setAttachment(skel.getAttachment("handL", "-1"));
        }else{
            skel.findSlot("handGun").setAttachment(skel.getAttachment("handGun", "-1"));
            skel.findSlot("Layer_19").setAttachment(skel.getAttachment("Layer_19", "handR"));
            skel.findSlot("handL").setAttachment(skel.getAttachment("handL", "handL"));
        }
    }
    
    /**
     * Sets the life count rather than adding to it, gives 2 units of immortality and moves back to
     * lastGround if airborne. It does not set alive; returnGame does.
     */
    public void giveLife(int life){
        lives = life;
        immortalTimer = 2;
        
        lastChance = false;
        lastChanceT = 0;
        
        reachNearestBlocked();
    }
    
    /**
     * Revives the player with 15 units of invincibility. recheckPowerUp(true) puts on the outfit
     * with its sound and cloud.
     */
    public void returnGame(){
        alive = true;
        powerUpInvinsibleT = 15;
        recheckPowerUp(true);
    }
    
    /**
     * Acts only when off a ledge. lastGround is (0,0) until updateLastStep first records it.
     */
    public void reachNearestBlocked(){
        if ( offCliff )
            boundingBox.setPosition(lastGround);
    }
    
    //room setup
    public void reset(){
        // Clears both the current and target alpha of the attack button, so it hides at once
        // instead of fading.
        game.buttonAlpha[Game.B_ATK] = game.buttonTarAlpha[Game.B_ATK] = 0;
        
        // Timers are zeroed before restoring the outfit, so no power-up look is reapplied. effect
        // false skips the sound and cloud.
        powerUpInvinsibleT = powerUpSpeedT = powerUpCannonsT = 0;
        equipTemporaryOutfit(0, false, false);
        a.loadMusic(Game.MUSIC_BY_LEVEL_TYPE[game.levelType]); 
        
        cloudT = 0;
        
        jumpAlphaResetT = 0;
        playerOnGround();
        
        // Clears all four key slots.
        for ( int i = 0 ; i < 4 ; i++ )
            keyObtained[i] = false;
        
        velocityY = 0;
        singleTileTimer = 0;
        
        // Makes the player alive with 3 lives and no immortality or blink.
        alive = true;
        lives = 3;
        
        immortalTimer = 0;
        fadeTimer = 0;
        
        if ( skel.getFlipY())
            skel.setFlipY(false);
    }
    
    //--------------------------------------------------------------------------------------
    class PlayerInput extends InputAdapter{
            /**
             * Only pointers 0..4 are tracked. A touch inside several control circles claims each
             * of them. Returning true consumes the event.
             */
            @Override
            public boolean touchDown (int screenX, int screenY, int pointer, int button) {
                // Translate screen coordinates to the 800x480 control layout.
                if ( pointer < 5 ){
                    // Example: on a 1600x960 screen, a touch at (400, 240) maps to x 200 and, with
                    // y flipped to point up, y 360.
                    float xx = screenX * 800f / Gdx.graphics.getWidth();
                    float yy = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();

                    if ( game.leftCirc.contains(xx, yy) )
                        leftPointer = pointer;

                    if ( game.rightCirc.contains(xx, yy) )
                        rightPointer = pointer;
                    if ( game.upCirc.contains(xx, yy) )
                        upPointer = pointer;
                    if ( game.downCirc.contains(xx, yy) )
                        downPointer = pointer;

                    if ( game.shootCirc.contains(xx, yy) )
                            shootPointer = pointer;
                }
                return true;
            }

            /**
             * Releases only the controls held by this pointer, so other fingers keep theirs.
             */
            @Override
            public boolean touchUp (int screenX, int screenY, int pointer, int button) {
                if ( pointer < 5 ){
                    if ( leftPointer == pointer )
                        leftPointer = -1;
                    if ( rightPointer == pointer )
                        rightPointer = -1;
                    if ( upPointer == pointer )
                        upPointer = -1;
                    if ( downPointer == pointer )
                        downPointer = -1;
                    if ( shootPointer == pointer )
                        shootPointer = -1;
                }

                return true;
            }

            /**
             * Sliding a held finger swaps left with right or up with down. Sliding off a control
             * keeps it held, and dragging onto a control no finger is pressing does not claim it.
             */
            @Override
            public boolean touchDragged (int screenX, int screenY, int pointer) {
                if ( pointer < 5 ){
                    float xx = screenX * 800f / Gdx.graphics.getWidth();
                    float yy = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();

                    if ( pointer == rightPointer ){
                        if ( game.leftCirc.contains(xx, yy) ){
                            leftPointer = pointer;
                            rightPointer = -1;
                        }
                    }else if ( pointer == leftPointer ){
                        if ( game.rightCirc.contains(xx, yy) ){
                            rightPointer = pointer;
                            leftPointer = -1;
                        }
                    }

                    if ( pointer == upPointer ){
                        if ( game.downCirc.contains(xx, yy) ){
                            downPointer = pointer;
                            upPointer = -1;
                        }
                    }else if ( pointer == downPointer ){
                        if ( game.upCirc.contains(xx, yy) ){
                            upPointer = pointer;
                            downPointer = -1;
                        }
                    }
                }
                return true;
            }
        }
}
