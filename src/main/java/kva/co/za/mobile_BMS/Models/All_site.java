/*
 * Holds a client id, a site id and a site name.
 */
package kva.co.za.mobile_BMS.Models;

public class All_site {

    public short client_id;
    public short site_id;
    public String site_name;

    void All_site()
    {}
}
