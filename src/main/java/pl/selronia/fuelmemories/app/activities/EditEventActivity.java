/*
 * Screen for creating or editing one vehicle event, such as a refuelling, a workshop visit or
 * another expense, and saving it through an event builder. onCreate loads the vehicle and category
 * named in the launch intent and picks the refuelling layout or the general one. It then either
 * loads the existing event into the views or starts a new event prefilled from the vehicle. Text
 * watchers keep unit price, fuel amount and total consistent, and for new events keep the odometer
 * and the partial odometer consistent. Saving happens on the save action and on back press; cancel
 * and up navigation leave without saving.
 */
package pl.selronia.fuelmemories.app.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.adapters.FuelTypesAdapter;
import pl.selronia.fuelmemories.app.admob.SmartAdmobDrawer;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Distance;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.EventDao;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;
import pl.selronia.fuelmemories.app.db.factory.EventBuilder;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.fragments.DaoExistible;
import pl.selronia.fuelmemories.app.fragments.DaoExistibleHelper;
import pl.selronia.fuelmemories.app.holders.PictureHolder;
import pl.selronia.fuelmemories.app.holders.impl.ImageViewHolder;
import pl.selronia.fuelmemories.app.utils.DateUtil;
import pl.selronia.fuelmemories.app.utils.DistanceUtil;
import pl.selronia.fuelmemories.app.utils.FuelUtil;
import pl.selronia.fuelmemories.app.utils.NumberParser;
import pl.selronia.fuelmemories.app.utils.ResourcesUtil;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;
import pl.selronia.fuelmemories.app.utils.impl.AppCurrencyParser;
import pl.selronia.fuelmemories.app.utils.impl.AppNumberParser;

public class EditEventActivity extends ActionBarActivity implements DaoExistible {

    /**
     * Intent extra keys read in onCreate; a missing extra reads as 0, and an event id of 0 means a
     * new event.
     */
    public static final String               EVENT_ID            = "id";
    public static final String               VEHICLE_ID          = "vehicleId";
    public static final String               CATEGORY_ID         = "categoryId";
    /**
     * Characters a decimal field accepts before the locale's own decimal separator is added, so
     * both '.' and, for example, ',' can be typed.
     */
    public static final String               NUMBERS_0_9_SEP     = "0123456789.";
    public static final String               NUMBERS_0_9         = "0123456789";
    public static final boolean              USE_DECIMALS        = true;
    public static final boolean              DONT_USE_DECIMALS   = false;
    public static final boolean              ANIMATE             = true;
    /**
     * Fuel type passed to the builder on save; it is set by prefilling and by the spinner's
     * selection listener, and stays null for non-refuelling categories.
     */
    private             FuelType             selectedFuelType;
    private             FuelTypesAdapter     fuelTypesAdapter;

    /**
     * Names the field to recompute from the other two while the user edits one of unit price,
     * amount and total.
     */
    enum WhatToMath {
        Price,
        Amount,
        Total

    }

    /**
     * Names the odometer field to recompute from the other while the user edits one of them.
     */
    enum WhatOdometerToMath {
        Odometer,
        PartialOdometer
    }

    private CheckBox                fullRefuelling;
    private Vehicle                 vehicle;
    private EditText                date;
    private EditText                description;
    private TextView                descriptionLabel;
    private EditText                totalValue;
    private EditText                amountOfFuel;
    private EditText                unitPrice;
    private EditText                odometer;
    private TextView                odometerLabel;
    private TextView                amountOfFuelLabel;
    private TextView                unitPriceLabel;
    private TextView                partialOdometerLabel;
    private Event                   event;
    private PictureHolder           pictureHolder;
    private EntitiesFactory         entitiesFactory     = EntitiesFactory.instance();
    private DateUtil                dateUtil;
    private CheckBox                missed;
    private DaoSession              daoSession;
    /**
     * Shared by the three fuel watchers so that text one of them writes into a sibling field does
     * not start another calculation in that sibling's watcher.
     */
    private boolean                 textIsChanging      = false;
    private DistanceUtil            distanceUtil;
    private SettingsUtil            settingsUtil;
    private ResourcesUtil           resourcesUtil;
    private FuelUtil                fuelUtil;
    private NumberParser            numberParser;
    private Spinner                 fuelTypes;
    private EditText                partialOdometer;
    private AppCurrencyParser       currencyParser;
    private Category                category;
    /**
     * Vehicle odometer that a new event starts from, the base for the partial odometer arithmetic;
     * -1 for an existing event, which turns that arithmetic off.
     */
    private double                  odometerBefore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateUtil = DateUtil.instance();
        settingsUtil = SettingsUtil.instance(this);
        fuelUtil = FuelUtil.instance();
        distanceUtil = DistanceUtil.instance();
        numberParser = AppNumberParser.instance();
        currencyParser = AppCurrencyParser.instance();
        resourcesUtil = ResourcesUtil.instance();

        // Extras are read as primitive longs with default 0 and boxed, so these are never null.
        Long eventId = getIntent().getLongExtra(EVENT_ID, 0);
        Long vehicleId = getIntent().getLongExtra(VEHICLE_ID, 0);
        Long categoryId = getIntent().getLongExtra(CATEGORY_ID, 0);

        daoSession = getDao().newSession();
        vehicle = daoSession.getVehicleDao().load(vehicleId);
        category = daoSession.getCategoryDao().load(categoryId);
        // category type 1 is refuelling
        if (category.getType() == 1) {
            // The refuelling layout holds the fuel fields; with the other layout getViews leaves
            // all refuel-only fields null.
            setContentView(R.layout.activity_edit_refuel_event);
        } else {
            setContentView(R.layout.activity_edit_event);
        }

        AdView adView = (AdView) findViewById(R.id.adView);
        new SmartAdmobDrawer().loadAndShow(adView);

        pictureHolder = new ImageViewHolder(this, R.id.imageView);
        pictureHolder.init();
        // getViews must run before the views are filled, and it also builds the fuel type adapter
        // that setFuelTypeFromLastEvent and setEventOnViews look positions up in.
        if (eventId > 0) {
            event = daoSession.getEventDao().load(eventId);
            getViews();
            setEventOnViews();
            odometerBefore = -1;
        } else {
            // New events get the vehicle's current odometer in the odometer field and the fuel
            // type of the vehicle's latest event that has one.
            event = entitiesFactory.newEvent(vehicle, category, settingsUtil.getCurrentCurrencyCode());
            getViews();
            odometerBefore = getOdometerFromVehiclesOdometer();
            setFuelTypeFromLastEvent(vehicleId);
            // These checkboxes exist only in the refuelling layout, so they are null for other
            // categories.
            if (fullRefuelling != null) {
                fullRefuelling.setChecked(true);
            }
            if (missed != null) {
                missed.setChecked(false);
            }
        }
        // Watchers are attached only after the initial text is set, so the prefilled values do not
        // trigger any recalculation.
        setDescriptionLabel();
        setInputFiltersOnPriceAmountTotalViews();

        date.setOnClickListener(new OnDateClickListener());

        updateDateFromEventOnView();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(vehicle.getName());
        pictureHolder.hideViewWhenNoPicture();

        setPriceAmountTotalEditTextListeners();

        setOdometerEditTextListeners();

        // Moves initial focus to a helper view so no input field starts focused, which would
        // otherwise select a calculation mode before the user touches anything.
        findViewById(R.id.stealFocus).requestFocus();
    }

    /**
     * Appends a suffix to the layout's description label: the workshop string for type 2 and the
     * category's own name for type 3; any other type keeps the label as it is.
     */
    private void setDescriptionLabel() {
        StringBuffer stringBuffer = new StringBuffer().append(descriptionLabel.getText()).append(" ");
        switch (event.getCategory().getType()) {
            case 2:
                descriptionLabel.setText(stringBuffer.append(getString(R.string.carWorkshop)).toString());
                break;
            case 3:
                descriptionLabel.setText(stringBuffer.append(event.getCategory().getName()).toString());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press also saves; a failed save still leaves the screen, just without the toast and
        // the OK result.
        if (saveEvent()) {
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Prefills the spinner from the vehicle's most recent event with a fuel type, newest date
     * first and the higher id breaking ties between equal dates. Does nothing for non-refuelling
     * layouts or when the vehicle has no such event.
     */
    private void setFuelTypeFromLastEvent(Long vehicleId) {
        if (fuelTypes != null) {
            List<Event> lastEvents =
                    daoSession
                            .getEventDao()
                            .queryBuilder()
                            .where(
                                    EventDao.Properties.VehicleId.eq(vehicleId),
                                    EventDao.Properties.FuelType.isNotNull()
                            )
                            .orderDesc(EventDao.Properties.Date, EventDao.Properties.Id)
                            .limit(1)
                            .build()
                            .list();
            if (lastEvents.size() == 1) {
                Integer fuelType = lastEvents.get(0).getFuelType();
                selectedFuelType = FuelType.fuelTypeForType(fuelType);
                int fuelTypesAdapterPosition = fuelTypesAdapter.getPosition(selectedFuelType);
                fuelTypes.setSelection(fuelTypesAdapterPosition, ANIMATE);
            }
        }
    }

    /**
     * Converts the vehicle's odometer readings to the configured distance unit, writes the value
     * into the odometer field and returns it; returns 0 and leaves the field untouched when no
     * reading is found.
     */
    private double getOdometerFromVehiclesOdometer() {
        double result = 0;
        Distance distance = distanceUtil.getDistance(vehicle.getOdometers(), settingsUtil.getDistanceUnit());
        if (distance != null) {
            odometer.setText(numberParser.format(distance.getValue(), getEventLocale()));
            result = distance.getValue();
        }
        return result;
    }

    /**
     * Number and currency formatting follow the locale tied to the event's currency rather than
     * the device locale.
     */
    private Locale getEventLocale() {
        return settingsUtil.getLocale(event.getCurrency());
    }

    /**
     * Each watcher registers itself on its field in its constructor, so the new instances need no
     * reference kept here.
     */
    private void setPriceAmountTotalEditTextListeners() {
        if (unitPrice != null && totalValue != null && amountOfFuel != null) {
            Locale locale = settingsUtil.getLocale(event.getCurrency());

            new FuelEditTextWatcher(locale, unitPrice);
            new FuelEditTextWatcher(locale, totalValue);
            new FuelEditTextWatcher(locale, amountOfFuel);
        }
    }

    /**
     * One watcher instance serves both odometer fields; it is attached only when the partial
     * odometer field exists, that is, in the refuelling layout.
     */
    private void setOdometerEditTextListeners() {
        if (odometer != null && partialOdometer != null) {
            Locale locale = settingsUtil.getLocale(event.getCurrency());
            new EditEventActivity.OdometersTextWatcher(locale, odometer, partialOdometer);
        }
    }

    /**
     * Odometer and partial odometer accept whole numbers only, money and fuel amount accept
     * decimals; the fuel-only fields are configured only when they exist.
     */
    private void setInputFiltersOnPriceAmountTotalViews() {
        setDecimalKeyListenerOnEdit(odometer, DONT_USE_DECIMALS);
        setDecimalKeyListenerOnEdit(totalValue, USE_DECIMALS);
        if (category.getType() == 1) {
            setDecimalKeyListenerOnEdit(amountOfFuel, USE_DECIMALS);
            setDecimalKeyListenerOnEdit(unitPrice, USE_DECIMALS);
            setDecimalKeyListenerOnEdit(partialOdometer, DONT_USE_DECIMALS);
        }
    }

    private void setDecimalKeyListenerOnEdit(EditText editText, boolean useDecimals) {
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(settingsUtil.getLocale(event.getCurrency()));

        if (useDecimals) {
            // Unsigned, with '.' or the locale's decimal separator, on a decimal keyboard. Odometer
            // fields accept digits only.
            editText.setKeyListener(DigitsKeyListener.getInstance(
                    NUMBERS_0_9_SEP + decimalFormatSymbols.getDecimalSeparator()));
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            // No raw input type is set here, so the field keeps the input type its layout gives
            // it.
            editText.setKeyListener(DigitsKeyListener.getInstance(NUMBERS_0_9));
        }
    }

    /**
     * Lists every fuel type in the spinner and keeps selectedFuelType in step with the user's
     * choice.
     */
    private void prepareFuelTypes() {
        fuelTypesAdapter =
                new FuelTypesAdapter(this, android.R.layout.simple_spinner_item, FuelType.values());
        fuelTypes.setAdapter(fuelTypesAdapter);

        fuelTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object itemAtPosition = adapterView.getItemAtPosition(i);
                if (itemAtPosition != null) {
                    selectedFuelType = (FuelType) itemAtPosition;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Fills the views from a loaded event, converting stored odometer and fuel amount readings
     * into the units currently chosen in settings, and the fuel fields only for refuelling events.
     */
    private void setEventOnViews() {
        if (event.getPicture() != null) {
            pictureHolder.loadViewFromByteArray(event.getPicture().getData());
        }
        description.setText(event.getDescription());
        date.setText(dateUtil.formatShortDate(event.getDate()));
        Locale locale = settingsUtil.getLocale(event.getCurrency());


        totalValue.setText(currencyParser.format(event.getTotalExpense(), locale));

        odometer.setText(numberParser.format(
                        distanceUtil.getDistance(
                                event.getOdometers(),
                                settingsUtil.getDistanceUnit()
                        ).getValue(),
                        locale
                )
        );
        if (event.getCategory().getType() == 1) {
            selectedFuelType = FuelType.fuelTypeForType(event.getFuelType());
            int fuelTypesAdapterPosition = fuelTypesAdapter.getPosition(selectedFuelType);
            fuelTypes.setSelection(fuelTypesAdapterPosition, ANIMATE);

            fullRefuelling.setChecked(event.getFullRefuelling());
            // A stored missed flag may be null, which shows as unchecked.
            missed.setChecked(event.getMissed() == null ? false : event.getMissed());
            unitPrice.setText(currencyParser.format(event.getUnitPrice(), locale));
            amountOfFuel.setText(numberParser.format(fuelUtil.getFuelAmount(
                    event.getFuelAmounts(),
                    settingsUtil.getFuelAmountUnit()
            ).getValue(), locale));
            partialOdometer.setText(
                    numberParser.format(
                            distanceUtil.getDistance(
                                    event.getPartialOdometers(),
                                    settingsUtil.getDistanceUnit()
                            ).getValue(),
                            locale
                    )
            );
        }
    }

    /**
     * Also called after a date is picked, so the field always shows the event's current date.
     */
    private void updateDateFromEventOnView() {
        date.setText(dateUtil.formatShortDate(event.getDate()));
    }

    /**
     * Looks up the views and appends the unit to each unit-bearing label, for example "Odometer
     * [km]", or currency symbol per fuel unit for the unit price. Refuel-only views are looked up
     * only for category type 1.
     */
    private void getViews() {
        odometer = (EditText) findViewById(R.id.editTextOdometer);

        odometerLabel = (TextView) findViewById(R.id.odometerLabel);
        odometerLabel.setText(String.format("%s [%s]", odometerLabel.getText(),
                getString(settingsUtil.getDistanceUnitSymbolResource())));

        date = (EditText) findViewById(R.id.date);
        description = (EditText) findViewById(R.id.editTextDescription);
        descriptionLabel = (TextView) findViewById(R.id.descriptionLabel);
        totalValue = (EditText) findViewById(R.id.editTextTotalValue);
        if (category.getType() == 1) {
            amountOfFuel = (EditText) findViewById(R.id.editTextAmountOfFuel);

            amountOfFuelLabel = (TextView) findViewById(R.id.amountOfFuelLabel);
            amountOfFuelLabel.setText(String.format("%s [%s]", amountOfFuelLabel.getText(),
                    getString(settingsUtil.getFuelAmountSymbolResource())));


            unitPrice = (EditText) findViewById(R.id.editTextUnitPrice);

            unitPriceLabel = (TextView) findViewById(R.id.unitPriceLabel);

            unitPriceLabel.setText(String.format("%s [%s/%s]", unitPriceLabel.getText(),
                    DecimalFormatSymbols.getInstance(getEventLocale()).
                            getCurrencySymbol(), getString(settingsUtil.getFuelAmountSymbolResource())
            ));

            fullRefuelling = (CheckBox) findViewById(R.id.checkboxFullRefueling);

            missed = (CheckBox) findViewById(R.id.checkboxMissed);

            fuelTypes = (Spinner) findViewById(R.id.fuelType);

            partialOdometer = (EditText) findViewById(R.id.editTextPartialOdometer);

            partialOdometerLabel = (TextView) findViewById(R.id.partialOdometerLabel);
            partialOdometerLabel.setText(String.format("%s [%s]", partialOdometerLabel.getText(),
                    getString(settingsUtil.getDistanceUnitSymbolResource())));

            // Runs last so the spinner it configures has already been looked up.
            prepareFuelTypes();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation leaves without saving.
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_save:
                // On a failed save the screen stays open with its input intact.
                if (saveEvent()) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.action_photo:
                pictureHolder.showMenuDialog();
                break;
            case R.id.action_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Collects the view values into the event builder with the configured units and the event's
     * currency, adds the fuel fields only for refuelling categories, and returns whether building
     * and saving succeeded.
     */
    private boolean saveEvent() {
        int distanceUnit = getDistanceUnit();
        int fuelAmountUnit = getFuelAmountUnit();
        String currency = getCurrency();
        EventBuilder builder =
                new EventBuilder(event, currency, settingsUtil)
                        .withDaoSession(daoSession)
                        .withOdometer(odometer, distanceUnit)
                        .withVehicle(vehicle)
                        .withCategory(category)
                        .withDescription(description.getText().toString())
                        .withTotalPrice(totalValue)
                        .withPictureHolder(pictureHolder);

        if (category.getType() == 1) {
            builder = builder
                    .withPartialOdometer(partialOdometer, distanceUnit)
                    .withAmountOfFuel(amountOfFuel, fuelAmountUnit)
                    .withUnitPrice(unitPrice)
                    .withFullRefuelling(fullRefuelling)
                    .withMissed(missed)
                    .withFuelType(selectedFuelType);
        }
        return builder.buildAndSaveAll();
    }

    private String getCurrency() {
        return event.getCurrency();
    }

    private int getFuelAmountUnit() {
        return settingsUtil.getFuelAmountUnit();
    }

    private int getDistanceUnit() {
        return settingsUtil.getDistanceUnit();
    }

    @Override
    public DaoMaster getDao() {
        return DaoExistibleHelper.instance().getDaoFromActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pictureHolder.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureHolder.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled camera or gallery pick, return before either the
        // picture holder or the superclass sees them.
        if (resultCode != RESULT_OK) {
            return;
        }

        pictureHolder.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One instance per fuel field. Focus on a field picks which of the other two values to
     * recompute from the current numbers, and every edit in that field then runs the calculation.
     */
    private class FuelEditTextWatcher implements TextWatcher, View.OnFocusChangeListener {
        private NumberParser numberParser   = AppNumberParser.instance();
        private NumberParser currencyParser = AppCurrencyParser.instance();
        private final Locale locale;
        /**
         * Chosen in onFocusChange and cleared on focus loss, so edits made while the field is
         * unfocused, such as text written by a sibling watcher, compute nothing here.
         */
        private WhatToMath whatToMath;

        FuelEditTextWatcher(Locale locale, EditText editText) {
            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);

            this.locale = locale;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The outer flag stays set for the whole calculation, so the setText below fires the
            // target field's watcher, which then returns at once; the finally clears the flag even
            // if parsing throws.
            if (!textIsChanging) {
                try {
                    textIsChanging = true;
                    calculateFuelCosts();
                } finally {
                    textIsChanging = false;
                }
            }
        }

        /**
         * All three values are parsed fresh from the fields with the event locale on every edit.
         * Example in Total mode: amount 40 and price 5.5 give a total of 220 formatted into the
         * total field.
         */
        private void calculateFuelCosts() {
            double amount = numberParser.parse(amountOfFuel.getText().toString(), locale);
            double total = currencyParser.parse(totalValue.getText().toString(), locale);
            double price = currencyParser.parse(unitPrice.getText().toString(), locale);
            if (whatToMath != null) {
                switch (whatToMath) {
                    case Total:
                        total = amount * price;
                        totalValue.setText(currencyParser.format(total, locale));
                        break;
                    case Amount:
                        // A zero divisor, such as a cleared field, leaves the derived value as it is.
                        if (price != 0d) {
                            amount = total / price;
                            amountOfFuel.setText(numberParser.format(amount, locale));
                        }
                        break;
                    case Price:
                        if (amount != 0d) {
                            price = total / amount;
                            unitPrice.setText(currencyParser.format(price, locale));
                        }
                        break;
                }
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            double amount = numberParser.parse(amountOfFuel.getText().toString(), locale);
            double total = currencyParser.parse(totalValue.getText().toString(), locale);
            double price = currencyParser.parse(unitPrice.getText().toString(), locale);
            if (hasFocus) {
                switch (view.getId()) {
                    case R.id.editTextUnitPrice:
                        if (total != 0d && amount == 0d) {
                            whatToMath = WhatToMath.Amount;
                        } else if (amount != 0d) {
                            whatToMath = WhatToMath.Total;
                        }
                        break;
                    case R.id.editTextAmountOfFuel:
                        // Total present but no price means the price is derived; with a price
                        // known, the total follows the amount.
                        if (total != 0d && price == 0d) {
                            whatToMath = WhatToMath.Price;
                        } else if (price != 0d) {
                            whatToMath = WhatToMath.Total;
                        }
                        break;
                    case R.id.editTextTotalValue:
                        // Amount present but no price: typing total 100 over amount 25 writes a
                        // unit price of 4; with a price known the amount is derived instead.
                        if (amount != 0d && price == 0d) {
                            whatToMath = WhatToMath.Price;
                        } else if (price != 0d) {
                            whatToMath = WhatToMath.Amount;
                        }
                        break;
                    default:
                        whatToMath = null;
                }
            } else {
                whatToMath = null;
            }
        }
    }

    /**
     * A single instance listens on both odometer fields and keeps total odometer equal to
     * odometerBefore plus the partial distance.
     */
    class OdometersTextWatcher implements TextWatcher, View.OnFocusChangeListener {

        private final Locale locale;
        private       WhatOdometerToMath whatToMath;
        private final EditText           etOdometer;
        private final EditText           etPartialOdometer;
        /**
         * Own reentry guard, separate from textIsChanging, since the odometer fields never write
         * into the fuel fields.
         */
        public       boolean            alreadyChanging;

        /**
         * etOdometer and etPartialOdometer receive the activity's own odometer and partialOdometer
         * views, so reading one pair and writing the other touches the same fields.
         */
        public OdometersTextWatcher(Locale locale, EditText odometer, EditText partialOdometer) {
            this.etOdometer = odometer;
            this.etPartialOdometer = partialOdometer;
            this.locale = locale;
            setListeners(this.etOdometer);
            setListeners(this.etPartialOdometer);
        }

        private void setListeners(EditText editText) {
            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!alreadyChanging) {
                try {
                    alreadyChanging = true;
                    computeOdometers();
                } finally {
                    alreadyChanging = false;
                }
            }
        }

        private void computeOdometers() {
            // Editing an existing event has no reliable starting odometer, so the fields are left
            // entirely to the user.
            if (odometerBefore == -1) {
                return;
            }
            double currentOdometer = numberParser.parse(odometer.getText().toString(), locale);
            double currentPartialOdometer = numberParser.parse(partialOdometer.getText().toString(), locale);
            if (whatToMath != null) {
                switch (whatToMath) {
                    case Odometer:
                        // Example: starting at 12000 and typing a partial distance of 450 writes
                        // 12450 as the odometer.
                        currentOdometer = odometerBefore + currentPartialOdometer;
                        if (currentOdometer > 0) {
                            etOdometer.setText(numberParser.format(currentOdometer, locale));
                        }
                        break;
                    case PartialOdometer:
                        // Example: typing 12450 over a starting 12000 writes 450; a reading at or
                        // below the start is not positive, so the partial field keeps its old
                        // text.
                        currentPartialOdometer = currentOdometer - odometerBefore;
                        if (currentPartialOdometer > 0) {
                            etPartialOdometer.setText(numberParser.format(currentPartialOdometer, locale));
                        }
                        break;
                }
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The mode names the field that is not focused, because that is the one to recompute
            // while the focused one is being typed in.
            if (hasFocus) {
                // opposite!
                switch (view.getId()) {
                    case R.id.editTextPartialOdometer:
                        whatToMath = WhatOdometerToMath.Odometer;
                        break;
                    case R.id.editTextOdometer:
                        whatToMath = WhatOdometerToMath.PartialOdometer;
                        break;
                    default:
                        whatToMath = null;
                }
            } else {
                // Focus loss clears the mode, so text written into the other field while it is
                // unfocused triggers no calculation back.
                whatToMath = null;
            }
        }
    }

    /**
     * Opens a date picker at the event's date and stores the picked day on the event, refusing
     * days in the future.
     */
    private class OnDateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, matching the monthOfYear the picker returns to
            // onDateSet.
            calendar.setTime(event.getDate());
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    EditEventActivity.this,
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.show();
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // Only year, month and day are replaced, so the stored date keeps the current time of
            // day.
            Calendar instance = Calendar.getInstance();
            instance.set(year, monthOfYear, dayOfMonth);
            // A future date only shows a toast; the event and the field keep their previous date.
            if (instance.getTime().after(dateUtil.now())) {
                Toast.makeText(EditEventActivity.this, getString(R.string.future_dates_sorry), Toast.LENGTH_SHORT).show();
            } else {
                event.setDate(instance.getTime());
                updateDateFromEventOnView();
            }
        }
    }
}
