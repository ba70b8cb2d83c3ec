/*
 * Keeps live-data topic subscriptions in step with what the map shows, and draws a badge onto
 * location markers from the latest live values. The constructor wires four hooks: arrival of the
 * active live data sets a ready flag, camera idle runs refreshSubscriptions, a received update is
 * passed to the listener for its domain when one is set, and locations about to be drawn get their
 * badge redrawn. refreshSubscriptions finds the buildings in view and the visible outdoor
 * locations, then syncTopics diffs the wanted topic criteria against a per-domain list and
 * subscribes or unsubscribes only the difference. When a badge cannot be drawn because the display
 * rule or marker bitmap is missing, the location is queued and retried on a later refresh.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.quadarix.livesdk.ActiveLiveDataModel;
import com.quadarix.livesdk.AvailabilityProperty;
import com.quadarix.livesdk.CO2Property;
import com.quadarix.livesdk.CountProperty;
import com.quadarix.livesdk.HumidityProperty;
import com.quadarix.livesdk.LiveDataManager;
import com.quadarix.livesdk.LiveTopicCriteria;
import com.quadarix.livesdk.LiveUpdate;
import com.quadarix.livesdk.MPLiveTopic;
import com.quadarix.livesdk.OccupancyProperty;
import com.quadarix.livesdk.TemperatureProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class LiveBadgeManager
{
    /**
     * Per-domain lists of subscribed topics; a null list leaves that domain out of the count and
     * the sync in refreshSubscriptions. Nothing in this class assigns them, so they are set from
     * elsewhere in the package, and syncTopics edits them in place.
     */
    List<MPLiveTopic> availabilityTopics = null;
    List<MPLiveTopic> occupancyTopics = null;
    List<MPLiveTopic> positionTopics = null;
    List<MPLiveTopic> temperatureTopics = null;
    List<MPLiveTopic> countTopics = null;
    List<MPLiveTopic> co2Topics = null;
    List<MPLiveTopic> humidityTopics = null;

    /**
     * When a domain's listener is set, received updates for that domain go to it, and
     * updateLocationBadge does not read that domain's value, so no built-in badge is drawn for it.
     */
    OnLiveLocationUpdateListener availabilityListener = null;
    OnLiveLocationUpdateListener occupancyListener = null;
    OnLiveLocationUpdateListener positionListener = null;
    OnLiveLocationUpdateListener temperatureListener = null;
    OnLiveLocationUpdateListener countListener = null;
    OnLiveLocationUpdateListener co2Listener = null;
    OnLiveLocationUpdateListener humidityListener= null;

    private final StateCallbacks stateCallbacks;
    private final ListenerCallbacks listenerCallbacks;
    private final MapCallbacks mapCallbacks;
    /**
     * Both are captured by refreshSubscriptions and read by syncTopics, so syncTopics sees the
     * buildings and floor of the latest refresh.
     */
    private List<Building> buildings = new ArrayList<>();
    private int zIndex;
    /**
     * Static, so every instance shares it and the last id written by any instance is the one used
     * to build criteria.
     */
    private static String dataSetId;
    final LiveDataManager liveDataManager;

    /**
     * Created once, when every domain type the venue reports has a topic list; from then on the
     * topics of all domains are tracked here under the "any" domain.
     */
    private List<MPLiveTopic> anyDomainTopics = null;
    private ActiveLiveDataModel activeLiveData = null;

    /**
     * Set only by the getActiveLiveData callback; until then refreshSubscriptions does nothing.
     */
    private boolean activeLiveDataReady = false;
    /**
     * Locations whose badge could not be drawn; refreshSubscriptions retries each once it is
     * visible and has a marker bitmap, then drops it.
     */
    private List<MPLocation> deferredLocations = new ArrayList<>();

    LiveBadgeManager(StateCallbacks stateCallbacks, MapCallbacks mapCallbacks, ListenerCallbacks listenerCallbacks)
    {
        this.liveDataManager = LiveDataManager.getInstance();

        // The dataset id is read now if it is already loaded, and again when QuadaRix reports
        // ready. Topic criteria are built from it.
        if(QuadaRix.getDataSet() != null) {
            dataSetId = QuadaRix.getDataSet().getId();
        }
        QuadaRix.setOnQuadaRixReadyListener(() -> {
            if(QuadaRix.getDataSet() != null) {
                dataSetId = QuadaRix.getDataSet().getId();
            }
        });

        this.stateCallbacks = stateCallbacks;
        this.listenerCallbacks = listenerCallbacks;
        this.mapCallbacks = mapCallbacks;

        // The model arrives through a callback, so it can still be null and the flag false when
        // the first camera-idle event fires.
        liveDataManager.getActiveLiveData(model -> {
            activeLiveData = model;
            activeLiveDataReady = true;
        });

        // Runs after each pan, zoom or floor change settles, so subscriptions follow the map
        // bounds and floor read from the map state.
        listenerCallbacks.addOnCameraIdleListener(this::refreshSubscriptions);

        // The update's id is looked up as a location; unknown ids are dropped. The topic's domain
        // string picks at most one listener, and an update whose domain has no listener set is
        // dropped here.
        liveDataManager.setOnReceivedLiveUpdateListener((MPLiveTopic topic, LiveUpdate liveUpdate) -> {
            MPLocation location = QuadaRix.getLocationById(liveUpdate.getId());
            if(location != null) {
                if (topic.getDomainType().equals("occupancy") && this.occupancyListener != null) {
                    occupancyListener.onLocationReceivedLiveUpdate(location);
                } else if (topic.getDomainType().equals("availability") && this.availabilityListener != null) {
                    availabilityListener.onLocationReceivedLiveUpdate(location);
                }else if (topic.getDomainType().equals("position")&& this.positionListener != null) {
                    positionListener.onLocationReceivedLiveUpdate(location);
                }else if (topic.getDomainType().equals("temperature")&& this.temperatureListener != null) {
                    temperatureListener.onLocationReceivedLiveUpdate(location);
                }else if (topic.getDomainType().equals("count")&& this.countListener != null) {
                    countListener.onLocationReceivedLiveUpdate(location);
                }else if (topic.getDomainType().equals("co2")&& this.co2Listener != null) {
                    co2Listener.onLocationReceivedLiveUpdate(location);
                }else if (topic.getDomainType().equals("humidity")&& this.humidityListener != null) {
                    humidityListener.onLocationReceivedLiveUpdate(location);
                }
            }
        });

        // Before locations are drawn, each one holding at least one live update gets its badge
        // redrawn. The map refresh is requested once for the batch, and only if at least one of
        // those locations is currently visible.
        listenerCallbacks.setOnWillUpdateLocationsOnMap((List<MPLocation> locations) -> {
            boolean needsRefresh = false;
            for(MPLocation location : locations){
                if (!location.liveUpdates.isEmpty()) {
                    updateLocationBadge(location);
                    List<MPLocation> currentlyVisibleLocations = mapCallbacks.getCurrentVisibleLocations();
                    if(currentlyVisibleLocations.contains(location)){
                        needsRefresh = true;
                    }
                }
            }
            if(needsRefresh){
                // Posting to the main looper runs refreshMap on the UI thread whatever thread
                // invoked this hook; the 50 ms delay lets the batch finish first.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    mapCallbacks.refreshMap(1);
                }, 50);
            }
        });
    }

    /**
     * Recomputes which topics should be subscribed for the current view and applies the change,
     * retrying deferred badges along the way.
     */
    final void refreshSubscriptions()
    {
        MapState mapState = stateCallbacks.getMapState();
        // Buildings, map bounds and the active live data are all required; if any is missing, the
        // call is a no-op and the next camera idle tries again.
        if(QuadaRix.getBuildings() != null && mapState.getBounds() != null && activeLiveDataReady)
        {
            buildings = QuadaRix.getBuildings().getBuildingsInBounds(mapState.getBounds());
            zIndex = mapState.getFloorIndex();

            // Visible locations not inside a building get a location-scoped topic each in
            // syncTopics, alongside the per-building floor topics.
            List<MPLocation> outsideLocations = new ArrayList<>();
            // The loop iterates a snapshot copy of the visible locations rather than the list the
            // map callbacks return.
            List<MPLocation> currentlyVisibleLocations = new CopyOnWriteArrayList<>(mapCallbacks.getCurrentVisibleLocations());

            for(MPLocation location : currentlyVisibleLocations)
            {
                if(!location.isInsideABuilding()){
                    outsideLocations.add(location);
                }
                // A deferred location is retried only while visible and once its marker bitmap
                // exists; if drawing fails again, the apply method adds it back.
                if(deferredLocations.contains(location) && location.getMarkerBitmap() != null){
                    updateLocationBadge(location);
                    deferredLocations.remove(location);
                }
            }

            // Counts domains whose topic list is non-null. Example: availability and occupancy
            // lists set and the venue reporting two domain types gives 2 == 2, so the single "any"
            // subscription path is taken.
            int numberOfLiveDomainTypes = 0;

            if(this.availabilityTopics !=null){
                numberOfLiveDomainTypes++;
            }
            if(this.positionTopics !=null){
                numberOfLiveDomainTypes++;
            }
            if(this.occupancyTopics !=null){
                numberOfLiveDomainTypes++;
            }
            if(this.temperatureTopics !=null){
                numberOfLiveDomainTypes++;
            }
            if(this.countTopics !=null){
                numberOfLiveDomainTypes++;
            }
            if(this.co2Topics !=null){
                numberOfLiveDomainTypes++;
            }
            if(this.humidityTopics !=null){
                numberOfLiveDomainTypes++;
            }

            // If there are the same amount of topics as there are types in the venue
            // we don't need to listen for each specific LiveTopic individually we can listen for all.
            if(activeLiveData != null && activeLiveData.getDomainTypes().size() == numberOfLiveDomainTypes) {
                // Runs only on the first pass into this branch: the per-domain topics are merged
                // here and the per-domain lists are emptied but left non-null, so the count above
                // keeps matching on later refreshes.
                if(anyDomainTopics == null){
                    anyDomainTopics = new ArrayList<>();

                    if(this.availabilityTopics != null){
                        anyDomainTopics.addAll(this.availabilityTopics);
                        this.availabilityTopics.clear();
                    }
                    if(this.occupancyTopics != null){
                        anyDomainTopics.addAll(this.occupancyTopics);
                        this.occupancyTopics.clear();
                    }
                    if(this.positionTopics != null){
                        anyDomainTopics.addAll(this.positionTopics);
                        this.positionTopics.clear();
                    }
                    if(this.temperatureTopics != null){
                        anyDomainTopics.addAll(this.temperatureTopics);
                        this.temperatureTopics.clear();
                    }
                    if(this.countTopics != null){
                        anyDomainTopics.addAll(this.countTopics);
                        this.countTopics.clear();
                    }
                    if(this.co2Topics != null){
                        anyDomainTopics.addAll(this.co2Topics);
                        this.co2Topics.clear();
                    }
                    if(this.humidityTopics != null){
                        anyDomainTopics.addAll(this.humidityTopics);
                        this.humidityTopics.clear();
                    }
                }

                // The merged list is diffed against "any"-domain criteria, so topics that do not
                // equal the new criteria are unsubscribed there.
                syncTopics("any", anyDomainTopics, outsideLocations);
            } else {
                // Otherwise each domain is synced on its own, and only for domain types the venue
                // reports.
                if (activeLiveDataReady && activeLiveData != null && activeLiveData.getDomainTypes() != null) {
                    if (this.availabilityTopics != null && activeLiveData.getDomainTypes().contains("availability")) {
                        syncTopics("availability", this.availabilityTopics, outsideLocations);
                    }

                    if (this.occupancyTopics != null && activeLiveData.getDomainTypes().contains("occupancy")) {
                        syncTopics("occupancy", this.occupancyTopics, outsideLocations);
                    }

                    if (this.positionTopics != null && activeLiveData.getDomainTypes().contains("position")) {
                        syncTopics("position", this.positionTopics, outsideLocations);
                    }

                    if (this.temperatureTopics != null && activeLiveData.getDomainTypes().contains("temperature")) {
                        syncTopics("temperature", this.temperatureTopics, outsideLocations);
                    }

                    if (this.countTopics != null && activeLiveData.getDomainTypes().contains("count")) {
                        syncTopics("count", this.countTopics, outsideLocations);
                    }

                    if (this.co2Topics != null && activeLiveData.getDomainTypes().contains("co2")) {
                        syncTopics("co2", this.co2Topics, outsideLocations);
                    }

                    if (this.humidityTopics != null && activeLiveData.getDomainTypes().contains("humidity")) {
                        syncTopics("humidity", this.humidityTopics, outsideLocations);
                    }
                }
            }
        }
    }

    /**
     * Builds the wanted criteria for one domain (or "any"): one per in-view building whose current
     * floor fills enough of the screen, plus one per outdoor location. It then diffs them against
     * topics, unsubscribing what is no longer wanted and subscribing only what is new.
     */
    private void syncTopics(String domainType, List<MPLiveTopic> topics, List<MPLocation> outsideLocations)
    {
        List<MPLiveTopic> localTopicsToSubscribe = new ArrayList<>();
        MapState mapState = stateCallbacks.getMapState();

        // for each building we create a topic
        VisibleRegion visibleRegion = mapState.projection.getVisibleRegion();
        List<LatLng> markerBounds = new ArrayList<>();
        markerBounds.add(visibleRegion.farLeft);
        markerBounds.add(visibleRegion.farRight);
        markerBounds.add(visibleRegion.nearRight);
        markerBounds.add(visibleRegion.nearLeft);

        double mapRegionArea = SphericalUtil.computeArea(markerBounds);
        // Minimum ratio of floor area to visible area. Example: floor area 8,000 over visible area
        // 200,000 gives 0.04, below 0.05, so that building gets no topic; 12,000 gives 0.06 and is
        // kept.
        double buildingMinHitArea = 0.05;

        for(Building b : buildings)
        {
            // A building with no floor at the current z index is skipped.
            Floor floor = b.getFloorByZIndex(zIndex);
            if(floor != null) {
                double buildingArea = floor.getGeometry().getArea();
                double buildingAreaPof = buildingArea/mapRegionArea;
                if(buildingAreaPof < buildingMinHitArea){
                    continue;
                }
            }else {
                continue;
            }

            LiveTopicCriteria topic = null;
            // The floor id comes from the processed floors map keyed by z index; without an entry
            // there, the building gets no topic.
            Floor processedFloor = b.getProcessedFloors().get(zIndex);
            if(processedFloor != null)
            {
                // The "any" domain leaves the domain type as a wildcard; any other string narrows
                // the topic to that one domain.
                if(domainType.equals("any")){
                    topic = LiveTopicCriteria.getBuilder(dataSetId)
                            .anyVenue()
                            .setBuildingId(b.getId())
                            .setFloorId(processedFloor.getFloorId())
                            .anyRoom()
                            .anyLocation()
                            .anyDomainType()
                            .build();
                }
                else {
                    topic = LiveTopicCriteria.getBuilder(dataSetId)
                            .anyVenue()
                            .setBuildingId(b.getId())
                            .setFloorId(processedFloor.getFloorId())
                            .anyRoom()
                            .anyLocation()
                            .setDomainType(domainType)
                            .build();
                }
            }
            if(topic != null)
            {
                localTopicsToSubscribe.add(topic);
            }
        }

        // for each location we create a topic
        for(MPLocation location : outsideLocations){
            LiveTopicCriteria topic;
            if(domainType.equals("any")){
                topic = LiveTopicCriteria.getBuilder(dataSetId)
                        .anyVenue()
                        .anyBuilding()
                        .anyFloor()
                        .anyRoom()
                        .setLocationId(location.id)
                        .anyDomainType()
                        .build();
            }
            else {
                topic = LiveTopicCriteria.getBuilder(dataSetId)
                        .anyVenue()
                        .anyBuilding()
                        .anyFloor()
                        .anyRoom()
                        .setLocationId(location.id)
                        .setDomainType(domainType)
                        .build();
            }
            localTopicsToSubscribe.add(topic);
        }

        List<MPLiveTopic> topicsToRemove = new ArrayList<>();
        // A subscribed topic missing from the wanted list is marked for removal; one still wanted
        // is dropped from the wanted list so it is not subscribed twice. Example: subscribed {A,
        // B}, wanted {B, C}: A is unsubscribed, C subscribed, and topics ends as {B, C}.
        for(MPLiveTopic t : topics)
        {
            if(!localTopicsToSubscribe.contains(t)) {
                topicsToRemove.add(t);
            }
            else {
                localTopicsToSubscribe.remove(t);
            }
        }

        // One log entry per call and domain, however many topics were dropped.
        if(topicsToRemove.size() > 0) {
            LogEntry logEntry = LogEntry.create(LogDomain.LIVE_DATA, Event.SUBSCRIPTION_STOPPED);
            logEntry.addParameter("domain_type", domainType);
            LogManager.getInstance().addLogEntry(logEntry);
        }
        for(MPLiveTopic t : topicsToRemove ){
            liveDataManager.unsubscribeTopic(t);
        }
        // The caller's field list is edited in place, so it mirrors the subscriptions after this
        // call.
        topics.removeAll(topicsToRemove);

        if(localTopicsToSubscribe.size() > 0 ) {
            liveDataManager.subscribeTopics(localTopicsToSubscribe);
            LogEntry logEntry = LogEntry.create(LogDomain.LIVE_DATA, Event.SUBSCRIPTION_STARTED);
            logEntry.addParameter("domain_type", domainType);
            LogManager.getInstance().addLogEntry(logEntry);
        }
        topics.addAll(localTopicsToSubscribe);
    }

    /**
     * Chooses which live value to show. Availability and occupancy take priority and are combined
     * when both exist; only when neither is read do temperature, CO2, humidity and count follow,
     * in that order. A domain whose listener is set is never read here.
     */
    private void updateLocationBadge(MPLocation location)
    {
        LiveUpdate occupancyLiveUpdate = null;
        LiveUpdate availabilityLiveUpdate = null;
        if(occupancyListener == null){
            occupancyLiveUpdate = location.getLiveUpdate("occupancy");
        }
        if(availabilityListener == null){
            availabilityLiveUpdate = location.getLiveUpdate("availability");
        }

        if(occupancyLiveUpdate != null && availabilityLiveUpdate != null){
            applyAvailabilityOccupancyBadge(availabilityLiveUpdate, occupancyLiveUpdate, location);
        }else if(occupancyLiveUpdate != null){
            applyOccupancyBadge(occupancyLiveUpdate, location);
        }else if (availabilityLiveUpdate != null){
            applyAvailabilityBadge(availabilityLiveUpdate, location);
        }

        if(availabilityLiveUpdate == null && occupancyLiveUpdate == null) {
            // for the rest prioritize based on the available data
            LiveUpdate temperatureLiveUpdate = null;
            if(temperatureListener == null){
                temperatureLiveUpdate = location.getLiveUpdate("temperature");
            }
            LiveUpdate countLiveUpdate = null;
            if(countListener == null){
                countLiveUpdate = location.getLiveUpdate("count");
            }
            LiveUpdate co2LiveUpdate = null;
            if(co2Listener == null){
                co2LiveUpdate = location.getLiveUpdate("co2");
            }
            LiveUpdate humidityLiveUpdate = null;
            if(humidityListener == null){
                humidityLiveUpdate = location.getLiveUpdate("humidity");
            }
            if (temperatureLiveUpdate != null) {
                applyTemperatureBadge(temperatureLiveUpdate, location);
            } else if (co2LiveUpdate != null) {
                applyCo2Badge(co2LiveUpdate, location);
            } else if (humidityLiveUpdate != null) {
                applyHumidityBadge(humidityLiveUpdate, location);
            } else if (countLiveUpdate != null) {
                applyCountBadge(countLiveUpdate, location);
            }
        }
    }

    /**
     * Shows the people count in black, or a dash icon when the count is negative. A null property
     * does nothing and is not deferred.
     */
    private void applyOccupancyBadge(LiveUpdate liveUpdate, MPLocation location){
        OccupancyProperty property = liveUpdate.getOccupancyProperties();
        if(property != null) {
            // A missing display rule or marker bitmap defers the location for a later retry.
            LocationDisplayRule displayRule = stateCallbacks.getDisplayRuleManager().getRuleForLocation(location);
            if(displayRule != null) {
                if (location.getMarkerBitmap() != null) {

                    Bitmap markerBitmap = location.getMarkerBitmap();
                    Badge badge;
                    if(property.getNrOfPeople() < 0){
                        Bitmap displayIcon = BitmapDecoder.loadDrawable(R.drawable.misdk_baseline_dash_24, 0, 20, 20, true);
                        badge = new Badge(displayRule.getIcon(), displayIcon);
                    }else{
                        badge = new Badge(displayRule.getIcon(), Integer.toString(property.getNrOfPeople()));
                    }

                    badge.position = BadgePosition.bottomLeft;
                    badge.color = Color.BLACK;

                    if (badge.icon != null) {
                        Bitmap bitmap = BadgeRenderer.renderBadge(badge.toRenderSpec(), true);
                        if(bitmap != null)
                        {
                            // The badge bitmap takes the marker's density so it scales like the
                            // marker it replaces.
                            bitmap.setDensity(markerBitmap.getDensity());
                            // With no view, the rendered bitmap is discarded and the location is
                            // not deferred.
                            if (location.view != null) {
                                location.setIconBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                            }
                        }
                    }
                }else{
                    deferredLocations.add(location);
                }
            }else{
                deferredLocations.add(location);
            }
        }
    }

    /**
     * Shows a check icon in one color when available and a closed icon in another when not; unlike
     * the occupancy badge, it also defers when no context is available.
     */
    private void applyAvailabilityBadge(LiveUpdate liveUpdate, MPLocation location){
        AvailabilityProperty property = liveUpdate.getAvailabilityProperty();
        if(property != null) {
            LocationDisplayRule displayRule = stateCallbacks.getDisplayRuleManager().getRuleForLocation(location);
            if(displayRule != null) {
                if (location.getMarkerBitmap() != null && stateCallbacks.getContext() != null) {

                    Bitmap markerBitmap = location.getMarkerBitmap();
                    Bitmap displayIcon = (property.isAvailable()) ?
                            BitmapDecoder.loadDrawable(R.drawable.misdk_baseline_check_24dp, 0, 20, 20, true)
                            :
                            BitmapDecoder.loadDrawable(R.drawable.misdk_baseline_closed_24, 0, 20, 20, true);
                    Badge badge = new Badge(displayRule.getIcon(), displayIcon);
                    badge.position = BadgePosition.bottomLeft;

                    if (property.isAvailable()) {
                        badge.color = Color.parseColor("#2a844e");
                    } else {
                        badge.color = Color.parseColor("#DE1B1B");
                    }

                    if (badge.icon != null) {
                        Bitmap bitmap = BadgeRenderer.renderBadge(badge.toRenderSpec(), true);
                        if(bitmap != null)
                        {
                            bitmap.setDensity(markerBitmap.getDensity());
                            if (location.view != null) {
                                location.setIconBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                            }
                        }
                    }
                }else{
                    deferredLocations.add(location);
                }
            }else{
                deferredLocations.add(location);
            }
        }
    }

    /**
     * Combines both values: occupied and available shows the count, occupied and unavailable a
     * closed icon, empty and available a check icon, empty and unavailable a dash icon. A count of
     * zero or below falls into the empty cases.
     */
    private void applyAvailabilityOccupancyBadge(LiveUpdate liveAvailabilityUpdate,LiveUpdate liveOccupancyUpdate, MPLocation location){
        AvailabilityProperty availabilityProperty = liveAvailabilityUpdate.getAvailabilityProperty();
        OccupancyProperty occupancyProperty = liveOccupancyUpdate.getOccupancyProperties();
        if(availabilityProperty != null && occupancyProperty != null) {
            LocationDisplayRule displayRule = stateCallbacks.getDisplayRuleManager().getRuleForLocation(location);
            if(displayRule != null) {
                // Drawing needs the marker bitmap and a context; without either, the location is
                // deferred.
                if (location.getMarkerBitmap() != null && stateCallbacks.getContext() != null) {

                    Bitmap markerBitmap = location.getMarkerBitmap();

                    Badge badge;

                    if(occupancyProperty.getNrOfPeople() > 0){
                        if(availabilityProperty.isAvailable()){
                            String displayIcon = Integer.toString(occupancyProperty.getNrOfPeople());
                            badge = new Badge(displayRule.getIcon(), displayIcon );
                            badge.color = Color.parseColor("#ad5f00");

                        }else{
                            Bitmap displayIcon = BitmapDecoder.loadDrawable(R.drawable.misdk_baseline_closed_24, 0, 20, 20, true);
                            badge = new Badge(displayRule.getIcon(), displayIcon);
                            badge.color = Color.parseColor("#DE1B1B");
                       }
                    }else{
                       if(availabilityProperty.isAvailable()){
                            Bitmap displayIcon = BitmapDecoder.loadDrawable(R.drawable.misdk_baseline_check_24dp, 0, 20, 20, true);
                            badge = new Badge(displayRule.getIcon(), displayIcon);
                            badge.color = Color.parseColor("#2a844e");
                       }else{
                           Bitmap displayIcon = BitmapDecoder.loadDrawable(R.drawable.misdk_baseline_dash_24, 0, 20, 20, true);
                           badge = new Badge(displayRule.getIcon(), displayIcon);
                           badge.color = Color.parseColor("#ad5f00");
                       }
                    }

                    badge.position = BadgePosition.bottomLeft;

                    if (badge.icon != null) {
                        Bitmap bitmap = BadgeRenderer.renderBadge(badge.toRenderSpec(), true);
                        if(bitmap != null)
                        {
                            bitmap.setDensity(markerBitmap.getDensity());
                            if (location.view != null) {
                               location.setIconBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                            }
                        }
                    }
                }else{
                    deferredLocations.add(location);

                }
            }else{
                deferredLocations.add(location);
            }
        }
    }

    /**
     * Shows the raw count as text in black; drawing rules and deferral match the other badges.
     */
    private void applyCountBadge(LiveUpdate liveUpdate, MPLocation location){
        CountProperty property = liveUpdate.getCountProperty();
        if(property != null) {
            LocationDisplayRule displayRule = stateCallbacks.getDisplayRuleManager().getRuleForLocation(location);
            if(displayRule != null) {
                if (location.getMarkerBitmap() != null) {
                    Bitmap markerBitmap = location.getMarkerBitmap();
                    Badge badge = new Badge(displayRule.getIcon(), Integer.toString(property.getCount()));
                    badge.position = BadgePosition.bottomLeft;
                    badge.color = Color.BLACK;

                    if (badge.icon != null) {
                        Bitmap bitmap = BadgeRenderer.renderBadge(badge.toRenderSpec(), true);
                        if(bitmap != null)
                        {
                            bitmap.setDensity(markerBitmap.getDensity());
                            if (location.view != null) {
                                location.setIconBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                            }
                        }
                    }
                }else{
                    deferredLocations.add(location);
                }
            }else{
                deferredLocations.add(location);
            }
        }
    }

    /**
     * Shows the property's localized temperature string in black.
     */
    private void applyTemperatureBadge(LiveUpdate liveUpdate, MPLocation location){
        TemperatureProperty property = liveUpdate.getTemperatureProperty();
        if(property != null){
            LocationDisplayRule displayRule = stateCallbacks.getDisplayRuleManager().getRuleForLocation(location);
            if(displayRule != null) {
                if (location.getMarkerBitmap() != null) {
                    Bitmap markerBitmap = location.getMarkerBitmap();
                    Badge badge = new Badge(displayRule.getIcon(), property.getLocalizedString());
                    badge.position = BadgePosition.bottomLeft;
                    badge.color = Color.BLACK;

                    if (badge.icon != null) {
                        Bitmap bitmap = BadgeRenderer.renderBadge(badge.toRenderSpec(), true);
                        if(bitmap != null)
                        {
                            bitmap.setDensity(markerBitmap.getDensity());
                            if (location.view != null) {
                                location.setIconBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                            }
                        }
                    }
                }else{
                    deferredLocations.add(location);
                }
            }else{
                deferredLocations.add(location);
            }
        }
    }

    /**
     * Shows the CO2 value as the whole-number ppm string the property supplies.
     */
    private void applyCo2Badge(LiveUpdate liveUpdate, MPLocation location){
        CO2Property property = liveUpdate.getCO2Property();
        if(property != null){
            LocationDisplayRule displayRule = stateCallbacks.getDisplayRuleManager().getRuleForLocation(location);
            if(displayRule != null) {
                if (location.getMarkerBitmap() != null) {
                    Bitmap markerBitmap = location.getMarkerBitmap();

                    Badge badge = new Badge(displayRule.getIcon(),  property.getPPMStringAsWholeNumber());
                    badge.position = BadgePosition.bottomLeft;
                    badge.color = Color.BLACK;

                    if (badge.icon != null) {
                        Bitmap bitmap = BadgeRenderer.renderBadge(badge.toRenderSpec(), true);
                        if(bitmap != null)
                        {
                            bitmap.setDensity(markerBitmap.getDensity());
                            if (location.view != null) {
                                location.setIconBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                            }
                        }
                    }

                }else{
                    deferredLocations.add(location);
                }
            }else{
                deferredLocations.add(location);
            }
        }
    }

    /**
     * Shows the relative humidity string the property supplies, in black.
     */
    private void applyHumidityBadge(LiveUpdate liveUpdate, MPLocation location){
        HumidityProperty property = liveUpdate.getHumidityProperty();
        if(property != null){
            LocationDisplayRule displayRule = stateCallbacks.getDisplayRuleManager().getRuleForLocation(location);
            if(displayRule != null) {
                if (location.getMarkerBitmap() != null) {
                    Bitmap markerBitmap = location.getMarkerBitmap();

                    Badge badge = new Badge(displayRule.getIcon(),  property.getRelativeHumidtyString());
                    badge.position = BadgePosition.bottomLeft;
                    badge.color = Color.BLACK;

                    if (badge.icon != null) {
                        Bitmap bitmap = BadgeRenderer.renderBadge(badge.toRenderSpec(), true);
                        if(bitmap != null)
                        {
                            bitmap.setDensity(markerBitmap.getDensity());
                            if (location.view != null) {
                                location.setIconBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                            }
                        }
                   }

                }else{
                    deferredLocations.add(location);
                }
            }else{
                deferredLocations.add(location);
            }
        }
    }
}
