/*
 * Holds one event's details as a plain serializable bean: a name, a description, a date string,
 * four counters and a list of doors entries, each with an id, name, key, quantity and a float
 * value. Every member is a getter or setter that stores or returns a field unchanged, with no
 * validation or conversion. The nested doors class is serializable too, so an EventModel that
 * carries its list can be written with Java serialization.
 */
package com.talberio.scanner.talberio.models;

import java.io.Serializable;
import java.util.List;

public class EventModel implements Serializable {

    private String event_name;
    private String event_desc;
    /**
     * The date is kept as a plain String and never parsed here, so whatever format a caller stores
     * is returned exactly as given.
     */
    private String event_date;
    /**
     * These counters are boxed Integers that stay null until a setter runs; a caller that unboxes
     * one to int while it is unset gets a NullPointerException.
     */
    private Integer event_increm;
    private Integer avail_seat;
    private Integer ticket_sold;
    private Integer ticket_scanned;
    /**
     * The setter stores the caller's list reference and the getter returns that same list, so
     * changes made through either reference show up in this model.
     */
    private List<doors> doorsList;


    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_desc() {
        return event_desc;
    }

    public void setEvent_desc(String event_desc) {
        this.event_desc = event_desc;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public Integer getEvent_increm() {
        return event_increm;
    }

    public void setEvent_increm(Integer event_increm) {
        this.event_increm = event_increm;
    }

    public Integer getAvail_seat() {
        return avail_seat;
    }

    public void setAvail_seat(Integer avail_seat) {
        this.avail_seat = avail_seat;
    }

    public Integer getTicket_sold() {
        return ticket_sold;
    }

    public void setTicket_sold(Integer ticket_sold) {
        this.ticket_sold = ticket_sold;
    }

    public Integer getTicket_scanned() {
        return ticket_scanned;
    }

    public void setTicket_scanned(Integer ticket_scanned) {
        this.ticket_scanned = ticket_scanned;
    }

    public List<doors> getDoorsList() {
        return doorsList;
    }

    public void setDoorsList(List<doors> doorsList) {
        this.doorsList = doorsList;
    }

    /**
     * Java serialization of an EventModel also writes every element of doorsList, so this class
     * must be Serializable or writing would throw NotSerializableException; being static, it
     * carries no reference to an enclosing EventModel.
     */
    public static class doors  implements Serializable {

        private Integer door_id;
        private String door_name;
        private String door_key;
        private Integer door_quantity;
        /**
         * Boxed Float, null until set, like the other fields of this class.
         */
        private Float door_pourc;

        public Integer getDoor_id() {
            return door_id;
        }

        public void setDoor_id(Integer door_id) {
            this.door_id = door_id;
        }

        public String getDoor_name() {
            return door_name;
        }

        public void setDoor_name(String door_name) {
            this.door_name = door_name;
        }

        public String getDoor_key() {
            return door_key;
        }

        public void setDoor_key(String door_key) {
            this.door_key = door_key;
        }

        public Integer getDoor_quantity() {
            return door_quantity;
        }

        public void setDoor_quantity(Integer door_quantity) {
            this.door_quantity = door_quantity;
        }

        public Float getDoor_pourc() {
            return door_pourc;
        }

        public void setDoor_pourc(Float door_pourc) {
            this.door_pourc = door_pourc;
        }
    }
}
