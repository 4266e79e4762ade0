/*
 * Previews the player's Dashie with live input. init reads settings from an Intent, builds the
 * Dashie around the joystick and starts a redraw loop. Each update advances the Dashie by one 40
 * ms step and posts a delayed message whose handler calls update again and invalidates the view,
 * so the loop keeps going until cleanUp removes the pending message. Touches drive the joystick or
 * a touch target according to inputMode. init must run before the view is sized and before the
 * setters that use dash.
 */
package briveno.cloudclearergame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TestView extends View
{
    /**
     * Holds the milliseconds between updates; 40 gives 25 updates per second.
     */
    private long delay = 40;

    private final Paint paint = new Paint();
    private int width;
    private int height;
    /** Handler used to rerender the view based on a time delay. */
    private RefreshHandler redrawHandler = new RefreshHandler();
    private Dashie dash;
    private final Joystick joystick = new Joystick();

    public float touchSens;
    private float touchX;
    private float touchY;
    /**
     * These offsets are added to the finger position when update hands the touch target to the
     * Dashie.
     */
    public float touchOffsetX;
    public float touchOffsetY;

    // 0 = touch, 1 = joystick, 2 = tilt
    private int inputMode;
    
    public float joySize;
    public float joySens;
    public float joyX;
    public float joyY;

    public float tiltSens;

    public TestView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TestView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void init(Intent data)
    {
        setFocusable(true);

        touchSens = data.getFloatExtra("touchSens", 0.25f);

        joySens = data.getFloatExtra("joySens", 0.25f);
        joySize = data.getFloatExtra("joySize", Joystick.OUTER_RADIUS);
        
        joyX = data.getFloatExtra("joyX", 0);
        joyY = data.getFloatExtra("joyY", 0);
        joystick.set(joyX, joyY, joySize);

        tiltSens = data.getFloatExtra("tiltSens", 0.25f);

        dash = new Dashie(null, joystick);
        dash.touchSens = touchSens;
        dash.tiltSens = tiltSens;
        dash.joystickSens = joySens;
        // This first update call starts the redraw loop.
        update();
    }

    public void setInputMode(int mode)
    {
        inputMode = mode;
        dash.inputMode = mode;
    }

    public int getInputMode()
    {
        return inputMode;
    }

    /**
     * sens is a percentage for the current mode only, floored at 0.1: 60 gives 0.6 and 5 gives
     * 0.1. Copying it into dash makes the preview respond at once.
     */
    public void setSensitivity(int sens)
    {
        if(inputMode == GameThread.INPUT_MODE_TOUCH)
        {
            touchSens = Math.max(0.1f, sens/100.0f);
            dash.touchSens = touchSens;
        }
        else if(inputMode == GameThread.INPUT_MODE_JOYSTICK)
        {
            joySens = Math.max(0.1f, sens/100.0f);
            dash.joystickSens = joySens;
        }
        else if(inputMode == GameThread.INPUT_MODE_TILT)
        {
            tiltSens = Math.max(0.1f, sens/100.0f);
            dash.tiltSens = tiltSens;
        }
    }

    /**
     * Reverses setSensitivity, truncated by the int cast; a mode outside the three returns 0.
     */
    public int getSensitivity()
    {
        if(inputMode == GameThread.INPUT_MODE_TOUCH)
            return (int)(touchSens*100);
        else if(inputMode == GameThread.INPUT_MODE_JOYSTICK)
            return (int)(joySens*100);
        else if(inputMode == GameThread.INPUT_MODE_TILT)
            return (int)(tiltSens*100);
        return 0;
    }

    public float getRawSensitivity()
    {
        if(inputMode == GameThread.INPUT_MODE_TOUCH)
            return touchSens;
        else if(inputMode == GameThread.INPUT_MODE_JOYSTICK)
            return joySens;
        else if(inputMode == GameThread.INPUT_MODE_TILT)
            return tiltSens;
        return 0;
    }

    public void setJoystickSize(int size)
    {
        // A size of 0 gives 20; each joystick setter pushes all three values to the joystick
        // together.
        joySize = size+20;
        joystick.set(joyX, joyY, joySize);
    }
    public void setJoystickY(int y)
    {
        joyY = y-25;
        joystick.set(joyX, joyY, joySize);
    }

    public void setJoystickX(int x)
    {
        // Subtracts 25 from the input: 0 gives -25 and 25 gives 0.
        joyX = x-25;
        joystick.set(joyX, joyY, joySize);
    }

    public void setTouchOffsetX(int offset)
    {
        // Centers the offset around 0: 0 gives -50, 50 gives 0 and 100 gives 50.
        touchOffsetX = offset-50;
    }

    public void setTouchOffsetY(int offset)
    {
        touchOffsetY = offset-50;
    }

    public void onOrientationChange(float yaw, float pitch, float roll)
    {
        dash.setOrientation(yaw, pitch, roll);
    }

    /**
     * dt passed to dash is 40/1000 = 0.04 s. The touch target includes the user offset.
     */
    public void update()
    {
        dash.update(delay/1000.0f, GameThread.GAME_MODE_TEST);
        dash.setTouchPoint(touchX + touchOffsetX, touchY + touchOffsetY);
        redrawHandler.sleep(delay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int act = event.getAction();
        // Tilt mode ignores touches, and returning true keeps the view receiving the rest of each
        // gesture.
        if(inputMode == GameThread.INPUT_MODE_JOYSTICK)
            joystick.onTouch(event);
        else if(inputMode == GameThread.INPUT_MODE_TOUCH)
        {
            switch(act)
            {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getX();
                    touchY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the target becomes the Dashie's current position (plus the offset
                    // update adds), so it stops chasing the last finger point.
                    touchX = dash.x;
                    touchY = dash.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY();
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Centers the Dashie, sets the touch target to its position so it starts at rest, and
        // gives the joystick and Dashie the new size.
        height = h;
        width = w;
        joystick.screenHeight = h;
        joystick.screenWidth = w;
        dash.x = width/2;
        dash.y = height/2;
        touchX = dash.x;
        touchY = dash.y;
        dash.onLoad(this.getResources(), width, height);
    }

    @Override
   	public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paint.setColor(GameThread.COLOR_DAY);

        canvas.drawRect(0, 0, width, height, paint);

        dash.draw(canvas);
        if(inputMode == GameThread.INPUT_MODE_JOYSTICK)
            joystick.render(canvas);
    }

    public void cleanUp()
    {
        // Removing the pending message stops the loop that update and handleMessage keep alive.
        redrawHandler.removeMessages(0);
    }

    class RefreshHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            TestView.this.update();
            TestView.this.invalidate();
        }

        public void sleep(long delayMillis)
        {
            // Clearing earlier messages keeps at most one redraw pending, so repeated update calls
            // don't stack loops.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
}
