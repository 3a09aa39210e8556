/*
 * Draws its image as a circle, with an optional circular border stroke, by painting a BitmapShader
 * onto a circle instead of using the normal ImageView drawing. Each image setter turns the current
 * drawable into a bitmap and calls updateShader. updateShader derives the radii and content bounds
 * from the view size and border settings; updateMatrix then scales the bitmap so it covers the
 * content circle, centre-cropped. A ready flag, set only at the end of the constructors, defers
 * this work for any setter call made before then, such as one from the superclass constructor.
 */
package tv.telnevia.lark.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import tv.telnevia.lark.R;

public class CircleImageView extends ImageView {

    /**
     * Fixed to CENTER_CROP; setScaleType rejects any other value and getScaleType always returns
     * this one.
     */
    private static final ScaleType scaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    //圆的矩形范围,等于Rect是int 不是float精度不够
    private final RectF contentRect = new RectF();
    //整个圆的矩形范围
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = 0;
    private int borderWidth = 0;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    private float imageRadius;
    private float borderRadius;

    private boolean borderOverlay = false;
    /**
     * When false, onDraw falls back to plain ImageView drawing and the shader is ignored.
     */
    private boolean roundImage = true;

    /**
     * 标记View是否初始化完成
     */
    private boolean ready;
    /**
     * Records that updateShader was requested before ready was set, so the constructor runs it
     * once after the fields are initialised.
     */
    private boolean pendingSetup;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads no XML attributes, so borderOverlay stays false here.
     */
    public CircleImageView(Context context, int borderColor, int borderWidth) {
        super(context);
        super.setScaleType(scaleType);
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(scaleType);

        //获取xml布局中设置的属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, 0);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        // The TypedArray must be recycled once its attributes have been read.
        a.recycle();

        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type throws; passing CENTER_CROP is accepted and changes nothing.
        if (scaleType != CircleImageView.scaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        if (!roundImage) {
            super.onDraw(canvas);
            return;
        }
        //从图像中心点开始画
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);

        if (borderOverlay) {
            canvas.save();
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            canvas.restore();
        } else {
            //画border
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    /**
     * Only stores the flag; it takes effect on the next draw, because this method does not
     * invalidate.
     */
    public void setIsRoundImage(boolean isRound) {
        this.roundImage = isRound;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The radii and the matrix depend on the view size, so they are recomputed on every size
        // change.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(@ColorInt int borderColor) {
        // Only the paint colour changes and the geometry stays the same, so a redraw is enough.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        // The border width changes the radii and the content bounds, so the full shader setup runs
        // again.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    /**
     * Sets the ImageBitmap as the content of this CircleImageView.
     *
     * @param resId the resource identifier for the Drawable to display
     */
    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // Only a resource id is passed in, so the drawable is read back from the superclass after
        // it resolves the id.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    /**
     * 图片转换成bitmap
     *
     * @param drawable Drawable
     * @return Bitmap
     */
    @Nullable
    private Bitmap drawableToBitmap(@Nullable Drawable drawable) {
        // A null result makes updateShader return early.
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            //强转BitmapDrawable
            return ((BitmapDrawable) drawable).getBitmap();
        }
        //捕获内存溢出exception
        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // ColorDrawable and other drawables without an intrinsic size, such as a plain
                // shape, get one pixel. The shader scale stretches it across the circle.
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                // Rasterized at the drawable's intrinsic size.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }
            Canvas canvas = new Canvas(bitmap);
            // The bounds span the whole canvas so the drawable fills the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Running out of memory is treated like a missing image, and updateShader then returns
            // early.
            return null;
        }
    }

    /**
     * 更新画笔
     */
    public void updateShader() {
        //判断view是否已经初始化完
        if (!ready) {
            // Remembered so the constructor can run the setup once ready is set.
            pendingSetup = true;
            return;
        }
        //判断bitmap是否为空
        if (bitmap == null) {
            return;
        }
        //构建BitmapShader,边缘都用CLAMP模式填充
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //初始化imagePaint
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        //初始化borderPaint
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        //控件的绘制范围
        viewRect.set(0, 0, getWidth(), getHeight());
        //border覆盖在图片上时,图片区域不留出border的宽度
        int borderWidth = borderOverlay ? 0 : CircleImageView.this.borderWidth;

        //求出border的半径
        borderRadius = Math.min((viewRect.height() - this.borderWidth) / 2.0f, (viewRect.width() - this.borderWidth) / 2.0f);

        // The content rect is inset by the border on each side. For a 200×200 view with a border
        // of 10 and no overlay, borderRadius is min(190/2, 190/2) = 95, so the stroke centred
        // there covers 90 to 100; the content rect is 10..190 and imageRadius is 90.
        contentRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        imageRadius = Math.min(contentRect.height() / 2.0f, contentRect.width() / 2.0f);

        // Must run after contentRect is set, because the scale is derived from it.
        updateMatrix();
        invalidate();
    }

    /**
     * 更新matrix
     */
    private void updateMatrix() {
        // Resets the matrix to identity before it is rebuilt.
        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;
        //如果图片的宽高比大于宽高框内矩形的宽高比
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {

            // A bitmap relatively wider than the content fits the height and is centred
            // horizontally; for example, 400×200 into 180×180 gives 400*180 > 180*200, scale 0.9,
            // a scaled width of 360 and dx = (180-360)/2 = -90.
            scale = contentRect.height() / (float) bitmapHeight;
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            // Otherwise the bitmap fits the width and is centred vertically.
            scale = contentRect.width() / (float) bitmapWidth;
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }
        int borderWidth = borderOverlay ? 0 : CircleImageView.this.borderWidth;
        shaderMatrix.setScale(scale, scale);
        // dx and dy are truncated after adding 0.5, then shifted by the inset so the image lines
        // up with contentRect rather than with the view origin.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * Returns the bitmap last produced by an image setter, which may be null.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
