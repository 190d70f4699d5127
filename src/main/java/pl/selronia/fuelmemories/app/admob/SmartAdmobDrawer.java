/*
 * Loads a banner into an AdView that takes no space until an ad arrives. The view is set to GONE
 * first, becomes VISIBLE when an ad loads, and returns to GONE if loading fails.
 */
package pl.selronia.fuelmemories.app.admob;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SmartAdmobDrawer {

    public void loadAndShow(final AdView adView) {
        adView.setVisibility(View.GONE);
        // The listener is set before loadAd in loadAndShow, so the first load result already
        // changes visibility.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // Only passes the event on to the base listener.
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        loadAd(adView);
    }

    private void loadAd(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
    }
}
