/*
 * Shows statistics for one vehicle: minimum, average and maximum fuel consumption, both as text
 * and as a three-bar chart, plus a pie chart of costs per category with their rounded total in the
 * center. A vehicle spinner placed in the action bar drives a ChartDataLoader. Picking a vehicle
 * sets its id on the loader and forces a load. onLoadFinished then turns the returned map, keyed
 * by ChartDataType, into chart and text data. onActivityCreated reads the settings, locale and
 * converter that onLoadFinished and getConsumption depend on, so it must run before results
 * arrive. onCreateView finds the views and styles both charts.
 */
package pl.selronia.fuelmemories.app.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.adapters.VehiclesSpinnerLoadableAdapter;
import pl.selronia.fuelmemories.app.charts.data.AverageConsumptionChartData;
import pl.selronia.fuelmemories.app.charts.data.CategoryCostChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartDataType;
import pl.selronia.fuelmemories.app.charts.data.MaxFuelConsumptionChartData;
import pl.selronia.fuelmemories.app.charts.data.MinFuelConsumptionChartData;
import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.loaders.ChartDataLoader;
import pl.selronia.fuelmemories.app.loaders.Loaders;
import pl.selronia.fuelmemories.app.loaders.LoadersFactory;
import pl.selronia.fuelmemories.app.statistics.StatisticUnit;
import pl.selronia.fuelmemories.app.statistics.fuel.converter.FuelConsumptionConverter;
import pl.selronia.fuelmemories.app.utils.ResourcesUtil;
import pl.selronia.fuelmemories.app.utils.SettingsUtil;
import pl.selronia.fuelmemories.app.utils.impl.AppNumberParser;

public class ChartsStatisticsFragment extends Fragment implements DaoExistible, LoaderManager.LoaderCallbacks<Map<ChartDataType, List<ChartData>>> {
	
	/**
	 * Bar chart with one bar each for minimum, average and maximum consumption.
	 */
	private BarChart mChart;
	private PieChart pieChart;
	
	private TextView textViewMinConsumption;
	private TextView textViewMaxConsumption;
	private TextView textViewAvgConsumption;
	
	private TextView textViewMinConsumptionUnit;
	private TextView textViewMaxConsumptionUnit;
	private TextView textViewAvgConsumptionUnit;

	private TextView viewName;
	
	/**
	 * The spinner comes from the menu's action view and is replaced whenever onCreateOptionsMenu
	 * supplies a different view.
	 */
	private Spinner menuSpinner;
	private VehiclesSpinnerLoadableAdapter vehiclesSpinnerAdapter;
	
	/**
	 * The spinner listener shares this loader: it sets the vehicle id on it and then forces a
	 * load.
	 */
	private ChartDataLoader chartsDataLoader;
	
	private int distanceUnit;
	private String distanceLabel;

	private int fuelAmountUnit;
	private String fuelAmountLabel;
	/**
	 * The locale formats every number shown and picks the currency symbol for the pie chart.
	 */
	private Locale currentLocale;

	private FuelConsumptionConverter fuelConsumptionConverter;

	private SettingsUtil settingsUtil;
	
	@Override
	public DaoMaster getDao() {
		return DaoExistibleHelper.instance().getDaoFromFragment(this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared before inflating the activities menu, so only its items remain.
		menu.clear();
		inflater.inflate(R.menu.activities, menu);
		
		MenuItem menuItem = menu.findItem(R.id.menu_spinner);
		// The adapter and listener are attached once to each new spinner that a menu creation
		// brings.
		if(menuSpinner != MenuItemCompat.getActionView(menuItem)) {
			
	    	// The action view of menu_spinner must be a Spinner, or this cast fails.
	    	menuSpinner = (Spinner) MenuItemCompat.getActionView(menuItem);
	    	menuSpinner.setAdapter(vehiclesSpinnerAdapter);
	    	menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selections delivered while the fragment is detached or hidden start no load
                    // and leave viewName untouched.
                    if(isAdded() && isVisible()) {
                        Vehicle item = (Vehicle) parent.getItemAtPosition(position);
                        // The vehicle id is set before forceLoad so that the load uses the vehicle
                        // just picked.
                        chartsDataLoader.setVehicleId(item.getId());
                        chartsDataLoader.forceLoad();
                        viewName.setText(getString(R.string.vehicle_in_numbers, item.getName()));
                    }
                }

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
	    		
	    	});
		}
		
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Each value read here is stored once, so changes made in settings apply only after the
        // fragment is recreated.
        settingsUtil = SettingsUtil.instance(getActivity());

		distanceUnit = settingsUtil.getDistanceUnit();
		distanceLabel = getString(settingsUtil.getDistanceUnitSymbolResource());
		currentLocale = settingsUtil.getCurrentLocale();
		

		fuelAmountUnit = settingsUtil.getFuelAmountUnit();
		fuelAmountLabel = getString(settingsUtil.getFuelAmountSymbolResource());

		// The converter turns stored consumption values into the unit chosen in settings, for both
		// the text and the bars.
		fuelConsumptionConverter = new FuelConsumptionConverter(getActivity());
		
		// The adapter receives this fragment; its initLoader call is made last, after the charts
		// loader exists and the options menu is enabled.
		vehiclesSpinnerAdapter = new VehiclesSpinnerLoadableAdapter(this);
		// onCreateLoader builds this loader through LoadersFactory, and the cast requires that
		// loader to be a ChartDataLoader.
		chartsDataLoader = (ChartDataLoader) getActivity().getSupportLoaderManager().initLoader(Loaders.CHARTS.getLoaderId(), null, ChartsStatisticsFragment.this);
		// No vehicle is set until the spinner reports a selection.
		chartsDataLoader.setVehicleId(null);

        setHasOptionsMenu(true);

		vehiclesSpinnerAdapter.initLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View references are stored here for onLoadFinished and the spinner listener to fill
		// later.
		View view = inflater.inflate(R.layout.charts_fragment, null);
		
		viewName = (TextView) view.findViewById(R.id.tvVehicleName);
		
		textViewMinConsumption = (TextView) view.findViewById(R.id.textViewMinCons);
		textViewAvgConsumption = (TextView) view.findViewById(R.id.textViewAvgCons);
		textViewMaxConsumption = (TextView) view.findViewById(R.id.textViewMaxCons);
		textViewMinConsumptionUnit = (TextView) view.findViewById(R.id.textViewMinConsUnit);
		textViewAvgConsumptionUnit = (TextView) view.findViewById(R.id.textViewAvgConsUnit);
		textViewMaxConsumptionUnit = (TextView) view.findViewById(R.id.textViewMaxConsUnit);
		
		mChart = (BarChart) view.findViewById(R.id.chart1);
		pieChart = (PieChart) view.findViewById(R.id.pieChart1);
		
		// One sans-serif typeface is shared by the value text and axis labels of the bar chart and
		// the pie values.
		Typeface tf = Typeface.SANS_SERIF;
		
		mChart.setValueTypeface(tf);
		mChart.setDrawVerticalGrid(false);
		mChart.setDrawGridBackground(false);
		mChart.setValueTextColor(Color.WHITE);
        mChart.setDescription("");
		XLabels xl = mChart.getXLabels();
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setCenterXLabelText(true);
		xl.setTypeface(tf);

		YLabels yLabels = mChart.getYLabels();
		yLabels.setPosition(YLabels.YLabelPosition.LEFT);
		yLabels.setTypeface(tf);
		// The Y axis shows five labels.
		yLabels.setLabelCount(5);

        pieChart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        pieChart.setValueTypeface(tf);
        pieChart.setValueTextSize(10f);
        // The pie is drawn as a ring with a hole radius of 50, and the center text, set later to
        // the total cost, appears inside it.
        pieChart.setHoleRadius(50f);
        pieChart.setDescription("");
        pieChart.setDrawYValues(true);
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(5);
        // draws the corresponding description value into the slice
        pieChart.setDrawXValues(true);
        pieChart.setValueTextColor(Color.DKGRAY);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        // Both axes animate over 1500 ms when the view is created.
        pieChart.animateXY(1500, 1500);

		return view;
	}
	
	
	@Override
	public Loader<Map<ChartDataType, List<ChartData>>> onCreateLoader(int id, Bundle bundle) {
		// The factory picks the loader by the CHARTS key and the ChartData element type.
		return LoadersFactory.instance().getLoader(getActivity(), getDao(), Loaders.CHARTS, ChartData.class);
	}

	@Override
	public void onLoadFinished(Loader<Map<ChartDataType, List<ChartData>>> listLoader, Map<ChartDataType, List<ChartData>> chartDatas) {
		// The consumption unit is read again for each result, unlike the values cached in
		// onActivityCreated.
		StatisticUnit fuelConsumptionUnit = SettingsUtil.instance(getActivity()).getFuelConsumptionUnit();
		String consumptionUnit = fuelConsumptionUnit.getLabel();
		
		// MIN_FUEL, MAX_FUEL and AVG_FUEL must each map to a non-empty list; only the first
		// element of each is used.
		MinFuelConsumptionChartData minConsumption = (MinFuelConsumptionChartData) chartDatas.get(ChartDataType.MIN_FUEL).get(0);
		MaxFuelConsumptionChartData maxConsumption = (MaxFuelConsumptionChartData) chartDatas.get(ChartDataType.MAX_FUEL).get(0);
		AverageConsumptionChartData avgConsumption = (AverageConsumptionChartData) chartDatas.get(ChartDataType.AVG_FUEL).get(0);
		// CATEGORY_COST may be absent; a null list gives an empty pie with a total of 0.
		List<ChartData> categoriesCosts = chartDatas.get(ChartDataType.CATEGORY_COST);
		Map<String, List<ChartData>> categoriesByCurrency = new HashMap<String, List<ChartData>>();
		if(categoriesCosts != null) {
			for (ChartData chartData : categoriesCosts) {
				CategoryCostChartData categoryCost = (CategoryCostChartData)chartData;
				List<ChartData> chartDataList = categoriesByCurrency.get(categoryCost.getCurrency());
				if(chartDataList == null) {
					chartDataList = new ArrayList<ChartData>();
					categoriesByCurrency.put(categoryCost.getCurrency(), chartDataList);
				}
			}
		}

        ArrayList<Entry> yValsPie = new ArrayList<Entry>();
        ArrayList<String> xValsPie = new ArrayList<String>();
        // The total adds values after rounding each one, so 10.4 and 20.6 give 10 + 21 = 31.
        int sum = 0;
		if(categoriesCosts != null) {
            for (int i = 0; i < categoriesCosts.size(); i++) {
                CategoryCostChartData categoryCost = (CategoryCostChartData)categoriesCosts.get(i);
                // The entry's index i ties each slice to the label at index i in xValsPie, so both
                // lists must be filled in the same order.
                yValsPie.add(new Entry((float)categoryCost.getValue(), i));
                // A category with no name symbol uses its stored name; otherwise the symbol is
                // resolved as a string resource. Both forms are uppercased.
                if(TextUtils.isEmpty(categoryCost.getCategoryNameSymbol())) {
                    xValsPie.add(categoryCost.getCategoryName().toUpperCase());
                }
                else {
                    xValsPie.add(getString(ResourcesUtil.instance().getResourceIdByName(getActivity(), categoryCost.getCategoryNameSymbol(), ResourcesUtil.STRING)).toUpperCase());
                }
                sum += Math.round(categoryCost.getValue());
            }
        }
        // The currency symbol comes from the configured locale, not from the cost data, and it
        // labels every slice.
        String unit = Currency.getInstance(currentLocale).getSymbol();
        PieDataSet dataSet = new PieDataSet(yValsPie, getActivity().getString(R.string.costs, unit));
        // Slices are separated by a gap of 3.
        dataSet.setSliceSpace(3f);
        dataSet.setColors(ColorTemplate.createColors(getActivity(), ColorTemplate.COLORFUL_COLORS));

        PieData data = new PieData(xValsPie, dataSet);
        pieChart.setData(data);
        pieChart.setUnit(unit);
        pieChart.setDrawUnitsInChart(true);
        // The center text shows the rounded sum, formatted for the locale, followed by the
        // currency symbol.
        pieChart.setCenterText(getString(R.string.total_costs, AppNumberParser.instance().format(sum, currentLocale), unit));

        // invalidate redraws the pie with its new data; the bar chart is redrawn by animateY
        // below.
        pieChart.invalidate();
		
		// Text values are converted into the chosen unit before they are formatted, so they match
		// the bar heights.
		String minConsStr = getConsumption(minConsumption.getConsumption());
		String maxConsStr = getConsumption(maxConsumption.getConsumption());
		String avgConsStr = getConsumption(avgConsumption.getConsumption());
		
		textViewMinConsumption.setText(minConsStr);
		textViewMaxConsumption.setText(maxConsStr);
		textViewAvgConsumption.setText(avgConsStr);
		
		textViewAvgConsumptionUnit.setText(consumptionUnit);
		textViewMinConsumptionUnit.setText(consumptionUnit);
		textViewMaxConsumptionUnit.setText(consumptionUnit);
		
		// The labels are in min, avg, max order, matching the bar indices 0, 1 and 2 below.
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add(getString(R.string.min));
		xVals.add(getString(R.string.avg));
		xVals.add(getString(R.string.max));
		
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // Bars use the same converted values as the text, cast to float for the chart.
        yVals1.add(new BarEntry((float) fuelConsumptionConverter.convertConsumption(minConsumption.getConsumption()), 0));
        yVals1.add(new BarEntry((float) fuelConsumptionConverter.convertConsumption(avgConsumption.getConsumption()), 1));
        yVals1.add(new BarEntry((float) fuelConsumptionConverter.convertConsumption(maxConsumption.getConsumption()), 2));

        BarDataSet set1 = new BarDataSet(yVals1, getString(R.string.consumption, consumptionUnit));
        
		// A bar space of 65 percent leaves the bars narrow relative to their slots.
		set1.setBarSpacePercent(65f);
		
		int green = Color.parseColor("#DCA0E959");
		int blue = Color.parseColor("#FF6FA0DD");
		int red = Color.parseColor("#FFF65048");
		
		// Colors are applied in bar order: the first for min, the second for avg and the third for
		// max.
		set1.setColors(new int[] {green, blue, red});

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData barData = new BarData(xVals, dataSets);
		mChart.setData(barData);
		mChart.animateY(700);
	}

	/**
	 * Converts a stored consumption value into the configured unit, then formats it with the
	 * current locale.
	 */
	private String getConsumption(Double consumptionValue) {
		return AppNumberParser.instance().format(fuelConsumptionConverter.convertConsumption(consumptionValue), currentLocale);
	}
	
	/**
	 * Nothing is released on reset; the charts keep their last data.
	 */
	@Override
	public void onLoaderReset(Loader<Map<ChartDataType, List<ChartData>>> listLoader) {
		
	}
}
