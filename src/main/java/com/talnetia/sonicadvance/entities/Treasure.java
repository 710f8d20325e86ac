/*
 * A collectible with a Spine skeleton. It awards 500 points, plays a sound and runs its "take"
 * animation on the first frame the player's box overlaps it. Each update advances the animation
 * state and checks for collision. Draw then applies that state to the skeleton and renders it.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class Treasure extends DynamicObject
{
	
	public boolean collected;

	Rectangle boundingBox = new Rectangle();
	float WIDTH = 60;
	float HEIGHT = 60;
	int outfit;
	
	//animations
	Skeleton skel;
	AnimationState state;
	
	public Treasure(Game g, MapObject object) 
	{
		super(g);
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		
		skel = new Skeleton(a.treasureData);
		state = new AnimationState(new AnimationStateData(a.treasureData));
		state.setAnimation(0, "idle", true);
		
		// The skeleton is centred horizontally on the map tile.
		skel.setX(r.x + g.mapLayer.getTileWidth() / 2);
		skel.setY(r.y);
		
		// The 60x60 box is centred on the tile. Its top edge sits 5 units below the tile's top.
		boundingBox.set(r.x + g.mapLayer.getTileWidth() / 2 - WIDTH / 2, r.y - (HEIGHT - g.mapLayer.getTileHeight()) - 5, WIDTH, HEIGHT);
	}

	@Override
	public void update(float delta) 
	{
		state.update(delta);
		checkPlayerCollision();
	}

	public void checkPlayerCollision()
	{
		if(Intersector.overlaps(boundingBox, g.player.boundingBox))
		{
			// The collected flag makes the score and sound fire only once, even though the overlap
			// continues on later frames.
			if(!collected)
			{
				// The score is shown at the top centre of the box.
				g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 500);
				collected = true;
				state.setAnimation(0, "take", false);
				g.playSound(a.treasureS, 1);
			}
		}
	}
	
	@Override
	public void draw() 
	{
		// Each frame, the skeleton is placed 22 units above the bottom of the box.
		skel.setY(boundingBox.y + 22);
		state.apply(skel);
		// This must run after apply so that the bones pick up the animated pose before rendering.
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug() 
	{
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	

}
