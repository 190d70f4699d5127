/*
 * Decides whether to ask for a rating from the count of recorded actions, returning true at every
 * nineteenth one.
 */
package pl.selronia.fuelmemories.app.admob.algorithm;

import pl.selronia.fuelmemories.app.admob.ActionAlgorithm;
import pl.selronia.fuelmemories.app.admob.AppActionsKeeper;

public class RateAlgorithm implements ActionAlgorithm {

    private AppActionsKeeper actionsKeeper;

    public RateAlgorithm(AppActionsKeeper actionsKeeper) {
        this.actionsKeeper = actionsKeeper;
    }

    @Override
    public boolean shouldActionBeTakenNow() {
        // Both period bounds are passed as null; how the keeper reads them is decided there.
        int actionsCount = actionsKeeper.getActionsCountInPeriod(null, null);
        // True at 19, 38 and 57; the >= 19 check keeps a count of 0 from passing the modulo test.
        return actionsCount >= 19 && (actionsCount % 19 == 0);
    }
}
