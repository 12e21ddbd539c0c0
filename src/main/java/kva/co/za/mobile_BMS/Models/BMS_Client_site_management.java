/*
 * Holds a named entry with index, instance and controller numbers; the no-argument constructor
 * leaves the numbers at zero and the name null.
 */
package kva.co.za.mobile_BMS.Models;

public class BMS_Client_site_management {

    public int pm_index;
    public int pm_instance;
    public int pm_controller;
    public String pm_name;

    public BMS_Client_site_management() {  }

    public BMS_Client_site_management(int pm_index, int pm_instance, int pm_controller, String pm_name) {


        this.pm_index = pm_index;
        this.pm_instance = pm_instance;
        this.pm_controller = pm_controller;
        this.pm_name = pm_name;

     }
}
