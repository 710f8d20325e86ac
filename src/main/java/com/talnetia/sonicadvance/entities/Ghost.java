/*
 * Drives a flying enemy that waits at one of two rest points and swoops at the player while the
 * player is inside its patrol zone. Otherwise it glides back to the rest point on the player's
 * side. Each update either runs this patrol, checks contact with the player and, for the ghost
 * skin, fades the sprite, or, once destroyed has set the flying flag, runs a spinning ballistic
 * fall. The fall ends when the enemy leaves the camera margin and becomes inactive. Every helper
 * reads the frame time cached in delta by update.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class Ghost extends DynamicObject
{
    float alpha;
    AnimationState state;
    Skeleton skel;

    boolean moveRight;
    boolean flying;
    boolean ghost;

    Rectangle boundingBox = new Rectangle();
    float WIDTH = 45, HEIGHT = 45;
    float delta;
    /**
     * Limits for the box's lower-left corner: maxX is the right edge minus WIDTH, so the whole box
     * stays inside the map rectangle.
     */
    float minX, maxX;
    float maxY, minY;
    float speed;
    float rotation;
    float rotationSpd;
    float flightVelX, flightVelY;


    /**
     * The map object must be a RectangleMapObject. Its rectangle's bottom edge becomes the resting
     * height, and the startLeftSide property picks the starting rest point and facing.
     */
    public Ghost(Game g, MapObject object)
    {
        super(g);
        Rectangle r = ((RectangleMapObject)object).getRectangle();
        boolean startLeftSide = Boolean.parseBoolean(object.getProperties().get("startLeftSide",String.class));

        skel = new Skeleton(a.ghostData);
        state = new AnimationState(new AnimationStateData(a.ghostData));

        state.setAnimation(0, "1", true);

        skel.setX(boundingBox.x+boundingBox.width/2);
        skel.setY(boundingBox.y+boundingBox.height/2);

        skel.findBone("root").setScaleX(0.8f);
        skel.findBone("root").setScaleY(0.8f);


        minX = r.x;
        maxX = r.x+r.width-WIDTH;
        maxY = r.y;
        // The zone extends three tiles below the rest height, so the enemy can dive down toward
        // the player but never rises above its start.
        minY = maxY - g.mapLayer.getTileHeight()*3;
        boundingBox.y = r.y;

        if(startLeftSide)
        {
            boundingBox.x = minX;
            moveRight = true;
        } else
        {
            boundingBox.x = maxX;
            moveRight = false;
        }

        boundingBox.setHeight(HEIGHT);
        boundingBox.setWidth(WIDTH);
        // Speed grows by 2 per level and is capped at 220. For example, level 10 gives 200, and
        // level 25 would give 230 but is cut to 220.
        speed = g.level * 2 + 180;
        if(speed > 220)
            speed = 220;

        // Level types up to DESERT use the bee skin; later types use the ghost skin, which also
        // fades and flips the other way in draw.
        if(g.levelType <=Game.DESERT)
        {
            skel.setSkin("bee");
            ghost = false;
        } else
        {
            ghost = true;
            skel.setSkin("ghost");
        }

    }

    /**
     * Chooses one movement branch each frame. It chases when the player is inside the zone, idles
     * when within 3 units of a rest point, and otherwise returns to the rest point on the player's
     * side. If the player's x lies between the box's left edge and its centre, no branch moves the
     * enemy.
     */
    void move()
    {
        float playerX = g.player.skel.getX();
        float playerY = g.player.skel.getY();
        float enemyCenterX = boundingBox.x + boundingBox.width/2;
        float enemyCenterY = boundingBox.y + boundingBox.height/2;

        if(boundingBox.x >= minX && boundingBox.x <= maxX && boundingBox.y <= maxY && boundingBox.y >= minY)
        {

            // Rest points are the two corners at height maxY, at minX and maxX.
            float dstToMinRest = distance(minX,maxY,boundingBox.x,boundingBox.y);
            float dstToMaxRest = distance(maxX,maxY,boundingBox.x,boundingBox.y);


            // The chase heads straight at the player's skeleton position at full speed, and the
            // sign of the horizontal step sets the facing.
            if(playerX > minX+boundingBox.width/2 && playerX < maxX && playerY > minY && playerY < maxY )
            {

                float angleToPlayer = MathUtils.atan2(playerY-enemyCenterY,playerX-enemyCenterX);
                float horizSpd = MathUtils.cos(angleToPlayer)*delta*speed;
                boundingBox.x +=horizSpd;
                boundingBox.y += MathUtils.sin(angleToPlayer)*delta*speed;
                moveRight = horizSpd > 0;

                setAnimation("0");

            }else if( dstToMinRest <=3 || dstToMaxRest <=3)
            {
                // Idle at a rest point: face the player and loop animation "1", which also makes
                // the ghost skin fade.
                moveRight = playerX < boundingBox.x + boundingBox.width/2;
                setAnimation("1");
            } else if (playerX < boundingBox.x)
            {
                float angleToTarget = MathUtils.atan2(maxY-boundingBox.y,minX-boundingBox.x);
                float ease = 1;
                if(dstToMinRest < 40)
                {
                    // Slows down over the last 40 units, with a floor of 10 percent. For example,
                    // 20 units away moves at half speed, and 2 units away still moves at 0.1
                    // speed.
                    ease = Math.max(0.1f,dstToMinRest/40);
                }
                boundingBox.x += MathUtils.cos(angleToTarget)*delta*speed*ease;
                boundingBox.y += MathUtils.sin(angleToTarget)*delta*speed*ease;
                setAnimation("0");
            } else if (playerX > boundingBox.x + boundingBox.width/2)
            {
                float angleToTarget = MathUtils.atan2(maxY-boundingBox.y,maxX-boundingBox.x);
                float ease = 1;
                if(dstToMaxRest < 40)
                {
                    ease = Math.max(0.1f,dstToMaxRest/40);
                }
                boundingBox.x += MathUtils.cos(angleToTarget)*delta*speed*ease;
                boundingBox.y += MathUtils.sin(angleToTarget)*delta*speed*ease;
                setAnimation("0");
            }

            // Clamping after any branch keeps the box inside the zone, even when a chase or return
            // step overshoots.
            if (boundingBox.x > maxX)
                boundingBox.x = maxX;
            if (boundingBox.x < minX)
                boundingBox.x = minX;
            if(boundingBox.y > maxY)
                boundingBox.y = maxY;
            if (boundingBox.y < minY)
                boundingBox.y = minY;
        }

    }

    /**
     * While idling, alpha drops by delta per second and is pinned at 0.3 once it reaches 0.4 or
     * below. In any other animation it climbs back and snaps to 1 from 0.9 upward. Starting from
     * 1, the fade takes about 0.6 seconds.
     */
    void updateAlpha()
    {

        if(anim("1"))
        {
            if(skel.getColor().a <= 0.4f)
                skel.getColor().a = 0.3f;
            else
                skel.getColor().a -= delta;
        } else
        {
            if(skel.getColor().a >= 0.9f)
                skel.getColor().a = 1;
            else
                skel.getColor().a += delta;
        }


    }

    boolean fairDistance(float p)
    {

        return true;
    }

    /**
     * Returns false when track 0 has no current entry instead of failing.
     */
    public boolean anim(String name)
    {
        return state.getCurrent(0) != null ? state.getCurrent(0).getAnimation().getName().equals(name) : false;
    }

    /**
     * Deactivates the enemy once its box is more than 200 units outside the visible camera area;
     * only the falling state calls this.
     */
    private void checkOutOfBounds()
    {
        if(boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth/2 -200
                || boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth/2 + 200
                || boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight/2 + 200
                || boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight/2 - 200)
        {
            active = false;
        }
    }

    /**
     * Restarts only when the name differs, so a looping animation is not reset every frame. It
     * expects track 0 to hold an entry, which the constructor sets.
     */
    void setAnimation( String animation)
    {
        if(!state.getCurrent(0).getAnimation().getName().equals(animation))
            state.setAnimation(0,animation,true);
    }

    float distance(float x0, float y0, float x1, float y1)
    {
        return (float)Math.sqrt((x0-x1)*(x0-x1)+(y0-y1)*(y0-y1));
    }

    @Override
    public void update(float delta)
    {
        this.delta = delta;

        state.update(delta);

        if(flying)
        {
            updateFlight();
            checkOutOfBounds();
        }else
        {
            move();
            checkPlayerCollision();
            if(ghost)
                updateAlpha();
        }

    }

    void updateFlight()
    {
        // Gravity of 900 units per second squared. For example, a launch speed of 600 drops to 585
        // after one 1/60 second frame.
        flightVelY -= delta*60*15;
        boundingBox.x += delta* flightVelX;
        boundingBox.y += delta* flightVelY;

        rotation += delta* rotationSpd;
    }

    /**
     * With invincibility time left, the player's touch knocks the enemy away from the player's x
     * position; otherwise the player dies.
     */
    void checkPlayerCollision()
    {
        if(Intersector.overlaps(boundingBox,g.player.boundingBox))
        {
            if(g.player.powerUpInvinsibleT >0)
                destroyed(1,g.player.skel.getX());
            else
                g.player.died(false);
        }
    }

    public void destroyed(float force, float sourceX)
    {
        // Random integers from 0 to 200 give an upward launch of 600 to 800 and a sideways speed
        // of 800 to 1000, scaled by force. The sideways direction points away from sourceX.
        flightVelY = (MathUtils.random(200) + 600) * force;
        flightVelX = (boundingBox.x + boundingBox.width/2 > sourceX ? 1 : -1) * (MathUtils.random(200)+800) * force;
        drawOrder = 0;
        // Spin is 500 to 700 degrees per second times force. Setting flying switches update to the
        // fall branch for good.
        rotationSpd = (MathUtils.random(-100,100) + 600) * force;

        flying = true;
        g.addScore(boundingBox.x+boundingBox.width/2, boundingBox.y + boundingBox.height/2, 50);
        g.playSound(a.ghost_deathS,1);

    }

    @Override
    public void draw()
    {

        if(ghost)
        {
            skel.setFlipX(!moveRight);
        }else
        {
            skel.setFlipX(moveRight);
        }
        skel.setX(boundingBox.x+boundingBox.width/2-2);
        skel.setY(boundingBox.y-4);

        // Rotation stays 0 until the enemy is destroyed, so the root bone keeps its pose until the
        // fall begins.
        if(rotation > 0)
            skel.findBone("root").setRotation(rotation);

        // The pose must be applied and world transforms recomputed after moving and rotating the
        // skeleton, or it would render last frame's pose.
        state.apply(skel);
        skel.updateWorldTransform();
        g.m.renderer.draw(b, skel);


    }

    @Override
    public void drawDebug()
    {
        debug.rect(boundingBox.x,boundingBox.y,boundingBox.width,boundingBox.height);
    }
}
