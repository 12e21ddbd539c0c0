/*
 * Holds one alarm instance as four fixed values: cntrl, inst, a name and a priority. toString
 * joins them with commas in that order, for example "1,4,Door open,2".
 */
package kva.co.za.mobile_BMS;

public class Alarm_instance_item {
    public final short cntrl;
    public final short inst;
    public final String alarm_instance_name;
    public final short priority;

    public Alarm_instance_item(short cntrl, short inst, String alarm_instance_name, short priority) {
        this.cntrl=cntrl;
        this.inst=inst;
        this.alarm_instance_name = alarm_instance_name;
        this.priority = priority;
    }

    @Override
    public String toString()   {
        return String.valueOf(cntrl) + "," + String.valueOf(inst) +"," + alarm_instance_name + "," + String.valueOf(priority);
    }


}
