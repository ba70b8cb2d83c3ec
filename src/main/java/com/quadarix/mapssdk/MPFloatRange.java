/*
 * Holds a float start and end pair, such as a floor range, and converts it to the matching
 * MIFloatRange for the common layer.
 */
package com.quadarix.mapssdk;

import com.mapspeople.micommon.MIFloatRange;

public class MPFloatRange {
	float start;
	float end;

	public MPFloatRange(float start, float end) {
		this.start = start;
		this.end = end;
	}

	public float getStart() {
		return start;
	}

	public float getEnd() {
		return end;
	}

    final MIFloatRange toMIFloatRange() {
        return new MIFloatRange(this.start, this.end);
    }
}
