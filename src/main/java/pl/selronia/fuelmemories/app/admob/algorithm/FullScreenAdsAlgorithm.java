/*
 * Decides whether a full-screen ad is due from how many actions the keeper has recorded for today,
 * returning true on the first action of the day and on every sixth after that.
 */
package pl.selronia.fuelmemories.app.admob.algorithm;

import java.util.Date;

import pl.selronia.fuelmemories.app.admob.ActionAlgorithm;
import pl.selronia.fuelmemories.app.admob.AppActionsKeeper;
import pl.selronia.fuelmemories.app.utils.DateUtil;

public class FullScreenAdsAlgorithm implements ActionAlgorithm {

    private AppActionsKeeper keeper;

    public FullScreenAdsAlgorithm(AppActionsKeeper keeper) {
        this.keeper = keeper;
    }

    @Override
    public boolean shouldActionBeTakenNow() {
        // The current date is trimmed before it is used as the day key for the keeper's count.
        Date date = DateUtil.instance().trim(new Date());
        int actionsCountInDay = keeper.getActionsCountInDay(date);

        // True for counts 1, 6, 12, 18; counts 0, 5 and 7 give false.
        return (actionsCountInDay == 1) || (actionsCountInDay >= 6 && (actionsCountInDay % 6 == 0));
    }
}
