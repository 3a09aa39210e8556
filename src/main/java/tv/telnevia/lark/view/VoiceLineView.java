/*
 * Animates a waveform by redrawing itself. setVolume sets a target height. Each onDraw moves the
 * current height part of the way there, shifts the wave's phase and schedules the next frame 30 ms
 * later, until the line is flat. The gradient shader is built lazily in onDraw across the current
 * width, and setGradationColor clears it so the next frame rebuilds it.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving sine line across the view whose height follows the voice volume (0-100), painted with
 * a left-to-right gradient.
 */
public class VoiceLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int[] gradationColors;
    private float amplitude;
    private float targetAmplitude;
    private float phase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setGradationColor(int[] colors) {
        this.gradationColors = colors;
        paint.setShader(null);
        invalidate();
    }

    public void setVolume(int volume) {
        // Clamps to 0..100 and then scales to 0..1, so 150 becomes 1.0 and -5 becomes 0.
        targetAmplitude = Math.max(0, Math.min(volume, 100)) / 100f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float centerY = getHeight() / 2f;
        if (paint.getShader() == null && gradationColors != null && gradationColors.length > 1) {
            paint.setShader(new LinearGradient(0, 0, width, 0, gradationColors, null, Shader.TileMode.CLAMP));
        }
        // The line eases towards the latest volume and keeps flowing while it is not flat.
        amplitude += (targetAmplitude - amplitude) * 0.2f;
        // Each frame closes a fifth of the gap: rising from 0 towards 1, the height goes 0.2,
        // 0.36, 0.488. Falling from 1 to below 0.01 takes 21 frames, about 0.6 s at 30 ms each.
        // The phase step of 0.3 rad per frame makes the wave travel.
        phase += 0.3f;
        path.reset();
        // Samples every 4 px, so the last point falls at the largest multiple of 4 that is not
        // past the width.
        for (int x = 0; x <= width; x += 4) {
            // Fades to flat at both ends.
            double envelope = Math.sin(Math.PI * x / width);
            // The swing is at most the amplitude times half the height, so at full volume the
            // middle of the line reaches the top and bottom edges. At 0.05 rad per pixel, one wave
            // is about 126 px long.
            float y = (float) (centerY + amplitude * centerY * envelope * Math.sin(x * 0.05 + phase));
            if (x == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
        // Keeps animating while a volume is set or the line is still settling. Once the target is
        // 0 and the height has decayed, frames stop until the next setVolume.
        if (amplitude > 0.01f || targetAmplitude > 0) {
            postInvalidateDelayed(30);
        }
    }
}
