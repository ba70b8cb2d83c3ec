/*
 * Represents a live topic as seven slash-separated segments: dataset, venue, building, floor,
 * room, location and domain type. The string constructor fills the segments in that order, and
 * topicString renders them back with "_" for each unset segment after the dataset. LiveDataManager
 * keys its maps and lists by these topics, so equality and hashing work on the raw field values,
 * while matchesCriteria on another topic compares rendered strings instead.
 */
package com.quadarix.livesdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Model for Live Data Topics.
 * This is a general representation for a Live Topic.
 * The method topicString converts the topic to a string.
 */
public class LiveTopic implements MPLiveTopic {

    /**
     * Each segment stays null when the parsed topic string has fewer parts than its position.
     */
    private String dataset;
    private String venue;
    private String building;
    private String floor;
    private String room;
    private String location;
    private String domainType;

    LiveTopic() {
    }

    LiveTopic(String topic) {

        // The counter i gives each part's position, so "ds/v1/b2" sets dataset to ds, venue to v1
        // and building to b2, and the other four stay null; parts after the seventh are ignored.
        String[] split = TextUtils.split(topic, "/");
        int i = -1;
        for (String part : split) {

            i++;
            switch (i) {

                case 0:
                    this.setDataset(part);
                    break;
                case 1:
                    this.setVenue(part);
                    break;
                case 2:
                    this.setBuilding(part);
                    break;
                case 3:
                    this.setFloor(part);
                    break;
                case 4:
                    this.setRoom(part);
                    break;
                case 5:
                    this.setLocation(part);
                    break;
                case 6:
                    this.setDomainType(part);
                    break;
                default:
                    break;
            }
        }
    }

    public String getDataset() {
        return dataset;
    }

    protected void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public String getVenue() {
        return venue;
    }

    protected void setVenue(String venue) {
        this.venue = venue;
    }

    public String getBuilding() {
        return building;
    }

    protected void setBuilding(String building) {
        this.building = building;
    }

    public String getFloor() {
        return floor;
    }

    protected void setFloor(String floor) {
        this.floor = floor;
    }

    public String getRoom() {
        return room;
    }

    protected void setRoom(String room) {
        this.room = room;
    }

    public String getLocation() {
        return location;
    }

    protected void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String getDomainType() {
        return domainType;
    }

    protected void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    @Override
    public String topicString() {
        // Only dataset is added without a fallback; the other six use "_" when null, so a topic
        // with dataset ds and venue v1 renders as ds/v1/_/_/_/_/_.
        List<String> parts = new ArrayList<>(8);
        parts.add(dataset);
        parts.add(venue != null ? venue : "_");
        parts.add(building != null ? building : "_");
        parts.add(floor != null ? floor : "_");
        parts.add(room != null ? room : "_");
        parts.add(location != null ? location : "_");
        parts.add(domainType != null ? domainType : "_");
        return TextUtils.join("/", parts);
    }

    @Override
    public boolean isMultiLevelWildcard() {
        return false;
    }

    @Override
    public boolean matchesCriteria(MPLiveTopic liveTopic) {
        // Comparing rendered strings means a null segment and a literal "_" segment count as the
        // same here, unlike in equals.
        return liveTopic.topicString().equals(this.topicString());
    }

    public boolean matchesCriteria(LiveTopicCriteria criteria) {
        return LiveTopicUtils.isMatchingCriteria(criteria, this);
    }

    @Override
    public int hashCode() {
        // Hashes the seven fields in the same order that equals compares them.
        return Arrays.hashCode(new Object[]{dataset, venue, building, floor, room, location, domainType});
    }

    /**
     * hashCode is derived from the same fields compared here, so hash-based maps keyed by LiveTopic
     * find equal topics.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (other == null)
            return false;

        // Criteria objects are matched through LiveTopicUtils rather than by comparing fields.
        if (other instanceof LiveTopicCriteria) {
            LiveTopicCriteria criteria = (LiveTopicCriteria) other;
            return this.matchesCriteria(criteria);
        } else if (other instanceof LiveTopic) {
            LiveTopic liveTopic = (LiveTopic) other;
            // TextUtils.equals treats two null fields as equal, so unset segments match each
            // other.
            if (TextUtils.equals(liveTopic.dataset, dataset) &&
                    TextUtils.equals(liveTopic.venue, venue) &&
                    TextUtils.equals(liveTopic.building, building) &&
                    TextUtils.equals(liveTopic.floor, floor) &&
                    TextUtils.equals(liveTopic.room, room) &&
                    TextUtils.equals(liveTopic.location, location) &&
                    TextUtils.equals(liveTopic.domainType, domainType))
                return true;
            else
                return false;
        } else {
            return false;

        }
    }
}
