/*
 * Checks consumption and cost statistics for a fixed history of three diesel refuels and a
 * workshop visit. One test reads the charts section in the default mpg unit and switches vehicles
 * through the action-bar spinner; another calls the data sources directly to show that inactive
 * events and costs in another currency are left out; the last converts 6 l/100 km into each of
 * four consumption units.
 */
package pl.selronia.fuelmemories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.selronia.fuelmemories.app.charts.data.AverageConsumptionChartData;
import pl.selronia.fuelmemories.app.charts.data.CategoryCostChartData;
import pl.selronia.fuelmemories.app.charts.data.ChartData;
import pl.selronia.fuelmemories.app.charts.data.MaxFuelConsumptionChartData;
import pl.selronia.fuelmemories.app.charts.data.MinFuelConsumptionChartData;
import pl.selronia.fuelmemories.app.charts.data.TotalCostsChartData;
import pl.selronia.fuelmemories.app.charts.data.datasource.FuelConsumptionSummaryDataSource;
import pl.selronia.fuelmemories.app.charts.data.datasource.SumCostsDataSource;
import pl.selronia.fuelmemories.app.charts.data.datasource.TotalCostsSummaryDataSource;
import pl.selronia.fuelmemories.app.db.Event;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.entities.FuelType;
import pl.selronia.fuelmemories.app.fragments.ChartsStatisticsFragment;
import pl.selronia.fuelmemories.app.statistics.fuel.converter.FuelConsumptionConverter;
import pl.selronia.fuelmemories.app.utils.UUIDUtil;

public class StatisticsTest extends AppTest {

    /**
     * The first vehicle loaded, the one seeded on first start.
     */
    private Vehicle vehicle() {
        return session().getVehicleDao().loadAll().get(0);
    }

    /**
     * Consumptions 6 and 8 l/100 km, refuels worth 510 and a workshop visit worth 300.
     */
    private void refuelsAndAWorkshopVisit(Vehicle vehicle) {
        // Amounts 40, 30 and 32 at 5 each make 102 × 5 = 510; 30 over the 500 km since the
        // previous refuel is 6 l/100 km, and 32 over 400 km is 8.
        refuel(vehicle, FuelType.diesel, 10000, 10000, 40, 1, 5, true, false);
        refuel(vehicle, FuelType.diesel, 10500, 500, 30, 1, 5, true, false);
        refuel(vehicle, FuelType.diesel, 10900, 400, 32, 1, 5, true, false);
        saveEvent(vehicle, 2, "en-US", 11000, 300);
    }

    private static String text(ChartsStatisticsFragment charts, int id) {
        return ((TextView) charts.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void consumptionAndCostsOfTheChosenVehicle() {
        refuelsAndAWorkshopVisit(vehicle());
        session().getVehicleDao().insert(new Vehicle(null, UUIDUtil.instance().newUUID(), true, "Van", "", "", null, null));
        start();
        ChartsStatisticsFragment charts = (ChartsStatisticsFragment) openSection(3);

        assertEquals("Vehicle in numbers", text(charts, R.id.tvVehicleName));
        // In mpg a lower l/100 km is a higher figure: 6 gives 39.2 for the minimum, 8 gives 29.4
        // for the maximum, and 33.6 is their mean of 7 l/100 km converted the same way.
        assertEquals("39.2", text(charts, R.id.textViewMinCons));
        assertEquals("33.6", text(charts, R.id.textViewAvgCons));
        assertEquals("29.4", text(charts, R.id.textViewMaxCons));
        assertEquals("mpg", text(charts, R.id.textViewAvgConsUnit));
        BarChart bars = (BarChart) charts.getView().findViewById(R.id.chart1);
        // The third bar of the first data set holds the maximum, 29.4.
        assertEquals(29.4f, bars.getData().getDataSets().get(0).getYVals().get(2).getVal(), 0.01);
        PieChart pie = (PieChart) charts.getView().findViewById(R.id.pieChart1);
        PieDataSet slices = pie.getData().getDataSet();
        assertEquals("Costs [$]", slices.getLabel());
        Map<String, Float> costs = new HashMap<>();
        // Keys each slice by the x label found through its x index, so the check does not depend
        // on slice order.
        for (int i = 0; i < slices.getYVals().size(); i++) {
            costs.put(pie.getData().getXVals().get(slices.getYVals().get(i).getXIndex()), slices.getYVals().get(i).getVal());
        }
        assertEquals(Float.valueOf(510), costs.get("FUEL"));
        assertEquals(Float.valueOf(300), costs.get("CAR WORKSHOP"));
        assertEquals(2, costs.size());
        // 810 is the 510 of fuel plus the 300 workshop visit.
        assertEquals("Total\n810 $", pie.getCenterText());

        Spinner vehicles = (Spinner) MenuItemCompat.getActionView(
                shadowOf(main).getOptionsMenu().findItem(R.id.menu_spinner));
        // Position 1 is the Van inserted above; with no events its maximum is 0 and its pie is
        // empty.
        vehicles.setSelection(1);
        idle();
        assertEquals("Van in numbers", text(charts, R.id.tvVehicleName));
        assertEquals("0", text(charts, R.id.textViewMaxCons));
        assertTrue(pie.getData().getDataSet().getYVals().isEmpty());
        assertEquals("Total\n0 $", pie.getCenterText());

        main.supportInvalidateOptionsMenu();
        idle();
        // After the menu is rebuilt the spinner is fetched again instead of reusing the earlier
        // reference.
        vehicles = (Spinner) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu_spinner));
        vehicles.setSelection(0);
        idle();
        assertEquals("Vehicle in numbers", text(charts, R.id.tvVehicleName));
    }

    @Test
    public void dataSourcesLeaveOutInactiveEventsAndOtherCurrencies() {
        Vehicle vehicle = vehicle();
        refuelsAndAWorkshopVisit(vehicle);
        // A second en-US visit of 100 raises the workshop cost to 400; the de-DE visit of 70 is in
        // another currency and is not counted.
        saveEvent(vehicle, 2, "en-US", 11100, 100);
        saveEvent(vehicle, 2, "de-DE", 11200, 70);
        Event archived = refuel(vehicle, FuelType.diesel, 11300, 400, 8, 1, 5, true, false);
        // The refuel counts as archived only once update() writes the flag back; its 8 over 400
        // km, 2 l/100 km, would otherwise lower the minimum, and its 40 would raise the fuel cost.
        archived.setIsActive(false);
        session().getEventDao().update(archived);

        List<ChartData> consumption = new FuelConsumptionSummaryDataSource(vehicle.getId(), session()).getData();
        assertEquals(6.0, ((MinFuelConsumptionChartData) consumption.get(0)).getConsumption(), 1e-9);
        assertEquals(8.0, ((MaxFuelConsumptionChartData) consumption.get(1)).getConsumption(), 1e-9);
        assertEquals(7.0, ((AverageConsumptionChartData) consumption.get(2)).getConsumption(), 1e-9);

        Map<String, Double> costs = new HashMap<>();
        for (ChartData data : new SumCostsDataSource(vehicle.getId(), session(), RuntimeEnvironment.getApplication()).getData()) {
            CategoryCostChartData cost = (CategoryCostChartData) data;
            assertEquals("en-US", cost.getCurrency());
            costs.put(cost.getCategoryNameSymbol(), cost.getValue());
        }
        assertEquals(2, costs.size());
        assertEquals(510, costs.get("fuel"), 1e-9);
        assertEquals(400, costs.get("carWorkshop"), 1e-9);

        // only complete events count: the workshop visits are not
        List<ChartData> totals = new TotalCostsSummaryDataSource(vehicle.getId(), session(),
                RuntimeEnvironment.getApplication()).getData();
        assertEquals(1, totals.size());
        // 510 leaves out the archived refuel's 8 × 5.
        assertEquals(510, ((TotalCostsChartData) totals.get(0)).getValue(), 1e-9);
    }

    @Test
    public void consumptionIsShownInTheChosenUnit() {
        // Expected for 6 l/100 km: US mpg 39.2024 (235.215 / 6), imperial mpg 47.0802, l/100 km
        // unchanged at 6, and km per litre 16.6667 (100 / 6).
        FuelConsumptionConverter converter = new FuelConsumptionConverter(RuntimeEnvironment.getApplication());
        Map<String, Double> expected = new HashMap<>();
        expected.put("1", 39.2024);
        expected.put("2", 47.0802);
        expected.put("3", 6.0);
        expected.put("4", 16.6667);
        for (String unit : Arrays.asList("1", "2", "3", "4")) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("pref_fuel_consumption_unit", unit).commit();
            // The converter is built once yet follows each new value, so it reads the unit on
            // every call.
            assertEquals(expected.get(unit), converter.convertConsumption(6.0), 1e-4);
        }
    }
}
