/*
 * Models one pooled screen object, a cloud, item or balloon, that scrolls left, tests hits against
 * an inset box and fades after it is hit. setType must run first, since it sets the supertype,
 * points and collision insets that collides and scoring read. An object goes from reset, alive and
 * fully opaque, through smash, which only clears alive so each update lowers fadeOut by fadeRate,
 * to dead once fadeOut reaches zero, when the manager may reuse it; kill skips the fade.
 */
package briveno.cloudclearergame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class GameObject
{
	// State/super type
	public int type;
	public int superType;
	public int smashedType;

	// Can collide?
	public boolean alive;
	
	// Position and size
	public int x, y;
	public int width, height;
	
	// Used for fading out objects
	public int fadeOut;
	public int fadeRate = 25;
	
	// Speed 
	public int speed;

	// Points for collecting the item
	public int points;

	// Bob up and down?
	private boolean doFloat;

	private int dy = 0;
	private int floatDir = 1;

    // Collisoin
    private final Rect collisionInsets = new Rect();
    private final Rect collisionRect = new Rect();
    final Rect r1 = new Rect();

    
    public void setPos(int x, int y)
    {
    	this.x = x;
    	this.y = y;
    }
    public void setDimensions(int w, int h)
    {
    	this.width = w;
    	this.height = h;
    }
	public void setType(int type)
	{
		this.type = type;

		// Determin supertype
		if(type == GameObjectManager.CLOUD_NORMAL_1 || type == GameObjectManager.CLOUD_NORMAL_2  || type == GameObjectManager.CLOUD_NORMAL_3  || type == GameObjectManager.CLOUD_NORMAL_4)
			superType = GameObjectManager.OBJECT_CLOUD_NORMAL;
		else if(type == GameObjectManager.CLOUD_STORM_1 || type == GameObjectManager.CLOUD_STORM_2)
			superType = GameObjectManager.OBJECT_CLOUD_STORM;
		else if(type == GameObjectManager.CLOUD_CANDY_1 || type == GameObjectManager.CLOUD_CANDY_2)
			superType = GameObjectManager.OBJECT_CLOUD_CANDY;
		else if(type == GameObjectManager.BALLOON_1 || type == GameObjectManager.BALLOON_2  || type == GameObjectManager.BALLOON_3)
			superType = GameObjectManager.OBJECT_BALLOON;
		else if(type == GameObjectManager.ITEM_LIFE)
			superType = GameObjectManager.OBJECT_ITEM;

		// A type outside every list leaves superType as it was, so the points and insets of the
		// previous type are kept.
		switch(superType)
		{
			case GameObjectManager.OBJECT_CLOUD_NORMAL:
				points = 10;
                // Insets shrink the hit box on each side: a 100x60 cloud at (0,0) only collides
                // within (8,8)-(92,52).
                collisionInsets.set(8, 8, 8, 8);
				break;
			case GameObjectManager.OBJECT_CLOUD_STORM:
				points = 0;
                collisionInsets.set(8, 8, 8, 8);
				break;
			case GameObjectManager.OBJECT_CLOUD_CANDY:
				points = 0;
                collisionInsets.set(8, 8, 8, 8);
				break;
			case GameObjectManager.OBJECT_BALLOON:
				points = 0;
                collisionInsets.set(0, 0, 0, 0);
				break;
			case GameObjectManager.OBJECT_ITEM:
				points = 1000;
                collisionInsets.set(0, 0, 0, 0);
				break;
		}
	}

	// Ressurect object
	public void reset()
	{
		alive = true;
		fadeOut = 255;
	}

    // Check for collsion
    public boolean collides(Rect r)
    {
        // Built from the current position on each call, so hits follow the object as it scrolls
        // and bobs.
        collisionRect.set(x+collisionInsets.left, y+collisionInsets.top, x+width-collisionInsets.right, y+height-collisionInsets.bottom);

        if(Rect.intersects(r, collisionRect))
            return true;
        else
            return false;
    }

	// Is the object dead?
	public boolean isDead()
	{
		// Starting from fadeOut 255 with fadeRate 25, a smashed object is dead after 11 updates,
		// when fadeOut reaches -20.
		return alive == false && fadeOut <= 0;
	}
	
	// Is the object alive?
	public boolean isAlive()
	{
		return alive;
	}
	
	// Kill the object
	public void kill()
	{
		alive = false;
		fadeOut = 0;
	}

	// Smash the cloud
	public void smash()
	{
		alive = false;
	}
	
	public void update(float dt)
	{
		if(alive)
		{
			// Do Float
			if(doFloat)
			{
				// dy counts updates, not time, so the bob flips direction every 21 updates and its
				// speed is tied to the frame rate.
				dy++;
				if(dy > 20)
				{
					dy = 0;
					floatDir = -floatDir;
				}

				y += floatDir;
			}

			// Move object on screen
			if(x + width > 0)
				x -= speed*dt;
			else
				kill();
		}
		else
		{
			// Fade out
			if(fadeOut > 0)
				fadeOut -= fadeRate;
		}
	}
	
	public void draw(Canvas c, GameObjectManager m, Paint paint)
	{
		// On screen?
		if(((x + width >= 0) && x <= m.sWidth))
		{
			// Alive?
			if(alive)
			{
				// Alive objects draw their own type's image at full opacity; smashed ones draw
				// smashedType with the shared paint's alpha set to fadeOut.
				c.drawBitmap(m.images[type], x, y, null);
			}
			// Dying?
			else
			{
				// Fading out?
				if(fadeOut > 0)
				{
					paint.setAlpha(fadeOut);
					c.drawBitmap(m.images[smashedType], x, y, paint);
				}
			}
		}
	}
}
