/*
 * Holds one event both as a database row and as a JSON object. Each field carries a @Column name
 * for the local table and a @JSONField name for the upload; the two names match, and only id is
 * stored without being serialized. The constructors that take an event id stamp the creation time,
 * and label is left for setLabel to fill.
 */
package com.belrador.letterchat.manager.tracker;

import com.alibaba.fastjson.annotation.JSONField;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;

/**
 * One analytics event, kept in the "Event" table until TrackerManager sends it in PING_EVENT.
 */
@Table(name = "Event")
public class Event {

    /**
     * Row id, filled by SQLite; not sent.
     */
    @JSONField(serialize = false)
    @Column(name = "id", isId = true)
    private long id;

    @JSONField(name = "event_id")
    @Column(name = "event_id")
    private String eventId;

    @JSONField(name = "source")
    @Column(name = "source")
    private String source;

    /**
     * The Java name is value, but both the column and the JSON key are event_value.
     */
    @JSONField(name = "event_value")
    @Column(name = "event_value")
    private String value;

    /**
     * Network type when the event happened.
     */
    @JSONField(name = "label")
    @Column(name = "label")
    private String label;

    /**
     * Epoch millis of the event.
     */
    @JSONField(name = "timestamp")
    @Column(name = "timestamp")
    private long timestamp;

    /**
     * Leaves every field empty and timestamp 0 until the setters fill them.
     */
    public Event() {
    }

    public Event(String eventId, String source) {
        // Passes a null value, so event_value holds null for events built this way.
        this(eventId, source, null);
    }

    public Event(String eventId, String source, String value) {
        this.eventId = eventId;
        this.source = source;
        this.value = value;
        // The time is stamped when the object is built, not when it is saved or sent.
        this.timestamp = System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // id and timestamp are left out of this text.
        return "Event{" + eventId + ", source=" + source + ", value=" + value + ", label=" + label + "}";
    }
}
