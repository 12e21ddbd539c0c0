/*
 * Map cluster item for one site: a fixed position, the site's name, site_id and site_index, and
 * seven status counts read through getters. getTitle and getSnippet return empty strings.
 */
package kva.co.za.mobile_BMS;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class CustomMarkerItem implements ClusterItem {
    private LatLng mPosition;
    /**
     * Only the constructor sets these and there are no setters, so new counts need a new item.
     */
    private int mnormal, mevent, mwarning, murgent, mcritical,mmpt_only,mcomms_error;
    public String name;
    public int site_id;
    public int site_index;

    public int getSite_index()
    {
        return site_index;
    }
    public int getNormal()
    {
        return mnormal;
    }
    public int getEvent(){ return mevent;}
    public int getWarning(){ return mwarning;}
    public int getUrgent(){ return murgent;}
    public int getCritical(){ return mcritical;}
    public int getMPT_only(){ return mmpt_only;}
    public int getCommsError(){ return mcomms_error;}

    /**
     * The seven trailing ints are taken in the order normal, event, warning, urgent, critical,
     * MPT-only, comms error. All of them are int, so a swapped argument still compiles.
     */
    public CustomMarkerItem(LatLng position, String name, int site_id,int site_index, int mnormal, int mevent,int mwarning, int murgent, int mcritical,int mmpt_only,int mcomms_error) {
        this.name = name;
        this.site_id = site_id;
        this.site_index = site_index;
        mPosition = position;
        this.mnormal = mnormal;
        this.mevent = mevent;
        this.mwarning = mwarning;
        this.murgent = murgent;
        this.mcritical = mcritical;
        this.mmpt_only = mmpt_only;
        this.mcomms_error = mcomms_error;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSnippet() {
        return "";
    }
}
