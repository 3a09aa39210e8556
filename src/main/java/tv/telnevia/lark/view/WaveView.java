/*
 * Ring start times are the only state the drawing uses. Each onDraw may add a start, works out
 * every ring's age against the clock, draws the live rings and drops those older than DURATION.
 * start sets running and kicks off a frame. From then on, each frame posts the next one 16 ms
 * later until the view is stopped and every ring has expired. The setters change the shared paint
 * or timing, which takes effect on the next frame.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rings that spread from the centre and fade out. A new ring starts every speed ms while running;
 * each one takes 2 s to reach the edge.
 */
public class WaveView extends View {

    private static final long DURATION = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Long> ringStarts = new ArrayList<>();
    private Interpolator interpolator = new LinearInterpolator();
    private int speed = 500;
    private long lastRingTime;
    private boolean running;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void start() {
        if (!running) {
            running = true;
            invalidate();
        }
    }

    /**
     * No new rings start; the ones already spreading finish.
     */
    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        // lastRingTime starts at 0, so the first frame after start adds a ring at once. After
        // that, a ring is added on the first frame at least speed ms after the last one. With 500
        // ms, about four rings are alive at a time.
        if (running && now - lastRingTime >= speed) {
            ringStarts.add(now);
            lastRingTime = now;
        }
        // Rings grow from a third of the smaller half-dimension to all of it. In a 300 by 200
        // view, that is from 33.3 px to 100 px.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float minRadius = maxRadius / 3;
        int color = paint.getColor();
        Iterator<Long> it = ringStarts.iterator();
        while (it.hasNext()) {
            float t = (now - it.next()) / (float) DURATION;
            if (t >= 1) {
                it.remove();
                continue;
            }
            // At 1000 ms of age with the linear interpolator, t and f are both 0.5, giving a
            // radius of 66.7 px and an alpha of 60 out of 255. The max keeps alpha non-negative
            // when an interpolator returns more than 1.
            float f = interpolator.getInterpolation(t);
            paint.setAlpha((int) (Math.max(0, 1 - f) * 120));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, minRadius + (maxRadius - minRadius) * f, paint);
        }
        // setAlpha alters the paint's colour, so the colour saved before the loop is put back.
        // This keeps the alpha given through setColor for later frames.
        paint.setColor(color);
        if (running || !ringStarts.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }
}
