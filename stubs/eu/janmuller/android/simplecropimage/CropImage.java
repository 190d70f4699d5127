/*
 * Stand-in for the crop screen (no registry serves that library): it crops the image named by
 * the extra "image-path" to aspectX:aspectY around its centre at once, writes it back to that
 * file and returns RESULT_OK with the same "image-path".
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            setResult(RESULT_CANCELED);
        } else {
            int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                    (image.getHeight() - height) / 2, width, height);
            try (FileOutputStream out = new FileOutputStream(path)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
            } catch (IOException e) {
                Log.e("CropImage", "cannot write " + path, e);
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
