/*
 * Records a user action and then shows a full-screen ad or a rate-the-app prompt when the matching
 * algorithm from AdAlgorithmFactory says so. saveActionAndTryDisplayAd stores the action before
 * asking, so the action just taken is already counted in the decision. tryDisplayRateApp shows a
 * Crouton that opens the store page when tapped.
 */
package pl.selronia.fuelmemories.app.admob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Date;

import pl.selronia.fuelmemories.app.R;

public class AdActionsListener {

    /**
     * Milliseconds, used as the Crouton display time.
     */
    public static final int TEN_SECONDS = 10000;
    private Activity activity;
    private final AppActionsKeeper actionsKeeper;

    public AdActionsListener(Activity activity) {
        this.activity = activity;
        actionsKeeper = new AppActionsKeeper(activity);
    }

    public void saveActionAndTryDisplayAd() {
        // The factory builds a separate keeper, but keepers read shared preferences on every call,
        // so it sees this count.
        actionsKeeper.actionTaken(new Date());

        ActionAlgorithm adAlgorithm = AdAlgorithmFactory.getAlgorithmInstance(activity,
                AdAlgorithmFactory.TYPE_AD_ALGORITHM);
        if (adAlgorithm.shouldActionBeTakenNow()) {
            FullScreenAdmobDrawer adDrawer = new FullScreenAdmobDrawer();
            adDrawer.loadAndShow(activity);
        }
    }


    public void tryDisplayRateApp() {
        ActionAlgorithm rateAlgorithm = AdAlgorithmFactory.getAlgorithmInstance(activity,
                AdAlgorithmFactory.TYPE_RATE_ALGORITHM);
        if (rateAlgorithm.shouldActionBeTakenNow()) {

            // Needs a view with id container in the current activity layout to attach to.
            Crouton crouton = Crouton.makeText(activity, R.string.rate_app, Style.INFO, R.id.container);
            crouton.setConfiguration(new Configuration.Builder().setDuration(TEN_SECONDS).build());
            crouton.setOnClickListener(new CroutonOnClickListener(crouton));
            crouton.show();
        }
    }

    private class CroutonOnClickListener implements View.OnClickListener {

        private Crouton crouton;

        public CroutonOnClickListener(Crouton crouton) {
            this.crouton = crouton;
        }

        @Override
        public void onClick(View v) {
            String url = activity.getString(R.string.store_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
            // Hidden after the store page is launched so it does not stay on screen when the user
            // returns.
            crouton.hide();
        }
    }
}
