/*
 * A placeholder page that inflates the shared universal_controller layout and titles it with its
 * one-based page number, which create stores in the arguments Bundle.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kva.co.za.mobile_BMS.R;

public class Door_fragment extends Fragment {
    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    /**
     * The page number must go through the arguments Bundle because onCreate reads it from
     * getArguments().
     */
    public static Door_fragment create(int pageNumber) {
        Door_fragment fragment = new Door_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Door_fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    /**
     * The title is one-based, so page 0 reads "Door Page: 1".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.universal_controller, container, false);

        // Set the title view to show the page number.
        ((TextView) rootView.findViewById(R.id.tabText))
                .setText("Door Page: " + (mPageNumber + 1));
        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
