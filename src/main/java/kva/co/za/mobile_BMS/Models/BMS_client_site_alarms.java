/*
 * Holds one alarm record of a site, keyed by type, controller, instance, element and id, with its
 * cleared state, priority and time. equals and hashCode let alarms be compared and used in
 * hash-based collections.
 */
package kva.co.za.mobile_BMS.Models;

import java.util.Date;

public class BMS_client_site_alarms {

    public Byte alarm_BMS_type;
    public Byte alarm_BMS_controller;
    public Byte alarm_BMS_instance;
    public byte alarm_BMS_element;
    public Byte alarm_BMS_id;
    public byte alarm_cleared;
    public byte alarm_priority;
    public Date alarm_dateTime;

    public BMS_client_site_alarms()
    {

    }

    /**
     * The primitive bytes passed in are boxed into the Byte fields.
     */
    public BMS_client_site_alarms(byte alarm_BMS_type, byte alarm_BMS_controller, byte alarm_BMS_instance, byte alarm_BMS_element, byte alarm_BMS_id, byte alarm_cleared, byte alarm_priority, Date alarm_dateTime) {

        this.alarm_BMS_type = alarm_BMS_type;
        this.alarm_BMS_controller = alarm_BMS_controller;
        this.alarm_BMS_instance = alarm_BMS_instance;
        this.alarm_BMS_element = alarm_BMS_element;
        this.alarm_BMS_id = alarm_BMS_id;
        this.alarm_cleared = alarm_cleared;
        this.alarm_priority = alarm_priority;
        this.alarm_dateTime = alarm_dateTime;
    }
    /**
     * Two alarms are equal when type, controller, instance, element, id and cleared state all
     * match; priority and date are ignored.
     */
    @Override
    public boolean equals(Object other){
        // Any other type, or null, is not equal.
        if(!(other instanceof BMS_client_site_alarms))
            return false;
        BMS_client_site_alarms bms_alarm = (BMS_client_site_alarms)other;
        if(bms_alarm == null)
            return false;
        if(bms_alarm.alarm_BMS_type==alarm_BMS_type)
            if(bms_alarm.alarm_BMS_controller==alarm_BMS_controller)
                if(bms_alarm.alarm_BMS_instance==alarm_BMS_instance)
                    if(bms_alarm.alarm_BMS_element==alarm_BMS_element)
                        if(bms_alarm.alarm_BMS_id==alarm_BMS_id)
                            if(bms_alarm.alarm_cleared  ==alarm_cleared)
                                return true;
        return false;
    }
    /**
     * A weighted sum of the key fields, with null Bytes counted as 0. It uses only fields that
     * equals also compares, so equal alarms get equal hashes. Example: type 2, controller 1,
     * instance 3, element 0 and id 5 give 2 + 100 + 3000 + 0 + 500000 = 503102.
     */
    @Override
    public int hashCode() {
        return
            hashPart(alarm_BMS_type) +
            hashPart(alarm_BMS_controller)*100 +
            hashPart(alarm_BMS_instance)*1000 +
            alarm_BMS_element*10000 +
            hashPart(alarm_BMS_id)*100000;
    }

    private static int hashPart(Byte value) {
        return value == null ? 0 : value;
    }

}
