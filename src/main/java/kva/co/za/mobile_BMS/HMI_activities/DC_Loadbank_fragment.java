/*
 * A placeholder pager page that inflates the blank layout and shows its page number. create()
 * passes the zero-based index through the arguments bundle that onCreate reads.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kva.co.za.mobile_BMS.R;

public class DC_Loadbank_fragment extends Fragment {

    public static final String ARG_PAGE = "page";
    private int mPageNumber;

    public static DC_Loadbank_fragment create(int pageNumber) {
        DC_Loadbank_fragment fragment = new DC_Loadbank_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by create(), since nothing else supplies them.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the page layout.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.blank, container, false);
        ((TextView) rootView.findViewById(R.id.tabText))
                .setText("DC_Loadbank Page: " + (mPageNumber + 1));
        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
