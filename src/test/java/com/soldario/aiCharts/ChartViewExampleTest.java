/*
 * Robolectric tests with native graphics that draw a ChartView into a bitmap and check chosen
 * pixels, axis ranges and hit results at positions worked out from the plot bounds and data
 * values. Each drawing test first measures, lays out and draws the view, and only then reads
 * bounds, scales and legend sizes. Other tests record ChartCollection listener calls to check the
 * indices reported for added and removed items. The last test zooms an axis and checks how a
 * scroll gesture moves the visible window.
 */
package com.soldario.aiCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.aiCharts.Annotations.ChartAnnotationPosition;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartLayoutElement;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartLegendItem;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Base.LegendItemsProvider;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Types.ChartSplineType;
import com.soldario.aiCharts.Types.ChartStackedColumnType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Example: a spline and two stacked column series with a legend and an annotation, drawn by
 * ChartView into target/chart-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewExampleTest {

    @Test
    public void drawsSplineStackedColumnsLegendAndAnnotation() throws Exception {
        // A real activity serves as the view's context; the view is never attached to a window, so
        // drawing is driven by hand further down.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartView view = new ChartView(activity);
        view.setBackgroundColor(Color.rgb(0x22, 0x26, 0x2e));
        // Turned on ahead of the hitTest call further down, which expects to find the South point
        // under a given pixel.
        view.setHitTestEnabled(true);

        ChartArea area = view.addArea();
        ChartSeries north = new ChartSeries("North", new ChartStackedColumnType());
        ChartSeries south = new ChartSeries("South", new ChartStackedColumnType());
        ChartSeries plan = new ChartSeries("Plan", new ChartSplineType());
        // The loop runs over n.length, so all three arrays must hold six values. Stacked sums are
        // 20, 28, 23, 34, 24, 36, and the spline peaks at 34, which is why the axis is expected to
        // end at 40.
        double[] n = { 12, 18, 9, 22, 15, 20 }, s = { 8, 10, 14, 12, 9, 16 }, p = { 18, 26, 25, 31, 27, 34 };
        // The x values are 1 to 6, so each column sits in one of six equal slots across the plot.
        for (int i = 0; i < n.length; i++) {
            north.getPoints().add(new ChartPoint(i + 1, n[i]));
            south.getPoints().add(new ChartPoint(i + 1, s[i]));
            plan.getPoints().add(new ChartPoint(i + 1, p[i]));
        }
        plan.setLineWidth(3);
        view.getSeries().add(north);
        view.getSeries().add(south);
        view.getSeries().add(plan);

        view.getTitles().add(new ChartTitle("Sales by region"));
        ChartLegend legend = new ChartLegend();
        legend.setDock(ChartLayoutElement.Dock.Bottom);
        view.getLegends().add(legend);

        ChartTextAnnotation peak = new ChartTextAnnotation(new ColorDrawable(Color.rgb(0xee, 0xee, 0xee)), "Peak");
        peak.setAlignment(Alignment.Center, Alignment.Near);
        peak.setTextColor(Color.BLACK);
        peak.setOffset(16);
        // Pinned to the Plan point at index 5, the last one (x 6, y 34), which is where the pixel
        // check below looks for the box.
        peak.setPosition(ChartAnnotationPosition.relativeToSeries("Plan", 5));
        view.getChart().getAnnotations().add(peak);

        // Exact 640×400 specs, followed by a matching layout, give the chart a fixed size before
        // drawing, so the pixel positions below can be reproduced.
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 400);
        // The bitmap matches the laid-out size, so every point inside the plot bounds is also a
        // valid pixel.
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/chart-example.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // y axis: stacks reach 36, the spline 34 -> 0..40; the fourth column: North 0..22, South 22..34
        assertEquals(40d, area.getDefaultYAxis().getScale().getRealMaximum(), 0d);
        // Read only after draw, because the drawing tests here take plot bounds from a chart that
        // has already been drawn.
        Rect plot = area.getSeriesBounds();
        // The fourth column is centred at 3.5 of 6 slot widths. South spans 22 to 34, so its
        // middle, 28, lies 28/40 of the height above the bottom. On a 300-pixel-high plot that is
        // 210 pixels up.
        PointF southMiddle = new PointF(plot.left + plot.width() * 3.5f / 6f, plot.bottom - plot.height() * 28f / 40f);
        // North spans 0 to 22 in the same column, so its middle, 11, lies 11/40 of the height
        // above the bottom.
        PointF northMiddle = new PointF(southMiddle.x, plot.bottom - plot.height() * 11f / 40f);
        // getPixel must match the series colour exactly. The casts truncate, so the sampled pixel
        // can sit up to one pixel left of or above the computed point.
        assertEquals(south.getBackColor(), bitmap.getPixel((int) southMiddle.x, (int) southMiddle.y));
        assertEquals(north.getBackColor(), bitmap.getPixel((int) northMiddle.x, (int) northMiddle.y));
        // The same pixel must hit the fourth South point, index 3 in its list.
        List<Object> hits = view.hitTest((int) southMiddle.x, (int) southMiddle.y);
        assertTrue(hits.contains(south.getPoints().get(3)));

        // the legend sits under the plot; the annotation's box is drawn above the spline's last point
        assertTrue(legend.getBounds().top > plot.bottom);
        // The last point, x 6, is centred at 5.5 of 6 slots, and its value 34 lies 34/40 of the
        // height up.
        PointF pin = new PointF(plot.left + plot.width() * 5.5f / 6f, plot.bottom - plot.height() * 34f / 40f);
        // Sampled 15 pixels left of and 20 pixels above the pin, so the annotation's filled box
        // must cover that spot.
        assertEquals(Color.rgb(0xee, 0xee, 0xee), bitmap.getPixel((int) pin.x - 15, (int) pin.y - 20));
        assertTrue(legend.getMeasureWidth() > 0);
        // Checks only that a non-trivial PNG was written, not what it contains.
        assertTrue(png.length() > 1000);
    }

    /**
     * Two stacked series that share a group name must form one stack per x, as in the first test.
     */
    @Test
    public void seriesWithEqualStackGroupsStackTogether() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartView view = new ChartView(activity);
        ChartArea area = view.addArea();
        ChartSeries north = new ChartSeries("North", new ChartStackedColumnType());
        ChartSeries south = new ChartSeries("South", new ChartStackedColumnType());
        // the same group name, as read from two separate places
        north.setAttribute(ChartStackedColumnType.STACK_GROUP, new String("Sales"));
        south.setAttribute(ChartStackedColumnType.STACK_GROUP, new String("Sales"));
        double[] n = { 12, 18, 9, 22, 15, 20 }, s = { 8, 10, 14, 12, 9, 16 };
        for (int i = 0; i < n.length; i++) {
            north.getPoints().add(new ChartPoint(i + 1, n[i]));
            south.getPoints().add(new ChartPoint(i + 1, s[i]));
        }
        view.getSeries().add(north);
        view.getSeries().add(south);

        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 400);
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // one stack per x: the fourth column is North 0..22 with South 22..34 on top, the axis 0..40
        assertEquals(40d, area.getDefaultYAxis().getScale().getRealMaximum(), 0d);
        Rect plot = area.getSeriesBounds();
        PointF southMiddle = new PointF(plot.left + plot.width() * 3.5f / 6f, plot.bottom - plot.height() * 28f / 40f);
        assertEquals(south.getBackColor(), bitmap.getPixel((int) southMiddle.x, (int) southMiddle.y));
    }

    @Test
    public void legendDrawsTheItemsOfANewProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartView view = new ChartView(activity);
        view.addArea();
        ChartSeries north = new ChartSeries("North", new ChartStackedColumnType());
        north.getPoints().add(new ChartPoint(1, 12));
        view.getSeries().add(north);
        final ChartLegend legend = new ChartLegend();
        view.getLegends().add(legend);

        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 400);
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Recorded after the first draw, which laid out the legend from the default items for the
        // single series.
        int widthBefore = legend.getMeasureWidth();

        // an item of three text cells: region, target and result
        legend.setItemsProvider(new LegendItemsProvider() {
            @Override
            public List<ChartLegendItem> getLegendItems() {
                // All three cells share the legend's own text paint, so they are measured with the
                // same font as the default items.
                return Collections.singletonList(new ChartLegendItem(new ChartLegendItem.TextCell("North", legend.getTextPaint(), 4),
                        new ChartLegendItem.TextCell("Target 20", legend.getTextPaint(), 4), new ChartLegendItem.TextCell("Reached 12", legend.getTextPaint(), 4)));
            }
        });
        view.draw(new Canvas(bitmap));

        assertTrue(legend.getMeasureWidth() > widthBefore);
    }

    /** a collection of strings whose listener logs "+item@index" for an added item and "-item@index" for a removed one */
    private static ChartCollection<String> logged(final List<String> log) {
        return new ChartCollection<String>((item, prevItem, index) -> log.add((item != null ? "+" + item : "-" + prevItem) + "@" + index));
    }

    @Test
    public void collectionReportsAnAppendedItemAtItsIndex() {
        List<String> log = new ArrayList<>();
        ChartCollection<String> items = logged(log);
        // Plain add appends, so the items are reported at indices 0 and 1.
        items.add("a");
        items.add("b");
        assertEquals(Arrays.asList("+a@0", "+b@1"), log);
    }

    @Test
    public void collectionReportsWhatRemoveAllRemoved() {
        List<String> log = new ArrayList<>();
        ChartCollection<String> items = logged(log);
        items.addAll(0, Arrays.asList("a", "b", "c", "b"));
        // Cleared after filling so that only the removals are checked.
        log.clear();
        // "x" is absent, but removing the two copies of "b" is enough to return true. Both are
        // reported at their positions before any removal, 1 and 3. Had each index been taken after
        // the earlier removal, the second would read 2.
        assertTrue(items.removeAll(Arrays.asList("b", "x")));
        assertEquals(Arrays.asList("-b@1", "-b@3"), log);
    }

    @Test
    public void collectionWithoutListenerTakesAnInsertedList() {
        // With a null listener, inserting at an index must still store the items in order and
        // return true.
        ChartCollection<String> items = new ChartCollection<String>(null);
        assertTrue(items.addAll(0, Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), items);
    }

    @Test
    public void collectionReportsAnAppendedList() {
        List<String> log = new ArrayList<>();
        ChartCollection<String> items = logged(log);
        items.addAll(0, Arrays.asList("a"));
        // Appending continues from the current size, so after "a" at 0 the new items are reported
        // at 1 and 2.
        items.addAll(Arrays.asList("b", "c"));
        assertEquals(Arrays.asList("+a@0", "+b@1", "+c@2"), log);
    }

    @Test
    public void zoomedAxisScrollsItsWindow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartView view = new ChartView(activity);
        ChartArea area = view.addArea();
        ChartSeries north = new ChartSeries("North", new ChartStackedColumnType());
        // Six points at x 1 to 6, all the same height, so the x axis covers the full data range.
        for (int i = 1; i <= 6; i++) {
            north.getPoints().add(new ChartPoint(i, 10));
        }
        view.getSeries().add(north);
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 400);
        // Drawn once before zooming, so the scale's real minimum and the plot bounds read below
        // come from a laid-out chart.
        view.draw(new Canvas(Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888)));

        // a window of 2 units at the start, dragged left by half the plot: it moves one unit on
        ChartAxisScale x = area.getDefaultXAxis().getScale();
        // A 2-unit window starting at the real minimum, so the visible range is min to min+2
        // before the scroll.
        x.setZoomSize(2d);
        x.setZoomPosition(x.getRealMinimum());
        Rect plot = area.getSeriesBounds();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, plot.centerX(), plot.centerY(), 0);
        // The whole plot width shows 2 units, so half the width is 1 unit. A positive distanceX
        // moves the window one unit toward higher values, to min+1 through min+3.
        new ChartGestureListener(view).onScroll(down, down, plot.width() / 2f, 0f);
        assertEquals(x.getRealMinimum() + 1d, x.getVisibleMinimum(), 1e-9);
        assertEquals(x.getRealMinimum() + 3d, x.getVisibleMaximum(), 1e-9);
    }
}
