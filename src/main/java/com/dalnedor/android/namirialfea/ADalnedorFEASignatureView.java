package com.dalnedor.android.namirialfea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * This class has defined the abstract methods to manage and use the
 * {@link ADalnedorFEASignatureView}
 */
public abstract class ADalnedorFEASignatureView extends View {

	/**
	 * Interface for callback method invoked when there is a stylus pen touched
	 * the signature area box
	 */
	public interface OnStylusTouchedListener {
		/**
		 * Callback method that notifies when the stylus pen is touched the
		 * signature area.
		 */
		public void onStylusTouched();
	}

	/**
	 * Inflation constructor, used when the view is declared in a layout with attributes.
	 */
	public ADalnedorFEASignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADalnedorFEASignatureView(Context context) {
		super(context);
	}

	/**
	 * Set the stroke of the signature drawing inside the signature area box
	 * 
	 * @param penWidth
	 *            the penWidth to set
	 */
	public abstract void setPenWidth(int penWidth);

	/**
	 * Set the color drawing of the signature drawing inside the signature area
	 * box
	 * 
	 * @param penColor
	 *            the penColor to set
	 */
	public abstract void setPenColor(int penColor);

	/**
	 * Get the {@link DalnedorFEAData.SignatureData} after signature drawing
	 * inside the signature area box
	 * 
	 * @return {@link DalnedorFEAData.SignatureData} object that contains
	 *         information about signature
	 */
	public abstract DalnedorFEAData.SignatureData getSignature();

	/**
	 * Check if signature drawing is empty
	 * 
	 * @return true if empty, false otherwise
	 */
	public abstract boolean isEmpty();

	/**
	 * Clear all signature drawing inside the signature area box
	 */
	public abstract void clearAll();

	/**
	 * sets the height and width of signature area rectangle
	 * 
	 * @param width
	 * @param height
	 * @param showBorder
	 *            true to show rectangle border, false otherwise
	 */
	public abstract void setDimensions(int width, int height, boolean showBorder);

	/**
	 * Release all resources used by this view and by its components
	 */
	public abstract void destroy();

	/**
	 * Show the signature drawing saved into information from
	 * {@link DalnedorFEAData.SignatureData} object on the view
	 */
	public abstract void show();

	/**
	 * Set enable or disable the signature drawing with the finger
	 * 
	 * @param isEnabled
	 *            the boolean value for activation/disactivation signature
	 *            drawing
	 */
	public abstract void setFingerIsEnabled(boolean isEnabled);

	/**
	 * Set the {@link OnStylusTouchedListener} object holding the callback
	 * method {@link OnStylusTouchedListener#onStylusTouched()}
	 * 
	 * @param listener
	 */
	public abstract void setOnStylusTouchedListener(
			OnStylusTouchedListener listener);

	/**
	 * Check if stylus pen is touched the signature area box
	 * 
	 * @return true when the stylus pen is touched, false otherwise
	 */
	public abstract boolean isStylusTouched();

	/**
	 * Package-private, so only classes in this package can read the unprocessed sample points;
	 * subclasses decide what a point list holds before conversion to SignatureData.
	 */
	abstract ArrayList<DalnedorFEAData.SignaturePoint> getRawSignature();

	/**
	 * Check if signature drawing is inconsistent
	 * 
	 * @return true when signature is inconsistent, false otherwise
	 */
	public abstract boolean isInconsistent();

	/**
	 * Check if signature drawing is out of bounds of area box
	 * 
	 * @return true when signature is out of bounds, false otherwise
	 */
	public abstract boolean isOutOfBounds();
}
