/*
 * Contract for a component that shows, picks and keeps one picture, converts it to and from bytes,
 * and needs the host's state and activity-result callbacks passed to it.
 */
package pl.selronia.fuelmemories.app.holders;

import android.content.Intent;
import android.os.Bundle;

public interface PictureHolder {

    void init();

    byte[] getImageAsByteArray();

    void loadViewFromByteArray(byte[] imageAsBytes);

    void hideViewWhenNoPicture();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    boolean isPictureSet();

    boolean isPictureChanged();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void showMenuDialog();

}
