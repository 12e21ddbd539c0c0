/*
 * Binds a list of Alarm_instance_item objects into RecyclerView rows, each showing the instance
 * name coloured by its priority, and reports row taps to the listener supplied by
 * Alarm_instance_Activity.
 */
package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import kva.co.za.mobile_BMS.Alarm_instance_item;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class My_Alarm_instance_View_Adapter extends RecyclerView.Adapter<My_Alarm_instance_View_Adapter.ViewHolder> {

    /**
     * The list passed in is held by reference, not copied.
     */
    private final List<Alarm_instance_item> mValues;
    /**
     * May be null; taps are then ignored.
     */
    private final Alarm_instance_Activity.OnListFragmentInteractionListener mListener;

    /**
     * Used to resolve the priority colour resources into colour values.
     */
    private final Context mContext;

    public My_Alarm_instance_View_Adapter(Context context, List<Alarm_instance_item> items, Alarm_instance_Activity.OnListFragmentInteractionListener listener) {

        mContext     =  context;
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_instance_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);
        holder.alarm_instance_name.setText(mValues.get(position).alarm_instance_name);

        // The text colour is reset to white and the background cleared on every bind, because a
        // recycled row may still carry an earlier item's priority colours.
        holder.alarm_instance_name.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        holder.alarm_instance_name.setBackgroundResource(0);

        // Priorities from 0 up to one less than the length of alarm_priorities_colors pick
        // matching text and background colours; -1 or any larger value keeps white text with no
        // background.
        if(mValues.get(position).priority>-1 && mValues.get(position).priority<UC_commons.alarm_priorities_colors.length){
            holder.alarm_instance_name.setTextColor(ContextCompat.getColor(mContext, UC_commons.alarm_priorities_text_colors[mValues.get(position).priority]));
            holder.alarm_instance_name.setBackgroundColor(ContextCompat.getColor(mContext, UC_commons.alarm_priorities_colors[mValues.get(position).priority]));
        }

        // The handler reads holder.mItem when the tap happens, so a recycled holder reports the
        // item it was last bound to.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView alarm_instance_name;

        /**
         * Set on every bind and passed to the listener when the row is tapped.
         */
        public Alarm_instance_item mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            alarm_instance_name = (TextView) view.findViewById(R.id.alarm_instance_name);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + alarm_instance_name.getText() + "'";
        }
    }
}
