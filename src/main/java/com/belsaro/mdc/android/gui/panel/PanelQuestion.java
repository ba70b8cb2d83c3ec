/*
 * Abstract base for one question panel of a data-collection form. Subclasses build the views in
 * onAddComponents and report the answer, while this class checks required answers, tracks whether
 * the views are on screen and offers no-op hooks for navigation, menus, selection and barcode
 * events. For lookup questions it fills each list row through setLookupRow: the text, the theme
 * layout, colors, an image or letter thumbnail, and action buttons. Every tap on a row, its image
 * or one of its buttons ends in btnLookupClick, which passes the record to the hosting FrmMdcApp.
 * getData loads the lookup records, rewriting filters and falling back to an alternative table.
 * The symbol font is static and shared by all panels, and the touch start point is kept per panel.
 */
package com.belsaro.mdc.android.gui.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.gui.FrmLookupDragSort;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelResultCallback;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.callback.PanelLookupButtonCallback;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.model.specs.QLookupListButton;
import com.belsaro.mdc.android.model.specs.QLookupListThumbnail;
import com.belsaro.mdc.android.model.specs.QUiTheme;
import com.belsaro.mdc.android.store.dao.DAOTabGen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PanelQuestion implements AppConfig.ParamsKeys {

	public final static int SHARE_MENU_CLICK_SCRIPT_PARAM_NONE      = 0;
	public final static int SHARE_MENU_CLICK_SCRIPT_PARAM_SHARE     = 1;
	public final static int SHARE_MENU_CLICK_SCRIPT_PARAM_OPEN      = 2;

	protected FrmMdcApp mFrmMdcApp;
	/**
	 * Becomes true only after onAddComponents returns, and false again in onRemoved.
	 */
	private boolean mIsVisible = false;
	private boolean mIsGestureDisabled;
	/**
	 * Zero means no thumbnail size is configured, so the resource dimension
	 * lookup_listimage_defaultsize is used instead.
	 */
	private int mThumbSizeInPixel = 0;

	/**
	 * Dialog messages of row buttons may hold this marker followed by a field index, e.g.
	 * "$VALOF_3", which getDialogMessage swaps for field 3 of the record.
	 */
	private final static String REPLACE_VALUE_IN_DESCR_MARKER = "$VALOF_";

	// Font MDL2 for common android device
	private static Typeface mSymbolFont = null;

	/**
	 * Written on ACTION_DOWN and read on ACTION_UP by detailImageTouchEvent. The images of every
	 * row in this panel share these fields, and they stay -1 until the first press.
	 */
	private float startX = -1, startY = -1;

    /**
     * Subclasses set both flags; the base class only exposes them through the getters below.
     */
    protected boolean isKdcSwDecoderShownFirstTime = false;
    protected boolean isKdcSwDecoderAutoStartRequired = false;

	protected LayoutInflater mInflater;
	protected Question mCurrentQuestion;

	public PanelQuestion(FrmMdcApp activity, LayoutInflater inflater, Question currentQuestion) {
		this.mFrmMdcApp = activity;
		this.mInflater = inflater;
		this.mCurrentQuestion = currentQuestion;
		this.mIsGestureDisabled = false;

		// Load font
		if (mSymbolFont == null) {
			// The font is static, so only the first panel reads the asset and every later panel
			// reuses the same Typeface.
			mSymbolFont = Typeface.createFromAsset(mFrmMdcApp.getAssets(), "fonts/segmdl2.ttf");
		}

		// A failure while reading the theme or the config is logged and leaves mThumbSizeInPixel
		// at 0, so the constructor does not throw from this block.
		try {
			// Gestione parametri grafici per la modalità STANDARD
			if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.STANDARD) {
				// The config value is in dip and only a positive value is converted, e.g. 48
				// becomes 96 px on a density-2 screen.
				int thumbSize = AppConfig.getInstance().getIntValue("guicustomlookupthumbsize");
				if (thumbSize > 0) {
					mThumbSizeInPixel = UiUtils.dipToPixel(mFrmMdcApp, thumbSize);
				}
			}
		}
		catch (Exception e) {
			Logger.e(e);
		}
	}

	public Question getQuestion() {
		return mCurrentQuestion;
	}

	/**
	 * If onAddComponents throws, mIsVisible stays false, because the flag is set only after the
	 * subclass has built its views.
	 */
	public PanelQuestionComponent addComponents() {
		PanelQuestionComponent viewList = onAddComponents();
		mIsVisible = true;
		return viewList;
	}
	protected abstract PanelQuestionComponent onAddComponents();

	/**
	 * Restituisce il valore corrente della domanda (Stringa)
	 */
	public abstract String getCurrentAnswerValue();

	/**
	 * Restituisce il valore corrente della domanda (QuestionAnswerExt)
	 */
	public abstract ArrayList<AnswerExt> getCurrentAnswerExtValue(String tqcolumntypeAtTarget);

	/**
	 * Restituisce il valore corrente della domanda in un array con le sole informazioni per il riepilogo
	 */
	public abstract ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue();

	/**
	 * Restituisce (alla maschera panel) il risultato ricevuto da un'altra maschera
	 */
	public abstract boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Validazione del pannello
	 */
	public abstract boolean onValidate();

	/**
	 * Verifica la risposta obbligatoria e poi esegue la validazione del pannello
	 */
	public boolean validate() {
		// Only questions with getRequired() == 1 are checked. The pipe-separated pieces are
		// trimmed and joined, so " a | | b " becomes "ab" and "| |" becomes "", which is empty.
		boolean isValid = true;
		if (mCurrentQuestion.getRequired() == 1) {
			StringTokenizerUtils st = new StringTokenizerUtils(getCurrentAnswerValue(), "|");
			String answer = "";
			while (st.hasMoreElements()) {
				answer = answer + st.nextString().trim();
			}
			// Per i tipi 6 e 8 il valore "00:00" equivale a una risposta vuota
			if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_TIME || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DATE_TIME) {
				// For time and date-time types, only the "00:00" test runs and the length test
				// below is skipped. The pieces "12" and "00:00" join to "1200:00", which still
				// contains "00:00" and fails.
				if (answer.contains("00:00")) {
					isValid = false;
				}
			}
			else if (answer.length() <= 0) {
				isValid = false;
			}
		}
		if (!isValid) {
			// The message is shown and onValidate is never reached when the required check fails.
			mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgFrmQuestionAnswerRequired), mFrmMdcApp.getString(R.string.ok));
			return false;
		}
		// The subclass validation decides the result only after the required check has passed.
		return onValidate();
	}

	public void onRemoved() {
		mIsVisible = false;
	}

	/**
	 * Indica se i componenti del pannello sono stati aggiunti e non ancora rimossi
	 */
	protected boolean isVisible() {
		return mIsVisible;
	}

	/**
	 * Abilita o disabilita le gesture
	 */
	protected void setGestureDisabled(boolean value) {
		this.mIsGestureDisabled = value;
	}

	/**
	 * Indica se le gesture sono disabilitate
	 */
	public boolean isGestureDisabled() {
		return mIsGestureDisabled;
	}

	/**
	 * Attività da eseguire prima di andare avanti
	 */
	public void beforeNext() {
	}

	/**
	 * Attività da eseguire prima di andare indietro
	 */
	public void beforeBack() {
	}

	/**
	 * Attività da eseguire all'uscita dal pannello
	 */
	public void onExit(boolean nextIddToBack, boolean nextIddToNext) {
	}

	/**
	 * Callback chiamata alla pressione del tasto BACK
	 */
	public boolean onKeyBack() {
		// true is the default for every panel that does not override it.
		return true;
	}

	/**
	 * Callback al click sul menu
	 */
	public void onShareMenuClick(int returnData) {
	}

	/**
	 * Callback chiamata alla selezione del pulsante di sort per la domanda
	 */
	public void onSortButtonClick(OnSortCallback onSortCallback) {
	}

	/**
	 * Callback eseguita dopo il completamento del sort di un lookup
	 */
	public interface OnSortCallback {
		/**
		 * Receives the list the user reordered and the idd read from the sort form's result, as
		 * passed by showLookupDragSort.
		 */
		void onSort(ArrayList<TabGen> lookupData, int nextIdd);
	}

	/**
	 * Aggiorna il pannello
     */
    public void refresh() {
    }

    /**
	 * Callback al click su select all
	 */
	public void onSelectAllCheckBox()  {
	}

	/**
	 * Callback al click su unselect all
	 */
	public void onUnselectAllCheckBoxOrRadioButton() {
	}

	/**
	 * Callback al click su select
	 */
	public void onSelectCheckBoxOrRadioButton(String code) {
	}

	public void onUnselectCheckBoxOrRadioButton(String code) {
	}

	/**
	 * Callback chiamata al termine delle azioni per impostare l'orientamento della maschera
	 */
	public void onActivityScreenRotation(int screenRotationOnPause) {
	}

    public void onKdcSwDecoderReady() {
    }

    public void onBarcodeData(String data) {
    }

    /**
     * Both getters read the protected flags that subclasses set; nothing in this class changes
     * them.
     */
    public boolean isKdcSwDecoderShownFirstTime() {
        return isKdcSwDecoderShownFirstTime;
    }

    public boolean isKdcSwDecoderAutoStartRequired() {
        return isKdcSwDecoderAutoStartRequired;
    }


	/**
	 * Imposta la riga di una lista di lookup a partire da una riga di tab gen.
	 * Restituisce il numero di bottoni e se è stata mostrata un'immagine
	 */
	SetLookupRowResult setLookupRow(LinearLayout layoutItem, final TabGenDef tabGenDef, final TabGen currentTabGen, final PanelLookupButtonCallback callback) {
		// The result starts at no image and zero buttons. An exception anywhere below is logged,
		// and whatever was set up to that point is returned.
		SetLookupRowResult setLookupRowResult = new SetLookupRowResult();
		try {
			// Either segment may be null; each use below checks for that or is wrapped by the
			// catch.
			TabGenSegment tabGenSegListDescription = currentTabGen.getTabGenSegment(TabGenSegment.RecType.LIST);
			TabGenSegment tabGenSegDetailDescription = currentTabGen.getTabGenSegment(TabGenSegment.RecType.DETAIL);
			QUiTheme uiTheme = mCurrentQuestion.getUiTheme();

			TextView itemDesc = (TextView) layoutItem.findViewById(R.id.itemDesc);
			// Layout senza itemDesc
			if (itemDesc == null) {
				// Row layouts without itemDesc show the description in itemValue, the same view
				// that setLayout styles for themes B and C.
				itemDesc = (TextView) layoutItem.findViewById(R.id.itemValue);
			}
			ImageView itemImage = (ImageView) layoutItem.findViewById(R.id.itemImage);
			ProgressBar itemImageProgress = (ProgressBar) layoutItem.findViewById(R.id.itemImageProgress);

			// val01 is shown as HTML. applyValViewFormat may already have replaced it with a
			// formatted view.
			itemDesc.setText(Html.fromHtml(currentTabGen.getVal01()));
			setLayout(layoutItem, uiTheme);
			// The text reacts to taps only for the two message lookup types, and never in theme C.
			if ((mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE ||
				mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MESSAGE) &&
				uiTheme.getUiThemeName() != QUiTheme.UiThemeName.C) {
				// Select a single lookup value or multiple
				itemDesc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // The key is shared by all rows, so a quick second tap on any row's text
                        // is dropped.
                        if ( !PreventDblClick.canClick("panelQuestion.setLookupRow.onClick") ) {return;}
						txtOnclick(v, tabGenDef, currentTabGen, callback);
					}
				});
			}
			// The image always gets a touch handler, whatever the question type;
			// detailImageTouchEvent consumes every event.
			itemImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detailImageTouchEvent(v, tabGenDef, currentTabGen, callback, event);
				}
			});

			if (tabGenSegListDescription != null) {
				// Update color for list
				if (tabGenSegListDescription.getTextColorForList().getFg() >= 0 ) {
					itemDesc.setTextColor(tabGenSegListDescription.getTextColorForList().getFg() - 16777216);
				}
				if (tabGenSegListDescription.getTextColorForList().getBg() >= 0 ) {
					layoutItem.setBackgroundColor(tabGenSegListDescription.getTextColorForList().getBg() - 16777216);
				}
			}

            // Buttons are built before the segment swap below; setLookupRowButtons picks its own
            // segments.
            setLookupRowResult.setButtonsCount( setLookupRowButtons(layoutItem, tabGenDef, currentTabGen, callback) );

			// Modalità A, B e C
			if (uiTheme.getUiThemeName() == QUiTheme.UiThemeName.A ||
				uiTheme.getUiThemeName() == QUiTheme.UiThemeName.B ||
				uiTheme.getUiThemeName() == QUiTheme.UiThemeName.C) {
					// In themes A, B and C the image comes from the DETAIL segment. If DETAIL is
					// null, no image is shown even when LIST names one.
					tabGenSegListDescription = tabGenSegDetailDescription;
			}

			// show image
			if (tabGenSegListDescription != null && tabGenSegListDescription.getImageNameForList().length() > 0) {
				loadAndShowImage(tabGenSegListDescription, itemImage, itemImageProgress, uiTheme);
                setLookupRowResult.setHasImage(true);
			}
			else {
				// show image use default image with text first letter
				if ( uiTheme.getUiThemeName() == QUiTheme.UiThemeName.STANDARD) {
					// The letter thumbnail is drawn only in the STANDARD theme, and only when the
					// question defines a default thumbnail spec.
					QLookupListThumbnail thumbDefInfo = mCurrentQuestion.getLookupUseDefaultListThumbnail();

					if (thumbDefInfo != null) {
						String desc = StringUtils.trim(itemDesc.getText().toString());
						// The configured thumb size overrides the resource default. The spec size
						// in dip is then capped at the tile: 120 px against a 96 px tile gives 96.
						int tileSize = (int) mFrmMdcApp.getResources().getDimension(R.dimen.lookup_listimage_defaultsize);
						if (mThumbSizeInPixel != 0) {
							tileSize = mThumbSizeInPixel;
						}
						int width = UiUtils.dipToPixel(mFrmMdcApp, thumbDefInfo.getSize());
						if (width > tileSize) {
							width = tileSize;
						}

						if (desc.length() > 0) {
							// The color comes from ColorGenerator.MATERIAL keyed on the untrimmed
							// text, so the same description always gets the same color.
							String text = desc.substring(0, 1).toUpperCase();
							int color = ColorGenerator.MATERIAL.getColor(itemDesc.getText().toString());

							// reinitialize the builder
							TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
							// set builder parameter
							builder.width(width);
							builder.height(width);

							// build object
							TextDrawable drawable = null;
							// A style other than these three leaves drawable null, and the image
							// view is left unchanged.
							switch (thumbDefInfo.getStyle()) {
								case RECT:
									drawable = builder.endConfig().buildRect(text, color);
									break;
								case ROUND:
									drawable = builder.endConfig().buildRound(text, color);
									break;
								case ROUNDRECT:
									drawable = builder.endConfig().buildRoundRect(text, color, thumbDefInfo.getRadius());
									break;
							}

							// show target
							if (drawable != null) {
								// CENTER keeps the drawable at its built width inside a tile that
								// is at least tileSize on each side.
								itemImage.setScaleType(ImageView.ScaleType.CENTER);
								itemImage.setMinimumWidth(tileSize);
								itemImage.setMinimumHeight(tileSize);
								itemImage.setImageDrawable(drawable);
								itemImage.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			Logger.e(e);
		}
		return setLookupRowResult;
	}

	/**
	 * Imposta il layout in funzione del tema grafico
	 */
	private void setLayout(LinearLayout llItem, QUiTheme uiTheme)  {
		// The B and C branches differ only in where the specs come from; other themes are not
		// touched. The cast requires llTextAndButtons to sit in a RelativeLayout; if it does not,
		// the exception goes to setLookupRow's catch.
		if (uiTheme.getUiThemeName() == QUiTheme.UiThemeName.B) {
			Context context = llItem.getContext();
			LinearLayout llTextAndButtons = (LinearLayout) llItem.findViewById(R.id.llTextAndButtons);
			TextView txtView = (TextView) llItem.findViewById(R.id.itemValue);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) llTextAndButtons.getLayoutParams();

			// Default look and feel
			QUiTheme.UiThemeBSpecs layout = uiTheme.getUiThemeBSpecs();

			// Imposta i margini
			int l = UiUtils.dipToPixel(context, layout.getLeftMargin());
			int t = UiUtils.dipToPixel(context,layout.getTopMargin());
			int r = UiUtils.dipToPixel(context,layout.getRightMargin());
			int b =  UiUtils.dipToPixel(context,layout.getBottomMargin());
			txtView.setPadding(l, t, r, b);

			// Selezione dimensione del carattere
			if (layout.getTextSize() > 0) {
				// TextView.setTextSize(float) takes sp units; zero or a negative size keeps the
				// layout's size.
				txtView.setTextSize(layout.getTextSize());
			}

			// Allineamento verticale
			if (layout.isVerticalAlignBottom()) {
				// The first alignment flag that is true wins: bottom, then center, then top.
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			else if (layout.isVerticalAlignCenter()) {
				rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			else if (layout.isVerticalAlignTop()) {
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			// The params object is changed in place and set again so the layout picks up the new
			// rules.
			llTextAndButtons.setLayoutParams(rlp);

			// Allineamento testo
			if (layout.isHorizontaAlignLeft()) {
				// Left and right map to text start and end, so they follow the layout direction.
				txtView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			}
			else if (layout.isHorizontaAlignCenter()) {
				txtView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			}
			else if (layout.isHorizontaAlignRight()) {
				txtView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
			}
		}
		else if (uiTheme.getUiThemeName() == QUiTheme.UiThemeName.C) {
			// Same steps as the B branch, using the C specs.
			Context context = llItem.getContext();
			LinearLayout llTextAndButtons = (LinearLayout) llItem.findViewById(R.id.llTextAndButtons);
			TextView txtView = (TextView) llItem.findViewById(R.id.itemValue);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) llTextAndButtons.getLayoutParams();

			// Default look and feel
			QUiTheme.UiThemeCSpecs layout = uiTheme.getUiThemeCSpecs();

			// Imposta i margini
			int l = UiUtils.dipToPixel(context, layout.getLeftMargin());
			int t = UiUtils.dipToPixel(context,layout.getTopMargin());
			int r = UiUtils.dipToPixel(context,layout.getRightMargin());
			int b =  UiUtils.dipToPixel(context,layout.getBottomMargin());
			txtView.setPadding(l, t, r, b);

			// Selezione dimensione del carattere
			if (layout.getTextSize() > 0) {
				txtView.setTextSize(layout.getTextSize());
			}

			// Allineamento verticale
			if (layout.isVerticalAlignBottom()) {
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			else if (layout.isVerticalAlignCenter()) {
				rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			else if (layout.isVerticalAlignTop()) {
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			llTextAndButtons.setLayoutParams(rlp);

			// Allineamento testo
			if (layout.isHorizontaAlignLeft()) {
				txtView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			}
			else if (layout.isHorizontaAlignCenter()) {
				txtView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			}
			else if (layout.isHorizontaAlignRight()) {
				txtView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
			}
		}
	}

	private void loadAndShowImage(TabGenSegment tgSeg, ImageView itemImage, ProgressBar itemImageProgress, QUiTheme uiTheme) {
		// The file comes from val01 of the segment. An http or https URL, or a path starting with
		// "/", is loaded as given. Any other name is prefixed with the record type, e.g.
		// "<rectype>/photo.jpg", and goes through loadDefault.
		if (tgSeg != null && tgSeg.getImageNameForList().length() > 0) {
			// The flag is read once here and used by the async success callback below.
			final boolean isUpdated = (tgSeg.getIsUpdated() > 0);
			String filename = tgSeg.getVal01();
			boolean useDefUrl = true;
			if (filename.toLowerCase().startsWith("http://") ||
				filename.toLowerCase().startsWith("https://") ||
				filename.toLowerCase().startsWith("/")) {
				useDefUrl = false;
			}
			else {
                filename = tgSeg.getRectype() + "/" + filename;
			}


			// Carica l'immagine
			AppImage appImage = AppImage.with(mFrmMdcApp);
			if (useDefUrl) {
				appImage.loadDefault(filename);
			}
			else {
				appImage.load(filename);
			}
			// The row's progress bar is passed to AppImage for the load.
			appImage.progress(itemImageProgress);

			// Only STANDARD sizes the image: a configured size resizes the load, and otherwise the
			// view gets the default minimum size.
			if (uiTheme.getUiThemeName() == QUiTheme.UiThemeName.STANDARD) {
				if (mThumbSizeInPixel != 0) {
					appImage.resize(mThumbSizeInPixel);
				}
				else {
					itemImage.setMinimumHeight((int) mFrmMdcApp.getResources().getDimension(R.dimen.lookup_listimage_defaultsize));
					itemImage.setMinimumWidth((int) mFrmMdcApp.getResources().getDimension(R.dimen.lookup_listimage_defaultsize));
				}
			}

			appImage.into(itemImage, new AppImage.Callback() {
				@Override
				public void onSuccess(AppImage.ResourceDataSource source) {
					// After a successful load of a segment marked as updated, the flag is cleared
					// and the segment is saved. A save failure is only logged and the image stays
					// shown.
					if (isUpdated) {
						TabGenSegment tgx = tgSeg;
						tgx.setIsUpdated(0);
						try {
							AppDb.getInstance().getDAOFactory().getDAOTabGenSegment().updateRecord(tgx, true);
						}
						catch (Exception e) { Logger.e(e); }
					}
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	/**
	 * Gestione dei pulsanti in una riga della lista
	 */
	private int setLookupRowButtons(LinearLayout layoutItem, final TabGenDef tabGenDef, final TabGen currentTabGen, final PanelLookupButtonCallback callbackCompleteOnclick) {

		// Returns how many buttons were added, counting the default lookup button. An exception is
		// logged and the count so far is returned.
		int btnCount = 0;

		try {
			QUiTheme uiTheme = mCurrentQuestion.getUiTheme();
			TabGenSegment tgSeg =  currentTabGen.getTabGenSegment(TabGenSegment.RecType.LIST);
			TabGenSegment tgSegD =  currentTabGen.getTabGenSegment(TabGenSegment.RecType.DETAIL);

			// Fuori dalle modalità A, B e C l'immagine si legge dal segmento della lista
			if (uiTheme.getUiThemeName() != QUiTheme.UiThemeName.A &&
				uiTheme.getUiThemeName() != QUiTheme.UiThemeName.B &&
				uiTheme.getUiThemeName() != QUiTheme.UiThemeName.C) {
					tgSegD = tgSeg;
			}

			QLookupListButton[] buttons = null;

			// Buttons defined on the row's LIST segment take priority. A null list, or a missing
			// segment, falls back to the question's buttons.
			if (tgSeg != null) {
				// Lettura del tipo di pulsanti da visualizzare
				buttons = tgSeg.getLookupListButtons();

				if (buttons == null) {
					// Nessun pulsante specifico definito per il tipo di record
					buttons = mCurrentQuestion.getLookupListButtons();
				}
			}
			else {
				buttons = mCurrentQuestion.getLookupListButtons();
			}

			// Create buttons layout
			LinearLayout buttonsLayout =  (LinearLayout) layoutItem.findViewById(R.id.llItemButtons);
            // Cleared first so that a reused row layout does not pile up buttons from a previous
            // record.
            buttonsLayout.removeAllViews();

            // Se non è stato definita un'immagine per il record
            boolean imageProcessed = true;
			// imageProcessed turns false only when the row has no image name, no default thumbnail
			// is set and the buttons array is null. An empty array still counts as defined.
			if (tgSegD == null || tgSegD.getImageNameForList().length() == 0) {
				if (
                    (mCurrentQuestion.getLookupUseDefaultListThumbnail() == null) &&
					(buttons == null)) {
						imageProcessed = false;
					}
			}

			// Gestione pulsante di lookup
			if (!imageProcessed && tabGenDef != null && tabGenDef.hasMoreOneFields()) {
				// Default button: the glyph from the symbol font, a round shape, no background and
				// the accent color, sent as button type 0, no touch position and exit action 0.
				final ImageView btnLookup = getLookupButton("\uE946", 0, 0, QLookupListButton.RowButtonStyle.ROUND, 0, true);
				btnLookup.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if ( !PreventDblClick.canClick("panelQuestion.setLookupRowButtons.onClick") ) {return;}
						btnLookupClick(tabGenDef, currentTabGen, 0, -1, 0, callbackCompleteOnclick);
					}
				});
				buttonsLayout.addView(btnLookup);
                btnCount++;
			}

			// Gestione pulsanti aggiuntivi
			if (buttons != null) {
				for (final QLookupListButton button : buttons) {
					// Colors that are missing or unparsable fall back to 0, which getLookupButton
					// reads as no background and automatic text color.
					int backgroundColor = ColorHelper.getFromHex(button.getBackgroundColor(), 0);
					int foregroundColor = ColorHelper.getFromHex(button.getForegroundColor(), 0);

					final ImageView btn = getLookupButton(button.getIcon(), backgroundColor, foregroundColor, button.getStyle(), button.getRadius(), !button.isClickDisabled());

					// A disabled button is still added and counted, but it gets neither a click
					// listener nor the pressed highlight.
					if (!button.isClickDisabled()) {
						// aggiunge il comportamento dopo il click
						btn.setOnClickListener(new LookupRowButtonClickListener(this, button, currentTabGen, tabGenDef, callbackCompleteOnclick));
					}
					buttonsLayout.addView(btn);
					btnCount++;
				}
			}
		}
		catch (Exception e) {
			Logger.e(e);
		}

		return btnCount;
	}

	/**
	 * Click on an extra button of a lookup row (LookupRowButtonClickListener): with a confirmation message the chosen dialog
	 * button goes on as exitAction 1, 2 or 3, without one the click goes straight through with 0.
	 */
	void onLookupRowButtonClick(final QLookupListButton button, final TabGen currentTabGen, final TabGenDef tabGenDef, final PanelLookupButtonCallback callbackCompleteOnclick, View view) {
		// Only the first $VALOF_ marker in the message is replaced.
		String dialogMessage = button.getDialogMessage();
		dialogMessage = getDialogMessage(dialogMessage, currentTabGen);

		// Each dialog button has its own double-click key, so a tap on one is not blocked by a
		// recent tap on another.
		if (!dialogMessage.isEmpty()) {
			mFrmMdcApp.showDialog(
				dialogMessage,
				button.getPositiveButtonLabel(),
				button.getNegativeButtonLabel(),
				button.getAlternativeButtonLabel(),
				new MessageDialog.CompleteDialogCallback() {
					@Override
					public void onPositiveButton(String value) {
						if ( !PreventDblClick.canClick("panelQuestion.setLookupRowButtons.onPositiveButton") ) {return;}
						btnLookupClick(tabGenDef, currentTabGen, button.getType(), -1, 1, callbackCompleteOnclick); }

					@Override
					public void onNegativeButton() {
						if ( !PreventDblClick.canClick("panelQuestion.setLookupRowButtons.onNegativeButton") ) {return;}
						btnLookupClick(tabGenDef, currentTabGen, button.getType(), -1, 2, callbackCompleteOnclick); }

					@Override
					public void onNeutralButton() {
						if ( !PreventDblClick.canClick("panelQuestion.setLookupRowButtons.onNeutralButton") ) {return;}
						btnLookupClick(tabGenDef, currentTabGen, button.getType(), -1, 3, callbackCompleteOnclick); }
				}
			);
		}
		else {
			// Without a message the click goes through directly, guarded by the same key that row
			// text clicks use.
			if ( !PreventDblClick.canClick("panelQuestion.setLookupRowButtons.onClick") ) {return;}
			btnLookupClick(tabGenDef, currentTabGen, button.getType(), -1, 0, callbackCompleteOnclick);
		}
	}

	/**
	 * Cerca e sostituisce la stringa $VALOF_n con il valore del campo n del record
	 */
	private String getDialogMessage(String dialogMessage, TabGen tabGen) {

		// Finds the first marker and reads the index after it, up to a delimiter. Delimiters are
		// tried in a fixed order, and one later in the list is used only when none of the earlier
		// ones occurs after the marker.
		String message = StringUtils.trim(dialogMessage);

		int valMarkIndexS = message.indexOf(REPLACE_VALUE_IN_DESCR_MARKER);
        if (valMarkIndexS >= 0) {
            valMarkIndexS = valMarkIndexS + REPLACE_VALUE_IN_DESCR_MARKER.length();
            int valMarkIndexE = message.indexOf(" ", valMarkIndexS);
            // indexOf returns -1 when the character is absent, which is below the start, so this
            // test means not found yet.
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf(":", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf("?", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf(".", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf(",", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf(";", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf("-", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf("_", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf("/", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf("\\", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                valMarkIndexE = message.indexOf("\n", valMarkIndexS);
            }
            if (valMarkIndexE < valMarkIndexS) {
                // With no delimiter at all, the index runs to the end: "Remove $VALOF_12" gives
                // "12".
                valMarkIndexE = message.length();
            }

            try {
                String valIdxStr = message.substring(valMarkIndexS, valMarkIndexE);
                // Only an index above 0 is replaced, and every occurrence of that exact marker
                // text is swapped. "Confirm $VALOF_3 now" becomes "Confirm " + getVal(3) + " now".
                // Errors are logged at debug level and the message is returned as it stands.
                int valIdx = NumberUtils.convertStringToInteger(valIdxStr);
                if (valIdx > 0) {
                    String val = tabGen.getVal(valIdx);
                    message = message.replace(REPLACE_VALUE_IN_DESCR_MARKER + valIdxStr, val);
                }
            }
            catch (Exception e) { Logger.d("Error to replace $VALOF_ in lookup button message: " + dialogMessage); }
        }

		return message;
	}

	/**
	 * Restituisce un bottone da inserire nella riga della lista
	 */
	protected ImageView getLookupButton(String icon, int backgroundColor, int foregroundColor, QLookupListButton.RowButtonStyle iconStyle, int radius, boolean isClickable) {
		// Larghezza del pulsante
        Resources res = mFrmMdcApp.getResources();
        // The icon size and the side padding both come from dimension resources in pixels.
        int buttonWidthInPixel = (int) res.getDimension(R.dimen.lookup_row_button);
        int buttonPaddingInPixel = (int) res.getDimension(R.dimen.lookup_row_button_padding);

        boolean hasBackground = backgroundColor != 0;
        // With a background, the glyph's font size is 10 dip smaller than the button. For a 48 px
        // button on a density-2 screen, 48 - 20 gives 28 px.
        int adjPixel = hasBackground ? UiUtils.dipToPixel(mFrmMdcApp, 10.0F) : 0;

		// Imposta il pulsante
        ImageView btn = new ImageView(mFrmMdcApp);
        boolean isDrawableIcon = !(icon.startsWith("file://"));

		if (isDrawableIcon) {
			// reinitialize the builder
			TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();

			// set builder parameter
			builder.width(buttonWidthInPixel);
			builder.height(buttonWidthInPixel);
			builder.useFont(mSymbolFont);
			builder.fontSize(buttonWidthInPixel - adjPixel);

			// Foreground 0 picks the color automatically: white on a colored background, otherwise
			// the app accent color.
			if (foregroundColor == 0) {
				if (hasBackground) {
					builder.textColor(0xffffffff);
				}
				else {
					builder.textColor(AppGuiCustomization.getInstance().getAccentColor());
				}
			}
			else {
				builder.textColor(foregroundColor);
			}

			// build object
			TextDrawable drawable = null;
			// A style outside these three leaves drawable null, so the button shows no image.
			switch (iconStyle) {
				case RECT:
					drawable = builder.endConfig().buildRect(icon, backgroundColor);
					break;
				case ROUND:
					drawable = builder.endConfig().buildRound(icon, backgroundColor);
					break;
				case ROUNDRECT:
                    drawable = builder.endConfig().buildRoundRect(icon, backgroundColor, radius);
                    break;
			}

			// show target
            btn.setImageDrawable(drawable);
		}
		else {
			icon = icon.substring(7);
			AppImage.with(mFrmMdcApp)
				.loadDefault(icon)
				.resize(buttonWidthInPixel, buttonWidthInPixel)
				.into(btn);
		}

        btn.setPadding(buttonPaddingInPixel, 0, buttonPaddingInPixel, 0);

		// Configura il comportamento al click
		if (isClickable) {
			// The button is highlighted on press and cleared on release or cancel. Returning false
			// lets the click listener still receive the tap.
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					switch (action) {
						case MotionEvent.ACTION_DOWN: {
							btn.setBackgroundColor(res.getColor(R.color.panel_btn_background_pressed));
							break;
						}
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL: {
							btn.setBackgroundColor(Color.TRANSPARENT);
							break;
						}
					}
					return false;
				}
			});
		}
		return btn;
	}

	private void btnLookupClick(TabGenDef tabGenDef, TabGen currentTabGen, int buttonType, int touchXPositionPercentage, int exitAction, final PanelLookupButtonCallback callbackCompleteOnclick) {
		// The hosting FrmMdcApp handles the record. Its result value is ignored, and the panel
		// callback, if any, is told which record and button type were used.
		mFrmMdcApp.onLoockupRecordClick(tabGenDef, currentTabGen, buttonType, touchXPositionPercentage, exitAction, result -> {
			if (callbackCompleteOnclick != null) {
				callbackCompleteOnclick.onClick(tabGenDef, currentTabGen, buttonType);
			}
		});
	}

	private boolean isAClick(float startX, float endX, float startY, float endY) {
		// A press counts as a click only if it moved at most 20 px on each axis. From (10,10) to
		// (25,28) is a click; to (35,10) is not.
		float differenceX = Math.abs(startX - endX);
		float differenceY = Math.abs(startY - endY);
		if (differenceX > 20 || differenceY > 20)
		{
			return false;
		}
		return true;
	}

	private boolean detailImageTouchEvent(View vDetail, TabGenDef tabGenDef, TabGen currentTabGen, PanelLookupButtonCallback callbackCompleteOnclick, MotionEvent me) {
		// ACTION_DOWN must be consumed, with true, so the view also receives ACTION_UP. Every
		// other action is consumed as well.
		switch(me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = me.getX();
				startY = me.getY();
				vDetail.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				return true;

			case MotionEvent.ACTION_UP:
				float endX = me.getX();
				float endY = me.getY();
				if (isAClick(startX, endX, startY, endY)) {
					// The release point becomes a percentage of the image width: x=150 on a 600 px
					// image sends 25. Other click paths send -1.
					int touchPerc = (int) (me.getX() * 100 / vDetail.getWidth());
                    // The double-click guard runs only after the movement test, so a drag never
                    // uses up the guard.
                    if ( !PreventDblClick.canClick("panelQuestion.detailImageTouchEvent") ) {return true;}
					btnLookupClick(tabGenDef, currentTabGen, 0, touchPerc, 0, callbackCompleteOnclick);
				}
				return true;
		}

		return true;
	}

	private boolean txtOnclick(View vDetail, TabGenDef tabGenDef, TabGen currentTabGen, PanelLookupButtonCallback callbackCompleteOnclick) {
		// The view argument is not read; a text tap acts like the default lookup button, with type
		// 0, no position and exit action 0.
		btnLookupClick(tabGenDef, currentTabGen, 0, -1, 0, callbackCompleteOnclick);
		return true;
	}


	/**
	 * Chiama la form per riordinare i record della tabella
	 */
	void showLookupDragSort(ArrayList<TabGen> lookupData, final OnSortCallback onSortCallback) {
		// The result is used only for the sort request code and RESULT_OK, and only when both data
		// and onSortCallback are present. The list is copied into a new ArrayList, and a null list
		// becomes empty.
		FrmModelResultCallback frmModelResultCallback = new FrmModelResultCallback() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
				// The request code must match the one used in showForm below.
				if (requestCode == FrmLookupDragSort.REQUEST_CODE) {
					if (resultCode == Activity.RESULT_OK) {
						if (data != null && onSortCallback != null) {
							Bundle e = data.getExtras();
							ArrayList<TabGen> returnData = (ArrayList<TabGen>) e.getSerializable("keyreturndata");
							int requestNextIdd = e.getInt("keyrequestnextidd");
							ArrayList<TabGen> arrayListReturnData = new ArrayList<>();
							if (returnData != null) {
								arrayListReturnData.addAll(returnData);
							}
							onSortCallback.onSort(arrayListReturnData, requestNextIdd);
						}
					}
				}
			}
		};
		// These keys carry the question ids, the records and the sort title to FrmLookupDragSort.
		Bundle params = new Bundle();
		params.putInt("keyidq", mCurrentQuestion.getIdq());
		params.putInt("keyidd", mCurrentQuestion.getIdd());
		params.putSerializable("keytabgenarraydata", lookupData);
		params.putString("keytitle", mCurrentQuestion.getLookupSortTitle());
		mFrmMdcApp.showForm(FrmLookupDragSort.class, FrmLookupDragSort.REQUEST_CODE, params, true, false, frmModelResultCallback);
	}


	/**
	 * Effettua la ricerca dei dati
	 */
	TgData getData(String filter) throws Exception {

		// getData declares throws Exception, so DAO and filter-rewrite failures reach the caller
		// instead of being logged here.
		String tgTableName = mCurrentQuestion.getLookupTableName();
		String tgAltTableName = mCurrentQuestion.getLookupAlternativeTableName();
		// A non-empty reference value switches both searches to the overloads that take findRef.
		String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(mCurrentQuestion);
		int filterField = mCurrentQuestion.getLookupSearchFieldIndex();
		int orderField = mCurrentQuestion.getLookupOrderFieldIndex();
		// Any order type other than ASC searches in descending order.
		DAOTabGen.SearchOrderType orderType = mCurrentQuestion.getLookupOrderType() == Question.LookupOrderType.ASC ? DAOTabGen.SearchOrderType.ASC : DAOTabGen.SearchOrderType.DESC;
		String extraFilter = mCurrentQuestion.getLookupSearchFilter();
		// Da applicare solo dopo aver effettuato la ricerca
		String formattedViewExpression = mCurrentQuestion.getLookupFormattedValView();

		// Legge tabgendef per eseguire le eventuali sostituzioni
		TabGenDef tabGenDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tgTableName);
		// The extra filter is rewritten using the primary table's definition, even when the rows
		// later come from the alternative table.
		extraFilter = replaceValDescWithValName(extraFilter, tabGenDef);

		TabGenSegment.RecType tgRecType = TabGenSegment.RecType.LIST;
		// Theme A searches DETAIL segments; every other theme searches LIST segments.
		if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A) {
			tgRecType = TabGenSegment.RecType.DETAIL;
		}

		ArrayList<TabGen> tabGenData;
		if (findRef.length() > 0) {
			tabGenData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tgTableName, findRef, filterField, filter, extraFilter, orderField, orderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, tgRecType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
		}
		else {
			tabGenData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tgTableName, filterField, filter, extraFilter, orderField, orderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, tgRecType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
		}

		// Applica una formattazione sui dati in uscita
		if (!tabGenData.isEmpty() && !formattedViewExpression.isEmpty()) {
			applyValViewFormat(tabGenData, tabGenDef, formattedViewExpression);
		}

		// Effettua la ricerca anche sulla lookup alternativa
		if (tabGenData.isEmpty() && tgAltTableName.length() > 0) {
			if (findRef.length() > 0) {
				tabGenData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tgAltTableName, findRef, filterField, filter, orderField, orderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, tgRecType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
			}
			if (findRef.length() == 0 || tabGenData.size() == 0) {
				tabGenData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tgAltTableName, filterField, filter, orderField, orderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, tgRecType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
			}
			// The definition is switched only when the alternative table returned rows, so the
			// returned definition matches the returned data.
			if (tabGenData.size() > 0) {
				tabGenDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tgAltTableName);
			}
		}

		// L'utente non vuole che lo stesso dato venga inserito più volte complesivamente nella risposta
		if (tabGenDef != null && tabGenDef.isNotAcceptMultiAnswerAtSameRecord()) {
			// Records whose key is already in this question's answers are dropped. The iterator's
			// remove avoids a ConcurrentModificationException during the loop.
			ArrayList<String> keysToRemove = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(mCurrentQuestion);
			for (Iterator<TabGen> iterator = tabGenData.listIterator(); iterator.hasNext(); ) {
				TabGen i = iterator.next();
				if (keysToRemove.contains(i.getKey())) {
					iterator.remove();
				}
			}
		}

		// findRef is returned with the rows so callers know which search mode was used.
		return new TgData(tabGenData, tabGenDef, findRef);
	}

	/**
	 * Risultato dell'impostazione di una riga di lookup
	 */
	static class SetLookupRowResult {
		/**
		 * The setters are private, yet setLookupRow can call them because Java lets an outer class
		 * reach the private members of its nested classes.
		 */
		private boolean hasImage = false;
		private int buttonsCount = 0;

		private void setHasImage(boolean hasImage) {
			this.hasImage = hasImage;
		}

		private void setButtonsCount(int buttonsCount) {
			this.buttonsCount = buttonsCount;
		}

		public boolean hasImage() {
			return hasImage;
		}

		public int getButtonsCount() {
			return buttonsCount;
		}
	}

	/**
	 * Complex data class to result from search method
	 */
	static class TgData {
		/**
		 * Holds the searched rows, the definition matching them and the reference value used for
		 * the search.
		 */
		private ArrayList<TabGen> data;
		private String findRef;
		private TabGenDef tgDef;

		public TgData(ArrayList<TabGen> data, TabGenDef tgDef, String findRef) {
			this.data = data;
			this.tgDef = tgDef;
			this.findRef = findRef;
		}

		public ArrayList<TabGen> getData() {
			return data;
		}

		public TabGenDef getTabGenDef() {
			return tgDef;
		}

		public String getFindRef() {
			return findRef;
		}
	}

	/**
	 * Sostituisce i riferimenti al valori per la descrizione ($'valdesc'), con i riferimenti ai nomi 'valNN' per l'esecuzione dei
	 * filtri al database
	 */
	private String replaceValDescWithValName(String filter, TabGenDef tabGenDef) {
		// Runs for field indexes 1 to 20. If field 3's description is "Price", the token '$price'
		// in any case becomes val03, and field 12 becomes val12. Pattern.quote makes the token
		// match literally, and the val names hold no $ or backslash, so the replacement needs no
		// quoting.
		int idx = 0;
		while (idx < 20) {
			idx++;
			String valDescFieldName = "'$" + StringUtils.trim(tabGenDef.getDescIdxField(idx)) + "'";
			String valNameFieldName = idx < 10 ? "val0" + idx : "val" + idx;
			filter = filter.replaceAll("(?i)" + Pattern.quote(valDescFieldName), valNameFieldName);
		}
		return filter;
	}

	/**
	 * Applica una formattazione sui dati in uscita alla query dopo l'esecuzione della stessa in ricerca, sostituendo i riferimenti
	 * ai campi ('$valdesc') con i valori del record
	 */
	private void applyValViewFormat(ArrayList<TabGen> tabGenData, TabGenDef tabGenDef, String formatView) {
		// Each record starts again from the template. A null value becomes "", and
		// quoteReplacement keeps any $ or backslash in the values literal. With fields Name and
		// City holding "Bolt" and "Steel", "'$name' - '$city'" gives "Bolt - Steel". val01 is
		// overwritten only after all 20 fields are read, so a reference to field 1 still sees its
		// original value.
		for (TabGen t : tabGenData) {
			String formattedView = formatView;
			int idx = 0;
			while (idx < 20) {
				idx++;
				String valDescFieldName = "'$" + StringUtils.trim(tabGenDef.getDescIdxField(idx)) + "'";
				String val = t.getVal(idx);
				formattedView = formattedView.replaceAll("(?i)" + Pattern.quote(valDescFieldName), Matcher.quoteReplacement(val != null ? val : ""));
			}
			t.setVal01(formattedView);
		}
	}

}
