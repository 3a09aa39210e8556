/*
 * Moves a view in response to gyroscope readings so that it appears to drift inside its parent.
 * The view is enlarged by shift pixels on every side and placed at (-shift, -shift), so it
 * overhangs its parent equally in all directions. Each TiltSensor callback adds a scaled reading
 * to an accumulated offset, clamps that offset to ±shift and repositions the view. Callers must
 * call start() to receive readings and stop() to release the sensor.
 */
package tv.telnevia.lark.common.tilt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import tv.telnevia.lark.R;

/**
 * 偏移图片的帮助类,
 * TiltSensor 获取陀螺仪传的值, float vx, float vy
 * 通过过滤之后约束增加到一个可用的系数,传递 vx, vy 的值对 图片View 进行偏移
 */
public class TiltImageHelper implements TiltSensor.TiltListener {

    private float offsetX;
    private float offsetY;
    private float sensitivity = 0.02f; // higher means more movement per reading
    private TiltSensor tiltSensor;
    private View view;
    private int shift; // image is bigger than the parent
    //view的参数
    private ViewGroup.LayoutParams layoutParams;

    private int baseWidth;
    private int baseHeight;


    public TiltImageHelper(Context context, View view) {
        this(context, view, context.getResources().getDimensionPixelSize(R.dimen.image_shift));
    }


    public TiltImageHelper(Context context, final View view, int shift) {
        this.shift = shift;
        tiltSensor = new TiltSensor(context);
        tiltSensor.setListener(this);
        this.view = view;
        //采用shift 值的负值表示偏移自己本身
        this.view.setX(-this.shift);
        this.view.setY(-this.shift);

        layoutParams = this.view.getLayoutParams();

        baseWidth = this.view.getWidth();
        baseHeight = this.view.getHeight();
        // An unmeasured view reports size zero, so the enlargement waits for the first global
        // layout pass.
        if (baseWidth > 0 && baseHeight > 0) {
            updateLayout();
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs once; if it stayed, the relayout caused
                    // by updateLayout would read the enlarged size and grow the view again.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    baseWidth = view.getWidth();
                    baseHeight = view.getHeight();

                    updateLayout();
                }
            });
        }
    }

    void updateLayout() {
        // Adds shift to both sides; for example, a 100 px wide view with a shift of 20 becomes 140
        // px wide.
        layoutParams.width = baseWidth + shift * 2;
        layoutParams.height = baseHeight + shift * 2;
        view.setLayoutParams(layoutParams);
    }

    public void start() {
        tiltSensor.start();
    }

    public void stop() {
        tiltSensor.stop();
    }


    /**
     * Offsets accumulate across readings, so a sustained rotation keeps moving the view until the
     * clamp stops it. For example, with shift 20, sensitivity 0.02 and vx 1.5, each reading adds
     * 0.6 px.
     */
    @Override
    public void onTilt(float vx, float vy) {
        //图片横向偏移 = vx * 抖动水平范围 * 灵敏度
        offsetX += vx * shift * sensitivity;
        //图片纵向偏移 = vy * 抖动垂直范围 * 灵敏度
        offsetY += vy * shift * sensitivity;
        //偏移补偿 如果x的绝对值大于shift 说明超出了需要偏移的范围,将他设置为边界
        if (Math.abs(offsetX) > shift) {
            //offsetX 小于0 则-shift ,否则=shift
            offsetX = offsetX < 0 ? -shift : shift;
        }
        if (Math.abs(offsetY) > shift) {
            offsetY = offsetY < 0 ? -shift : shift;
        }
        // Offsets lie in [-shift, shift], so x stays between -2*shift and 0; for example, shift 20
        // and offsetX 5 put the view at x = -15.
        view.setX((int) offsetX - shift);
        view.setY((int) offsetY - shift);
    }
}
