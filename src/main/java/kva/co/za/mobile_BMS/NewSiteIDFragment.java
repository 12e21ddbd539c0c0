/*
 * Fragment that shows the string array passed in its arguments under "stringArray" as a
 * one-line-per-item list.
 */
package kva.co.za.mobile_BMS;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class NewSiteIDFragment extends Fragment {

    String[] to_dsiplay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_site_id, container, false);
        Bundle bundle = this.getArguments();

        if(bundle != null) {
            // The arguments are read on every onCreateView, so a recreated view builds its list
            // again from the same array.
            to_dsiplay = bundle.getStringArray("stringArray");
        }

        // Get a reference to the ListView, and attach the adapter to it.
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter(view.getContext(),android.R.layout.simple_list_item_1, to_dsiplay));

        return view;
    }
}
