package com.quadarix.livesdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.quadarix.mapssdk.Point;
import com.quadarix.mapssdk.PositionResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * LiveUpdate model class.
 * This class holds the data model for a single live update sent to the SDK.
 */
public class LiveUpdate {

    @SerializedName("id")
    private String id;
    @SerializedName("topic")
    private String topic;
    @SerializedName("originSourceId")
    private String originSourceId;
    @SerializedName("domainType")
    private String domainType;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("position")
    private PositionResult positionResult;

    /**
     * Properties property name. Holds the actual live update values as a key-value dictionary.
     */
    @SerializedName("properties")
    private HashMap<String, Object> properties = new HashMap<String, Object>();

    /**
     * LiveUpdate default constructor
     */
    LiveUpdate() {

    }

    /**
     * Adapter for entries from the "ciscodna" dataset. The entry itself becomes the position
     * result, and the device id serves as the update id for location lookup.
     */
    LiveUpdate(CiscoDNAEntry update) {
        this.positionResult = update;
        this.id = update.getDeviceId();

        properties.put("deviceId", update.getDeviceId());
        properties.put("tenantId", update.getTennantId());
    }

    /**
     * LiveUpdate copy constructor.
     * @param other The LiveUpdate object to copy from
     */
    LiveUpdate(LiveUpdate other) {
        // Shallow copy: the properties map is shared with the source, so changes through either
        // object show in both. The position result is not copied.
        this.id = other.getId();
        this.topic = other.getTopic();
        this.originSourceId = other.getOriginSourceId();
        this.domainType = other.getDomainType();
        this.properties = other.getProperties();
        this.timestamp = other.timestamp;
    }

    /**
     * Get the ID of the LiveUpdate
     * @return The LiveUpdate id
     */
    public String getId() {
        return id;
    }

    /**
     * Get the MQTT topic of the LiveUpdate
     * @return The MQTT topic
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Get the origin source ID
     * @return The origin source ID
     */
    public String getOriginSourceId() {
        return originSourceId;
    }

    /**
     * Get the live update's domain type
     * @return The domain type.
     */
    public String getDomainType() {
        return domainType;
    }

    /**
     * Get the live update's properties (i.e. the actual real time values from the sensor)
     * @return The real time values and their properties.
     */
    public HashMap<String, Object> getProperties() {
        return properties;
    }

    /**
     * Fetches the underlying live data value from the properties dictionary for a given property name
     * @param propertyName The property name to fetch the value from
     * @return The property object, cast to the needed type.
     */
    public Object getLiveValueForKey(String propertyName) {
        Object obj;
        if (propertyName.equals("coordinates")) {
            // Gson decodes nested JSON objects in an untyped map as LinkedTreeMap. This cast and
            // the coordinate reads depend on that.
            LinkedTreeMap<String, Object> coordinates = (LinkedTreeMap<String, Object>) this.getProperties().get("coordinates");
            if (coordinates == null) {
                return null;
            }
            // Gson decodes JSON numbers into an Object field as Double. Unboxing throws if
            // latitude or longitude is missing.
            double latitude = (double) coordinates.get("latitude");
            double longitude = (double) coordinates.get("longitude");

            obj = new Point(latitude, longitude);
        } else {
            obj = this.getProperties().get(propertyName);
        }

        return obj;
    }

    /**
     * If the property dictionary has keys mapping to the Occupancy value, it will extract the values to an OccupancyProperty object.
     * otherwise it will return null.
     * @return The constructed OccupancyProperty object, or null
     */
    public OccupancyProperty getOccupancyProperties() {

        if (this.getLiveValueForKey("nrOfPeople") != null && this.getLiveValueForKey("capacity") != null) {
            // Numbers arrive as Double and are truncated toward zero, so 3.9 people becomes 3.
            int nrOfPeople = (int)((double) this.getLiveValueForKey("nrOfPeople"));
            int capacity = (int)((double) this.getLiveValueForKey("capacity"));

            return new OccupancyProperty(nrOfPeople, capacity, this);
        }

        return null;
    }

    /**
     * If the property dictionary has keys mapping to the Position value, it will extract the values to a PositionProperty object.
     * otherwise it will return null.
     * @return The constructed PositionProperty object, or null
     */
    public PositionProperty getPositionProperty() {

        if (this.getLiveValueForKey("floor") != null && this.getLiveValueForKey("coordinates") != null) {
            // The floor index is truncated to int the same way, so 1.0 becomes 1.
            int floor = (int)((double) this.getLiveValueForKey("floor"));
            Point coordinates = (Point) (this.getLiveValueForKey("coordinates"));

            return new PositionProperty(floor, coordinates, this);
        }

        return null;
    }

    /**
     * If the property dictionary has keys mapping to the Availability value, it will extract the values to an AvailabilityProperty object.
     * otherwise it will return null.
     * @return The constructed AvailabilityProperty object, or null
     */
    public AvailabilityProperty getAvailabilityProperty() {

        if (this.getLiveValueForKey("available") != null) {
            // Throws ClassCastException if "available" holds anything but a JSON boolean.
            boolean available = (boolean)this.getLiveValueForKey("available");

            return new AvailabilityProperty(available,this);
        }

        return null;
    }

    /**
     * If the property dictionary has keys mapping to a Count value, it will extract the values to an CountProperty object.
     * otherwise it will return null.
     * @return The constructed CountProperty object, or null
     */
    public CountProperty getCountProperty() {

        if (this.getLiveValueForKey("count") != null) {
            int count = (int)((double) this.getLiveValueForKey("count"));

            return new CountProperty(count, this);
        }

        return null;

    }

    /**
     * If the property dictionary has keys mapping to the Temperature value, it will extract the values to a TemperatureProperty object.
     * otherwise it will return null.
     * @return The constructed TemperatureProperty object, or null
     */
    public TemperatureProperty getTemperatureProperty() {

        if (this.getLiveValueForKey("temperature") != null) {
            int temperature = (int)((double) this.getLiveValueForKey("temperature"));

            return new TemperatureProperty(temperature, this);
        }

        return null;

    }

    /**
     * If the property dictionary has keys mapping to the CO2 level value, it will extract the values to a CO2Property object.
     * otherwise it will return null.
     * @return The constructed CO2Property object, or null
     */
    public CO2Property getCO2Property() {

        if (this.getLiveValueForKey("co2Level") != null) {
            double co2level = (double) this.getLiveValueForKey("co2Level");

            return new CO2Property(co2level, this);
        }

        return null;
    }

    /**
     * If the property dictionary has keys mapping to the humidity value, it will extract the values to a HumidityProperty object.
     * otherwise it will return null.
     * @return The constructed HumidityProperty object, or null
     */
    public HumidityProperty getHumidityProperty() {

        if (this.getLiveValueForKey("relativeHumidity") != null) {
            double humidity = (double) this.getLiveValueForKey("relativeHumidity");

            return new HumidityProperty(humidity, this);
        }

        return null;
    }

    /**
     * Get the last modified timestamp of the live update.
     * @return The last modified timestamp as a string, or the current date if none is set
     */
    public String getLastModified() {

        // With no timestamp this returns the current time on every call, so the value is not
        // stable.
        return this.timestamp != null ? this.timestamp : new Date().toString();

    }

    /**
     * Parses the timestamp as a local-time pattern with milliseconds and no zone, for example
     * "2020-01-01T10:00:00.000" read in the device's time zone. Returns 0 when parsing fails and
     * the current time when no timestamp is set.
     */
    public long getLastModifiedTimestamp() {
        long result = 0;
        try {

            if (this.timestamp != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
                Date date = formatter.parse(this.timestamp);
                result = date.getTime();
            } else {
                Date date = new Date();
                result = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    public PositionResult getPositionResult() {
        return positionResult;
    }
}
