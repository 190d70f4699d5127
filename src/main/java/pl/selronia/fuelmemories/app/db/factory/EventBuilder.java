/*
 * Gathers an event's fields from form widgets and writes the event and its child rows through a
 * DaoSession, parsing numbers with the locale that SettingsUtil gives for the currency. Callers
 * chain the with-methods, including withDaoSession and withCategory, and then call
 * buildAndSaveAll. That method inserts a new event first so that its id exists. It then sets plain
 * fields, saves the picture, fuel amounts, odometers and partial odometers, and sets the complete
 * flag. Last, it may raise the vehicle's odometer, saves the event again and recalculates fuel
 * statistics.
 */
package pl.selronia.fuelmemories.app.db.factory;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;
import java.util.Locale;

import pl.selronia.fuelmemories.app.db.Amount;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Picture;
import pl.selronia.fuelmemories.app.db.Statistics;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.holders.PictureHolder;
import pl.selronia.fuelmemories.app.statistics.StatisticType;
import pl.selronia.fuelmemories.app.statistics.StatisticsBuilder;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.FuelUtil;
import pl.selronia.fuelmemories.app.utils.NumberParser;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;
import pl.selronia.fuelmemories.app.utils.impl.AppCurrencyParser;
import pl.selronia.fuelmemories.app.utils.impl.AppNumberParser;

public class EventBuilder {

    /**
     * The entity being filled in; a null id means it has not been stored yet.
     */
    private final Event event;
    private final SettingsUtil settingsUtil;
    private Amount amountOfFuel;
    private Category category;
    private String currency;
    private DaoSession daoSession;
    private String description;
    private boolean fullRefuelling;
    /**
     * Derived from the currency in the constructor and used by both parsers, so it is set before
     * any with-method parses text.
     */
    private Locale locale;
    private boolean missedLastRefuelling;
    private Distance odometer;
    private Distance partialOdometer;
    private PictureHolder pictureHolder;
    private Double price;
    private FuelType selectedFuelType;
    private Double totalPrice;
    private Vehicle vehicle;
    /**
     * currencyParser reads the unit and total prices, decimalParser the odometer and fuel amount
     * fields.
     */
    private NumberParser currencyParser;
    private NumberParser decimalParser;

    public EventBuilder(final Event event, final String currencyLocaleSymbol, final SettingsUtil settingsUtil) {
        this.event = event;
        this.settingsUtil = settingsUtil;
        withCurrency(currencyLocaleSymbol);
        currencyParser = AppCurrencyParser.instance();
        decimalParser = AppNumberParser.instance();
    }

    private Double parseDoubleFromEditText(final EditText editText) {
        return decimalParser.parse(editText.getText().toString(), locale);
    }

    private Double parseCurrencyFromEditText(final EditText editText) {
        return currencyParser.parse(editText.getText().toString(), locale);
    }

    public boolean buildAndSaveAll() {
        // An unsaved event is inserted before anything else so the fuel amounts, distances and
        // statistics saved below can store its id as their foreign key. An unsaved event that
        // isDefault() reports as untouched is not stored at all, and the method returns false.
        if (event.getId() == null) {
            if (isDefault()) {
                //Skip saving because event is in default state
                return false;
            } else {
                daoSession.insert(event);
            }
        }
        setBasicFieldsOnEvent();
        savePicture();
        saveFuelAmounts();
        saveOdometer();
        savePartialOdometers();
        // Runs after the three list savers because it counts the rebuilt fuel amount, odometer and
        // partial odometer lists.
        setCompletedFlag();
        // Reads the odometers that saveOdometer just attached to the event when copying them onto
        // the vehicle.
        saveEventOdometerOnVehicleIfLarger();
        // Stores the fields and foreign keys set above; the earlier insert only gave the event its
        // id.
        daoSession.getEventDao().insertOrReplace(event);
        // Comes last since it checks the complete flag set above and the saved event.
        calculateFuelStatistics();
        return true;
    }

    /**
     * Treats an event with no category as untouched. totalPrice, and for type 1 also odometer and
     * partialOdometer, are unboxed without null checks, so the matching with-methods must run
     * first. In type 1 one zero reading is enough: total 0, price null, odometer 12000, partial
     * odometer 0, no fuel amount, empty description and no changed picture still count as default,
     * and nothing is saved.
     */
    private boolean isDefault() {
        boolean isDefault = true;
        if (category != null) {
            switch (category.getType()) {
                case 1:
                    if (!(totalPrice == 0 && (price == null || price == 0) && (odometer.getValue() == 0 ||
                            partialOdometer.getValue() == 0) && (amountOfFuel == null || amountOfFuel.getValue() ==
                            0) && TextUtils.isEmpty(description) && (pictureHolder == null || !pictureHolder.isPictureChanged()))) {
                        isDefault = false;
                    }
                    break;
                // Every other category type only looks at the total, the description and the
                // picture.
                default:
                    if (!(totalPrice == 0 && TextUtils.isEmpty(description) && (pictureHolder == null ||
                            !pictureHolder.isPictureChanged()))) {
                        isDefault = false;
                    }
                    break;
            }
        }
        return isDefault;
    }

    /**
     * Only category type 1 produces statistics, and only for a complete, not missed, full
     * refuelling. Statistics already stored for this event are deleted before the new ones are
     * saved, and also when the event no longer qualifies.
     */
    private void calculateFuelStatistics() {
        // category is read without a null check here, so withCategory must have been given a
        // category.
        switch (category.getType()) {
            case 1:
                //FUEL
                if (event.getComplete() && !event.getMissed() && event.getFullRefuelling()) {
                    new StatisticsBuilder().calculateType(StatisticType.EVENT_FUEL_FILL_UP).withSession(daoSession)
                            .fromEvent(event).deleteOldFromEvent().save();
                } else {
                    // Removes statistics kept from an earlier save when the event no longer
                    // qualifies; resetStatistics then drops the cached list so the next read
                    // reloads it.
                    for (Statistics stats : event.getStatistics()) {
                        daoSession.delete(stats);
                    }
                    event.resetStatistics();
                }
                break;
        }
    }


    private void saveEventOdometerOnVehicleIfLarger() {
        OdometerFactory.instance().withDaoSession(daoSession).setOdometerOnVehicleFromEventIfLarger(vehicle,
                odometer, event);
    }

    /**
     * An event is complete only when it has a currency, at least one fuel amount, a fuel type, at
     * least one partial odometer, at least one odometer, and a total expense and a given unit price
     * both above zero.
     */
    private void setCompletedFlag() {
        // Must run after the savers above, which rebuild the three child lists it counts. Example:
        // total 40.0, price 5.0, fuel type and currency set and one row in each list give true,
        // while a null unit price gives false.
        boolean isCompleted = !TextUtils.isEmpty(event.getCurrency()) && event.getFuelAmounts().size() > 0 && event
                .getFuelType() != null && event.getPartialOdometers().size() > 0 && event.getOdometers().size() > 0
                && event
                .getTotalExpense() > 0 && event.getUnitPrice() != null && event.getUnitPrice() > 0;
        event.setComplete(isCompleted);
    }

    private void savePartialOdometers() {
        // Only replaces partial odometers when one was entered; otherwise the stored rows stay as
        // they are.
        if (partialOdometer != null) {
            //If event already exists and contains partialOdometers, delete them.
            if (event.getId() != null && event.getPartialOdometers() != null && event.getPartialOdometers().size()
                    > 0) {
                for (Distance distance : event.getPartialOdometers()) {
                    daoSession.getDistanceDao().delete(distance);
                }
                event.resetPartialOdometers();
            }
            // DistanceUtil expands the single entered reading into a list, and each resulting row
            // gets this event's id before it is stored and added to the cached list.
            final List<Distance> preparedPartialOdometers = DistanceUtil.instance().prepareDistancesFromDistance
                    (partialOdometer);
            for (Distance d : preparedPartialOdometers) {
                d.setEventPartialOdometerId(event.getId());
                daoSession.getDistanceDao().insertOrReplace(d);
                event.getPartialOdometers().add(d);
            }
        }
    }

    private void saveOdometer() {
        if (odometer != null) {
            //If event already exists and contains odometers, delete them.
            if (event.getId() != null && event.getOdometers() != null && event.getOdometers().size() > 0) {
                for (Distance distance : event.getOdometers()) {
                    daoSession.getDistanceDao().delete(distance);
                }
                // Dropping the cached list makes the next getOdometers() reload from the database
                // without the deleted rows, so the additions below start from that state.
                event.resetOdometers();
            }
            final List<Distance> preparedOdometers = DistanceUtil.instance().prepareDistancesFromDistance(odometer);
            for (Distance d : preparedOdometers) {
                d.setEventOdometerId(event.getId());
                daoSession.getDistanceDao().insertOrReplace(d);
                event.getOdometers().add(d);
            }
        }
    }

    private void saveFuelAmounts() {
        if (amountOfFuel != null) {
            //If event already exists and contains fuel amounts, delete them.
            if (event.getId() != null && event.getFuelAmounts() != null && event.getFuelAmounts().size() > 0) {
                for (Amount amount : event.getFuelAmounts()) {
                    daoSession.getAmountDao().delete(amount);
                }
                event.resetFuelAmounts();
            }
            // FuelUtil expands the one entered amount into the list stored for the event, and each
            // row is keyed to this event's id.
            final List<Amount> preparedAmounts = FuelUtil.instance().prepareAmountsFromAmount(amountOfFuel);
            for (Amount a : preparedAmounts) {
                a.setEventId(event.getId());
                daoSession.getAmountDao().insertOrReplace(a);
                event.getFuelAmounts().add(a);
            }
        }
    }

    /**
     * Does nothing unless the holder reports a changed picture. With no stored picture and new
     * bytes, it creates, inserts and links a picture. With null bytes, it deletes the stored
     * picture and clears the link. Otherwise the stored picture must exist, since the other two
     * cases are excluded, and it gets the new bytes.
     */
    private void savePicture() {
        if (pictureHolder != null && pictureHolder.isPictureChanged()) {
            boolean deleted = false;
            // Skips loading the related picture when no picture id is stored.
            Picture picture = event.getPictureId() == null ? null : event.getPicture();
            if (picture == null && pictureHolder.getImageAsByteArray() != null) {
                picture = EntitiesFactory.instance().newPicture(pictureHolder.getImageAsByteArray());
                daoSession.getPictureDao().insertOrReplace(picture);
                event.setPictureId(picture.getId());
            } else if (pictureHolder.getImageAsByteArray() == null) {
                //Delete old picture if new picture is null
                if (picture != null && picture.getId() != null) {
                    daoSession.getPictureDao().delete(picture);
                    event.setPictureId(null);
                    deleted = true;
                }
            } else {
                picture.setData(pictureHolder.getImageAsByteArray());
            }
            // Saves a created or updated picture; a deleted one must not be written back.
            if (picture != null && !deleted) {
                daoSession.getPictureDao().insertOrReplace(picture);
            }
        }
    }

    /**
     * Vehicle, category and fuel type are only overwritten when given. Currency, price,
     * description, flags and total are always copied, so a null in any of them clears the stored
     * value.
     */
    private void setBasicFieldsOnEvent() {
        if (vehicle != null) {
            event.setVehicleId(vehicle.getId());
        }
        if (category != null) {
            event.setCategoryId(category.getId());
        }
        event.setCurrency(currency);
        event.setUnitPrice(price);
        event.setDescription(description);
        event.setFullRefuelling(fullRefuelling);
        event.setMissed(missedLastRefuelling);
        if (selectedFuelType != null) {
            event.setFuelType(selectedFuelType.getType());
        }
        event.setTotalExpense(totalPrice);
    }

    /**
     * Each call makes a new Distance through EntitiesFactory, with a new UUID, holding the parsed
     * reading in the given unit.
     */
    public EventBuilder withOdometer(final EditText odometer, final int unit) {
        this.odometer = EntitiesFactory.instance().newOdometer(unit);
        this.odometer.setValue(parseDoubleFromEditText(odometer));
        return this;
    }

    public EventBuilder withCategory(final Category category) {
        this.category = category;
        return this;
    }

    public EventBuilder withPartialOdometer(final EditText odometer, final int unit) {
        Double odometerValue = parseDoubleFromEditText(odometer);
        this.partialOdometer = EntitiesFactory.instance().newOdometer(unit);
        this.partialOdometer.setValue(odometerValue);
        return this;
    }

    public EventBuilder withAmountOfFuel(final EditText value, final int fuelAmountUnitType) {
        Double amount = parseDoubleFromEditText(value);
        this.amountOfFuel = EntitiesFactory.instance().newFuelAmount(fuelAmountUnitType);
        this.amountOfFuel.setValue(amount);
        return this;
    }

    public EventBuilder withDaoSession(final DaoSession daoSession) {
        this.daoSession = daoSession;
        return this;
    }

    public EventBuilder withVehicle(final Vehicle vehicle) {
        this.vehicle = vehicle;
        return this;
    }

    public EventBuilder withUnitPrice(final EditText priceText) {
        this.price = parseCurrencyFromEditText(priceText);
        return this;
    }

    /**
     * Private and called from the constructor, so the currency and locale are fixed for the
     * builder's lifetime.
     */
    private EventBuilder withCurrency(final String currency) {
        this.currency = currency;
        this.locale = settingsUtil.getLocale(currency);
        return this;
    }

    public EventBuilder withFullRefuelling(final CheckBox fullRefuelling) {
        this.fullRefuelling = fullRefuelling.isChecked();
        return this;
    }

    public EventBuilder withDescription(final String description) {
        this.description = description;
        return this;
    }

    public EventBuilder withPictureHolder(final PictureHolder pictureHolder) {
        this.pictureHolder = pictureHolder;
        return this;
    }

    public EventBuilder withTotalPrice(final EditText totalPriceEditText) {
        this.totalPrice = parseCurrencyFromEditText(totalPriceEditText);
        return this;
    }

    public EventBuilder withFuelType(FuelType selectedFuelType) {
        this.selectedFuelType = selectedFuelType;
        return this;
    }

    public EventBuilder withMissed(CheckBox missedLastRefuelling) {
        this.missedLastRefuelling = missedLastRefuelling.isChecked();
        return this;
    }
}
