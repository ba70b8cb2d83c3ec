/*
 * Reads the app's GUI customization settings from AppConfig and turns them into colors, a title, a
 * splash bitmap and tinted toolbar icons, falling back to resource defaults whenever a setting is
 * empty or unusable. Colors are stored as hex strings under "guicustom..." keys: each getter first
 * loads its resource default, then replaces it with the parsed setting if one is present. Setters
 * write the raw string back to AppConfig, and each reset method writes an empty string so the
 * matching getter returns to its default. applyPrimaryColor and applyAccentColor push the resolved
 * colors onto live views, and the icon getters tint drawables with the toolbar foreground color.
 * One shared instance, created on first use, holds the application context that every resource
 * lookup goes through.
 */
package com.belsaro.mdc.android.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.gui.toolbar.ColorizedToolbar;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.util.StatusBarUtils;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;

public class AppGuiCustomization implements AppConfig.ParamsKeys {

    /**
     * Upper and lower bounds for the status bar alpha; updateStatusBarColor clamps into this range
     * and the private setStatusBarColor always uses the lower bound.
     */
    private static final int STATUS_BAR_MAX_ALPHA = 190;
    private static final int STATUS_BAR_MIN_ALPHA = 30;
	/**
	 * Shared instance, created lazily by getInstance and kept for the life of the process.
	 */
	private static AppGuiCustomization instance = null;
	/**
	 * Application context from App.getInstance(), used for every getResources() and getString()
	 * call; it is set once in _init before any getter can run.
	 */
	private Context mContext = null;
	
	private AppGuiCustomization() {
		_init(true);
	}

	private void _init(final boolean recreate) {
        mContext = App.getInstance();
	}
	
	/**
	 * Builds the instance on the first call and returns the same one afterwards; the check and the
	 * assignment are not synchronized.
	 */
	public static AppGuiCustomization getInstance() {
		if (instance == null)
			instance = new AppGuiCustomization();
		return instance;
	}

	private void setStatusBarColor(Activity activity) {
		// Applies the primary color at the minimum alpha of 30; callers that need another alpha
		// use updateStatusBarColor instead.
		StatusBarUtils.setStatusBarColor(activity,  getPrimaryColor(), STATUS_BAR_MIN_ALPHA);
	}

	/**
	 * Set the status bar color, based on the given alpha and the primary color
	 * @param activity
	 * @param alpha
	 */
	public void updateStatusBarColor(Activity activity, int alpha) {
		// Clamps alpha into the range 30 to 190 before use, so for example 0 becomes 30 and 255
		// becomes 190, while 100 passes through unchanged.
		if (alpha < STATUS_BAR_MIN_ALPHA)
			alpha = STATUS_BAR_MIN_ALPHA;
		if (alpha > STATUS_BAR_MAX_ALPHA)
			alpha = STATUS_BAR_MAX_ALPHA;
			
		StatusBarUtils.setStatusBarColor(activity, getPrimaryColor(), alpha);
	}

	/**
	 * Apply Primary color to the toolbar, the status bar and the tabs.
	 * 
	 * @param activity
	 */
	public void applyPrimaryColor(Activity activity) {
		// Each styling step has its own try block, so a failure in one, such as a
		// ClassCastException when the activity is not a FrmModel or a null toolbar, does not stop
		// the others; within this first block, though, the status bar is skipped if setting the
		// toolbar background throws.
		try {
            ((FrmModel)activity).getToolbar().setBackgroundColor( getToolbarBackgroundColor() );
            setStatusBarColor(activity);
		} catch (Exception e) {}
        try {
            // Tints the toolbar's title and icons with the foreground color, which may be the
            // light or dark default or a configured hex value.
            ColorizedToolbar.colorizeToolbar( ((FrmModel)activity).getToolbar(), getToolbarForegroundColor(), activity);
        } catch (Exception e) {}
		try {
			// The tab bar is optional, so a layout without R.id.tabBar simply skips this step.
			TabLayout tabLayout = activity.findViewById(R.id.tabBar);
			if(tabLayout != null)
				tabLayout.setBackground( new ColorDrawable( getPrimaryColor() ) );
			// The selected-tab indicator is recolored only when the accent color is non-zero; a
			// zero accent leaves the indicator at whatever color it already has.
			if(tabLayout != null)
				if( getAccentColor() != 0 )
					tabLayout.setSelectedTabIndicatorColor( getAccentColor() );
		} catch (Exception e) {}
	}
	
	/**
	 * Apply accent color to everything which can be colored.
	 * 
	 * @param view
	 */
	public void applyAccentColor(final View view) {
		try {
            // Throwable rather than Exception is caught here, so even errors raised while coloring
            // the view tree are ignored and the view keeps its current colors.
            ColorHelper.applyAccentColor(view, getAccentColor());
		} catch (Throwable e) {
			//NEVER MIND!
		}
	}
	

	
	/**
	 * Always decodes the bundled splash first, so that bitmap is returned whenever no custom path
	 * is configured, the file is missing, or anything below throws.
	 */
	public BitmapCustomization getSplashImage() {
		boolean isCustomized = false;
		Bitmap bitmapSplash = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mdc_splash);

		try {
			// The configured path is relative to the download folder; backslashes are turned into
			// slashes and a single leading slash is dropped, so "\splash\logo.png" resolves to
			// "<download folder>/splash/logo.png".
			String path = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomsplashimage"));
			if (path.length() > 0) {
				//Get path to splash images
				path = StringUtils.replace(path, "\\", "/");
				//If start with /, strip it
				if (path.startsWith("/"))
					path = path.length() > 1 ?  path.substring(1) : "";
				//Full path
				File fImg = new File(AppResources.getDownloadFolder() + "/" + path);
				//Use external image if exists
		        if (fImg.exists()) {
					// The custom file replaces the default and the result is flagged as customized
					// only when the file exists on disk.
					bitmapSplash = BitmapFactory.decodeFile(fImg.getAbsolutePath());
					isCustomized = true;
		        }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new BitmapCustomization(isCustomized, bitmapSplash);
	}
	

	
	/**
	 * Check if the primary (action bar) color has been configured
	 * 
	 * @return  true if the default color has been override, false otherwise
	 */
	private boolean isOverridePrimaryColor() {
		// Any non-blank value counts as an override, even one that later fails to parse as hex;
		// getAccentColor relies on this to decide whether to fall back to the primary color.
		return !StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbarcolor")).isEmpty();
	}
	
	/**
	 * Return the separator bar color.
	 * If the color is not configured or not valid, return -1
	 * 
	 * @return int
	 */
	public int getSeparatorBarColor() {
		// The value -1 means "not configured or not parseable"; note that a configured "FFFFFF"
		// also yields -1, since 0xFFFFFF - 0x1000000 = -1.
		int color = -1;
		try {
			String colorStr = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomseparatorbarcolor")); 
			if (colorStr.length() > 0){
				// Parses a six-digit RRGGBB string and subtracts 0x1000000, which sets the alpha
				// byte to FF: "FF0000" gives 16711680 - 16777216 = -65536, that is 0xFFFF0000,
				// opaque red. Strings too large for a signed int, such as eight hex digits
				// starting with 8 to F, throw and leave the default.
				color = Integer.parseInt(colorStr, 16) - 0x1000000;
			}
		} catch (Exception e) {}
		return color;
	}
	
	/**
	 * Selected thumbnails share the separator bar color, including its -1 "not configured" value.
	 */
	public int getThumbnailBorderSelectedColor() {
		return getSeparatorBarColor();
	}

    /**
     * Stores the raw string without checking it; a failure to save is printed and otherwise
     * ignored.
     */
    public void setToolbarForegroundColor(String color)  {
        try {
            AppConfig.getInstance().setValue("guicustomtoolbarforegroundcolor", color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty string makes getToolbarForegroundColor fall back to the dark-icon flag or the light
     * default.
     */
    public void resetToolbarForegroundColor( ) {
        setToolbarForegroundColor("");
    }

    /**
     * Return the foreground color of the toolbar
     *
     * @return
     */
    public int getToolbarForegroundColor() {
        // Resolution order: an explicit "guicustomtoolbarforegroundcolor" hex value wins;
        // otherwise "guicustomdarkactionbaricon" greater than 0 selects the dark resource color;
        // otherwise the light resource color set here is kept.
        int result = mContext.getResources().getColor(R.color.toolbarForegroundColorLight);
        String sColor = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomtoolbarforegroundcolor"));
        try {
            if(!sColor.isEmpty()) {
                // Same six-digit hex to opaque ARGB conversion as in getSeparatorBarColor; a parse
                // failure lands in the catch block and the light default is returned without
                // consulting the dark-icon flag.
                result = Integer.parseInt(sColor, 16) - 0x1000000;
            } else {
                boolean useDarkActionBarIcon = AppConfig.getInstance().getIntValue("guicustomdarkactionbaricon", 0) > 0;
                if(useDarkActionBarIcon) {
                    result = mContext.getResources().getColor(R.color.toolbarForegroundColorDark);
                }
            }
        } catch (Exception e) {
            // Do nothing. Default color has been already setted in the first lines
        }
        return result;
    }

    /**
     * Primary, navigation-selected and toolbar-background colors all read this one key, so
     * changing it recolors all three at once.
     */
    public void setPrimaryColor(String color)  {
        try {
            AppConfig.getInstance().setValue("guicustomactionbarcolor", color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty value makes each color read from "guicustomactionbarcolor" return to its own
     * resource default, and getAccentColor stops falling back to primary.
     */
    public void resetPrimaryColor( ) {
        setPrimaryColor("");
    }

	/**
	 * Return the primary color (used for the action bar which)
     * In order of priority:
     * -> Look for the definition of "guicustomactionbarcolor"
     * -> Look for the definition of "res/values/*.xml
     *
     * @return int
	 */
	public int getPrimaryColor() {
        // Defaults to R.color.colorPrimary; only the default resource differs from the next two
        // getters, which share the same configuration key.
        int result = mContext.getResources().getColor(R.color.colorPrimary);
        String sColor = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbarcolor"));
        if(!sColor.isEmpty()) {
            try {
                result = Integer.parseInt(sColor, 16) - 0x1000000;
            } catch (Exception e) {
                // Do nothing. Default color has been already setted in the first lines
            }
        }
        return result;
	}

    /**
     * Return the primary color (used for the selected item of the navigation drawer)
     * In order of priority:
     * -> Look for the definition of "guicustomactionbarcolor"
     * -> Look for the definition of "res/values/*.xml
     *
     * @return int
     */
    public int getNavigationMenuSelectedItemColor() {
        // Defaults to the navigation-menu resource color but is overridden by the same
        // "guicustomactionbarcolor" value as the primary color.
        int result = mContext.getResources().getColor(R.color.navigationMenuSelectedItemColor);
        String sColor = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbarcolor"));
        if(!sColor.isEmpty()) {
            try {
                result = Integer.parseInt(sColor, 16) - 0x1000000;

            } catch (Exception e) {
                // Do nothing. Default color has been already setted in the first lines
            }
        }
        return result;
    }

    /**
     * Return the background color of the toolbar
     * In order of priority:
     * -> Look for the definition of "guicustomactionbarcolor"
     * -> Look for the definition of "res/values/*.xml
     * @return
     */
    public int getToolbarBackgroundColor() {
        // Defaults to the toolbar background resource color and shares the primary color's
        // configuration key.
        int result = mContext.getResources().getColor(R.color.toolbarBackgroundColor);
        String sColor = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbarcolor"));
        if(!sColor.isEmpty()) {
            try {
                result = Integer.parseInt(sColor, 16) - 0x1000000;

            } catch (Exception e) {
                // Do nothing. Default color has been already setted in the first lines
            }
        }
        return result;
    }

	/**
	 * Stores the raw string; an empty value makes getAccentColor fall back to the primary color if
	 * that is overridden.
	 */
	public void setAccentColor(String color)  {
		try {
			AppConfig.getInstance().setValue("guicustomaccentcolor", color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetAccentColor( ) {
		setAccentColor("");
	}
	
	/**
	 * Return the app accent color: the configured accent color if any,
	 * otherwise the primary color if it has been overridden,
	 * otherwise the default APP accent color
	 * 
	 * @return int
	 */
	public int getAccentColor() {
		// Resolution order: a non-blank "guicustomaccentcolor" is parsed and used; if it is blank
		// and the primary color is overridden, the primary color is used; otherwise
		// R.color.colorAccent. A non-blank but unparseable accent keeps colorAccent and does not
		// fall back to primary.
		int result = mContext.getResources().getColor(R.color.colorAccent);
		String sColor = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomaccentcolor"));
        if (!sColor.isEmpty()) {
            try {
            	result = Integer.parseInt(sColor, 16) - 0x1000000;
            } catch (Exception e) {
            }
        } else if (isOverridePrimaryColor())
                result = getPrimaryColor();
        return result;
	}

    /**
     * Unlike the earlier setters this call is not wrapped in a try block, so any exception from
     * setValue reaches the caller; the two app bar button setters below behave the same way.
     */
    public void setAppBarBackgroundColor(String color)  {
        AppConfig.getInstance().setValue("guicustomappbarbackgroundcolor", color);
    }

    public void resetAppBarBackgroundColor( ) {
        setAppBarBackgroundColor("");
    }

    public int getAppBarBackgroundColor( ) {
        // App bar background: the resource color unless "guicustomappbarbackgroundcolor" holds a
        // parseable six-digit hex value.
        int result = mContext.getResources().getColor(R.color.app_bar_background_color);
        String sColor = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomappbarbackgroundcolor"));
        if(!sColor.isEmpty()) {
            try {
                result = Integer.parseInt(sColor, 16) - 0x1000000;
            } catch (Exception e) {
                // Do nothing. Default color has been already setted in the first lines
            }
        }
        return result;
    }

    public void setAppBarSelectedButtonColor(String color)  {
        AppConfig.getInstance().setValue("guicustomappbarselectediconcolor", color);
    }

    public void resetAppBarSelectedButtonColor( ) {
        setAppBarSelectedButtonColor("");
    }

    public int getAppBarSelectedButtonColor( ) {
        // Selected app bar button color: the resource default unless
        // "guicustomappbarselectediconcolor" holds parseable hex.
        int result = mContext.getResources().getColor(R.color.app_bar_selected_button_color);
        String sColor = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomappbarselectediconcolor"));
        if(!sColor.isEmpty()) {
            try {
                result = Integer.parseInt(sColor, 16) - 0x1000000;
            } catch (Exception e) {
                // Do nothing. Default color has been already setted in the first lines
            }
        }
        return result;
    }

    public void setAppBarUnselectedButtonColor(String color)  {
        AppConfig.getInstance().setValue("guicustomappbarunselectediconcolor", color);
    }

    public void resetAppBarUnselectedButtonColor( ) {
        setAppBarUnselectedButtonColor("");
    }

    public int getAppBarUnselectedButtonColor( ) {
        // Unselected app bar button color: the resource default unless
        // "guicustomappbarunselectediconcolor" holds parseable hex.
        int result = mContext.getResources().getColor(R.color.app_bar_unselected_button_color);
        String sColor = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomappbarunselectediconcolor"));
        if(!sColor.isEmpty()) {
            try {
                result = Integer.parseInt(sColor, 16) - 0x1000000;
            } catch (Exception e) {
                // Do nothing. Default color has been already setted in the first lines
            }
        }
        return result;
    }

    public int getNavigationDrawerHeaderBackgroundColor( ) {
        // A resource value of 0 (fully transparent black) is treated as "unset", and the header
        // then uses the primary color passed through ColorHelper.getDarkerColor with 5.
        int color = mContext.getResources().getColor(R.color.app_left_menu_header_background);
        if(color != 0)
            return color;
        else
            return ColorHelper.getDarkerColor( getPrimaryColor(), 5);
    }

    public String getActionBarTitle( )  {
        // Returns the app name unless "guicustomactionbartitle" is non-blank; if getString itself
        // throws, the empty string is returned.
        String actionBarTitle = "";
        try {
            actionBarTitle = mContext.getString(R.string.appName);
            String sTitle = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbartitle"));
            if (sTitle.length() > 0)
                actionBarTitle = sTitle;
        } catch (Exception e) {
        }
        return actionBarTitle;
    }


    /**
     * MULTIPLY multiplies each icon pixel by the foreground color, so white parts of an icon take
     * that color and transparent parts stay transparent. On failure the error is logged and null
     * is returned, and passing null to setColorFilter removes any filter.
     */
    private PorterDuffColorFilter getToolbarButtonColorFiter() {
        PorterDuffColorFilter colorFilter = null;
        try {
            colorFilter = new PorterDuffColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.e(e);
        }
        return colorFilter;
    }
	
	/**
	 * Each getMenuIcon method follows the same pattern: load the drawable from resources, then
	 * tint it with the toolbar foreground color. Any exception is swallowed, so the result is null
	 * if loading fails or the untinted icon if only the tinting fails.
	 */
	public Drawable getMenuIconOpen() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_open);
            icon.setColorFilter( getToolbarButtonColorFiter() );

        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconBack() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_back);
            icon.setColorFilter( getToolbarButtonColorFiter() );
        } catch (Exception e) {
        }
        return icon;
	}

	public Drawable getMenuIconAbort() {
		Drawable icon = null;
		try {
			icon = mContext.getResources().getDrawable(R.drawable.ab_abort);
			icon.setColorFilter(getToolbarButtonColorFiter());
		} catch (Exception e) {
		}
		return icon;
	}

	public Drawable getMenuIconForward() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_forward);
            icon.setColorFilter( getToolbarButtonColorFiter() );
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconCancel() {
		Drawable icon = null;
		try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_cancel);
            icon.setColorFilter( getToolbarButtonColorFiter() );
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconAbout() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_about);
            icon.setColorFilter( getToolbarButtonColorFiter() );
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconChart() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_chart);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconImagesCrop() {
		Drawable icon = null;
        try {
        	// The crop icon is loaded from the ab_pen_color drawable.
        	icon = mContext.getResources().getDrawable(R.drawable.ab_pen_color);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconPaintPalette() {
		Drawable icon = null;
		try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_paint_palette);
			icon.setColorFilter(getToolbarButtonColorFiter());
		} catch (Exception e) {
		}
		return icon;
	}

	public Drawable getMenuIconMoveZoom() {
		Drawable icon = null;
        try {
        	// The move/zoom icon is loaded from the ab_move_size drawable.
        	icon = mContext.getResources().getDrawable(R.drawable.ab_move_size);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconDrawing() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_drawing);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}

	public Drawable getMenuIconNotificationHistory() {
		Drawable icon = null;
		try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_notification_history);
			icon.setColorFilter(getToolbarButtonColorFiter());
		} catch (Exception e) {}
		return icon;
	}

	public Drawable getMenuIconSave() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_save);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }	
        return icon;
	}
	
	public Drawable getMenuIconSettings() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_settings);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}

	public Drawable getMenuIconSettingAB() {
		Drawable icon = null;
        try {
        	// Loads the separate ab_settings_actionbar drawable, distinct from the ab_settings
        	// icon above.
        	icon = mContext.getResources().getDrawable(R.drawable.ab_settings_actionbar);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }	
        return icon;
	}
	
	public Drawable getMenuIconSync() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_sync);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}

	public Drawable getMenuIconSignatureErase() {
		Drawable icon = null;
        try {
        	// Loads the ab_fhd_signature_erase drawable.
        	icon = mContext.getResources().getDrawable(R.drawable.ab_fhd_signature_erase);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}

	public Drawable getMenuIconBrowser() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_browser);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconSaveAsDraft() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_save_draft);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconAddPicture() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_addpicture);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconSyncHistory() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_sync_history);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconDelete() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_delete);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconFilter() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_filter);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconSend() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_send);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}

	public Drawable getMenuIconConfirm() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_confirm);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	
	public Drawable getMenuIconRefresh() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_refresh);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	
	public Drawable getMenuIconPhoto() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_camera);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
	
	public Drawable getMenuIconSearch() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_search);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}
		
	public Drawable getMenuIconLookupSort() {
		Drawable icon = null;
        try {
        	icon = mContext.getResources().getDrawable(R.drawable.ab_lookup_sort);
            icon.setColorFilter(getToolbarButtonColorFiter());
        } catch (Exception e) {
        }
        return icon;
	}

    
    /**
     * Pairs a bitmap with a flag saying whether it came from a configured file rather than the
     * bundled resource; being an inner class, each instance also keeps a reference to the
     * enclosing singleton.
     */
    public class BitmapCustomization {
    	private boolean customizedValue;
    	private Bitmap value;
		/**
		 * Both fields are stored as given, and the setters below let a holder replace either one
		 * later.
		 */
		public BitmapCustomization(boolean customizedValue, Bitmap value) {
			super();
			this.customizedValue = customizedValue;
			this.value = value;
		}
		public boolean isCustomizedValue() {
			return customizedValue;
		}
		public void setCustomizedValue(boolean customizedValue) {
			this.customizedValue = customizedValue;
		}
		public Bitmap getValue() {
			return value;
		}
		public void setValue(Bitmap value) {
			this.value = value;
		}
    }

}
