package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Class specifies layout information and legend painting.
 * <p>
 * If you want specify legend at x axis use {@link Dock#Top} or {@link Dock#Bottom} and use {@link LayoutMode#Horizontal} or {@link LayoutMode#Auto} for auto determination
 * mode by dock value.
 * If you want specify legend at the left or right side use {@link Dock#Left} or {@link Dock#Right} dock value.
 * </p>
 */
public final class ChartLegend extends ChartLayoutElement implements INamedChartItem {

	public enum LayoutMode {
		/**
		 * Legend items will be arranged in vertical direction.
		 */
		Vertical,

		/**
		 * Legend items will be arranged in horizontal direction.
		 */
		Horizontal,

		/**
		 * If dock mode is top or bottom items will be arranged in horizontal direction.
		 */
		Auto ; 
	}

	/**
	 * Specifies desired layout mode of this legend item.
	 */
	private LayoutMode m_layoutMode = LayoutMode.Auto;

	/**
	 * Name of the legend.
	 */
	private String m_name = null;

	/**
	 * Space in pixels between legend items. Equal in horizontal and vertical direction.
	 */
	private int m_spacing = 4;

    /**
     * Size of the item grid, excluding the outer leading spacing and the background padding.
     */
    private int m_contentWidth = 0;

    private int m_contentHeight = 0;

	private Paint m_paint = new Paint();

	/**
	 * Background image.
	 */
	private Drawable m_backDrawable = null;

	/**
	 * Inner items owned by legend.
	 */
	private List<ChartLegendItem> m_genericItems = null;

	/**
	 * One width per cell column, taken as the maximum over all items, so cells line up across
	 * items.
	 */
	private final ArrayList<Integer> m_cellWidths = new ArrayList<Integer>();
	
	private Point m_itemSize = new Point();

	private TextPaint m_textPaint = new TextPaint();
	
	/**
	 * Items provider.
	 */
	private LegendItemsProvider m_itemsProvider;
    
    /**
     * Set by measure and read by draw, which lays items out row by row. draw therefore needs a
     * prior measure.
     */
    private int m_columnsCount;

    private int m_rowsCount;

    public ChartLegend(LegendItemsProvider anItemsProvider) {
		m_paint.setColor(Color.WHITE);
		m_textPaint.setColor(Color.WHITE);
		m_textPaint.setAntiAlias(true);
		
		m_itemsProvider = anItemsProvider;
		// The provider keeps a back reference to this legend.
		m_itemsProvider.setLegend(this);
	}

	public ChartLegend() {
		this(new LegendItemsProvider.SmartItemsProvider());
	}
	
	/** Set mode of layout of legend items */
	public void setLayoutMode(LayoutMode layoutMode) {
		m_layoutMode = layoutMode;
	}

	/** Gets the mode of layout of legend items */
	public LayoutMode getLayoutMode() {
		return m_layoutMode;
	}

	/**
	 * Sets a new legend items provider.
	 * 
	 * @param anItemsProvider
	 *            a new provider. Cannot be null.
	 * 
	 * @throws IllegalArgumentException
	 *             thrown in case when provider is null.
	 */
	public void setItemsProvider(LegendItemsProvider anItemsProvider) {
	    if (anItemsProvider == null) {
	        throw new IllegalArgumentException("provider");
	    }

	    // Detaches the old provider before the new one is attached, so only one provider refers to
	    // this legend.
	    m_itemsProvider.setLegend(null);
	    m_itemsProvider = anItemsProvider;
	    m_itemsProvider.setLegend(this);

	    // Drops cached items and requests a relayout so the next measure fetches them from the new
	    // provider.
	    invalidate();
	    invalidateChart(true);
	}

	/**
	 * Gets the legend items provider.
	 * 
	 * @return the provider.
	 */
	public LegendItemsProvider getItemsProvider() {
	    return m_itemsProvider;
	}
	
	@Override
	public String getName() {
		return m_name;
	}

	/** Sets the name of legend */
	@Override
	public void setName(String name) {
		if(m_chart != null) {
			// The name is checked against the chart's legends only while the legend is attached to
			// a chart.
			m_chart.getLegends().validateName(name);
		}
		
		m_name = name;
	}

	/**
	 * Sets legend item background.
	 */
	public void setBackDrawable(Drawable backVal) {
	    if(m_backDrawable != backVal) {
	        m_backDrawable = backVal;
	        invalidateChart(true);
	    }
	}

	/** Gets the legend item background */
	public Drawable getBackDrawable() {
		return m_backDrawable;
	}

	/**
	 * Gets editable item of legend text paint.
	 * Used as font for all text cells of legend item.
	 */
	public TextPaint getTextPaint() {
		return m_textPaint;
	}

	@Override
    public void measure(Point availableSize) {
	    List<ChartLegendItem> items = getItems();

	    Rect padding = new Rect();
	    Point itemSize = new Point();
        if(m_backDrawable != null) {
            m_backDrawable.getPadding(padding);
        }

        m_cellWidths.clear();
        m_itemSize.set(0, 0);

        for (ChartLegendItem item : items) {
            ArrayList<ChartLegendItem.Cell> cells = item.m_cells;
            int cellsSize = cells.size();
            for (int colIndex = 0; colIndex < cellsSize; colIndex++) {
                ChartLegendItem.Cell cell = cells.get(colIndex);
                // A null cell measures 0x0 but still occupies its column index.
                if(cell == null) {
                    itemSize.set(0, 0);
                } else {
                    cell.measure(itemSize);
                }

                // Every item uses the height of the tallest cell across all items.
                m_itemSize.y = Math.max(m_itemSize.y, itemSize.y);
                if(m_cellWidths.size() > colIndex) {
                    Integer width = m_cellWidths.get(colIndex);
                    m_cellWidths.set(colIndex, Math.max(itemSize.x, width));
                } else {
                    m_cellWidths.add(itemSize.x);
                }
            }
        }

        // Item width is the sum of the shared column widths.
        for (Integer w : m_cellWidths) {
            m_itemSize.x += w;
        }

        // determination of effective layout mode
        boolean isHorizontal = m_layoutMode == LayoutMode.Horizontal || m_layoutMode == LayoutMode.Auto && m_dock.vertical == false;

        int columnsCount = 0;
        int rowsCount = 0;
        if(isHorizontal) {
            // Example: width 300, spacing 4, no padding, item width 60 gives (300-4)/64 = 4
            // columns. With 10 items that makes ceil(10/4) = 3 rows.
            columnsCount = MathUtils.clamp((availableSize.x - m_spacing - padding.left - padding.right) / (m_itemSize.x + m_spacing), 1, items.size());
            rowsCount = MathUtils.clamp((int)Math.ceil((float) items.size() / columnsCount), 1, items.size());
        } else {    // isVertical
            rowsCount = MathUtils.clamp((availableSize.y - m_spacing - padding.top - padding.bottom) / (m_itemSize.y + m_spacing), 1, items.size());
            columnsCount = MathUtils.clamp((int)Math.ceil((float)items.size() / rowsCount), 1, items.size());
        }

        // apply arranged items
        m_columnsCount = columnsCount;
        m_rowsCount = rowsCount;

        // Each column adds one trailing spacing. The measured size adds one leading spacing plus
        // padding, so 4 columns of 64 measure 260 wide.
        m_contentWidth = columnsCount * (m_itemSize.x + m_spacing);
        m_contentHeight = m_rowsCount * (m_itemSize.y + m_spacing);

        m_measuredWidth = m_contentWidth + m_spacing + padding.left + padding.right;
        m_measuredHeight = m_contentHeight + m_spacing + padding.top + padding.bottom;

        // Reports the measured size back through the same Point.
        availableSize.set(m_measuredWidth, m_measuredHeight);
    }

	/** Draws legend on canvas */
	public void draw(Canvas canvas) {
	    List<ChartLegendItem> items = getItems();

        Rect padding = new Rect();

        int x = m_bounds.left + m_spacing;
        int y = m_bounds.top + m_spacing;
        if(m_backDrawable != null) {
            m_backDrawable.getPadding(padding);
            // The background fills the whole bounds, while items start after one spacing plus the
            // left and top padding.
            m_backDrawable.setBounds(m_bounds);
            m_backDrawable.draw(canvas);

            x += padding.left;
            y += padding.top;
        }

        int itemsCount = items.size();
	    for (int itemIndex = 0; itemIndex < itemsCount; itemIndex++) {
	        ChartLegendItem item = items.get(itemIndex);
	        // padding is reused as the cell rect once its values have been consumed. Example: item
	        // 5 with 4 columns lands in column 1, row 1.
	        padding.left = x + ((m_itemSize.x + m_spacing) * (itemIndex % m_columnsCount));
            padding.top = y + ((m_itemSize.y + m_spacing) * (itemIndex / m_columnsCount));
            padding.bottom = padding.top + m_itemSize.y;
            int cellsCount = item.m_cells.size();
            for (int cellIndex = 0; cellIndex < cellsCount; cellIndex++) {
                ChartLegendItem.Cell cell = item.m_cells.get(cellIndex);
                // The cell width comes from the shared column widths, so every item has at most as
                // many cells as measure counted.
                padding.right = padding.left + m_cellWidths.get(cellIndex);

                if (cell != null) {
                    cell.draw(canvas, padding);
                }

                padding.left = padding.right;
            }
        }
	}

    protected void invalidate() {
	    // Clears the cache only. Items are fetched again on the next getItems call.
	    m_genericItems = null;
	}

	private List<ChartLegendItem> getItems() {
	    if(m_genericItems == null) {
	        m_genericItems = m_itemsProvider.getLegendItems();

	        if(m_genericItems == null) {
	            // A provider must return a list, possibly empty, never null.
	            throw new NullPointerException("Legend items provider cannot retrun null for legend items");
	        }
	    }

	    return m_genericItems;
	}

    @Override
    protected void inflateAttributes(Resources res, String attrName, int index, AttributeSet attributes) {
        if ("name".equalsIgnoreCase(attrName)) {
            setName(attributes.getAttributeValue(index));
        } else if ("background".equalsIgnoreCase(attrName)) {
            int resId = attributes.getAttributeResourceValue(index, -1);
            if (resId != -1 && res != null) {
                // Only a resource reference is accepted. The field is set directly, so no
                // invalidation is requested.
                m_backDrawable = res.getDrawable(resId);
            }
        }

        super.inflateAttributes(res, attrName, index, attributes);
    }

    @Override
    protected void setChart(ChartEngine aChart) {
        // The listener moves from the old chart to the new one, so only the current chart sends
        // notifications.
        if (m_chart != null) {
            m_chart.removeNotificationListener(m_listener);
        }

        super.setChart(aChart);

        if (m_chart != null) {
            m_chart.addNotificationListener(m_listener);
        }
    }

    private final INotificationListener m_listener = new INotificationListener() {
        @Override
        public void onNotify(int aFlag) {
            // The provider decides which flags affect its items. On a match, the items are
            // refetched and a size-changing invalidation is requested whether or not the legend is
            // visible.
            if (m_itemsProvider.needUpdate(aFlag)) {
                invalidate();

                m_chart.invalidate(1);
            }
        }
    };
}
