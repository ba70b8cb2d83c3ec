/*
 * Stand-in for the MapsPeople "micommon" core library (com.mapspeople.micommon), which no registry serves.
 * Pure Java replacement of the members the quadarix SDK calls; see MILibrary.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes the footprints of its sources and answers queries with the matching location ids, in result order:
 * by text score (when the query has text), then by distance to the query's point (when given), then by sort
 * order and id; skip and take are applied last.
 */
public class MILocationService implements MILocationsObserver {
    private final List<MILocationSource> mSources = new ArrayList<>();
    private final Map<Integer, MILocation> mLocations = new LinkedHashMap<>();
    private boolean mLoaded;

    protected MILocationService() {}

    public static MILocationService create() {
        return new MILocationService();
    }

    public synchronized void addLocationSource(MILocationSource source) {
        if (source == null || mSources.contains(source)) return;
        mSources.add(source);
        source.addLocationsObserver(this);
        mLoaded = false;
    }

    /** Drops the index; the next query reads every source again. */
    public synchronized void reload() {
        mLoaded = false;
    }

    private void ensureLoaded() {
        if (mLoaded) return;
        mLocations.clear();
        boolean any = false;
        for (MILocationSource s : mSources) {
            ArrayList<MILocation> list = s.getLocations();
            if (list == null) continue;
            for (MILocation l : list) {
                mLocations.put(l.getId(), l);
                any = true;
            }
        }
        // A source that had nothing yet (data not ready) is read again on the next query.
        mLoaded = any;
    }

    public synchronized ArrayList<Integer> getLocations(MIQuery query, MIFilter filter) {
        ensureLoaded();
        final MIQuery q = query != null ? query : new MIQuery();
        final Map<MILocation, Integer> scores = new LinkedHashMap<>();
        for (MILocation l : mLocations.values()) {
            if (filter != null && !filter.matches(l, mLocations)) continue;
            int score = q.score(l);
            if (score > 0) scores.put(l, score);
        }
        List<MILocation> hits = new ArrayList<>(scores.keySet());
        final MICoordinate near = q.getNear();
        final boolean byText = q.getText() != null && !q.getText().trim().isEmpty();
        Collections.sort(hits, new Comparator<MILocation>() {
            @Override
            public int compare(MILocation a, MILocation b) {
                if (byText) {
                    int c = Integer.compare(scores.get(b), scores.get(a));
                    if (c != 0) return c;
                }
                if (near != null) {
                    int c = Double.compare(dist2(near, a), dist2(near, b));
                    if (c != 0) return c;
                }
                int c = Integer.compare(a.getSortOrder(), b.getSortOrder());
                return c != 0 ? c : Integer.compare(a.getId(), b.getId());
            }
        });
        int skip = filter != null ? Math.max(0, filter.getSkip()) : 0;
        int take = filter != null ? filter.getTake() : 0;
        ArrayList<Integer> out = new ArrayList<>();
        for (int i = skip; i < hits.size(); i++) {
            if (take > 0 && out.size() >= take) break;
            out.add(hits.get(i).getId());
        }
        return out;
    }

    private static double dist2(MICoordinate p, MILocation l) {
        MIGeometry g = l.getGeometry();
        if (g == null || g.getPosition() == null) return Double.MAX_VALUE;
        double dLat = g.getPosition().getLat() - p.getLat();
        double dLng = (g.getPosition().getLng() - p.getLng()) * Math.cos(Math.toRadians(p.getLat()));
        return dLat * dLat + dLng * dLng;
    }

    @Override
    public synchronized void onLocationsUpdated(ArrayList<MILocation> locations, MILocationSource source) {
        if (!mLoaded) return;
        for (MILocation l : locations) mLocations.put(l.getId(), l);
    }

    @Override
    public synchronized void onLocationsDeleted(ArrayList<Integer> ids, MILocationSource source) {
        if (!mLoaded) return;
        for (Integer id : ids) mLocations.remove(id);
    }
}
