/*
 * Package-private callbacks for selecting and deselecting a location, reaching the floor selector
 * and venue-found listener, updating the selected POI and checking whether a location is
 * user-selectable.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;

interface SelectionCallbacks
{
	void selectLocation(MPLocation location, boolean animateFlyTo, boolean centerOnLocation, boolean showInfoWindow, float tilt, int bottomPadding, GoogleMap.CancelableCallback flyToAnimationCallback, boolean keepHighlight);

	void deselectLocation();

	FloorSelectorManager getFloorSelectorManager();

	OnVenueFoundAtCameraTargetListener getOnVenueFoundListener();

	void updateSelectedPOI(int selectionSource);

	Polygon getSelectedPOIAreaPolygon();

	boolean isLocationUserSelectable(MPLocation location);
}
