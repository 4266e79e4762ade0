package briveno.cloudclearergame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

/**
 * Fixed pool of 30 objects. Its slots stay null until onLoad, so onLoad must precede update, draw
 * and any lookups.
 */
public class GameObjectManager
{
	// Object super types
	public static final int OBJECT_CLOUD_NORMAL = 0;
	public static final int OBJECT_CLOUD_STORM = 1;
	public static final int OBJECT_CLOUD_CANDY = 2;
	/**
	 * OBJECT_CLOUD_ALL is a spawn selector only; setType never assigns it, so spawned objects take
	 * the superType of the cloud type drawn.
	 */
	public static final int OBJECT_CLOUD_ALL = 3;
	public static final int OBJECT_ITEM = 4;
	public static final int OBJECT_BALLOON = 5;
	
	// Object types
	public static final int CLOUD_NORMAL_1 = 0;
	public static final int CLOUD_NORMAL_2 = 1;
	public static final int CLOUD_NORMAL_3 = 2;
	public static final int CLOUD_NORMAL_4 = 3;
	public static final int CLOUD_STORM_1 = 4;
	public static final int CLOUD_STORM_2 = 5;
	public static final int CLOUD_CANDY_1 = 6;
	public static final int CLOUD_CANDY_2 = 7;
	public static final int CLOUD_SMASHED = 8;
	public static final int ITEM_LIFE = 9;
	public static final int ITEM_SMASHED = 10;
	public static final int BALLOON_1 = 11;
	public static final int BALLOON_2 = 12;
    public static final int BALLOON_3 = 13;
    public static final int BALLOON_SMASHED = 14;
	
	// Number of images
	public static final int TOTAL_IMAGES = 15;
	
	// Array of cloud images
	public final Bitmap[] images;
	
	// Screen width
	public int sWidth;
	public int sHeight;
	
	// Paint
	private final Paint paint;
	
	// Random number generator
	private final Random rng;

	// Speed
	public int scrollSpeed;
	public float speedBonus;
	
	// Max number of objects
	public static final int MAX_OBJECTS = 30;
	public final GameObject[] objects;
	
	public GameObjectManager()
	{
		// Init the object array
		objects = new GameObject[MAX_OBJECTS];

		// Init Bitmap pointer array
		images = new Bitmap[TOTAL_IMAGES];

		paint = new Paint();
		rng = new Random();

		speedBonus = 1;

		// Default speed
		scrollSpeed = 200;
	}
	
	public void onLoad(Resources res, int sWidth, int sHeight)
	{
		this.sWidth = sWidth;
		this.sHeight = sHeight;
		
		// Load images
		images[CLOUD_NORMAL_1] = BitmapFactory.decodeResource(res, R.drawable.cloud01);
		images[CLOUD_NORMAL_2] = BitmapFactory.decodeResource(res, R.drawable.cloud02);
		images[CLOUD_NORMAL_3] = BitmapFactory.decodeResource(res, R.drawable.cloud03);
		images[CLOUD_NORMAL_4] = BitmapFactory.decodeResource(res, R.drawable.cloud04);
		images[CLOUD_STORM_1] = BitmapFactory.decodeResource(res, R.drawable.storm_cloud01);
		images[CLOUD_STORM_2] = BitmapFactory.decodeResource(res, R.drawable.storm_cloud01);
		images[CLOUD_CANDY_1] = BitmapFactory.decodeResource(res, R.drawable.candy_cloud01);
		images[CLOUD_CANDY_2] = BitmapFactory.decodeResource(res, R.drawable.candy_cloud01);
		images[CLOUD_SMASHED] = BitmapFactory.decodeResource(res, R.drawable.smashed_cloud);
		images[ITEM_LIFE] = BitmapFactory.decodeResource(res, R.drawable.rd_cutie);
		images[ITEM_SMASHED] = BitmapFactory.decodeResource(res, R.drawable.rd_cutie);
		images[BALLOON_1] = BitmapFactory.decodeResource(res, R.drawable.rd_cutie);
		images[BALLOON_2] = BitmapFactory.decodeResource(res, R.drawable.rd_cutie);
		images[BALLOON_3] = BitmapFactory.decodeResource(res, R.drawable.rd_cutie);
		images[BALLOON_SMASHED] = BitmapFactory.decodeResource(res, R.drawable.rd_cutie);

		// Init game objects
		for(int i = 0; i < MAX_OBJECTS; i++)
		{
			// The null check keeps existing objects, and their state, when onLoad runs again.
			if(objects[i] == null)
				objects[i] = new GameObject();
		}
	}

	// Get a list of clouds that are colliding with the specified rectangle
	public void getCollidingClouds(Rect r, ArrayList<GameObject> array)
	{
		// Clear the array
		array.clear();

		// Test objects for collisions
		for(GameObject obj : objects)
		{
			if(obj.isAlive())
			{
				if(obj.collides(r))
					array.add(obj);
			}
		}
	}
	
	// Get a specific object
	public GameObject getCloud(int i)
	{
		if(i >= 0 && i < MAX_OBJECTS)
			return objects[i];
		return null;
	}
	
	// Make a moving object of the specified supertype, placed x pixels
	// past the right edge of the screen at height y
	public void makeObject(int x, int y, int objectType)
	{
		for(GameObject obj : objects)
		{
			// Only recycle existing objects that are dead
			if(obj.isDead())
			{
				// Get a valid type ID for this object
				// Object will not be created if we cant get a valid state
				int[] objectTypeIDs=  getObjectsByType(objectType);
				if(objectTypeIDs != null)
				{
					int typeID = objectTypeIDs[rng.nextInt(objectTypeIDs.length)];
					
					obj.setType(typeID);
					// Set Smashed type
					if(objectType <= OBJECT_CLOUD_ALL)
						obj.smashedType = CLOUD_SMASHED;
					else if(objectType == OBJECT_ITEM)
						obj.smashedType = ITEM_SMASHED;
					else
						obj.smashedType = BALLOON_SMASHED;

					obj.setDimensions(images[typeID].getWidth(), images[typeID].getHeight());


					// Speed based on the game/arcade level
					obj.speed = (int)(scrollSpeed * speedBonus);

					obj.setPos(sWidth + x, y);
					obj.reset();
				}
				break;
			}
		}
	}
	
	// Determins what object types are valid for the specified supertype
	public static int[] getObjectsByType(int objectType)
	{
		// States
		int[] types = null;
		
		// Determin state
		switch(objectType)
		{
			case OBJECT_CLOUD_NORMAL:
				types = new int[]{CLOUD_NORMAL_1, CLOUD_NORMAL_2, CLOUD_NORMAL_3, CLOUD_NORMAL_4};
				break;
			case OBJECT_CLOUD_STORM:
				types = new int[]{CLOUD_STORM_1, CLOUD_STORM_2};
				break;
			case OBJECT_CLOUD_CANDY:
				types = new int[]{CLOUD_CANDY_1, CLOUD_CANDY_2};
				break;
			case OBJECT_CLOUD_ALL:
				types = new int[]{CLOUD_NORMAL_1, CLOUD_NORMAL_2, CLOUD_NORMAL_3, CLOUD_NORMAL_4,
						CLOUD_STORM_1, CLOUD_STORM_2, CLOUD_CANDY_1, CLOUD_CANDY_2};
				break;
			case OBJECT_ITEM:
				types = new int[]{ITEM_LIFE};
				break;
			case OBJECT_BALLOON:
				types = new int[]{BALLOON_1, BALLOON_2, BALLOON_3};
				break;
		}
		
		return types;
	}
	
	// Clear all objects
	public void clearObjects()
	{
		// kill zeroes fadeOut, so every slot is reusable at once with no fade.
		for(GameObject obj : objects)
			obj.kill();
	}

    public static void scoreObject(GameObject o)
    {
        // Objects worth 0 points (storm and candy clouds) add nothing, even when smashed in
        // rainbow mode.
        if(o.points == 0)
            return;

        int p = o.points;

        if(o.superType == OBJECT_CLOUD_NORMAL)
        {
            // Multiplies by the current bonus before incrementing it: a bonus of 3 scores 30, then
            // HUD.addBonus(1) is called.
            p *= HUD.bonus;
            HUD.addBonus(1);
        }

        HUD.addScore(p, o.x, o.y);
    }

    // Get the nearest object to the passed in vector
    // May return null if no collidable objects were found
    public GameObject getNearestObject(float x, float y)
    {
        // Objects farther than 99999 px are never picked.
        float nearest = 99999;
        GameObject o = null;

        for(GameObject obj : objects)
        {
            if(obj.isAlive() && obj.superType == OBJECT_CLOUD_NORMAL)
            {
                if(obj.x >= x)
                {
                    // Distance is measured to the object's (x, y) corner, not its centre.
                    float dist = Vec2D.distance(x, y, obj.x, obj.y);

                    if(dist < nearest)
                    {
                        nearest = dist;
                        o = obj;
                    }
                }
            }
        }

        return o;
    }
	
	// Update
	public void update(float dt)
	{
		for(GameObject obj : objects)
			obj.update(dt);
	}
	
	// Draw
	public void draw(Canvas c)
	{
		for(GameObject obj : objects)
			obj.draw(c, this, paint);
	}
}
