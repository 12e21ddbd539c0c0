/*
 * Shows the keys of a sorted String-to-Integer map as rows of a list. The constructor copies the
 * map's keys, in ascending order, into an array, so each list position maps to one key. getItem
 * looks up that key's value, and getView writes the key text into a list_item row. After the map
 * is changed, notifyDataSetChanged must be called so the copied keys match the map again.
 */
package kva.co.za.mobile_BMS.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.TreeMap;

import kva.co.za.mobile_BMS.R;

public class MyCustomAdapter extends BaseAdapter
{
    private TreeMap<String, Integer> mData = new TreeMap<>();
    private String[] mKeys;

    private LayoutInflater mLayoutInflater;

    public MyCustomAdapter(Context context, TreeMap<String, Integer> data)
    {
        mData = data;
        // Position i shows the i-th smallest key; for example, keys "b" and "a" give the array
        // ["a","b"].
        mKeys = mData.keySet().toArray(new String[data.size()]);

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();

        // Copies the keys again so positions follow the map's current contents.
        mKeys = mData.keySet().toArray(new String[mData.size()]);
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The position indexes the key copy, so it must be below mKeys.length, which equals
        // getCount only while that copy is current.
        return mData.get(mKeys[position]);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        String mCurrent = null;
        // With an empty map no key is read, and convertView is returned exactly as it was passed
        // in.
        if (mKeys.length > 0)
        {
            mCurrent = mKeys[position];

            if (view == null)
                view = mLayoutInflater.inflate(R.layout.list_item, null);
        }

        if (mCurrent != null)
        {
            TextView textView = (TextView) view.findViewById(R.id.list_item_text_view);

            if (textView != null)
                textView.setText(mCurrent);
        }

        return view;
    }
}
