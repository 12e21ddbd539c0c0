/*
 * Lists the keys of a sorted map of CustomMarkerItem values, one key per list_item row. The
 * constructor copies the keys once, in ascending order, into an array indexed by list position.
 * getItem returns the CustomMarkerItem under that key, and getView shows the key itself. The copy
 * is never rebuilt, so the map must not gain or lose keys while the adapter is in use.
 */
package kva.co.za.mobile_BMS.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.TreeMap;

import kva.co.za.mobile_BMS.CustomMarkerItem;
import kva.co.za.mobile_BMS.R;

public class TreeMapAdapter extends BaseAdapter
{
    private TreeMap<String, CustomMarkerItem> mListItems;
    private String[] mKeys;

    private LayoutInflater mLayoutInflater;

    public TreeMapAdapter(Context context, TreeMap<String, CustomMarkerItem> mapContents)
    {
        mListItems = mapContents;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Set up an array of the Map keys
        mKeys = new String[mapContents.size()];
        int i = 0;
        for (String key : mapContents.keySet())
            mKeys[i++] = key;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mListItems.get(mKeys[i]);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null)
            view = mLayoutInflater.inflate(R.layout.list_item, null);

        // Positions follow sorted key order, so position 0 always shows the smallest key.
        String key = mKeys[i];

        if (key != null)
        {
            TextView textView = (TextView) view.findViewById(R.id.list_item_text_view);

            if (textView != null)
                textView.setText(key);
        }

        return view;
    }
}
