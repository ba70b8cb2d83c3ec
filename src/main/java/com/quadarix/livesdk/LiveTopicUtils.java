package com.quadarix.livesdk;

/**
 * Helper class for utility methods on LiveTopics
 */
public class LiveTopicUtils {

    /**
     * Static method to determine what the given LiveTopicCriteria matches.
     *
     * @param criteria The criteria to use as the matching element.
     * @param topicToMatch The topic to match
     * @return A boolean describing if the topic matches the given criteria
     */
    public static boolean isMatchingCriteria(LiveTopicCriteria criteria, LiveTopic topicToMatch) {

        // Topics are compared character by character on their string forms. s1 is the criteria and
        // s2 is the topic.
        String s1 = criteria.topicString();
        String s2 = topicToMatch.topicString();

        // len1 is the length of the topic, len2 the length of the criteria
        int len1 = s2.length(), len2 = s1.length();
        // An exact string match short-circuits, which also covers a criteria without wildcards.
        if (s1.equals(s2)){
            return true;
        }

        // j walks the criteria, i walks the topic
        int j = 0, i = 0;
        while (j < len2 && i < len1) {

            if (s1.charAt(j) == '#') {
                // "#" in the criteria jumps the topic cursor to its last character, so the
                // remaining topic is accepted in one step.
                i = len1 - 1;
            }

            // The walk fails if the topic reaches a level separator while the criteria has not, or
            // if the characters differ and the criteria character is not a wildcard.
            if ((s2.charAt(i) == '/' && s1.charAt(j) != '/')
                    ||
                    ((s1.charAt(j) == '+' || s1.charAt(j) == '#' || s1.charAt(j) == s2.charAt(i)) == false)) {
                break;
            }

            // A single level wildcard skips the rest of the current topic level
            if((s1.charAt(j) == '+')){
                while (i + 1 < len1 && s2.charAt(i+1)!= '/'){
                    i++;
                }
            }

            i++;
            j++;
        }
        // A match needs both strings fully consumed. For example, "ds/+/b" against "ds/v1/b" ends
        // with both cursors at their lengths.
        if (i == len1 && j == len2)
            return true;

        // Special case for a criteria that is exactly the topic plus "/#". "ds/v1/#" matches the
        // topic "ds/v1", because a multi-level wildcard also covers its parent level.
        if(criteria.topicString().length() - topicToMatch.topicString().length() == 2) {

            if (s1.substring(s1.length()-2, s1.length()).equals("/#") && criteria.topicString().substring(0, criteria.topicString().length() - 2).equals(topicToMatch.topicString())) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    /**
     * Test if topic part contains a single level wildcard
     *
     * @param topicPart The MQTT topic part to test
     * @return A Boolean value indicating whether or not the topic part contains the single level wildcard, "+"
     */
    public static boolean containsSingleLevelWildcard(String topicPart) {
        // True for any part containing "+" anywhere, for example "a+b", not only a bare "+".
        return topicPart.contains("+");
    }

    /**
     * Test if topic part is a single level wildcard
     *
     * @param topicPart The MQTT topic part to test
     * @return A boolean value indicating whether or not the part explicitly equals the single level wildcard, "+"
     */
    public static boolean topicPartIsSingleLevelWildcard(String topicPart) {
        // Only a part that is exactly "+" counts. Case-insensitive comparison has no effect on
        // this symbol.
        return topicPart.equalsIgnoreCase("+");
    }

    /**
     * Test if the topic part is a multi level wildcard, or contains one
     *
     * @param topicPart The MQTT topic part to test
     * @return A boolean value indicating whether or not the part contains the multi level wildcard, "#"
     */
    public static boolean containsMultiLevelWildcard(String topicPart) {
        return topicPart.contains("#");
    }

    /**
     * Test a string if it is a multi level wildcard
     *
     * @param topicPart The MQTT topic part to test
     * @return A boolean value indicating whether or not the part explicitly equals the multi level wildcard, "#"
     */
    public static boolean topicPartIsMultiLevelWildCard(String topicPart) {
        // Only a part that is exactly "#" counts. The topic-string constructor relies on this to
        // detect the wildcard.
        return topicPart.equalsIgnoreCase("#");
    }

    /**
     * Generates a LiveTopic from a LiveUpdate instance based on the properties set in the topic field on the update.
     *
     * @param liveUpdate LiveUpdate instance, where the topic property exists
     * @return A LiveTopic instance, based on the topic field on the live update
     */
    public static LiveTopic generateLiveUpdateTopicFromLiveUpdate(LiveUpdate liveUpdate) {

        // Builds the topic from the update's raw topic string. That string is null when the
        // payload had no "topic" field.
        LiveTopic topic = new LiveTopic(liveUpdate.getTopic());

        return topic;
    }

}
