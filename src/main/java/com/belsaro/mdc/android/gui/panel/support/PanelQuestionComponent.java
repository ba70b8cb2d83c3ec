package com.belsaro.mdc.android.gui.panel.support;

import android.widget.LinearLayout;

/**
 * Holds the layouts a question panel draws into and how to draw them. The fixed panel stays null
 * until a setFixedPanelConent overload is called.
 */
public class PanelQuestionComponent {

	private LinearLayout scrollPanelConent = null;
	private LinearLayout fixedPanelConent  = null;

	// Indicate whether to show the questions text (default is true)
	private boolean showQuestionText = true;

	// Indicate that a single card must display with a gray background
	private boolean singleCardDarkBackground = false;

	// Indicate if scroll bottom spacer is visible or gone
	private boolean scrollBottomSpacer = false;
	
	// Indicate if fixed bottom spacer is visible or gone
	private boolean fixedBottomSpacer = false;

	// Indicate if fixed panel must be matched parent
	private boolean fixedMatchParent = false;

	private boolean multicard;

	/**
	 * The scroll panel is required here. The fixed panel is optional and is set afterwards.
	 */
	public PanelQuestionComponent(LinearLayout scrollPanelConent, boolean multicard, boolean scrollBottomSpacer) {
		this.scrollPanelConent = scrollPanelConent;
		this.multicard = multicard;
		this.scrollBottomSpacer = scrollBottomSpacer;
	}

	public LinearLayout getScrollPanelConent() {
		return scrollPanelConent;
	}

	public LinearLayout getFixedPanelConent() {
		return fixedPanelConent;
	}

	public boolean isMulticard() {
		return multicard;
	}

	/**
	 * Defaults to no bottom spacer and no forced match parent.
	 */
	public void setFixedPanelConent(LinearLayout fixedPanelConent) {
		setFixedPanelConent(fixedPanelConent, false);
	}

	public void setFixedPanelConent(LinearLayout fixedPanelConent, boolean fixedBottomSpacer) {
		setFixedPanelConent(fixedPanelConent, fixedBottomSpacer, false);
	}

	/**
	 * Definizione della componente destinata a ospitare le MDC Frame fisse
	 * 
	 * @param fixedPanelConent	Linear layout da utilizzare come base per le MDC Frame fisse
	 * @param fixedBottomSpacer	true per indicare se inserire una view spacer nella parte bassa del fixed layout
	 * @param matchAllParentDimension	true per indicare se forzare il match parent sulla linear layout che contiene le MDC frame
	 * 
	 */
	public void setFixedPanelConent(LinearLayout fixedPanelConent, boolean fixedBottomSpacer, boolean matchAllParentDimension) {
		// Every overload sets all three values, so a later call resets any spacer or match parent
		// chosen earlier.
		this.fixedPanelConent = fixedPanelConent;
		this.fixedBottomSpacer = fixedBottomSpacer;
		this.fixedMatchParent = matchAllParentDimension;
	}

	/**
	 * Indica quale sfondo applicare al panel all'interno del quale si trovano le MDC card
	 * nel caso di una singola card
	 * 
	 * @param singleCardDarkBackground	true per utilizzare uno sfondo grigio
	 * 
	 */
	public void setSingleCardDarkBackground(boolean singleCardDarkBackground) {
		this.singleCardDarkBackground = singleCardDarkBackground;
	}
	
	public boolean isSingleCardDarkBackground() {
		return singleCardDarkBackground;
	}

	public boolean isShowQuestionText() {
		return showQuestionText;
	}

	public void setShowQuestionText(boolean showQuestionText) {
		this.showQuestionText = showQuestionText;
	}
	
	/**
	 * Restituisce true se è stata richiesta l'aggiunta di un spacer nella parte bassa dello scroll panel layout
	 *
	 */
	public boolean isShowScrollBottomSpacer() {
		return scrollBottomSpacer;
	}

	/**
	 * Restituisce true se è stata richiesta l'aggiunta di un spacer nelle parte bassa del fixed layout
	 *
	 */
	public boolean isShowFixedBottomSpacer() {
		return fixedBottomSpacer;
	}

	/**
	 * Restituisce true se è stata richiesto di far andare a tutta larghezza/altezza il fixed layout container
	 *
	 */
	public boolean isFixedMatchAllParent() {
		return fixedMatchParent;
	}

	
}
