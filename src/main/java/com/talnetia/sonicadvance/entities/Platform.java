/*
 * Moves a platform back and forth between two points along one axis, with its size, axis, starting
 * offset and speed read from a map object's string properties. Each update computes one signed
 * whole-pixel step, moves the box, turns around at either end and pushes the overlapping player
 * out of the box. When the public movePlayer flag is set, the player is carried by the same step
 * for that update only. The width in tiles decides whether one texture or a left end, middles and
 * right end are drawn.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class Platform extends DynamicObject
{
    public Rectangle boundingBox = new Rectangle();
    public boolean horizontal;
    /**
     * Both limits are lower or left edges of the box: x values for horizontal platforms and y
     * values for vertical ones.
     */
    float startPoint;
    float endPoint;
    float speed;
    int tile_width;
    public boolean moveUp;
    public boolean moveRight;
    TextureRegion[] texture;
    int actualSpeed;
    public boolean onPlatform;
    public boolean movePlayer;

    /**
     * The texture array holds a single-tile image at 0 and left end, middle and right end images
     * at 1, 2 and 3. Each of tile_width, horizontal, start_offset and speed must be present as
     * parsable strings.
     */
    public Platform(Game g, MapObject object, TextureRegion[] texture)
    {
        super(g);
        this.texture = texture;
        Rectangle r = ((RectangleMapObject)object).getRectangle();
        tile_width = Integer.parseInt(object.getProperties().get("tile_width", String.class));
        horizontal = Boolean.parseBoolean(object.getProperties().get("horizontal", String.class));
        int start_offset = Integer.parseInt(object.getProperties().get("start_offset",String.class));

        if(horizontal)
        {
            startPoint = r.x;
            // Horizontal travel stops where the platform's right edge meets the rectangle's right
            // edge.
            endPoint = r.x + r.width - tile_width*g.mapLayer.getTileWidth();
        } else
        {
            startPoint = r.y;
            // Vertical travel stops 35 units, one platform thickness, below the rectangle's top.
            endPoint = r.y + r.height - 35;
        }

        if(horizontal)
        {
            // The box is 35 units tall and starts start_offset tiles along the travel axis.
            boundingBox.set(r.x + start_offset*g.mapLayer.getTileWidth(), r.y+35, tile_width*g.mapLayer.getTileWidth(), 35);
        }else
        {
            boundingBox.set(r.x, r.y+35 + start_offset*g.mapLayer.getTileHeight(), tile_width*g.mapLayer.getTileWidth(), 35);
        }
        speed = Float.parseFloat(object.getProperties().get("speed",String.class));

    }

    @Override
    public void update(float delta)
    {
        // The step is rounded up to whole pixels and signed by the current direction. For example,
        // speed 120 at delta 1/60 gives 2, and speed 30 gives ceil(0.5) = 1. Because the direction
        // booleans start false, platforms first move left or down.
        actualSpeed = MathUtils.ceil(speed * delta) * ((horizontal && moveRight || !horizontal && moveUp)? 1 : -1);

        if(horizontal)
        {
            moveHorizontal();
            checkPlayerHorizontalCollision();
        }else
        {
            moveVertical();
            checkPlayerVerticalCollision();
        }

        // The player is moved by the platform's step and then checked only against the wall on the
        // side it moved toward. Clearing the flag means whoever sets it must do so again each
        // update.
        if(movePlayer)
        {
            g.player.boundingBox.x += actualSpeed;
            if(actualSpeed > 0)
                g.player.checkRightSideCollision();
            else
                g.player.checkLeftSideCollision();
            movePlayer= false;
        }
    }

    /**
     * Both branches add the already signed step; the branch only decides which end to clamp to and
     * where to reverse.
     */
    void moveVertical()
    {

        if(moveUp)
        {
            boundingBox.y += actualSpeed;
            if(boundingBox.y >= endPoint)
            {
                boundingBox.y = endPoint;
                moveUp = false;
            }
        } else
        {
            boundingBox.y += actualSpeed;
            if(boundingBox.y <= startPoint)
            {
                boundingBox.y = startPoint;
                moveUp = true;
            }
        }
    }

    void moveHorizontal()
    {
        if(moveRight)
        {
            boundingBox.x += actualSpeed;
            if(boundingBox.x >= endPoint)
            {
                boundingBox.x = endPoint;
                moveRight = false;

            }
        } else
        {
            boundingBox.x += actualSpeed;
            if(boundingBox.x <=startPoint)
            {
                boundingBox.x = startPoint;
                moveRight = true;
            }
        }
    }

    /**
     * The centres decide the side: a player whose centre is above the platform's centre lands on
     * top, and any other overlap pushes the player below.
     */
    void checkPlayerVerticalCollision()
    {
        if(Intersector.overlaps(boundingBox,g.player.boundingBox))
        {
            boolean collisionGround = false;
            if(g.player.boundingBox.y + g.player.boundingBox.height/2 > boundingBox.y + boundingBox.height/2)
            {
                collisionGround = true;
            }

            if(collisionGround)
            {
                g.player.boundingBox.y = boundingBox.y + boundingBox.height;
                // Upward speed is cleared only while the platform rises, so a player standing on a
                // descending platform keeps the velocity playerOnGround leaves.
                if (moveUp)
                    g.player.velocityY = 0;
                g.player.playerOnGround();
            }else
            {
                // Placing the player one unit under the platform and ending the jump stops a
                // rising player from passing through from below.
                g.player.boundingBox.y = boundingBox.y - g.player.boundingBox.getHeight()-1;
                if(g.player.velocityY > 0)
                {
                    g.player.velocityY = 0;
                    g.player.jumping = false;
                    g.player.highJump = false;
                    g.player.highJumpFrame = 0;
                }
            }
        }
    }

    /**
     * A player whose centre is left of or level with the platform's centre is pushed out to the
     * left; otherwise to the right.
     */
    void checkPlayerHorizontalCollision()
    {
        if(Intersector.overlaps(boundingBox,g.player.boundingBox))
        {
            boolean collisionRightSide = true;
            if(g.player.boundingBox.x + g.player.boundingBox.width/2 > boundingBox.x + boundingBox.width/2)
            {
                collisionRightSide = false;
            }
            if(collisionRightSide)
            {
                g.player.boundingBox.x = boundingBox.x - g.player.boundingBox.width;
            }else
            {
                g.player.boundingBox.x = boundingBox.x + boundingBox.width;
            }
        }
    }

    public int getSpeed()
    {
        return actualSpeed;
    }

    @Override
    public void draw()
    {
        // Multi-tile platforms draw a left end, middles, then a right end; for example, width 2
        // draws textures 1 and 3, and width 4 draws 1, 2, 2, 3. Images are drawn 35 units below
        // the box's y.
        if(tile_width > 1)
        {
            for(int i=0; i< tile_width; i++)
            {
                if(i == 0)
                {
                    b.draw(texture[1], boundingBox.x,boundingBox.y-35, a.getTextureWidth(texture[1]),a.getTextureHeight(texture[1]));
                }else if(i < tile_width -1)
                {
                    b.draw(texture[2], boundingBox.x + i*g.mapLayer.getTileWidth(),boundingBox.y-35, a.getTextureWidth(texture[2]),a.getTextureHeight(texture[2]));
                }else
                {
                    b.draw(texture[3], boundingBox.x + i*g.mapLayer.getTileWidth(),boundingBox.y-35, a.getTextureWidth(texture[3]),a.getTextureHeight(texture[3]));
                }
            }
        }else
        {
            b.draw(texture[0], boundingBox.x,boundingBox.y-35, a.getTextureWidth(texture[0]),a.getTextureHeight(texture[0]));
        }
    }

    @Override
    public void drawDebug()
    {
    }
}
