/*
 * Runs a ball fired by the player that travels at 600 units per second along an angle given in
 * degrees. Each update removes it if it leaves the camera view plus one ball size, moves it,
 * starts a fade once it is 600 units from its origin, and tests it against four enemy types and
 * the tile under its centre. A hit stops the flight and plays an explosion animation, after which
 * the projectile deactivates. The alpha, frame and flying fields are shared between update and
 * draw.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.blueprints.HorizontalEnemy;
import com.talnetia.sonicadvance.blueprints.VerticalEnemy;
import com.talnetia.sonicadvance.screens.Game;

public class PlayerProjectile extends DynamicObject
{

    boolean right;
    boolean flying;

    float delta;
    Circle bounds= new Circle();
    int frame = 0;
    int fps = 0;
    boolean fadeOut;
    float angle;
    float rotation;
    float flightVelX, flightVelY;
    float speed;
    float rotationSpd;
    float alpha;
    float origX,origY;
    int color;

    final static int RIGHT = 0;
    final static int UP = 1;
    final static int LEFT = 2;
    int direction;

    /**
     * The hit circle's radius is half the ball texture width, centred on the firing position;
     * right only affects mirroring in draw.
     */
    public PlayerProjectile(Game g, float posX, float posY, float angle, boolean right)
    {
        super(g);
        this.angle = angle;
        alpha = 1;
        rotationSpd = 100;
        speed = 600;
        origX = posX;
        origY = posY;
        bounds.set(posX,posY,a.getTextureWidth(a.ballR)/2);
        this.right = right;
        flying = true;
    }

    @Override
    public void update(float delta)
    {
        this.delta = delta;
        checkOutOfBounds();

        move();
        checkDistanceTraveled();
        updateAlpha();

        checkCollision();
    }


    /**
     * Only enemies that are not already falling count, and the loop stops after the first hit, so
     * one update destroys at most one enemy. Enemies are knocked away from the ball's x position
     * with force 0.6.
     */
    void checkCollision()
    {
        for(DynamicObject d : g.objects)
        {
            if(d instanceof  HorizontalEnemy)
            {
                HorizontalEnemy hE = (HorizontalEnemy)d;
                if(Intersector.overlaps(bounds, hE.boundingBox))
                {
                    if(!hE.flying)
                    {
                        hE.destroyed(0.6f,bounds.x);
                        destroyed(0.8f,hE.boundingBox.x + hE.boundingBox.width/2);
                        break;
                    }
                }

            }
            if(d instanceof VerticalEnemy)
            {
                VerticalEnemy vE = (VerticalEnemy)d;
                if(Intersector.overlaps(bounds, vE.boundingBox))
                {
                    if(!vE.flying)
                    {
                        vE.destroyed(0.6f,bounds.x);
                        destroyed(0.8f,vE.boundingBox.x + vE.boundingBox.width/2);
                        break;
                    }
                }

            }

            if(d instanceof ArcherBow)
            {
                ArcherBow aB = (ArcherBow)d;
                if(Intersector.overlaps(bounds, aB.boundingCircle))
                {
                    if(!aB.flying)
                    {
                        aB.destroyed(0.6f, bounds.x);
                        destroyed(0.8f,aB.boundingCircle.x);
                        break;
                    }
                }
            }
            if(d instanceof Ghost)
            {
                Ghost ghost = (Ghost)d;
                if(Intersector.overlaps(bounds, ghost.boundingBox))
                {
                    if(!ghost.flying)
                    {
                        ghost.destroyed(0.6f,bounds.x);
                        destroyed(0.8f,ghost.boundingBox.x + ghost.boundingBox.width/2);
                        break;
                    }
                }

            }

        }
        // The tile under the circle's centre is tested on every update. A destructible tile is
        // broken, and 50 points are scored at the tile's centre.
        int tileX = g.th.getTileX(bounds.x);
        int tileY = g.th.getTileY(bounds.y);
        if(g.th.tileContainsProperty(tileX, tileY, "destructible"))
        {
            g.playSound(a.blockS,1);
            g.destroyBlock(tileX,tileY,g.boxScatterR,0.8f);
            g.addScore((tileX +0.5f)*g.mapLayer.getTileWidth(),(tileY+ 0.5f)*g.mapLayer.getTileHeight(),50);
        }
    }

    void updateFlight()
    {
        bounds.x += delta * flightVelX;
        bounds.y += delta * flightVelY;
    }
    /**
     * Fading drops alpha by 5 per second, so an opaque ball disappears in 0.2 seconds and is then
     * deactivated.
     */
    private void updateAlpha()
    {
        if(fadeOut)
        {
            alpha -= delta* 5;
            if(alpha < 0)
            {
                alpha = 0;
                active = false;
            }
        }
    }

    private void checkDistanceTraveled()
    {
        if(distance(bounds.x,bounds.y,origX,origY) > 600)
        {
            fadeOut = true;
        }
    }
    float distance(float x0, float y0, float x1, float y1)
    {
        return (float)Math.sqrt((x0-x1)*(x0-x1)+(y0-y1)*(y0-y1));
    }
    private void checkOutOfBounds()
    {
        if(bounds.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth/2 -
                a.getTextureWidth(a.ballR)
                || bounds.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth/2 +
                a.getTextureWidth(a.ballR)
                || bounds.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight/2 +
                a.getTextureHeight(a.ballR)
                || bounds.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight/2 -
                a.getTextureHeight(a.ballR))
        {
            active = false;
        }
    }
    /**
     * After a hit, the explosion frame advances once fps reaches 3, which is every fourth update.
     * Frames 0 to 6 therefore show for 28 updates in total before the projectile deactivates.
     */
    void move()
    {
        if(flying|| !active){
            bounds.x += MathUtils.cosDeg(angle)*speed*delta;
            bounds.y += MathUtils.sinDeg(angle)*speed*delta;
        } else
        {
            if(fps >= 3)
            {
                if(frame < 6)
                    frame++;
                else
                    active = false;
                fps = 0;
            } else
                fps++;
        }
    }

    /**
     * Ends the flight and plays the explosion sound; the force and source position are not used
     * here.
     */
    public void destroyed(float force, float sourceX)
    {
        flying = false;
        g.playSound(a.boomS,1);
    }

    @Override
    public void draw()
    {

        // Alpha tints the whole batch, so it is reset to opaque after drawing to leave later draws
        // unaffected.
        b.setColor(1,1,1,alpha);

        if(flying)
        {
            // For a right-facing ball, a negative width mirrors the texture, and the x offset
            // flips sign with it so the image stays centred on the circle.
            b.draw(a.ballR,bounds.x - (right?-a.getTextureWidth(a.ballR):a.getTextureWidth(a.ballR))/2
                    , bounds.y-a.getTextureHeight(a.ballR)/2,
                    right?-a.getTextureWidth(a.ballR):a.getTextureWidth(a.ballR), a.getTextureHeight(a.ballR));
        } else
            b.draw(a.expR[frame], bounds.x - (right?-80:80)/2,bounds.y-35,(!right?80:-80),70);

        b.setColor(1,1,1, 1);

    }

    @Override
    public void drawDebug()
    {
        debug.circle(bounds.x,bounds.y,bounds.radius);

    }
}
