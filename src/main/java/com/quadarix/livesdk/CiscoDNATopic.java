package com.quadarix.livesdk;

/**
 * A topic of the "ciscodna" live dataset (device positions of one tenant):
 * {@code ciscodna/<tenantId>/_/_/_/<deviceId>/position}, or every device of the tenant when no
 * device id is given. Such topics have no initial state on the REST service.
 */
public class CiscoDNATopic extends LiveTopic {

    public CiscoDNATopic(String tenantId, String deviceId) {
        setDataset("ciscodna");
        setVenue(tenantId);
        setLocation(deviceId);
        setDomainType("position");
    }

    @Override
    public String topicString() {
        if (getLocation() == null) {
            // With no device id the topic ends in the MQTT multi-level wildcard, matching every
            // device of the tenant, e.g. "ciscodna/t1/#".
            return "ciscodna/" + getVenue() + "/#";
        }
        return super.topicString();
    }

    @Override
    public boolean isMultiLevelWildcard() {
        // This must agree with topicString: the topic is a wildcard exactly when the location is
        // null.
        return getLocation() == null;
    }
}
