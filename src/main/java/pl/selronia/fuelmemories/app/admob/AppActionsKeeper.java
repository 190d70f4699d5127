/*
 * Counts actions per day and keeps them in default SharedPreferences as one JSON array of
 * DayActionEntity, written and read with Jackson. No list is cached: every call reads the whole
 * array again, so separate keeper instances share the same counts. actionTaken raises the count
 * for one day and rewrites the array, and getActionsCountInPeriod sums counts over an inclusive
 * range of days or over all days.
 */
package pl.selronia.fuelmemories.app.admob;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

import pl.selronia.fuelmemories.app.utils.DateUtil;

public class AppActionsKeeper {

    public static final String PREFS_ADMOB_ACTION = "prefs_admob_actions";
    private final SharedPreferences preferences;
    private final ObjectMapper objectMapper;

    public AppActionsKeeper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        objectMapper = new ObjectMapper();
    }

    public void actionTaken(Date date) {
        // The trimmed date is the key: an entry with an equal date gets its count raised,
        // otherwise a new entry starts at 0 and becomes 1.
        Date day = DateUtil.instance().trim(date);

        DayActionEntity dayActionEntity = readActionForDay(day);
        if (dayActionEntity == null) {
            dayActionEntity = new DayActionEntity();
            dayActionEntity.setDate(day);
        }

        dayActionEntity.setActions(dayActionEntity.getActions() + 1);
        saveAction(dayActionEntity);
    }

    private void saveAction(DayActionEntity dayActionEntity) {
        List<DayActionEntity> dayActionEntities = readActions();

        // equals compares dates only, so the stored copy with the old count is removed and the
        // updated entry is appended at the end.
        if (dayActionEntities.contains(dayActionEntity)) {
            dayActionEntities.remove(dayActionEntity);
        }

        dayActionEntities.add(dayActionEntity);

        try {
            String valueAsString = objectMapper.writeValueAsString(dayActionEntities);
            // commit writes at once; if serialising fails, the stack trace is printed and this
            // action is not stored.
            preferences.edit().putString(PREFS_ADMOB_ACTION, valueAsString).commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getActionsCountInPeriod(Date dateFrom, Date dateTo) {
        List<DayActionEntity> actionEntities = readActions();
        int actions = 0;

        // With both bounds null, every stored day is summed.
        if (dateFrom == null && dateTo == null) {
            for (DayActionEntity actionEntity : actionEntities) {
                actions += actionEntity.getActions();
            }
        } else {
            dateFrom = DateUtil.instance().trim(dateFrom);
            dateTo = DateUtil.instance().trim(dateTo);

            for (DayActionEntity actionEntity : actionEntities) {
                // Both ends are inclusive: a range from Monday to Wednesday counts the Monday,
                // Tuesday and Wednesday entries, with bounds trimmed the same way as stored dates.
                if (actionEntity.getDate().equals(dateFrom)
                        || actionEntity.getDate().equals(dateTo)
                        || actionEntity.getDate().after(dateFrom) && actionEntity.getDate().before(dateTo)) {
                    actions += actionEntity.getActions();
                }
            }
        }

        return actions;
    }

    public int getActionsCountInDay(Date day) {
        // With equal bounds, only an entry equal to that day can match.
        return getActionsCountInPeriod(day, day);
    }

    private List<DayActionEntity> readActions() {
        List<DayActionEntity> dayActionEntities;
        String admobActions = preferences.getString(PREFS_ADMOB_ACTION, "");
        // A missing or empty value gives an empty list, and so does a parse failure below, after
        // which the next save writes only the new entry.
        if (TextUtils.isEmpty(admobActions)) {
            dayActionEntities = new ArrayList<>();
        } else {
            try {
                DayActionEntity[] dayActionEntitiesTable =
                        objectMapper.readValue(admobActions, DayActionEntity[].class);
                // Copied into an ArrayList because saveAction removes and adds entries, which the
                // fixed-size Arrays.asList list does not allow.
                dayActionEntities = new ArrayList<>(Arrays.asList(dayActionEntitiesTable));
            } catch (IOException e) {
                e.printStackTrace();
                dayActionEntities = new ArrayList<>();
            }
        }

        return dayActionEntities;
    }

    /**
     * Returns the first entry whose date equals day, or null when none matches.
     */
    private DayActionEntity readActionForDay(Date day) {
        List<DayActionEntity> dayActionEntities = readActions();
        DayActionEntity actionEntity = null;

        for (DayActionEntity entity : dayActionEntities) {
            if (entity.getDate().equals(day)) {
                actionEntity = entity;
                break;
            }
        }

        return actionEntity;
    }
}
