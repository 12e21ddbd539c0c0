/*
 * Shows a short text tooltip in a popup next to an anchor view and hides it again after ten
 * seconds. The constructor creates the popup, the inflated layout and the text view once. Both
 * showToolTip overloads reuse them: they restyle the text for warning or normal display, measure
 * it, place it around the anchor's screen position, and restart the dismiss timer on the shared
 * handler. The second overload first maps the anchor position through two matrices. isTooltipShown
 * and dismissTooltip let callers check or close the popup early.
 */
package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import kva.co.za.mobile_BMS.R;

public class TooltipWindow {

    private PopupWindow tipWindow;
    private Context ctx;
    private TextView tooltip_text;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * The what code the handler treats as a request to close the popup.
     */
    private static final int MSG_DISMISS_TOOLTIP = 100;

    public TooltipWindow(Context ctx) {
        this.ctx = ctx;
        tipWindow = new PopupWindow(ctx);
        // inflate the layout of the popup window
        inflater = (LayoutInflater)
                ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent; every showToolTip call reuses this view and its text view.
        contentView = inflater.inflate(R.layout.tooltip_layout, null);
        tooltip_text = (TextView) contentView.findViewById(R.id.tooltip_text);
    }

    public void showToolTip(View anchor, String tipString,boolean isWarning) {

        tooltip_text.setText(tipString);
        this.tipWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.tipWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.tipWindow.setOutsideTouchable(true);
        this.tipWindow.setTouchable(true);
        this.tipWindow.setFocusable(true);

        if(isWarning){
            tooltip_text.setTextColor(Color.BLACK);
            tooltip_text.setBackground(ContextCompat.getDrawable(ctx,R.color.red_overlay));
        }else {
            tooltip_text.setTextColor(Color.WHITE);
            tooltip_text.setBackground(ContextCompat.getDrawable(ctx,R.color.black_overlay));
        }

        this.tipWindow.setContentView(contentView);

        int[] anchor_location = new int[2];
        anchor.getLocationOnScreen(anchor_location);
        Rect rect = new Rect(anchor_location[0], anchor_location[1],
                anchor_location[0] + anchor.getWidth(), anchor_location[1]
                + anchor.getHeight());

        int popupWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        int popupHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        // Measured only to learn the content width, which is used to center the popup
        // horizontally.
        contentView.measure(popupWidth,popupHeight);

        int measuredH_textview = contentView.getMeasuredHeight();
        int measuredW_textview = contentView.getMeasuredWidth();

        // The popup is centered over the anchor, with its top at the anchor's vertical middle. An
        // anchor at (100, 200) sized 40 by 20, with content 60 wide, gives x = 120 - 30 = 90 and y
        // = 220 - 10 = 210.
        int popup_pos_x= rect.centerX() - (measuredW_textview / 2);
        int popup_pos_y= rect.bottom - (rect.height() / 2);

        tipWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,popup_pos_x ,popup_pos_y);

        // Pending dismiss messages are cleared first, so a tooltip shown again gets the full 10000
        // ms instead of closing on an older message.
        handler.removeMessages(MSG_DISMISS_TOOLTIP);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_TOOLTIP,10000);
        Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.float_anim);
        contentView.setAnimation(animation);
    }

    /**
     * The handler is bound to the thread that constructs this object. It only acts on the dismiss
     * code, and it skips a popup that is already closed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == MSG_DISMISS_TOOLTIP) {
                if (tipWindow != null && tipWindow.isShowing()) {
                    tipWindow.dismiss();
                }
            }
        }
    };

    public void showToolTip(View anchor, String tipString,boolean isWarning, Matrix sf, Matrix tf) {

        tooltip_text.setText(tipString);
        this.tipWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.tipWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.tipWindow.setOutsideTouchable(true);
        this.tipWindow.setTouchable(true);
        this.tipWindow.setFocusable(true);

        if(isWarning){
            tooltip_text.setTextColor(Color.BLACK);
            tooltip_text.setBackground(ContextCompat.getDrawable(ctx,R.color.red_overlay));
        }else {
            tooltip_text.setTextColor(Color.WHITE);
            tooltip_text.setBackground(ContextCompat.getDrawable(ctx,R.color.black_overlay));
        }

        this.tipWindow.setContentView(contentView);

        int[] anchor_location = new int[2];
        anchor.getLocationOnScreen(anchor_location);
        // The anchor's screen position is mapped through sf and then tf before the rectangle is
        // built.
        float[] pt = new float[] {anchor_location[0], anchor_location[1]};
        sf.mapPoints(pt);
        tf.mapPoints(pt);
        // The rectangle reaches half the anchor size before the mapped point and the full size
        // after it. For a mapped point (100, 200) and a 40 by 20 anchor, it spans 80 to 140 by 190
        // to 220. That gives x = 110 minus half the content width, and y = 220 - 15 = 205.
        Rect rect = new Rect((int)pt[0]-anchor.getWidth()/2, (int)pt[1]-anchor.getHeight()/2,
                (int)pt[0]+anchor.getWidth(), (int)pt[1]+anchor.getHeight());

        int popupWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        int popupHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        contentView.measure(popupWidth,popupHeight);

        int measuredH_textview = contentView.getMeasuredHeight();
        int measuredW_textview = contentView.getMeasuredWidth();

        int popup_pos_x= rect.centerX() - (measuredW_textview / 2);
        int popup_pos_y= rect.bottom - (rect.height() / 2);

        tipWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,popup_pos_x ,popup_pos_y);

        handler.removeMessages(MSG_DISMISS_TOOLTIP);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_TOOLTIP,10000);
        Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.float_anim);
        contentView.setAnimation(animation);
    }

    public boolean isTooltipShown(){
        return tipWindow != null && tipWindow.isShowing();
    }

    public void dismissTooltip(){
        if (tipWindow != null && tipWindow.isShowing()){
            tipWindow.dismiss();
        }
    }
}
