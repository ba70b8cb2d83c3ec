/*
 * Clusters nearby map icons in one pass. Each eligible location joins the first existing group
 * with the same cluster id and floor whose first member lies within the pixel radius, or else
 * starts a new group, and groups of two or more become clusters. A call to
 * setCancelClustering(true) from another thread, seen through the volatile flag, makes the
 * grouping loop return null. Each computeClusters call clears the flag at its start.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MILocationCluster;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the locations in view whose icons lie within CLUSTER_RADIUS_DP of each other on screen
 * and whose display rules share a cluster id (rules with no cluster id, 0 or less, never group).
 * The selected location is never grouped. A group of two or more becomes an MPLocationCluster
 * at the mean position of its members, on their floor, with the cluster adapter's image if one
 * is set.
 */
final class DefaultClusteringEngine implements MPLocationClusteringEngine {

    static final int CLUSTER_RADIUS_DP = 40;

    private final DisplayRuleManager displayRuleManager;
    private volatile boolean cancelled;

    DefaultClusteringEngine(DisplayRuleManager displayRuleManager) {
        this.displayRuleManager = displayRuleManager;
    }

    @Override
    public void setCancelClustering(boolean cancelClustering) {
        this.cancelled = cancelClustering;
    }

    @Override
    public List<MPLocationCluster> computeClusters(List<MPLocation> locationsInView, MPLocation selectedLocation,
                                                   MPLocationClusterImageAdapter clusterImageAdapter) {
        cancelled = false;
        List<MPLocationCluster> result = new ArrayList<>();
        if (locationsInView == null || locationsInView.size() < 2) {
            return result;
        }
        final int radius = DisplayDensity.dpToPx(CLUSTER_RADIUS_DP);
        // Squared distances are compared to avoid square roots, and in long so that large pixel
        // offsets cannot overflow int.
        final long radiusSq = (long) radius * radius;

        // groups by cluster id, then greedy by screen distance to the group's first member
        Map<Integer, List<List<MPLocation>>> groupsById = new LinkedHashMap<>();
        for (MPLocation loc : locationsInView) {
            if (cancelled) {
                // Null, not an empty list, marks a cancelled run; the flag is only checked while
                // grouping.
                return null;
            }
            if (loc == null || loc == selectedLocation || loc instanceof MPLocationCluster
                    || loc.view == null || loc.view.screenPoint == null) {
                continue;
            }
            int clusterId = clusterIdOf(loc);
            if (clusterId <= 0) {
                continue;
            }
            List<List<MPLocation>> groups = groupsById.get(clusterId);
            if (groups == null) {
                groups = new ArrayList<>();
                groupsById.put(clusterId, groups);
            }
            android.graphics.Point p = loc.view.screenPoint;
            List<MPLocation> target = null;
            // Grouping is greedy and order-dependent, because distance is measured to the group's
            // first member only. With a 100 px radius, A at (0,0) and B at (90,0) group, but C at
            // (180,0) starts a new group although it is 90 px from B.
            for (List<MPLocation> group : groups) {
                MPLocation head = group.get(0);
                if (head.getFloor() != loc.getFloor()) {
                    continue;
                }
                android.graphics.Point h = head.view.screenPoint;
                long dx = p.x - h.x;
                long dy = p.y - h.y;
                if (dx * dx + dy * dy <= radiusSq) {
                    target = group;
                    break;
                }
            }
            if (target == null) {
                target = new ArrayList<>();
                groups.add(target);
            }
            target.add(loc);
        }

        // LinkedHashMap keeps cluster ids in first-seen order, so output order follows input
        // order; single-member groups are dropped.
        for (Map.Entry<Integer, List<List<MPLocation>>> entry : groupsById.entrySet()) {
            for (List<MPLocation> group : entry.getValue()) {
                if (group.size() >= 2) {
                    result.add(buildCluster(entry.getKey(), group, clusterImageAdapter));
                }
            }
        }
        return result;
    }

    private int clusterIdOf(MPLocation loc) {
        // The manager's rule wins and the location view's active rule is the fallback; with
        // neither, the id is 0, so the location is never grouped.
        LocationDisplayRule rule = displayRuleManager != null ? displayRuleManager.getRuleForLocation(loc) : null;
        if (rule == null && loc.view != null) {
            rule = loc.view.activeDisplayRule;
        }
        return rule != null ? rule.locationClusterId : 0;
    }

    private static MPLocationCluster buildCluster(int clusterId, List<MPLocation> members,
                                                  MPLocationClusterImageAdapter adapter) {
        double lat = 0;
        double lng = 0;
        List<Integer> ids = new ArrayList<>(members.size());
        // The key joins member ids, such as cluster_a_b for ids a and b, and is also the name
        // passed to the image adapter.
        StringBuilder key = new StringBuilder("cluster");
        for (MPLocation m : members) {
            lat += m.getLatLng().latitude;
            lng += m.getLatLng().longitude;
            ids.add(m.parentId);
            key.append('_').append(m.id);
        }
        // The center is the plain mean of member coordinates; all members are on the first
        // member's floor because grouping matched floors.
        lat /= members.size();
        lng /= members.size();
        int floor = members.get(0).getFloor();

        MPLocation.Builder builder = new MPLocation.Builder(key.toString())
                .setPosition(new Point(lat, lng, floor))
                .setFloor(floor)
                .setName(Integer.toString(members.size()));
        if (adapter != null) {
            Bitmap image = adapter.getImage(key.toString(), members, adapter.getImageSize(key.toString(), clusterId));
            if (image != null) {
                builder.setBitmapIcon(image);
            }
        }
        MILocationCluster miCluster = new MILocationCluster(ids, new MICoordinate(lat, lng));
        // The cluster takes the first member's parentId, and MILocationCluster gets every member's
        // parentId; the member list is copied.
        return new MPLocationCluster(builder, members.get(0).parentId, miCluster, new ArrayList<>(members));
    }
}
