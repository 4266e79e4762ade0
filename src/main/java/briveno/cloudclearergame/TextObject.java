/*
 * Draws text on a Canvas that moves by vx, vy on each update and counts life down by dt. Once life
 * is below 0 it either dies at once or, after setFadeTime, fades alpha to zero over fadeTime.
 * isDead reports when a dead object has finished fading.
 */
package briveno.cloudclearergame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class TextObject
{
    /**
     * All instances share this Paint, so draw sets every property it uses each time and turns fake
     * bold back off.
     */
    private static final Paint paint = new Paint();

    char[] text;
    int textIndex;
    int textCount;
    int color;

    float y;
    float x;

    float vy;
    float vx;

    float textSize = 16f;

    float life;

    float fadeTime;
    float fadeTimeStart;
    boolean fade;
    int alpha;

    boolean bold;

    boolean alive;

    TextObject()
    {
        paint.setAntiAlias(true);
    }

    boolean isDead()
    {
        // Returns true once alive is false and either no fade was set or alpha has reached 0.
        return (alpha <= 0 || !fade) && alive == false;
    }

    void kill()
    {
        alive = false;
    }

    void setText(char[] s)
    {
        text = s;
        textIndex = 0;
        textCount = text.length;
    }

    void setFadeTime(float t)
    {
        fadeTime = t;
        fadeTimeStart = t;
        fade = true;
    }

    void reset()
    {
        // Leaves text, position, life, textSize and bold as they were, so the caller sets those.
        fade = false;
        alpha = 255;
        color = Color.WHITE;
        alive = true;
        vy = 0;
        vx = 0;
    }

    void update(float dt)
    {
        if(alive)
        {
            // Velocity is added once per call and isn't scaled by dt.
            y += vy;
            x += vx;
            if(life < 0)
            {
                if(fade)
                {
                    fadeTime -= dt;
                    // Alpha scales with the fade time left: fadeTimeStart 1 and fadeTime 0.25 give
                    // 63.
                    alpha = (int)(255f*(fadeTime/fadeTimeStart));
                    if(fadeTime <= 0)
                        alive = false;
                }
                else
                    alive = false;
            }
            else
                life -= dt;
        }
    }

    void draw(Canvas c)
    {
        if(alive)
        {
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setFakeBoldText(bold);
            paint.setColor(color);
            paint.setAlpha(alpha);

            c.drawText(text, textIndex, textCount, x, y, paint);

            paint.setFakeBoldText(false);
        }
    }
}
