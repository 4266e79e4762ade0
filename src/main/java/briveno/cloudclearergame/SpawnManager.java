/*
 * The game loop calls update each frame with the elapsed seconds. update adds
 * manager.scrollSpeed*dt to a scroll counter, and each time the counter reaches the zone width it
 * zeroes the counter and runs spawnWave. spawnWave reopens every grid cell and asks getOpenSlot
 * for random free cells. It places clouds, and sometimes items, there through manager.makeObject,
 * then raises waveCount to choose the next wave's settings. reset, called by the constructor, and
 * initSpawnZone must both run before the first update, since the grid arrays exist only after
 * initSpawnZone.
 */
package briveno.cloudclearergame;

import android.util.Log;

import java.util.Random;

/**
 * Spawns waves of objects onto a grid of cells sized from the first normal cloud image. Cloud
 * count, object mix and manager.scrollSpeed ramp up as waveCount grows.
 */
public class SpawnManager
{
    /**
     * spawnTier takes one of these values to pick a case in spawnWave's cloud-mix switch; only
     * reset and the waveCount ladder at the end of spawnWave assign it.
     */
    public static final int SPAWN_TIER_ONE = 0;
    public static final int SPAWN_TIER_TWO = 1;
    public static final int SPAWN_TIER_THREE = 2;
    public static final int SPAWN_TIER_FOUR = 3;
    public static final int SPAWN_TIER_FIVE = 4;
    public static final int SPAWN_TIER_SIX = 5;
    public static final int SPAWN_TIER_SEVEN = 6;
    private int spawnTier;

    private final Random rng = new Random();

    private GameObjectManager manager;

    private int minSpawnClouds;
    private int maxSpawnClouds;
    private int maxSpawnItems;

    private static final int OPEN = 0;
    private static final int CLOSED = 1;
    /**
     * Holds one entry per grid cell in row-major order (index = row*xSlots + column), OPEN or
     * CLOSED for the current wave only; open is scratch space that getOpenSlot fills with the
     * indices of open cells.
     */
    private int slots[];
    private int open[];

    private int xSlots;
    private int ySlots;

    private int sWidth;
    private int sHeight;

    private int cellWidth;
    private int cellHeight;

    private int numSlots;

    /**
     * Counts pixels scrolled since the last wave and is an int, so the += in update drops the
     * fractional part of each frame's step.
     */
    private int scroll;

    public long waveCount;

    public SpawnManager(GameObjectManager m)
    {
        this.manager = m;
        this.reset();
    }

    public void reset()
    {
        spawnTier = SPAWN_TIER_ONE;
        minSpawnClouds = 5;
        maxSpawnClouds = 7;
        maxSpawnItems = 2;
        waveCount = 0;
        // reset writes the shared manager.scrollSpeed but leaves scroll and the grid as they are.
        manager.scrollSpeed = 200;

    }

    public void initSpawnZone(int width, int height)
    {
        sWidth = width;
        sHeight = height;

        Log.d("SPAWNER", "SpawnZone: "+sWidth+", "+sHeight);

        cellWidth = manager.images[GameObjectManager.CLOUD_NORMAL_1].getWidth();
        cellHeight = manager.images[GameObjectManager.CLOUD_NORMAL_1].getHeight();

        // Columns are capped by an 854-pixel width as well as by the zone width: with 100-pixel
        // cells and a 1280-wide zone, min(12, 8) gives 8 columns, and integer division drops any
        // partial cell.
        xSlots = Math.min(sWidth/cellWidth, 854/cellWidth);
        ySlots = sHeight/cellHeight;

        // If the image is larger than the zone, numSlots is 0, so getOpenSlot returns -1 at once
        // and spawnWave places nothing.
        numSlots = xSlots*ySlots;

        Log.d("SPAWNER", "SpawnCells: "+numSlots+"["+ySlots+"]["+xSlots+"]");

        slots = new int[numSlots];
        open = new int[numSlots];
    }

    /**
     * Returns a uniformly chosen open cell index, or -1 when every cell is closed; it rescans all
     * cells on each call.
     */
    private int getOpenSlot()
    {
        int size = 0;
        for(int i = 0; i < numSlots; i++)
            if(slots[i] == OPEN)
                open[size++] = i;
        return size == 0 ? -1 : open[rng.nextInt(size)];
    }

    public void spawnWave()
    {
        // Reopening every cell at the start of a wave means only objects of the same wave avoid
        // each other's cells.
        for(int i = 0; i < numSlots; i++)
            slots[i] = OPEN;

        // nextInt yields 0..max-1, and anything below the minimum is raised to it: with 5 and 7,
        // values 0-4 become 5, giving 5 clouds with probability 5/7 and 6 with 1/7, never 7.
        int numClouds = rng.nextInt(maxSpawnClouds);
        if(numClouds < minSpawnClouds)
            numClouds = minSpawnClouds;

        for(int i = 0; i < numClouds; i++)
        {
            int slot = getOpenSlot();
            // A full grid drops the remaining clouds, so numSlots caps a wave: an 8 by 4 grid
            // holds at most 32 objects however high minSpawnClouds climbs.
            if(slot == -1)
                break;
            slots[slot] = CLOSED;
            // Takes the column times the cell width and shifts it by up to 19% of a cell either
            // way: with 100-pixel cells and 8 columns, slot 10 is column 2, so x lies in 181..219.
            int x = (slot%xSlots)*cellWidth +
                    ((int)(cellWidth*rng.nextFloat()*0.2f))*(rng.nextBoolean()?1:-1);
            // Rows get the same jitter plus a fixed 75-pixel shift down; slot 10 with 8 columns is
            // row 1.
            int y = (slot/xSlots)*cellHeight +
                    ((int)(cellHeight*rng.nextFloat()*0.2f))*(rng.nextBoolean()?1:-1) + 75;
            // Each else-if draws a fresh number, so later thresholds apply only to what is left.
            // Tier two gives candy 5%, storm 0.95*30% = 28.5%, normal 66.5%. Tier seven gives
            // candy 25%, storm 33.75%, normal about 6.2%, any cloud about 35.1%.
            switch(spawnTier)
            {
                case SPAWN_TIER_ONE:
                    if(rng.nextInt(100) < 15)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_STORM);
                    else
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_NORMAL);
                    break;
                case SPAWN_TIER_TWO:
                    if(rng.nextInt(100) < 5)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_CANDY);
                    else if(rng.nextInt(100) < 30)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_STORM);
                    else
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_NORMAL);
                    break;
                case SPAWN_TIER_THREE:
                    if(rng.nextInt(100) < 10)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_CANDY);
                    else if(rng.nextInt(100) < 30)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_STORM);
                    else
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_NORMAL);
                    break;
                case SPAWN_TIER_FOUR:
                    if(rng.nextInt(100) < 15)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_CANDY);
                    else if(rng.nextInt(100) < 35)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_STORM);
                    else
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_NORMAL);
                    break;
                case SPAWN_TIER_FIVE:
                    if(rng.nextInt(100) < 20)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_CANDY);
                    else if(rng.nextInt(100) < 40)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_STORM);
                    else
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_NORMAL);
                    break;
                case SPAWN_TIER_SIX:
                    if(rng.nextInt(100) < 25)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_CANDY);
                    else if(rng.nextInt(100) < 45)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_STORM);
                    else
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_NORMAL);
                    break;
                case SPAWN_TIER_SEVEN:
                    if(rng.nextInt(100) < 25)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_CANDY);
                    else if(rng.nextInt(100) < 45)
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_STORM);
                    else if(rng.nextInt(100) < 15) 
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_NORMAL);
                    else
                        manager.makeObject(x, y, GameObjectManager.OBJECT_CLOUD_ALL);
                    break;
                // The cell is already closed here, so an unmatched tier still uses up a cell while
                // spawning nothing.
                default:
                    break;
            }
        }

        // Once in 20 waves on average, adds 1..maxSpawnItems items in cells the clouds left
        // open.
        if(rng.nextInt(100) < 5)
        {
            // maxSpawnItems must stay at least 1, because Random.nextInt throws for a bound of 0
            // or less.
            int numItems = rng.nextInt(maxSpawnItems)+1;
            for(int i = 0; i < numItems; i++)
            {
                int slot = getOpenSlot();
                if(slot == -1)
                    break;
                slots[slot] = CLOSED;
                int x = (slot%xSlots)*cellWidth +
                        ((int)(cellWidth*rng.nextFloat()*0.2f))*(rng.nextBoolean()?1:-1);
                int y = (slot/xSlots)*cellHeight +
                        ((int)(cellHeight*rng.nextFloat()*0.2f))*(rng.nextBoolean()?1:-1) + 75;
                manager.makeObject(x, y, GameObjectManager.OBJECT_ITEM);
            }
        }

        // Incrementing before the ladder makes its settings apply to the next wave: after the 11th
        // wave, waveCount 11 sets 6..8 for the 12th.
        waveCount++;

        // Bands are tested from the top, so each waveCount matches one band at most, and waveCount
        // 10 or less keeps reset's values. Both cloud limits rise by one every ten waves up to
        // 25..27. Tier and scrollSpeed change only past 20, 40, 60, 80, 100 and 120, and keep
        // their value through the bands that don't set them.
        if(waveCount > 200)
        {
            minSpawnClouds = 25;
            maxSpawnClouds = 27;
        }
        else if(waveCount > 190)
        {
            minSpawnClouds = 24;
            maxSpawnClouds = 26;
        }
        else if(waveCount > 180)
        {
            minSpawnClouds = 23;
            maxSpawnClouds = 25;
        }
        else if(waveCount > 170)
        {
            minSpawnClouds = 22;
            maxSpawnClouds = 24;
        }
        else if(waveCount > 160)
        {
            minSpawnClouds = 21;
            maxSpawnClouds = 23;
        }
        else if(waveCount > 150)
        {
            minSpawnClouds = 20;
            maxSpawnClouds = 22;
        }
        else if(waveCount > 140)
        {
            minSpawnClouds = 19;
            maxSpawnClouds = 21;
        }
        else if(waveCount > 130)
        {
            minSpawnClouds = 18;
            maxSpawnClouds = 20;
        }
        else if(waveCount > 120)
        {
            minSpawnClouds = 17;
            maxSpawnClouds = 19;
            spawnTier = SPAWN_TIER_SEVEN;
            manager.scrollSpeed = 500;
        }
        else if(waveCount > 110)
        {
            minSpawnClouds = 16;
            maxSpawnClouds = 18;
        }
        else if(waveCount > 100)
        {
            minSpawnClouds = 15;
            maxSpawnClouds = 17;
            spawnTier = SPAWN_TIER_SIX;
            manager.scrollSpeed = 450;
        }
        else if(waveCount > 90)
        {
            minSpawnClouds = 14;
            maxSpawnClouds = 16;
        }
        else if(waveCount > 80)
        {
            minSpawnClouds = 13;
            maxSpawnClouds = 15;
            spawnTier = SPAWN_TIER_FIVE;
            manager.scrollSpeed = 400;
        }
        else if(waveCount > 70)
        {
            minSpawnClouds = 12;
            maxSpawnClouds = 14;
        }
        else if(waveCount > 60)
        {
            minSpawnClouds = 11;
            maxSpawnClouds = 13;
            spawnTier = SPAWN_TIER_FOUR;
            manager.scrollSpeed = 350;
        }
        else if(waveCount > 50)
        {
            minSpawnClouds = 10;
            maxSpawnClouds = 12;
        }
        else if(waveCount > 40)
        {
            minSpawnClouds = 9;
            maxSpawnClouds = 11;
            spawnTier = SPAWN_TIER_THREE;
            manager.scrollSpeed = 300;
        }
        else if(waveCount > 30)
        {
            minSpawnClouds = 8;
            maxSpawnClouds = 10;
        }
        else if(waveCount > 20)
        {
            minSpawnClouds = 7;
            maxSpawnClouds = 9;
            manager.scrollSpeed = 250;
            spawnTier = SPAWN_TIER_TWO;
        }
        else if(waveCount > 10)
        {
            minSpawnClouds = 6;
            maxSpawnClouds = 8;
        }
    }

    /**
     * At speed 200 and dt 0.016 the step is 3.2, truncated to 3. An 800-pixel zone then needs 267
     * steps to pass 800, plus the spawning frame, which doesn't advance scroll, so a wave comes
     * every 268 frames.
     */
    public void update(float dt)
    {
        if(scroll >= sWidth)
        {
            scroll = 0;
            spawnWave();
        }
        else
            scroll += manager.scrollSpeed*dt;
    }
}
