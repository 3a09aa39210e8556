// Stand-in for MultiImageSelector (me.nereo.multi_image_selector), written for this project.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick one image with the system picker, copies it into the app's cache and returns
 * its path as the "file_path" extra. The extras max_select_count, select_count_mode, show_camera
 * and crop_ratio_tpye are accepted; only single pick without camera or crop is done.
 */
public class MultiImageSelectorActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            if (path != null) {
                setResult(RESULT_OK, new Intent().putExtra("file_path", path));
            }
        }
        finish();
    }

    private String copyToCache(Uri uri) {
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
