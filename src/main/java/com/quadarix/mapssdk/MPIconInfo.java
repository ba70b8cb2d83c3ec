/*
 * Holds how a marker icon is drawn: one image source (a bitmap, a resource id or an icon resource
 * id), an offset, an anchor and a priority, with a bit in flags recording which of these were set.
 * Each image setter sets its own source bit and clears the other two source bits, so at most one
 * source bit is on at a time.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

final class MPIconInfo {

	@Retention(RetentionPolicy.SOURCE)
	@interface IconInfoFlags {}

	// Flag bits: 4 = bitmap set, 8 = resource id set, 16 = icon resource id set,
	// 32 = offset set, 64 = anchor set, 128 = priority set
	@IconInfoFlags int flags = 0;
	Bitmap bitmap;
	float anchorX = 0.5f;
	float anchorY = 0.5f;
	int offsetX, offsetY, resourceId, priority;

	MPIconInfo() {
	}

	MPIconInfo (MPIconInfo other) {
		// Copies field by field, so the Bitmap object itself is shared with other.
		flags = other.flags;
		bitmap = other.bitmap;
		offsetX = other.offsetX;
		offsetY = other.offsetY;
		anchorX = other.anchorX;
		anchorY = other.anchorY;
		resourceId = other.resourceId;
		priority = other.priority;
	}

	/**
	 * True only while none of the bitmap, resource id or icon resource id bits is set.
	 */
	final boolean isVisible() {
		return !hasFlag(4 | 8 | 16);
	}

	final void setBitmap (Bitmap bitmap) {
		this.bitmap = bitmap;
		offsetY = 0;
		offsetX = 0;
		setFlag(4);
		// Also clears the priority and offset bits while priority keeps its value; for example
		// flags 8|32 = 40 becomes 44 after setFlag, then 4 after clearFlag.
		clearFlag(128 | 32 | 16 | 8);
	}

	final void setBitmapWithOffset (Bitmap bitmap, int offsetX, int offsetY) {
		this.bitmap = bitmap;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		setFlag(4 | 32);
		clearFlag(128 | 16 | 8);
	}
	
	final void setResourceId (int resourceId) {
		this.resourceId = resourceId;
		offsetY = 0;
		offsetX = 0;
		setFlag(8);
		clearFlag(32 | 16 | 4);
	}

	/**
	 * Offsets arrive in dp and are stored in pixels, unlike setBitmapWithOffset, which stores them
	 * as passed.
	 */
	final void setResourceIdWithOffset (int resourceId, int offsetX, int offsetY) {
		this.resourceId = resourceId;
		this.offsetX = DisplayDensity.dpToPx(offsetX);
		this.offsetY = DisplayDensity.dpToPx(offsetY);
		setFlag(8 | 32);
		clearFlag(16 | 4);
	}
	
	final void setIconResourceId(int resourceId) {
		this.resourceId = resourceId;
		offsetY = 0;
		offsetX = 0;
		setFlag(16);
		clearFlag(32 | 8 | 4);
	}

	final void setIconResourceIdWithOffset(int resourceId, int offsetX, int offsetY) {
		this.resourceId = resourceId;
		this.offsetX = DisplayDensity.dpToPx(offsetX);
		this.offsetY = DisplayDensity.dpToPx(offsetY);
		setFlag(16 | 32);
		clearFlag(8 | 4);
	}

	final void setPriority(int priority) {
		this.priority = priority;
		setFlag(128);
	}
	
	final void setAnchor (float x, float y) {
		anchorX = x;
		anchorY = y;
		setFlag(64);
	}
	
	/* FLAG HELPERS */

	private void setFlag (final @IconInfoFlags int flag) {
		this.flags |= flag;
	}

	final boolean hasFlag (final @IconInfoFlags int flags) {
		return (this.flags & flags) != 0;
	}

	private void clearFlag (final @IconInfoFlags int flag) {
		this.flags &= ~flag;
	}

	@Override
	public final String toString () {
		return super.toString();
	}

}
