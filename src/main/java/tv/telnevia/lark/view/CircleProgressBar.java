/*
 * Draws progress as a stroked arc. The setters store colours, maximum and progress and then
 * invalidate, and onDraw turns them into the arc on each frame. The gradient shader is built
 * lazily in onDraw from the current size and colour array. setColorArray clears the shader so the
 * next draw rebuilds it from the new colours. With one colour or none, the paint's own colour is
 * used.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows progress out of maxValue as an arc clockwise from the top, painted with a
 * gradient of the given colours.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] colors;
    private int maxValue = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Round caps give the arc rounded ends. The 4 dp width is converted to pixels, so it is 8
        // px at density 2.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setColorArray(int[] colors) {
        this.colors = colors;
        paint.setShader(null);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke because a stroke is centred on the oval's edge;
        // this keeps it inside the view. With an 8 px stroke the oval spans from 4 px to the width
        // minus 4.
        float half = paint.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        if (paint.getShader() == null && colors != null && colors.length > 1) {
            paint.setShader(new SweepGradient(bounds.centerX(), bounds.centerY(), colors, null));
        }
        // The start angle of -90 is 12 o'clock, because canvas angles count from 3 o'clock. The
        // sweep is the progress share of 360 degrees: 25 of 100 gives 90, an arc ending at 3
        // o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / maxValue, false, paint);
    }
}
