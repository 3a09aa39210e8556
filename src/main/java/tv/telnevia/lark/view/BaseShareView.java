package tv.telnevia.lark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A card to be shared as a picture. Subclasses give the layout and look up their views;
 * saveAsPicture draws the card into a PNG and returns the file's path.
 */
public abstract class BaseShareView extends FrameLayout {

    public BaseShareView(Context context) {
        this(context, null);
    }

    public BaseShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(getLayout(), this, true);
        initView(view);
        updateLayoutParams();
    }

    public abstract int getLayout();

    public abstract void initView(View view);

    public void updateLayoutParams() {
    }

    /**
     * Saves the card as it is drawn now into the app's pictures folder. Returns "" when the card
     * has no size yet or the file cannot be written.
     */
    public String saveAsPicture() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            bitmap.recycle();
        }
    }
}
