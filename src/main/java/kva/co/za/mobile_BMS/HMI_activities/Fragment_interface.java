/*
 * Lets a host reach a page fragment's Context and ask it to refresh its display.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;

public interface Fragment_interface {

    public Context getFragmentContext();

    public void update_display();

}
