/*
 * Decodes a stored picture's bytes into a bitmap on a background thread and shows it in the given
 * image view when the result is delivered. A map of weak references, keyed by picture id and
 * shared with the caller, lets a bitmap still held elsewhere be reused instead of decoded again,
 * and entries are added on delivery.
 */
package pl.selronia.fuelmemories.app.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import pl.selronia.fuelmemories.app.db.Picture;

public class PictureLoader extends AsyncTaskLoader<Bitmap> {

  private final Picture picture;
  private final ImageView imageView;
  private final Map<Long, WeakReference<Bitmap>> cache;
  public static final Loaders ID = Loaders.PICTURE;

  public PictureLoader(Context context, Picture picture, ImageView imageView, Map<Long, WeakReference<Bitmap>> cache) {
    super(context);
    this.picture = picture;
    this.imageView = imageView;
    this.cache = cache;
  }

  @Override
  public Bitmap loadInBackground() {
    Bitmap bitmap;
    // A null picture yields a null bitmap, which delivery then sets on the view, clearing it.
    if (picture == null) {
      bitmap = null;
    } else {
      // A cached reference may already be cleared; the bytes are then decoded again. The result
      // reaches deliverResult on the UI thread, which caches it.
      WeakReference<Bitmap> cached = cache.get(picture.getId());
      bitmap = cached == null ? null : cached.get();
      if (bitmap == null) {
        final byte[] pictureData = picture.getData();
        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(pictureData);
        bitmap = BitmapFactory.decodeStream(arrayInputStream);
      }
    }
    return bitmap;
  }

  @Override
  public void deliverResult(Bitmap data) {
    // A null bitmap, whether from a missing picture or from a decode that returned null, is not
    // cached but still reaches the view.
    if (data != null && cache != null) {
      cache.put(picture.getId(), new WeakReference<>(data));
    }
    if (imageView != null) {
      imageView.setImageBitmap(data);
    }
    super.deliverResult(data);
  }
}
