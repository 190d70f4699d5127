/*
 * Lets the user set, replace or remove a picture shown in one ImageView of the host activity.
 * showMenuDialog offers camera, gallery or removal. Camera and gallery results arrive through
 * onActivityResult and are staged in the temp file mFileTemp, then sent to a crop screen whose
 * result is decoded from that same file. The newest cropped image is kept as JPEG bytes so it
 * survives onSaveInstanceState and onRestoreInstanceState, while mPictureSet and mPictureChanged
 * tell the caller whether to store or clear the picture. init must run before any picture is taken
 * or picked, and the host activity must pass its onActivityResult calls here.
 */
package pl.selronia.fuelmemories.app.holders.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.contentprovider.InternalStorageContentProvider;
import pl.selronia.fuelmemories.app.holders.PictureHolder;

public class ImageViewHolder implements PictureHolder {

    private static final String TAG = ImageViewHolder.class.getSimpleName();
    private static final String VEHICLE_PICTURE = "PICTURE";
    private static final String PICTURE_SET = "pictureSet";
    private static final String PICTURE_CHANGED = "pictureChanged";

    /**
     * These codes are started on the host activity, so its onActivityResult must pass them here
     * and must not reuse 1 to 3 for other requests.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static final int REQUEST_CODE_CROP_IMAGE = 3;

    /**
     * A weak reference, so this holder does not by itself keep the ImageView alive.
     */
    private final WeakReference<ImageView> mViewReference;
    private File mFileTemp;
    private Activity mActivityContext;
    /**
     * JPEG bytes of the latest cropped picture. It is null before any crop and after removal, and
     * it is the only image written into the saved state.
     */
    private byte[] cachedNewImage;
    /**
     * True once the user has cropped a new picture or removed one; reset by loadViewFromByteArray.
     */
    private boolean mPictureChanged = false;
    private boolean mPictureSet = false;

    public ImageViewHolder(Activity activityContext, int viewId) {
        this.mActivityContext = activityContext;
        this.mViewReference = new WeakReference<>((ImageView) mActivityContext.findViewById(viewId));
    }

    @Override
    public void init() {
        // The same mounted check is repeated in takePicture, so the camera output location and
        // mFileTemp agree when external storage is available.
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(mActivityContext.getFilesDir(), InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME);
        }
    }

    @Override
    public byte[] getImageAsByteArray() {
        byte[] bytes = null;
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mViewReference.get().getDrawable();
        if (bitmapDrawable != null) {
            Bitmap bitmapOrig = bitmapDrawable.getBitmap();
            if (bitmapOrig != null) {
                bytes = getByteArray(bitmapOrig);
            }
        }
        return bytes;
    }

    private void hideView() {
        mViewReference.get().setVisibility(View.GONE);
    }

    @Override
    public void loadViewFromByteArray(byte[] byteArray) {
        ByteArrayInputStream imageStream = new ByteArrayInputStream(byteArray);
        Bitmap bmp = BitmapFactory.decodeStream(imageStream);
        mViewReference.get().setImageBitmap(bmp);
        mPictureChanged = false;
        mPictureSet = true;
    }

    @Override
    public void hideViewWhenNoPicture() {
        if (!mPictureSet) {
            hideView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a newly cropped image is saved. A picture loaded from bytes is left out, which
        // keeps the Bundle smaller.
        if (cachedNewImage != null)
            outState.putByteArray(VEHICLE_PICTURE, cachedNewImage);
        outState.putBoolean(PICTURE_SET, mPictureSet);
        outState.putBoolean(PICTURE_CHANGED, mPictureChanged);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // If no new image was saved, the view is left as it is and only the two flags are
        // restored.
        cachedNewImage = savedInstanceState.getByteArray(VEHICLE_PICTURE);
        if (cachedNewImage != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(cachedNewImage, 0, cachedNewImage.length);
            mViewReference.get().setImageBitmap(bmp);
            showView();
        }
        mPictureSet = savedInstanceState.getBoolean(PICTURE_SET);
        mPictureChanged = savedInstanceState.getBoolean(PICTURE_CHANGED);

    }

    @Override
    public boolean isPictureSet() {
        return mPictureSet;
    }

    @Override
    public boolean isPictureChanged() {
        return mPictureChanged;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bm;
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // The picked content is copied into mFileTemp because the crop screen is given a
                // file path, not a content URI.
                try (InputStream inputStream = mActivityContext.getContentResolver()
                            .openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                    copyStream(inputStream, fileOutputStream);
                    // Closing here flushes the file before the crop screen reads it. The
                    // try-with-resources close that follows has no further effect.
                    fileOutputStream.close();

                    startCropImage();

                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera was told to write into mFileTemp (or the provider URI), so the crop
                // screen starts straight from the temp file.
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE:
                // The crop screen's result is read back from mFileTemp, not from this extra. The
                // extra is only checked for presence.
                String path = data.getStringExtra("image-path");
                if (path != null) {
                    bm = BitmapFactory.decodeFile(mFileTemp.getPath());
                    // The bytes are cached before the bitmap is shown, so a later
                    // onSaveInstanceState keeps exactly this picture.
                    cachedNewImage = getByteArray(bm);
                    mViewReference.get().setImageBitmap(bm);
                    mPictureChanged = true;
                    mPictureSet = true;
                    showView();
                }
                break;
        }
    }

    private void showView() {
        mViewReference.get().setVisibility(View.VISIBLE);
    }

    @Override
    public void showMenuDialog() {
        // Each call builds a new dialog. The view argument is not used by onClick, so null is
        // passed.
        new OnClickImageViewListenerImplementation().onClick(null);
    }

    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        // Copies in 1024-byte chunks until read returns -1. Empty input writes nothing.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private byte[] getByteArray(Bitmap bm) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. The output is still a new encoding of the
        // bitmap.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    private void takePicture() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri mImageCaptureUri;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            // The output URI is chosen from storage state. When external storage is not mounted,
            // the photo goes through the app's InternalStorageContentProvider URI.
            intent.putExtra("return-data", true);
            mActivityContext.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        mActivityContext.startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    private void startCropImage() {
        Intent intent = new Intent(mActivityContext, CropImage.class);
        // The crop screen gets the temp file path, and its result is later decoded from that same
        // path. The 4 and 2 extras request a 2:1 crop.
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 2);
        mActivityContext.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private final class OnClickImageViewListenerImplementation implements View.OnClickListener {

        private AlertDialog dialog;
        /**
         * Field initialisers run before the constructor body, so items is ready for the adapter.
         * Its order must match the indices 0 to 2 in the switch below.
         */
        final String[] items = new String[]{
                mActivityContext.getString(R.string.take_from_camera),
                mActivityContext.getString(R.string.select_from_gallery),
                mActivityContext.getString(R.string.remove_photo)};

        public OnClickImageViewListenerImplementation() {

            final ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivityContext,
                    android.R.layout.select_dialog_item, items);

            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            takePicture();
                            break;
                        case 1:
                            openGallery();
                            break;
                        case 2:
                            removePicture();
                            break;
                    }
                }
            });
            dialog = builder.create();
        }

        @Override
        public void onClick(View v) {
            dialog.show();
        }

    }

    /**
     * Sets changed true and set false, so the caller can tell a removal apart from "nothing to
     * do". Clearing cachedNewImage stops a restored state from bringing the picture back.
     */
    private void removePicture() {
        mPictureChanged = true;
        mPictureSet = false;
        cachedNewImage = null;
        mViewReference.get().setImageBitmap(null);
        hideView();
    }

}
