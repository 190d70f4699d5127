/*
 * Loads one full-screen ad per call and shows it on load, or reports the error code in a toast and
 * the log.
 */
package pl.selronia.fuelmemories.app.admob;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pl.selronia.fuelmemories.app.R;

public class FullScreenAdmobDrawer {

	/**
	 * Each call builds and requests a new interstitial; it is shown as soon as it loads, with
	 * nothing cached for later.
	 */
	public void loadAndShow(final Activity activity) {
		final InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(activity.getString(R.string.admobFullscreenId));
		// The listener is set before loadAd so the load callbacks are received; the final
		// interstitial is captured so onAdLoaded can show it.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = String.format("onAdFailedToLoad (%s)", errorCode);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				Log.d("FULLSCREEN_AD", message);
			}
		});
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();
		interstitial.loadAd(adRequest);
	}
}
