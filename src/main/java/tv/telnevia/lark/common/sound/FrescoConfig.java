/*
 * Builds one image pipeline configuration for the Fresco library. It has a bitmap memory cache
 * sized from the heap limit and a disk cache in the app's external cache directory.
 * getImagePipeline builds it through configureCaches on the first call and reuses it afterwards,
 * so the context passed to later calls is not used. Memory trimmables that register with the
 * pipeline are trimmed at the moment they register.
 */
package tv.telnevia.lark.common.sound;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

public class FrescoConfig {
    private static void configureCaches(ImagePipelineConfig.Builder builder, Context context) {
        final MemoryCacheParams bitmapCacheParams;
        // Before Android 5.0 the cache may hold at most 380 entries; from 5.0 on only the byte
        // size limits it. In both cases the cache and the eviction queue may each use a third of
        // the heap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bitmapCacheParams = new MemoryCacheParams(
                    memoryCacheSize,
                    380,
                    memoryCacheSize,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        } else {
            bitmapCacheParams = new MemoryCacheParams(
                    memoryCacheSize,
                    Integer.MAX_VALUE,
                    memoryCacheSize,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        }

        // Returns the same fixed params on every call, so the cache limits never change while the
        // app runs.
        Supplier<MemoryCacheParams> cacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };
        builder.setBitmapMemoryCacheParamsSupplier(cacheParamsSupplier);
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(FrescoConfig.getDiskCacheDir(context))
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize(314572800L)
                .build();
        builder.setMainDiskCacheConfig(diskCacheConfig);
    }


    private static ImagePipelineConfig pipeline;

    public static ImagePipelineConfig getImagePipeline(Context context) {
        if (pipeline == null) {
            ImagePipelineConfig.Builder imagePipelineConfigBuilder =
                    ImagePipelineConfig.newBuilder(context);
            configureCaches(imagePipelineConfigBuilder, context);
            // Lets images be decoded at a reduced size when they are larger than needed.
            imagePipelineConfigBuilder.setDownsampleEnabled(true);
            imagePipelineConfigBuilder.setMemoryTrimmableRegistry(new MemoryTrimListener());
            pipeline = imagePipelineConfigBuilder.build();
        }
        return pipeline;
    }

    /**
     * Trims each object to the foreground low-memory level the moment it registers and keeps no
     * list of them. As a result, later system memory pressure trims nothing through this registry.
     */
    public static class MemoryTrimListener implements MemoryTrimmableRegistry {
        @Override
        public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
            trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
        }

        @Override
        public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        }
    }

    private static  final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * A third of the heap limit. For example, a 192 MiB limit gives 64 MiB.
     */
    public static final int memoryCacheSize = maxMemory / 3;

    public static File getDiskCacheDir(Context context) {
        // This is always true on Android 2.2 and later, so the else branch, which builds the same
        // kind of path by hand, runs only on older systems.
        if (FrescoConfig.supportsExternalCache()) {
            return context.getExternalCacheDir();
        } else {
            String sdCard = Environment.getExternalStorageDirectory().getPath();
            String dir = "/Android/data/" + context.getPackageName() + "/cache/";
            return FrescoConfig.ensureDir(sdCard + dir, "");
        }
    }

    public static boolean supportsExternalCache() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Creates the directory and any missing parents, without checking whether that succeeded.
     */
    public static File ensureDir(String path, String name) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(path, name);
    }
}
