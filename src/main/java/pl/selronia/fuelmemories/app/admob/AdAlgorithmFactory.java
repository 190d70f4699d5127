/*
 * Maps a type constant to a new algorithm, each backed by its own AppActionsKeeper over the same
 * default shared preferences. Any type other than the two constants returns null.
 */
package pl.selronia.fuelmemories.app.admob;

import android.content.Context;

import pl.selronia.fuelmemories.app.admob.algorithm.FullScreenAdsAlgorithm;
import pl.selronia.fuelmemories.app.admob.algorithm.RateAlgorithm;

public class AdAlgorithmFactory {

    public static final int TYPE_AD_ALGORITHM = 1;
    public static final int TYPE_RATE_ALGORITHM = 2;

    public static ActionAlgorithm getAlgorithmInstance(Context context, int algorithmType) {
        ActionAlgorithm algorithm = null;

        switch (algorithmType) {
            case TYPE_AD_ALGORITHM:
                algorithm = new FullScreenAdsAlgorithm(new AppActionsKeeper(context));
                break;
            case TYPE_RATE_ALGORITHM:
                algorithm = new RateAlgorithm(new AppActionsKeeper(context));
                break;
        }

        return algorithm;
    }
}
