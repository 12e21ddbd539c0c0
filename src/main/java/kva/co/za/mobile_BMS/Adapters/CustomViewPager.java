/*
 * Turns swiping off by refusing touches while paging is off, so the pager neither takes a drag
 * from its pages nor scrolls; setCurrentItem still turns pages.
 */
package kva.co.za.mobile_BMS.Adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still changes pages.
 */
public class CustomViewPager extends ViewPager {
    private boolean paging_enabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        paging_enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off the && stops early, so the ViewPager never sees the event.
        return paging_enabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return paging_enabled && super.onInterceptTouchEvent(ev);
    }
}
