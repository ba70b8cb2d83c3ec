package com.quadarix.livesdk;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Criteria form of a live topic: the dataset, venue, building, floor, room, location and domain
 * type parts, plus an optional trailing multi-level wildcard. Instances are built either from a
 * topic string or through the staged builder, and the builder always round-trips through the
 * string form.
 */
public class LiveTopicCriteria extends LiveTopic implements MPLiveTopic {

    /**
     * Static builder. Use this builder to create a LiveTopicCriteria class, with a given data set. You can then use the same builder to determine
     * what the criteria should contain, e.g. `setMultiLevelWildcard()` to just get all updates on that data set. Use `setVenueId` to only get data
     * for a venue, `setBuildingId` for a building, and so forth.
     *
     * @param dataSet Tbe data set
     * @return Builder
     */
    public static BuilderVenue getBuilder(String dataSet) {
        return new BuilderImpl(dataSet);
    }

    private boolean multiLevelWildcard;

    /**
     * Default constructor for the LiveTopicCriteria class.
     */
    private LiveTopicCriteria() {
        // A plain criteria ends at its last set part; the trailing "#" is only added when this
        // flag is true.
        this.multiLevelWildcard = false;
    }

    /**
     * Constructor for LiveTopicCriteria, where you provide a string containing the topic path. Used internally by the SDK.
     *
     * @param topicString Topic path parts separated by a slash (/)
     */
    LiveTopicCriteria(String topicString) {
        // Parts are assigned by position, so "ds/v1/+/f2" sets dataset "ds", venue "v1", building
        // "+" and floor "f2", and leaves the rest unset.
        multiLevelWildcard = false;
        String[] parts = TextUtils.split(topicString, "/");

        for (int i = 0 ; i < parts.length; i++) {
            // A "#" part ends parsing at once, so parts after it are dropped. "ds/v1/#/f2" keeps
            // only dataset and venue and sets the wildcard flag.
            if (LiveTopicUtils.topicPartIsMultiLevelWildCard(parts[i])) {
                this.multiLevelWildcard = true;
                return;
            }
            // Parts past index 6 match no case and are silently ignored, so at most seven levels
            // are stored.
            switch (i) {
                case 0:
                    this.setDataset(parts[i]);
                    break;
                case 1:
                    this.setVenue(parts[i]);
                    break;
                case 2:
                    this.setBuilding(parts[i]);
                    break;
                case 3:
                    this.setFloor(parts[i]);
                    break;
                case 4:
                    this.setRoom(parts[i]);
                    break;
                case 5:
                    this.setLocation(parts[i]);
                    break;
                case 6:
                    this.setDomainType(parts[i]);
                    break;
            }
        }
    }
    /**
     * Returns true if the LiveTopicCriteria instance should match topics beginning with the current criteria parts.
     * Example: A LiveTopicCriteria `"mydataset/myvenue/#"` would match a live topic `"mydataset/myvenue/mybuilding/#"`
     *
     * @return  A boolean describing if the criteria has an end wildcard
     */
    @Override
    public boolean isMultiLevelWildcard() {
        return this.multiLevelWildcard;
    }

    /**
     * Builds the MQTT path from the set parts in fixed order, skipping null or empty ones, and
     * appends "#" when the wildcard flag is set.
     */
    @Override
    public String topicString() {
        ArrayList<String> parts = new ArrayList<>(8);
        // The dataset is added even when it is null or empty, so it always takes the first slot.
        parts.add(getDataset());
        // Skipping an empty middle part moves later parts up one level: venue "v", no building,
        // floor "f" gives "ds/v/f".
        if (getVenue() != null && !TextUtils.isEmpty(getVenue())) {
            parts.add(getVenue());
        }

        if (getBuilding() != null && !TextUtils.isEmpty(getBuilding())) {
            parts.add(getBuilding());
        }

        if (getFloor() != null && !TextUtils.isEmpty(getFloor())) {
            parts.add(getFloor());
        }

        if (getRoom() != null && !TextUtils.isEmpty(getRoom())) {
            parts.add(getRoom());
        }

        if (getLocation() != null && !TextUtils.isEmpty(getLocation())) {
            parts.add(getLocation());
        }

        if (getDomainType() != null && !TextUtils.isEmpty(getDomainType())) {
            parts.add(getDomainType());
        }

        if (this.multiLevelWildcard) parts.add("#");

        String full = TextUtils.join("/", parts);

        // Trailing single-level wildcards fold into one multi-level wildcard. "ds/+/+" and
        // "ds/+/+/#" both become "ds/#", and a builder that used any* all the way to the end
        // yields a "#" criteria even without setMultiLevelWildcard().
        full = full.replaceFirst("(\\/\\+)+(\\/?#?)$", "/#");

        return full;
    }

    /**
     * Evaluate if a ```MPLiveTopic``` instance matches 
     * @param topic A MPLiveTopic instance
     * @return Boolean value indicating whether or not the ```MPLiveTopic``` matches the criteria of the current MPLiveTopicCriteria instance. If topic equals criteria, the result will be true.
     */
    @Override
    public boolean matchesCriteria(MPLiveTopic topic) {
        // LiveTopic instances get wildcard-aware matching. Other topics are compared by full
        // topic string.
        if (topic instanceof LiveTopic) {
            return LiveTopicUtils.isMatchingCriteria(this, (LiveTopic) topic);
        }
        String topicString = topic.topicString();
        return topicString.equals(this.topicString());
    }

    /**
     * Overload picked when the static type is LiveTopic. It does wildcard-aware matching.
     */
    public boolean matchesCriteria(LiveTopic topic) {
        return LiveTopicUtils.isMatchingCriteria(this, topic);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null){
            return false;
        }
        if (obj instanceof LiveTopicCriteria) {
            final LiveTopicCriteria other = (LiveTopicCriteria) obj;
            // The multi-level wildcard flag is compared, so "ds/v1" and "ds/v1/#" are not equal.
            // hashCode is not overridden alongside this.
            return other.multiLevelWildcard == multiLevelWildcard &&
                    TextUtils.equals(other.getDataset(), getDataset()) &&
                    TextUtils.equals(other.getVenue(), getVenue()) &&
                    TextUtils.equals(other.getBuilding(), getBuilding()) &&
                    TextUtils.equals(other.getFloor(), getFloor()) &&
                    TextUtils.equals(other.getRoom(), getRoom()) &&
                    TextUtils.equals(other.getLocation(), getLocation()) &&
                    TextUtils.equals(other.getDomainType(), getDomainType());
        } else {
            return false;
        }

    }

    /**
     * One mutable object serves every builder stage. The stage interfaces only limit which call
     * may come next, so a held reference can still mutate the same draft.
     */
    public static final class BuilderImpl implements BuilderVenue, BuilderBuilding, BuilderFloor, BuilderRoom, BuilderLocation, BuilderDomain, BuilderBuild {

        private LiveTopicCriteria criteria;

        public BuilderImpl(String dataSet) {
            criteria = new LiveTopicCriteria();
            criteria.setDataset(dataSet);
        }

        @Override
        public final BuilderBuilding setVenueId(String venueId) {
            criteria.setVenue(venueId);
            return this;
        }

        @Override
        public final BuilderBuilding anyVenue() {
            // "+" is the MQTT single-level wildcard for this level. If every later level is also
            // "+", topicString() folds the tail into "#".
            criteria.setVenue("+");
            return this;
        }

        @Override
        public final BuilderFloor setBuildingId(String buildingId) {
            criteria.setBuilding(buildingId);
            return this;
        }

        @Override
        public final BuilderFloor anyBuilding() {
            criteria.setBuilding("+");
            return this;
        }

        @Override
        public final BuilderRoom setFloorId(String floorId) {
            criteria.setFloor(floorId);
            return this;
        }

        @Override
        public final BuilderRoom anyFloor() {
            criteria.setFloor("+");
            return this;
        }

        @Override
        public final BuilderLocation setRoomId(String roomId) {
            criteria.setRoom(roomId);
            return this;
        }

        @Override
        public final BuilderLocation anyRoom() {
            criteria.setRoom("+");
            return this;
        }

        @Override
        public final BuilderDomain setLocationId(String locationId) {
            criteria.setLocation(locationId);
            return this;
        }

        @Override
        public final BuilderDomain anyLocation() {
            criteria.setLocation("+");
            return this;
        }

        @Override
        public final BuilderBuild setDomainType(String domainType) {
            criteria.setDomainType(domainType);
            return this;
        }

        @Override
        public final BuilderBuild anyDomainType() {
            criteria.setDomainType("+");
            return this;
        }

        @Override
        public final BuilderBuild setMultiLevelWildcard() {
            // The wildcard is set directly on the draft. build() then re-parses it from its string
            // form.
            criteria.multiLevelWildcard = true;
            return this;
        }

        @Override
        public final LiveTopicCriteria build() {
            // The result is rebuilt by parsing the draft's topic string, so the "+" folding in
            // topicString() decides the stored parts. For example, anyVenue().anyBuilding()...
            // becomes "ds/#", leaving venue and building unset and the wildcard flag set.
            return new LiveTopicCriteria(criteria.topicString());
        }
    }

    /**
     * Builder interface used to build a LiveTopicCriteria using Builder pattern, after specifying the data set.
     */
    public static interface BuilderBuild {

        /**
         * Build a LiveTopicCriteria, with the criteria set with the builder.
         *
         * @return LiveTopicCriteria
         */
        LiveTopicCriteria build();
    }

    /**
     * Builder interface for a LiveTopicCriteria. This is for setting the domain type for the topic criteria
     */
    public static interface BuilderDomain {

        /**
         * Set the domain type for the topic criteria
         *
         * @param domainType The domain type to match
         * @return The next step of the criteria builder
         */
        BuilderBuild setDomainType(String domainType);

        /**
         * Set the domain type criteria to match all domain types
         *
         * @return The next step of the criteria builder
         */
        BuilderBuild anyDomainType();

    }

    /**
     * Builder interface for a LiveTopicCriteria. This is for setting the location id criteria for the topic.
     */
    public static interface BuilderLocation {

        /**
         * Set the location id for the topic criteria.
         *
         * @param locationId The location id to match
         * @return The next step of the criteria builder
         */
        BuilderDomain setLocationId(String locationId);

        /**
         * Set the location id criteria to match any location inside the room
         *
         * @return The next step of the criteria builder
         */
        BuilderDomain anyLocation();

        /**
         * Set the last level of the criteria with the match all wildcard.
         * As an example, with a dataset like "datasource/venue1/building1/floor1/roomId/#", where you set a specific roomId
         * or for all with the wildcard symbol, and then match everything in that room from then on with the multi-level wildcard.
         *
         * @return The next step of the criteria builder
         */
        BuilderBuild setMultiLevelWildcard();
    }

    /**
     * Builder interface for a LiveTopicCriteria. This is for setting the room id criteria for the topic
     */
    public static interface BuilderRoom {

        /**
         * Set the room id for the topic criteria.
         *
         * @param roomId The room id to match
         * @return The next step of the criteria builder
         */
        BuilderLocation setRoomId(String roomId);

        /**
         * Set the last level of the criteria with the match all wildcard.
         * As an example, if you are using a criteria like "datasource/venue1/building1/floor1/#", where you want to match everything happening
         * on floor1, set this as the criteria and then match everything on that floor from then on with the multi-level wildcard.
         *
         * @return The next step of the criteria builder
         */
        BuilderBuild setMultiLevelWildcard();

        /**
         * Set the room wildcard for the topic criteria, which will make it work for all rooms on the specified floor.
         *
         * @return The next step of the criteria builder
         */
        BuilderLocation anyRoom();

    }

    /**
     * Builder interface for a LiveTopicCriteria. This is for setting the floor id criteria for the topic
     */
    public static interface BuilderFloor {

        /**
         * Set the floor id for the topic criteria.
         *
         * @param floorId The floor id to match
         * @return The next step of the criteria builder
         */
        BuilderRoom setFloorId(String floorId);

        /**
         * Set the last level of the criteria with the match all wildcard.
         * As an example, if you are using a criteria like "datasource/venue1/building1/#", where you want to match everything happening
         * in building1, set this as the criteria and then match everything in that building from then on with the multi-level wildcard.
         *
         * @return The next step of the criteria builder
         */
        BuilderBuild setMultiLevelWildcard();

        /**
         * Set the floor wildcard for the topic criteria, which will make it work for all floors on the specified building.
         *
         * @return The next step of the criteria builder
         */
        BuilderRoom anyFloor();

    }

    /**
     * Builder interface for a LiveTopicCriteria. This is for setting the building id criteria for the topic
     */
    public static interface BuilderBuilding {

        /**
         * Set the building id for the topic criteria.
         *
         * @param buildingId The building id to match
         * @return The next step of the criteria builder
         */
        BuilderFloor setBuildingId(String buildingId);

        /**
         * Set the last level of the criteria with the match all wildcard.
         * As an example, if you are using a criteria like "datasource/venue1/#", where you want to match everything happening
         * in venue1, set this as the criteria and then match everything in that venue from then on with the multi-level wildcard.
         *
         * @return The next step of the criteria builder
         */
        BuilderBuild setMultiLevelWildcard();

        /**
         * Set the building wildcard for the topic criteria, which will make it work for all buildings on the specified venue.
         *
         * @return The next step of the criteria builder
         */
        BuilderFloor anyBuilding();

    }

    /**
     * Builder interface for a LiveTopicCriteria. This is for setting the venue id criteria for the topic
     */
    public static interface BuilderVenue {

        /**
         * Set the venue id for the topic criteria.
         *
         * @param venueId The venue id to match
         * @return The next step of the criteria builder
         */
        BuilderBuilding setVenueId(String venueId);

        /**
         * Set the last level of the criteria with the match all wildcard.
         * As an example, if you are using a criteria like "datasource/#", where you want to match everything happening
         * in the data set, set this as the criteria and then match everything in that data set from then on with the multi-level wildcard.
         *
         * @return The next step of the criteria builder
         */
        BuilderBuild setMultiLevelWildcard();

        /**
         * Set the venue wildcard for the topic criteria, which will make it work for all venues in the live data source.
         *
         * @return The next step of the criteria builder
         */
        BuilderBuilding anyVenue();

    }
}
