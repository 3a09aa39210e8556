/*
 * Wraps Glide to show a URL in an ImageView with placeholder and error drawables, full disk
 * caching and an optional circle or rounded-corner crop, and to save a downloaded image into
 * public Pictures storage. Every entry point first skips the work when given an Activity that
 * AppUtils reports as not alive. Each one catches exceptions by printing them, so callers learn of
 * errors only through a listener or callback.
 */
package tv.telnevia.lark.common.sound.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.FileUtils;

public class ImageLoader2 {
	public static final String TAG = ImageLoader2.class.getSimpleName();

	public static void load(Context context, String url, @DrawableRes int defaultResId, @DrawableRes int errorResId, ImageView imageView) {
		loadWithListener(context, url, defaultResId, errorResId, imageView, null);
	}

	public static void loadWithListener(Context context, String url, @DrawableRes int defaultResId, @DrawableRes int errorResId, ImageView imageView, RequestListener<Drawable> requestListener) {
		// Non-Activity contexts, such as the application context, bypass the liveness check.
		if(context instanceof Activity) {
			if (!AppUtils.isActivityAlive(context)) {
				return;
			}
		}
		try {
			RequestOptions requestOptions = new RequestOptions().placeholder(defaultResId).error(errorResId).diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(context).load(url).apply(requestOptions).listener(requestListener).into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadCircle(Context context, String url, @DrawableRes int defaultResId, @DrawableRes int errorResId, ImageView imageView) {
		loadCircleWithListener(context, url, defaultResId, errorResId, imageView, null);
	}

	public static void loadCircleWithListener(Context context, String url, @DrawableRes int defaultResId, @DrawableRes int errorResId, ImageView imageView, RequestListener<Drawable> requestListener) {
		if(context instanceof Activity) {
			if (!AppUtils.isActivityAlive(context)) {
				return;
			}
		}
		try {
			// This differs from loadWithListener only in the centerCrop() and circleCrop() calls
			// before the placeholders.
			RequestOptions requestOptions = new RequestOptions().centerCrop().circleCrop().placeholder(defaultResId).error(errorResId).diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(context).load(url).apply(requestOptions).listener(requestListener).into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * radius is in dp and is converted to pixels before the transform is built; unlike the other
	 * loaders, this one has no listener overload.
	 */
	public static void loadRounded(Context context, String url, @DrawableRes int defaultResId, @DrawableRes int errorResId, int radius, ImageView imageView) {
		if(context instanceof Activity) {
			if (!AppUtils.isActivityAlive(context)) {
				return;
			}
		}
		try {
			RequestOptions requestOptions = new RequestOptions().placeholder(defaultResId).error(errorResId).transform(new RoundedTransform(dp2px(context, radius), 0, RoundedTransform.CornerType.ALL)).diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(context).load(url).apply(requestOptions).into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value for positive inputs: 3 dp at
		// density 2.75 gives 8.25 + 0.5 = 8.75, which truncates to 8 px.
		return (int) (dpValue * scale + 0.5f);
	}

	// Downloads the image on a worker thread and copies it into the public Pictures directory.
	public static void saveImage(final Context context, final String url, final SaveCallback callback) {
		if(context instanceof Activity) {
			if (!AppUtils.isActivityAlive(context)) {
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// submit().get() blocks this worker thread until Glide has the file, which is
					// why the work runs off the caller's thread.
					File file = Glide.with(context).downloadOnly().load(url).submit().get();

					File filePic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
					File appDir = new File(filePic.getPath());
					if (!appDir.exists()) {
						appDir.mkdirs();
					}
					// Names come from the millisecond clock with a .jpg suffix, whatever format
					// was downloaded.
					String fileName = System.currentTimeMillis() + ".jpg";
					File destFile = new File(appDir, fileName);

					FileUtils.copyFile(file.getPath(), destFile.getPath());
					// Both callbacks run on the worker thread, so any UI work in them must be
					// posted to the main thread.
					if(callback != null) {
						callback.onSuccess(destFile.getPath());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(callback != null) {
						callback.onFailure();
					}
				}
			}
		}).start();
	}

	/**
	 * onSuccess receives the destination path, and onFailure is called when the download or copy
	 * throws; neither is called when the Activity check returns early.
	 */
	public interface SaveCallback {
		void onSuccess(String path);
		void onFailure();
	}
}
