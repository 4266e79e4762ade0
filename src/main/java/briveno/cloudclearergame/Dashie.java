package briveno.cloudclearergame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Random;

/**
 * Player sprite. update runs rainbow mode, movement, cloud collisions, the trail and the sparkles;
 * (x, y) is the centre of the drawn frame. onLoad must run before update or draw, because it fills
 * the sparkle pool and loads the sheet.
 */
public final class Dashie
{
    // Frame count for the Flying animation
    public static final int FLYING_FRAMES = 7;

    // Total frame count in the sprite sheet
    public static final int RD_FRAMES = 8;

    // Index of the "Get Hit" animation in the sprite sheet
    public static final int GET_HIT_FRAME = 7;

    // Number of points on each rainbow line in the rainbow trail
    public static final int RAINBOW_POINTS = 10;

    // Number of clouds needed to get Dashie into Rainbow Mode
    public static final int CLOUD_COMBO_MAX = 12;

    private Joystick joystick;
    public int inputMode;
    public float touchSens;
    public float tiltSens;
    public float joystickSens;
    public int rainbowLineWidth;

    // Frame and time inforamtion for Flying anim
    private int frame;
    private float frameTimer;
    private float hitTimer;

    public int lives;

    // Width/height of Dashie Sprite Sheet frames
    private int frameWidth;
    private int frameHeight;

    // Position on screen
    public int x;
    public int y;

    // Touch control
    private float touchX;
    private float touchY;

    // Tilt sensor orientation
    private float[] orientation = new float[3];

    // Screen width/height
    private int screenWidth;
    private int screenHeight;

    // Reusable clipping rectangle
    private final Rect clipRect;

    // Reusable destination rect
    private final Rect dstRect;

    // Collision box on the sprite sheet
    // The player must be within these bounds for a collision to exist
    private final Rect collisionRect;

    // Reference to the GameObjectManager
    private GameObjectManager manager;

    // Reusable array for cloud collision detection
    private ArrayList<GameObject> collidingObjects = new ArrayList<GameObject>();

    // Reusable vector
    private final Vec2D v1;

    // Reusable Rect Object
    private final Rect hitBox = new Rect();

    // Sprite Sheet
    private Bitmap rainbowDashSheet;



    // Point on the rainbow trail
    private class Point
    {
        public float x, y;
        public Point(float x, float y)
        {
            this.x = x;
            this.y = y;
        }
    }

    // Rainbow trail points array
    private Point rainbow[][];

    // Paint for the rainbow trail
    private Paint paint;

    // Is dashie in rainbow mode?
    public boolean rainbowTime;

    // Timer for the rainbow trail
    private float rainbowTimer;

    // Movement multiplier while in rainbow mode
    private float rainbowSpeedBonus = 1;

    // Slow power penalty timer
    private float speedPenaltyTimer;

    // Slow power % penalty
    private float speedPenalty;

    // ######################
    // Sparkle Logic
    // ######################
    private class Sparkle
    {
        boolean alive;
        int alpha;
        float life;
        float lifeStart;
        int x;
        int y;
        float size;

        void update(float dt)
        {
            // Update life 
            life -= dt;
            // Alpha fades linearly with remaining life; for example, 0.5 s left of a 2 s life
            // gives 63.
            alpha = (int)(255 * (life/lifeStart));

            // Check for death
            if(life <= 0)
                alive = false;

            // Fall
            y += 98 * dt;
        }

        void draw(Canvas c)
        {
            sparklePaint.setAlpha(alpha);

            // Always draw the first sparkle bmp
            sRect.set(0, 0, 32, 32);

            // size comes from nextFloat, so sparkles draw from 0 up to just under 32 px square.
            dRect.set(x, y, x + 32*size, y + 32*size);

            c.drawBitmap(glitter, sRect, dRect, sparklePaint);
        }
    }

    // Sparke paint
    private final Paint sparklePaint = new Paint();

    // Sparkle drawing rects and random number generator
    private final Rect sRect = new Rect();
    private final RectF dRect = new RectF();
    private final Random rng = new Random();
    private Sparkle[] sparkles = new Sparkle[MAX_SPARKLES];
    private static final int MAX_SPARKLES = 10;
    private Bitmap glitter;


    /**
     * x, y, frameHeight, collisionRect and rainbowLineWidth are all still zero here, so every
     * trail point starts at (0, 0) and gets real values only as update shifts the trail.
     */
    public Dashie(GameObjectManager objects, Joystick joystick)
    {
        this.joystick = joystick;

        manager = objects;

        clipRect = new Rect();
        dstRect = new Rect();
        collisionRect = new Rect();
        v1 = new Vec2D();
        paint = new Paint();
        paint.setAntiAlias(true);

        // Create 6x10 array of points for the rainbow trail
        rainbow = new Point[6][RAINBOW_POINTS];
        for(int c = 0; c < 6; c++)
        {
            for(int p = 0; p < RAINBOW_POINTS; p++)
                rainbow[c][p] = new Point(((float)x/RAINBOW_POINTS)*p, y - frameHeight/2 + collisionRect.top + rainbowLineWidth*c);
        }
    }

    public void onLoad(Resources res, int sWidth, int sHeight)
    {
        screenWidth = sWidth;
        screenHeight = sHeight;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bitmaps keep their native pixel size, so frame sizes and the 32x32 sparkle source rect
        // are in sheet pixels.
        opts.inScaled = false;

        // Get sprite sheet
        rainbowDashSheet = BitmapFactory.decodeResource(res, R.drawable.flying_sheet, opts);

        // Get sparkle bmp
        glitter = BitmapFactory.decodeResource(res, R.drawable.glitter, opts);

        // Init sparkle pool
        for(int i = 0; i < MAX_SPARKLES; i++)
            sparkles[i] = new Sparkle();

        // Rainbow line width is based on the screen density
        if(res.getDisplayMetrics().density > 1)
            rainbowLineWidth = 4;
        else
            rainbowLineWidth = 2;

        // Frame width/height of the sprite sheet
        frameWidth = rainbowDashSheet.getWidth();
        // The 8 frames are stacked vertically; for example, a 640 px tall sheet gives 80 px
        // frames.
        frameHeight = rainbowDashSheet.getHeight()/RD_FRAMES;

        // Init reusable clipRect
        clipRect.set(0, 0, frameWidth, frameHeight);

        // Seet collision box
        if(res.getDisplayMetrics().densityDpi >= 240)
            collisionRect.set(10, 10, 65, 16);
        else
            collisionRect.set(18, 8, 23, 9);
    }

    // Touch control
    public void setTouchPoint(float x, float y)
    {
        touchX = x;
        touchY = y;
    }

    // Tilt sensor controls
    public void setOrientation(float y, float x, float z)
    {
        orientation[0] = y;
        orientation[1] = x;
        orientation[2] = z;
    }

    // Leave rainbow mode and reset the speed bonuses
    public void reset()
    {
        rainbowTimer = 0;
        rainbowTime = false;
        rainbowSpeedBonus = 1;
        manager.speedBonus = 1;
    }

    public void update(float dt, int gameMode)
    {
        // Set rainbow mode
        if(HUD.combo == CLOUD_COMBO_MAX && rainbowTimer == 0)
        {
            rainbowTime = true;
            rainbowTimer = 10;
            rainbowSpeedBonus = 1.5f;
        }

        // Rainbow timer logic
        if(rainbowTimer > 0)
        {
            rainbowTimer -= dt;

            // Turns the combo into a countdown bar: at 5 s left, (int)(12 * 0.5) + 1 = 7.
            HUD.combo = (int)(CLOUD_COMBO_MAX * (rainbowTimer / 10.f)) + 1;

            if(rainbowTimer <= 0)
            {
                HUD.combo = 0;
                // reset() puts rainbowTimer back to exactly 0, which re-arms the trigger above.
                reset();
            }
        }

        // Timer for the slow penalty
        if(speedPenaltyTimer > 0)
            speedPenaltyTimer -= dt;
        else
            speedPenalty = 0;

        // Get hit timer
        if(hitTimer > 0)
        {
            // While hit, animation, movement and collisions are all skipped, so the hit frame
            // stays shown and no further hits land for 0.3 s. The trail and sparkles still update.
            hitTimer -= dt;
        }
        // Normal flying code
        else
        {
            // Flying sprite sheet
            frameTimer += dt;
            // The timer is zeroed, not reduced, so leftover time is dropped and a full 7-frame
            // cycle takes at least 0.35 s. After a hit, frame 7 steps to 8 and wraps to 0.
            if(frameTimer > 0.05f)
            {
                frameTimer = 0;
                frame++;
                if(frame >= FLYING_FRAMES)
                    frame = 0;

                // Selects row "frame" of the sheet; for example, frame 3 with 80 px frames gives
                // 240..320.
                clipRect.set(0, frameHeight * frame, frameWidth, frameHeight*frame + frameHeight);
            }

            // Automatically line up with the nearest cloud on the main menu and the options screen
            if(gameMode == GameThread.GAME_MODE_MAIN || gameMode == GameThread.GAME_MODE_OPTION)
            {
                // Only live normal clouds at or to the right of Dashie are considered.
                GameObject object = manager.getNearestObject(x, y);

                // If we have an object ahead of us, try to line up with it
                if(object != null)
                {
                    int dy = Math.abs(object.y - y);
                    if(dy > 10)
                    {
                        v1.x = object.x - x;
                        v1.y = (object.y - object.height/2) - y;
                        double a = v1.angle();
                        // Only y moves, by at most 8 px per frame whatever dt is, and only once
                        // the gap exceeds 10 px.
                        y += 32*Math.sin(a)*0.25;
                    }
                }
            }
            // Head for the center of the screen while fading to the game or the main menu
            else if(gameMode == GameThread.GAME_MODE_TRANS_GAME || gameMode == GameThread.GAME_MODE_TRANS_MAIN)
            {
                float dist = Vec2D.distance(x, y, screenWidth/2, screenHeight/2);

                if(dist > 10)
                {
                    v1.x = screenWidth/2 - x;
                    v1.y = screenHeight/2 - y;
                    double a = v1.angle();
                    // Steps 8 px per frame toward the centre and stops within 10 px. Int
                    // truncation drops any axis step under 1 px.
                    x += 32*Math.cos(a)*0.25;
                    y += 32*Math.sin(a)*0.25;
                }
            }
            // Manual Control for everything else
            else
            {
                // Touch controls
                if(inputMode == GameThread.INPUT_MODE_TOUCH)
                {
                    float dist = Vec2D.distance(x, y, touchX, touchY);
                    // Stops within 10 px of the touch point.
                    if(dist > 10)
                    {
                        // Cap distance for constant-ish speed
                        dist = Math.min(dist, 64);

                        // Direction
                        v1.x = touchX - x;
                        v1.y = touchY - y;
                        double a = v1.angle();

                        v1.x = (float)(dist*Math.cos(a)*0.25);
                        v1.y = (float)(dist*Math.sin(a)*0.25);

                        // Apply slow penalty
                        v1.x -= v1.x * speedPenalty;
                        v1.y -= v1.y * speedPenalty;

                        // Move
                        x += v1.x * rainbowSpeedBonus;
                        y += v1.y * rainbowSpeedBonus;
                    }
                }
                // Joystick controls
                else if(inputMode == GameThread.INPUT_MODE_JOYSTICK)
                {
                    float angle = joystick.getAngle();
                    float pushFactor = joystick.getSpeed();

                    // Direction
                    v1.x = (float)(pushFactor*Math.cos(angle)* joystickSens);
                    // No dead zone here: any push moves Dashie by pushFactor * joystickSens.
                    v1.y = (float)(pushFactor*Math.sin(angle)* joystickSens);

                    // Apply slow penalty
                    v1.x -= v1.x * speedPenalty;
                    v1.y -= v1.y * speedPenalty;

                    // Move
                    x += v1.x * rainbowSpeedBonus;
                    y += v1.y * rainbowSpeedBonus;
                }
                // Tilt controls
                else if(inputMode == GameThread.INPUT_MODE_TILT)
                {
                    // ry is 0 only when orientation[2] is strictly between -0.51 and -0.49, so the
                    // vertical rest tilt is -0.5. For example, -0.3 gives 6.4, halved to 3.2, so y
                    // moves 3 px.
                    int ry = (int)((orientation[2] + 0.5f)*100);


                    // Don't move if the phone is close to being flat
                    if(ry != 0)
                    {
                        // Change the multiplier here for different sensitivies
                        v1.y = 32.f*(orientation[2] + 0.5f);

                        // Apply slow penalty
                        v1.y -= v1.y*speedPenalty;

                        // Halve the speed outside rainbow mode
                        if(rainbowSpeedBonus == 1)
                            v1.y -= v1.y * 0.5f;

                        // Change to + or - for different directions
                        y -= v1.y;
                    }

                    // Change the multiplier here for different sensitivities
                    v1.x = 32.f*orientation[1];

                    // Apply slow penalty
                    v1.x -= v1.x*speedPenalty;

                    // Halve the speed outside rainbow mode
                    if(rainbowSpeedBonus == 1)
                        v1.x -= v1.x * 0.5f;

                    // Change + or - for different directions
                    x -= v1.x;
                }
            }

            // Keep Dashie in bounds
            if(x > screenWidth)
                x = screenWidth;
            if(x < 0)
                x = 0;
            if(y > screenHeight)
                y = screenHeight;
            if(y < 0)
                y = 0;

            // Get clouds we may be colliding with (skipped in the control settings' test view)
            if(gameMode != GameThread.GAME_MODE_TEST)
            {
                // Hit box centred on (x, y) with half extents from the collisionRect sums.
                hitBox.set(x - (collisionRect.left + collisionRect.right)/2, y - (collisionRect.top + collisionRect.bottom)/2, x + (collisionRect.left + collisionRect.right)/2, y + (collisionRect.top + collisionRect.bottom)/2);
                manager.getCollidingClouds(hitBox, collidingObjects);

                // Check if any of the colliding objects are clouds
                GameObject tmp;
                for(int i = 0; i < collidingObjects.size(); i++)
                {
                    tmp = collidingObjects.get(i);

                    // Cloud smashing
                    switch(tmp.superType)
                    {
                        case GameObjectManager.OBJECT_CLOUD_NORMAL:
                        {
                            GameObjectManager.scoreObject(tmp);

                            // The combo only builds outside rainbow mode
                            if(!rainbowTime)
                                HUD.combo++;

                        }
                        break;
                        // The loop continues after a hit, so every storm cloud overlapping in the
                        // same frame costs a life.
                        case GameObjectManager.OBJECT_CLOUD_STORM:
                        {
                            // When Dashie is in rainbow mode she can smash storm clouds for points
                            if(rainbowTime)
                                GameObjectManager.scoreObject(tmp);

                                // Get Hit when Dashie gets into a storm cloud
                            else
                            {
                                // Show the "Get Hit" Frame from the sprite sheet
                                HUD.combo = 0;
                                frame = GET_HIT_FRAME;
                                clipRect.set(0, frameHeight * frame, frameWidth, frameHeight*frame + frameHeight);

                                // Set the hit invincibility timer
                                hitTimer = 0.3f;

                                // Player looses a life
                                lives--;

                                // Remove half the bonus
                                HUD.addBonus(-(HUD.bonus/2));
                            }
                        }
                        break;

                        // Item collision
                        case GameObjectManager.OBJECT_ITEM:
                        {
                            lives++;
                        }
                        break;

                        // Slow down cloud collision
                        case GameObjectManager.OBJECT_CLOUD_CANDY:
                        {
                            if(rainbowTime)
                                GameObjectManager.scoreObject(tmp);
                            else
                            {
                                speedPenalty = 0.75f;
                                speedPenaltyTimer = 3.f;
                                InfoText.newText("Slow", x, y);
                                InfoText.setColor(0xfff87ef1);
                                InfoText.setSpeedY(-2.f);
                                InfoText.setLifeTime(1.f);
                                InfoText.setFade(1);
                            }
                        }
                        break;
                    }

                    // Every overlapping object is smashed, including unhandled supertypes. It
                    // stops colliding at once, because only alive objects are tested.
                    tmp.smash();
                }
            }
        }

        // Update rainbow trail points
        for(int c = 0; c < 6; c++)
        {
            for(int p = 1; p < RAINBOW_POINTS; p++)
            {
                rainbow[c][p-1].x = (((float)x/RAINBOW_POINTS)*p);
                rainbow[c][p-1].y = rainbow[c][p].y;
            }
        }
        for(int c = 0; c < 6; c++)
        {
            rainbow[c][RAINBOW_POINTS-1].x = x;
            // Newest point per band, with bands rainbowLineWidth apart. For example, y 300,
            // frameHeight 80, top 10, width 4, band 5 gives 300 - 40 + 10 + 20 = 290.
            rainbow[c][RAINBOW_POINTS-1].y = y - frameHeight/2 + collisionRect.top + rainbowLineWidth*c;
        }

        // Sparkles
        if(rainbowTime)
        {
            // Update
            for(int i = 0; i < MAX_SPARKLES; i++)
            {
                if(sparkles[i].alive)
                    sparkles[i].update(dt);
                else
                {
                    // Respawn Sparkle
                    int point = rng.nextInt(RAINBOW_POINTS);
                    int channel = rng.nextInt(6);

                    sparkles[i].alive = true;
                    sparkles[i].size = rng.nextFloat();
                    sparkles[i].life = rng.nextFloat() * 2;
                    sparkles[i].lifeStart = sparkles[i].life;

                    sparkles[i].x = (int)rainbow[channel][point].x;
                    sparkles[i].y = (int)rainbow[channel][point].y;
                }
            }
        }
    }

    public void draw(Canvas c)
    {
        // Draw the rainbow trail
        if(rainbowTime)
        {
            paint.setStrokeWidth(rainbowLineWidth);
            // The loop variable y shadows the field, hence this.y below.
            for(int y = 0; y < 6; y++)
            {
                // Set the color
                switch(y)
                {
                    case 0:
                    {
                        paint.setColor(GameThread.COLOR_MODERATE_VIOLET);
                    }
                    break;
                    case 1:
                    {
                        paint.setColor(GameThread.COLOR_STRONG_BLUEISH_CYAN);
                    }
                    break;
                    case 2:
                    {
                        paint.setColor(GameThread.COLOR_MODERATE_CHARTREUSE_GREEN);
                    }
                    break;
                    case 3:
                    {
                        paint.setColor(GameThread.COLOR_LIGHT_AMBER_YELLOW);
                    }
                    break;
                    case 4:
                    {
                        paint.setColor(GameThread.COLOR_BRILLIANT_ORANGE_RED);
                    }
                    break;
                    case 5:
                    {
                        paint.setColor(GameThread.COLOR_BRILLIANT_RED);
                    }
                    break;
                }

                // Draw line along points
                for(int p = 1; p < RAINBOW_POINTS-1; p++)
                {
                    c.drawLine(rainbow[y][p-1].x - 1, rainbow[y][p-1].y, rainbow[y][p].x, rainbow[y][p].y, paint);

                }
                // Joins Dashie's centre to point 8; point 9 itself is never a segment end.
                c.drawLine(x, this.y, rainbow[y][RAINBOW_POINTS-2].x - 1, rainbow[y][RAINBOW_POINTS-2].y , paint);

                // Draw line connecting the last created point
                // to the left-most point on the screen
                float dy = rainbow[y][2].y - rainbow[y][1].y;
                c.drawLine(0, rainbow[y][0].y - dy, rainbow[y][0].x, rainbow[y][0].y, paint);
            }
        }

        // Draw Dashie
        dstRect.set(x-frameWidth/2, this.y-frameHeight/2, x+frameWidth/2, this.y+frameHeight/2);
        c.drawBitmap(rainbowDashSheet, clipRect, dstRect, null);

        // Sparkles
        if(rainbowTime)
        {
            for(int i = 0; i < MAX_SPARKLES; i++)
            {
                if(sparkles[i].alive)
                    sparkles[i].draw(c);
            }
        }
    }
}
