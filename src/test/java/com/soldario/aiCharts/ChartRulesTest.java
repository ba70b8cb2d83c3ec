package com.soldario.aiCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.DoubleRange;
import com.soldario.aiCharts.Types.ChartSplineType;
import com.soldario.aiCharts.Types.ChartStackedColumn100Type;
import com.soldario.aiCharts.Types.ChartStackedColumnType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rules the chart's drawing rests on: axis scaling and stacking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartRulesTest {

    private static ChartSeries series(ChartEngine chart, String name, com.soldario.aiCharts.Base.ChartType type, double... y) {
        ChartSeries s = new ChartSeries(name, type);
        for (int i = 0; i < y.length; i++) {
            s.getPoints().add(new ChartPoint(i + 1, y[i]));
        }
        chart.getSeries().add(s);
        return s;
    }

    @Test
    public void axisScaleRoundsOutToWholeIntervalsUnlessSetAndZooms() {
        ChartEngine chart = new ChartEngine();
        ChartArea area = new ChartArea();
        chart.getAreas().add(area);
        series(chart, "a", new ChartSplineType(), 3, 47, 12, 30);
        area.refresh();

        ChartAxisScale y = area.getDefaultYAxis().getScale();
        assertEquals(0d, y.getRealMinimum(), 0d);
        assertEquals(50d, y.getRealMaximum(), 0d);
        assertEquals(10d, y.getInterval(), 0d);
        assertEquals(6, y.getTicks().length);
        ChartAxisScale x = area.getDefaultXAxis().getScale();
        assertEquals(1d, x.getRealMinimum(), 0d);
        assertEquals(4d, x.getRealMaximum(), 0d);

        // a range the user sets stays; the interval is still a round one
        y.setRange(0, 120);
        area.refresh();
        assertFalse(y.isAuto());
        assertEquals(120d, y.getRealMaximum(), 0d);
        assertEquals(25d, y.getInterval(), 0d);

        // zoomed: the window is what is visible and maps to 0..1
        y.zoom(20, 40d);
        assertEquals(60d, y.getVisibleMaximum(), 0d);
        assertEquals(0.5d, y.valueToCoefficient(40), 1e-9);
        y.zoom(0, null);
        assertEquals(1d, y.valueToCoefficient(120), 1e-9);
    }

    @Test
    public void stackingSumsSameSignValuesInSeriesOrderAndByGroup() {
        ChartEngine chart = new ChartEngine();
        ChartArea area = new ChartArea();
        chart.getAreas().add(area);
        ChartSeries north = series(chart, "north", new ChartStackedColumnType(), 10, -5);
        ChartSeries south = series(chart, "south", new ChartStackedColumnType(), 20, -10);
        area.refresh();

        ChartRenderArgs args = ChartRenderArgs.create(null, south, area.getSeriesBounds());
        ChartPoint s1 = south.getPoints().get(0), s2 = south.getPoints().get(1);
        assertEquals(10d, args.getStackedValue(s1, 0, true), 0d);
        assertEquals(30d, args.getStackedValue(s1, 0, false), 0d);
        // negative values stack downwards, on the negative ones only
        assertEquals(-5d, args.getStackedValue(s2, 0, true), 0d);
        assertEquals(-15d, args.getStackedValue(s2, 0, false), 0d);
        // the y axis holds the stacks: -15..30 -> -20..30
        assertEquals(-20d, area.getDefaultYAxis().getScale().getRealMinimum(), 0d);
        assertEquals(30d, area.getDefaultYAxis().getScale().getRealMaximum(), 0d);
        // one stack shares one side-by-side slot
        DoubleRange slot = args.getSideBySideOffset();
        assertEquals(-0.4d, slot.Minimum, 1e-9);
        assertEquals(0.4d, slot.Maximum, 1e-9);

        // another stack group: its own stack and its own slot beside the first
        south.setAttribute(ChartStackedColumnType.STACK_GROUP, "other");
        area.refresh();
        args = ChartRenderArgs.create(null, south, area.getSeriesBounds());
        assertEquals(0d, args.getStackedValue(s1, 0, true), 0d);
        assertEquals(20d, args.getStackedValue(s1, 0, false), 0d);
        assertEquals(0d, args.getSideBySideOffset().Minimum, 1e-9);
        assertEquals(0.4d, args.getSideBySideOffset().Maximum, 1e-9);
    }

    @Test
    public void stacked100ShowsSharesOfTheStackTotal() {
        ChartEngine chart = new ChartEngine();
        ChartArea area = new ChartArea();
        chart.getAreas().add(area);
        series(chart, "a", new ChartStackedColumn100Type(), 10, 0);
        ChartSeries b = series(chart, "b", new ChartStackedColumn100Type(), 30, 0);
        area.refresh();

        ChartRenderArgs args = ChartRenderArgs.create(null, b, area.getSeriesBounds());
        assertEquals(25d, args.getStackedValue(b.getPoints().get(0), 0, true), 1e-9);
        assertEquals(100d, args.getStackedValue(b.getPoints().get(0), 0, false), 1e-9);
        // a stack with a zero total stays at 0
        assertEquals(0d, args.getStackedValue(b.getPoints().get(1), 0, false), 0d);
        assertTrue(area.getDefaultYAxis().getScale().getRealMaximum() == 100d);
    }
}
