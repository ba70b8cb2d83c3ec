package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.Alignment;

import java.util.Hashtable;

/**
 * this is abstract class, it helps to support formatting of various elements on the chart.
 */
public abstract class ChartPointAttributes extends ChartElement {

	/** set this if property changed */
	protected static final int ACTION_PROPERTY_CHANGED = 1;
	/** set this for an unknown action */
	protected static final int ACTION_UNKNOWN = 0 ;

	// default initializations
	private static final int         c_backColor = Color.WHITE;
	private static final int        c_borderColor = Color.TRANSPARENT;
	private static final int        c_lineWidth = 2;
	private static final boolean    c_showLabel = false;
	private static final Integer    c_labelPadding = 4;
	private static final Alignment  c_hLabelAlignment = Alignment.Center ;
	private static final Alignment  c_vLabelAlignment = Alignment.Center ;
	private static final Point      c_markerSize = new Point(10,10);
	private final static Paint      c_defPaint = new Paint();

	static {
		c_defPaint.setColor( Color.WHITE );
	}

	/** base attributes */
	private ChartPointAttributes m_baseAttributes = null;
	/** custom attributes */
	private Hashtable<ChartCustomAttribute<?>, Object> m_customAttributes = null;

	/** back color for point */
	private Integer m_backColor = null;
	/** background for point */
	private Drawable m_backDraweble = null;
	/** filter enabled flag */
	private Boolean m_backFilterEnabled = null;
	/** marker drawable to be used for value mark */
	private Drawable m_markerDraweble = null;
	/** label background */
	private Drawable m_labelBackground = null;
	/** border color for point */
	private Integer m_borderColor = null;
	/** line width for point */
	private Integer m_lineWidth = null;
	/** effect for line and borders */
	private PathEffect m_effects = null;
	/** text for the label for point */
	private String m_label = null;
	/** should be the label shown */
	private Boolean m_showLabel = null;
	/** horizontal align of the Label. when null default or base will be used */
	private Alignment m_hLabelAlignment = null;
	/** vertical align of the Label. when null default or base will be used */
	private Alignment m_vLabelAlignment = null;
	/** marker size */
	private Point m_markerSize = null;

    /** the padding */
    private Integer m_labelPadding = null;

    /** Custom tag data */
    private Object m_tag = null;

    /** draw paint for the text */
    private Paint m_markerPaint = null;

	/** format for label */
	private ChartStringFormat m_labelFormat = null;

	/**
	 * retrieves any custom user-defined attributes for marker
	 * @param attribute that should be retrieved
	 * @return value of the attribute; the local one, the base one or the attribute default
	 */
	public <TValue> TValue getAttribute(final ChartCustomAttribute<TValue> attribute) {
		// Lookup order is local map, then the base chain, then the attribute's DefaultValue. A key
		// stored with a null value still counts as local here, so it hides the base and default
		// values.
		TValue res = null;

		// retrieve from our local custom attributes
		if (null != m_customAttributes && m_customAttributes.containsKey(attribute)) {
			// Unchecked cast. It holds because setAttribute only stores a value typed to its key,
			// and inflation passes the value returned by the attribute's own parse.
			res = (TValue) m_customAttributes.get(attribute);
			// retrive from base
		} else if (null != m_baseAttributes) {
			res = m_baseAttributes.getAttribute(attribute);
			// just use default
		} else {
			res = attribute.DefaultValue;
		}
		return res;
	}

    /**
     * Custom attribute that is linked to the series. It is used by some of the render strategies
     * to customize the elements.
     * @param attribute binded custom attribute
     * @param value new value to be assigned
     * @param <TValue> render strategy specific
     */
    public <TValue> void setAttribute(final ChartCustomAttribute<TValue> attribute, final TValue value) {
        if (null == m_customAttributes) {
            m_customAttributes = new Hashtable<ChartCustomAttribute<?>, Object>();
        }
        m_customAttributes.put(attribute, value);
        // The new value is passed on to onChanged. The key argument stays null, as in every other
        // setter here.
        onChanged(ACTION_PROPERTY_CHANGED, null, value);
    }

	/**
	 * retrieves backcolor
	 */
	public int getBackColor() {
		// Going through getLocalBackColor lets a subclass replace the local value and still keep
		// the base and default fallback below.
		Integer res = getLocalBackColor();
		if (null == res) {
			// retrieve from base
			if (null != m_baseAttributes) {
				return m_baseAttributes.getBackColor();
			} else {
				return c_backColor;
			}
		}
		return res.intValue();
	}

	/**
	 * specify the Back Color for value mark
	 */
	public void setBackColor(Integer value) {
		// This compares boxed Integer references, not values. An equal color in a different
		// Integer instance still counts as a change and fires onChanged. Small values taken from
		// the Integer cache compare as the same object and fire nothing.
		if (m_backColor != value) {
			m_backColor = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

    /***
     * specify a custom data linked to the series. usefull for saving any custom data
     * to be used outside of the chart.
     * @param value custom series tag
     */
    public void setTag(final Object value) {
        m_tag = value;
    }

    /**
     * Custom tag data
     */
    public Object getTag() {
        return m_tag;
    }

    /** retrieves backgroung drawable */
    public Drawable getBackDrawable() {
        Drawable res = m_backDraweble;
        if (null == res) {
            if (null != m_baseAttributes) {
                res = m_baseAttributes.getBackDrawable();
            }
        }
        return res;
    }

	/** specify the figure of for value mark */
	public void setBackDrawable(Drawable value) {
        if (m_backDraweble != value) {
            // Detach the callback from the outgoing drawable before swapping it. Otherwise the old
            // drawable would keep calling the chart after it stops being used.
            setDrawableCallBack(m_backDraweble, null);
            m_backDraweble = value;
            // getChart() may be null before the element is attached to a chart. In that case the
            // new drawable gets a null callback until setChart runs.
            setDrawableCallBack(m_backDraweble, getChart());

            onChanged(ACTION_PROPERTY_CHANGED, null, null);
        }
	}

	/** retrieves label background drawable */
	public Drawable getLabelBackground() {
		Drawable res = m_labelBackground;
		if (null == res) {
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getLabelBackground();
			}
		}
		return res;
	}

	/** specify the background of the label */
	public void setLabelBackground(Drawable value) {
		if (m_labelBackground != value) {
            // Same detach-then-attach order as setBackDrawable, so only the current drawable stays
            // linked to the chart.
            setDrawableCallBack(m_labelBackground, null);
			m_labelBackground = value;
            setDrawableCallBack(m_labelBackground, getChart());

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/** retrieves the padding between the Point and Label bounds */
	public Integer getLabelPadding() {
		Integer res = m_labelPadding;
		if (null == res) {
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getLabelPadding();
			} else {
				// The fallback ends in the shared default of 4 only at the root of the base chain.
				// Every element with no base and no local value gets that same value.
				res = c_labelPadding;
			}
		}
		return res;
	}

	/** specify the padding between the Point and Label bounds */
	public void setLabelPadding(final Integer value) {
		// Reference comparison on Integer, as in setBackColor.
		if (m_labelPadding != value) {
		    m_labelPadding = value;

			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

    /**
     * setup paint for marker
     * @param value paint for marker
     */
    public void setMarkerPaint(final Paint value) {
        if (m_markerPaint != value) {
            m_markerPaint = value;
            onChanged(ACTION_PROPERTY_CHANGED, null, null);
        }
    }

    /**
     * retrieve paint for marker painting. reserved for marker behavior
     * @return paint for marker
     */
    public Paint getTextPaint() {
        // Reading is done through getTextPaint, even though the paint is set with setMarkerPaint.
        // Both use the same field.
        Paint res = m_markerPaint;
        if (null == res) {
            if (null != m_baseAttributes) {
                res = m_baseAttributes.getTextPaint();
            } else {
                // c_defPaint is one static Paint shared by every instance with no local or base
                // paint. A caller that changes it changes it for all of them.
                res = c_defPaint;
            }
        }
        return res;
    }

    /** retrieves marker drawable */
    public Drawable getMarkerDrawable() {
        Drawable res = m_markerDraweble;
        if (null == res) {
            if (null != m_baseAttributes) {
                res = m_baseAttributes.getMarkerDrawable();
            }
        }
        return res;
    }

	/** specify the figure of for value mark */
	public void setMarkerDrawable(Drawable value) {
        if (m_markerDraweble != value) {
            // Same callback swap order as the other drawable setters.
            setDrawableCallBack(m_markerDraweble, null);
            m_markerDraweble = value;
            setDrawableCallBack(m_markerDraweble, getChart());

            onChanged(ACTION_PROPERTY_CHANGED, null, null);
        }
	}

	/** specify the maximum size of the marker for the value */
	public Point getMarkerSize() {
		Point res = m_markerSize;
		if (null == res) {
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getMarkerSize();
			} else {
				// The shared static Point is returned itself. A caller that changes its x or y
				// changes the default size of 10x10 for every root element.
				res = c_markerSize;
			}
		}
		return res;
	}

    /**
     * specify the maximum size of the marker for the value
     * @param value the marker maximum size
     */
    public void setMarkerSize(final Point value) {
        // Reference comparison. Passing the same Point object after changing its fields fires no
        // notification.
        if (m_markerSize != value) {
            m_markerSize = value;
            onChanged(ACTION_PROPERTY_CHANGED, null, null);
        }
    }

	/** horizontal align of the Label */
	public Alignment getHLabelAlignment() {
		Alignment res = m_hLabelAlignment;
		if (null == res) {
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getHLabelAlignment();
			} else {
				res = c_hLabelAlignment;
			}
		}
		return res;
	}

	/** horizontal align of the Label */
	public void setHLabelAlignment(Alignment value) {
		if (m_hLabelAlignment != value) {
			m_hLabelAlignment = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/** vertical align of the Label */
	public Alignment getVLabelAlignment() {
		Alignment res = m_vLabelAlignment;
		if (null == res) {
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getVLabelAlignment();
			} else {
				res = c_vLabelAlignment;
			}
		}
		return res;
	}

	/** vertical align of the Label */
	public void setVLabelAlignment(Alignment value) {
		if (m_vLabelAlignment != value) {
			m_vLabelAlignment = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * retrieves border color
	 */
	public int getBorderColor() {
		Integer res = m_borderColor;
		if (null == res) {
			// retrieve from base
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getBorderColor();
			} else {
				res = c_borderColor;
			} 
		}
		// res cannot be null here, because both branches assign a value. Unboxing is therefore
		// safe.
		return res.intValue();
	}

	/**
	 * specify the border color for elements
	 */
	public void setBorderColor(Integer value) {
		if (m_borderColor != value) {
			m_borderColor = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * retrieves line width
	 */
	public int getLineWidth() {
		Integer res = m_lineWidth;
		if (null == res) {
			// retrieve from base
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getLineWidth();
			} else {
				res = c_lineWidth;
			} 
		}
		return res.intValue();
	}

	/**
	 * Line width value
	 * @param value the line width
	 */
	public void setLineWidth(Integer value) {
		if (m_lineWidth != value) {
			m_lineWidth = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * Sets additional drawing effects
	 * @param effect new effect
	 */
	public void setPathEffect(PathEffect effect) {
		if (m_effects != effect) {
			m_effects = effect;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/**
	 * retrieves effects that are applied to the lines or fills
	 */
	public PathEffect getPathEffect() {
		PathEffect res = m_effects;
		if (null == res) {
			// retrieve from base
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getPathEffect();
			}
		}
		return res;
	}

	/** should be the label shown? */
	public boolean getShowLabel() {
		Boolean res = m_showLabel;
		if (null == res) {
			// retrieve from base
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getShowLabel();
			} else {
				res = c_showLabel;
			} 
		}
		return res.booleanValue();
	}

	/** should label be shown for point */
	public void setShowLabel(Boolean value) {
		// Reference comparison on Boolean. Boolean.valueOf instances are shared, so in practice
		// equal values do not notify.
		if (m_showLabel != value) {
			m_showLabel = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/** label identifying the point */
	public String getLabel() {
		String res = m_label;
		if (null == res) {
			if (null != m_baseAttributes) {
				res = m_baseAttributes.getLabel();
			} 
		}
		return res;
	}

	/** label identifying the point */
	public void setLabel(String value) {
		// This compares String references, not contents. An equal label held in a different String
		// object still fires onChanged.
		if (m_label != value) {
			m_label = value;
			onChanged(ACTION_PROPERTY_CHANGED, null, null);
		}
	}

	/** format for the label */
	public String getLabelFormat() {
		final ChartStringFormat format = getLabelFormatInst();
		return ( null == format ? null : format.Pattern );
	}

	/** format for the label */
	public void setLabelFormat(final String value) {
		// A new ChartStringFormat is built on every call. onChanged fires even when the pattern is
		// unchanged.
		if (value == null) {
			m_labelFormat = null;
		} else {
			m_labelFormat = new ChartStringFormat(value);
		}
		onChanged(ACTION_PROPERTY_CHANGED, null, null);
	}

	/**
	 * Label format engine, local or inherited from base
	 */
	protected ChartStringFormat getLabelFormatInst() {
		ChartStringFormat result = m_labelFormat;
		if (null == result) {
			if (null != m_baseAttributes) {
				result = m_baseAttributes.getLabelFormatInst();
			}
		}
		return result; 
	}

	/**
	 * retrieves enabled state of post processing and backfilters
	 */
	public boolean isBackFilterEnabled() {
		Boolean res = m_backFilterEnabled;
		if (null == res) {
			// retrieve from base
			if (null != m_baseAttributes) {
				res = m_baseAttributes.isBackFilterEnabled();
			} else {
				// The default is false when no element in the chain sets the flag.
				res = false;
			} 
		}
		return res.booleanValue();
	}

	/**
	 * specify the if backgroun filter should be enabled
	 */
	public void setBackFilterEnabled(Boolean value) {
		// Unlike the other setters, this sends no onChanged, so listeners are not told about the
		// change.
		m_backFilterEnabled = value;
	}

	/**
	 * clears all he values.
	 */
	public void reset() {
		// Only local values are cleared, so every getter falls back to the base or the defaults
		// again. The base link stays in place, and the old drawables keep their chart callbacks.
		// No change notification is raised.
		m_customAttributes = null;
		m_backColor = null;
		m_backDraweble = null;
		m_backFilterEnabled = null;
		m_markerDraweble = null;
		m_labelBackground = null;
		m_borderColor = null;
		m_lineWidth = null;
		m_label = null;
		m_showLabel = null;
		m_hLabelAlignment = null;
		m_vLabelAlignment = null; 
		m_markerSize = null;
		m_labelPadding = null;
		m_markerPaint = null;
		m_labelFormat = null;
		m_tag = null;
	}

	/** sets value for the base attributes */
	protected void setBaseAttributes(final ChartPointAttributes value) {
		m_baseAttributes = value;
	}

	/**
	 * retrieve the locally defined back color
	 */
	protected Integer getLocalBackColor() {
		return m_backColor;
	}

	/**
	 * Retrieve the label after the format was applied
	 * @return formatted label
	 */
	protected String getFormatedLabel() {
		final ChartStringFormat format = getLabelFormatInst();
		// With no format in the local chain or the base chain, this falls back to the local label
		// only, not to the inherited one that getLabel would return.
		return ( null != format ? format.toString( this ) : m_label);
	}

	/**
	 * inflates the attributes of the object
	 */
	@Override
	protected void inflateAttributes(final Resources resources, final String attName, final int index, final AttributeSet attrs) {
		if ("background".equalsIgnoreCase(attName)) {
			// -1 marks a missing or non-reference value. The drawable is loaded only when there is
			// a real resource id and Resources are available.
			final int ref = attrs.getAttributeResourceValue(index, -1);
			if ( (-1 != ref) && null != resources) {
				setBackDrawable(resources.getDrawable(ref));
			}
		} else if("filter".equalsIgnoreCase(attName)) {
			// This sets the field directly, so no onChanged fires during inflation.
			m_backFilterEnabled = attrs.getAttributeBooleanValue(index, false );
		} else if ("marker".equalsIgnoreCase(attName)) {
			final int ref = attrs.getAttributeResourceValue(index, -1);
			if ( (-1 != ref) && null != resources) {
				setMarkerDrawable(resources.getDrawable(ref));
			}
		} else if ("markersize".equalsIgnoreCase(attName)) {
			final String str = attrs.getAttributeValue(index);
			// Accepts "w,h" or a single "n" that is used for both sides. For example "12, 8" gives
			// 12x8, and "6" gives 6x6. Tokens that are not numeric throw NumberFormatException.
			final String[] tokens = str.split(",");

			final Point size = new Point();
			if (tokens.length > 1) {
				size.x = Integer.parseInt(tokens[0].trim());
				size.y = Integer.parseInt(tokens[1].trim());
			} else {
				size.x = size.y = Integer.parseInt(tokens[0].trim()); 
			}
			setMarkerSize(size);
		} else if ("showlabel".equalsIgnoreCase(attName)) {
			setShowLabel( attrs.getAttributeBooleanValue(index, false ));
		} else if ("color".equalsIgnoreCase(attName)) {
			// A color that can't be read becomes 0, which is stored as a real local value and
			// hides the base color.
			setBackColor( attrs.getAttributeIntValue(index, 0) );
		} else if ("border".equalsIgnoreCase(attName)) {
			setBorderColor( attrs.getAttributeIntValue(index, 0) );
		} else if ("linewidth".equalsIgnoreCase(attName)) {
			setLineWidth( attrs.getAttributeIntValue(index, 0) );
		} else if ("halign".equalsIgnoreCase(attName)) {
			// valueOf needs the exact enum constant name and is case-sensitive. An unknown name
			// throws IllegalArgumentException.
			setHLabelAlignment( Alignment.valueOf( attrs.getAttributeValue(index) ) );
		} else if ("valign".equalsIgnoreCase(attName)) {
			setVLabelAlignment( Alignment.valueOf( attrs.getAttributeValue(index) ) );
        } else {
            // inflate custom attributes
            ChartCustomAttribute<?> customAttribute = ChartCustomAttribute.findAttribute(attName);
            // Names that match no known attribute and no registered custom attribute are ignored
            // without notice.
            if ( null != customAttribute ) {
                // create typed attribute and parse the string value
                @SuppressWarnings("unchecked")
                ChartCustomAttribute<Object> temp = (ChartCustomAttribute<Object>) customAttribute;
                setAttribute(temp, temp.parse( attrs.getAttributeValue(index) ) );
            }
		}
	}

    /**
     * Call again whenever the owning chart changes, so all three drawables point their callbacks
     * at the new engine. Passing null detaches them.
     */
    protected void setChart(final ChartEngine ce) {
        setDrawableCallBack(m_backDraweble, ce);
        setDrawableCallBack(m_labelBackground, ce);
        setDrawableCallBack(m_markerDraweble, ce);
    }

    private static void setDrawableCallBack(Drawable figure, final ChartEngine ce) {
        if (null != figure) {
            if (null != ce) {
                // The engine's shared DrawableCallback receives invalidation requests from the
                // drawable.
                figure.setCallback(ce.DrawableCallback);
            } else {
                figure.setCallback(null);
            }
        }
    }

    /**
	 * Override to get the event call back notification
	 */
	protected void onChanged(final int action, final Object key, final Object value) {
		// by default method does nothing
	}
}
