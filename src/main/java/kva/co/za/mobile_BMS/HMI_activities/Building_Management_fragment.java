/*
 * A placeholder pager page that inflates the universal controller layout and labels it with its
 * page number. create() stores the zero-based page index in the arguments bundle, and onCreate
 * reads it back into mPageNumber.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kva.co.za.mobile_BMS.R;

public class Building_Management_fragment extends Fragment implements Fragment_interface {

    public static final String ARG_PAGE = "page";
    private int mPageNumber;
    Context context;
    public static Building_Management_fragment create(int pageNumber) {
        Building_Management_fragment fragment = new Building_Management_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Context getFragmentContext() {
        return context;
    }

    public Building_Management_fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle set by create(); with only the no-argument constructor,
        // getArguments() returns null.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the page layout.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.universal_controller, container, false);
        ((TextView) rootView.findViewById(R.id.tabText))
                .setText("Building_Management Page: " + (mPageNumber + 1));
        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public void update_display() {

    }
}
