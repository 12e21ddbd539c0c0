/*
 * Robolectric tests of the tabbed screen that opens when an alarm type is tapped in a site's type
 * list. The helpers find the type's row in the expandable list and tap it, then follow the started
 * activity into TabMain. They then read back its tab captions and colours, the fragments it holds,
 * and the page the pager shows after a swipe. The tabs, check_pages and swipe helpers all need a
 * TabMain already returned by follow, so open_type or the tap-and-follow steps must run first.
 * Both tests open a site through the clustering chart test's open_site and check the server's
 * recorded requests.
 */
package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;
import static kva.co.za.mobile_BMS.Activities.CustomMarkerClusteringChartActivityTest.colour;
import static kva.co.za.mobile_BMS.Activities.CustomMarkerClusteringChartActivityTest.open_site;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kva.co.za.mobile_BMS.Adapters.CustomViewPager;
import kva.co.za.mobile_BMS.HMI_activities.Generator_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Map_location_fragment;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TabMainTest extends UcTestBase {

    // The title of the type's row in the alarm-type list, scrolled onto the screen
    static TextView type_row(BMS_status_v2 types, String type) {
        ExpandableListView list = types.findViewById(R.id.esv_alarm_types);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Selecting each group in turn scrolls it to the top of the list, so after the looper
            // idles, child 0 is that group's row; reading child 0 avoids relying on which rows
            // happen to be laid out.
            list.setSelectedGroup(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView title = list.getChildAt(0).findViewById(R.id.title);
            if (type.equals(title.getText().toString())) return title;
        }
        // Running past every group without a match fails the test instead of returning null, so
        // callers can click the result straight away.
        throw new AssertionError("no type " + type);
    }

    static TabMain open_type(BMS_status_v2 types, String type) throws Exception {
        // The click is followed by a wait until the type list records a started activity, and
        // follow then turns that intent into the TabMain that is returned.
        type_row(types, type).performClick();
        wait_for("the pages", () -> shadowOf(types).peekNextStartedActivity() != null);
        return follow(types, TabMain.class);
    }

    // Each tab as its caption, with the background colour where the tab is a coloured view
    static List<String> tabs(TabMain pages) {
        TabLayout layout = pages.findViewById(R.id.tab_layout);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < layout.getTabCount(); i++) {
            // A tab without a custom view yields only its caption. A coloured tab yields its text,
            // a slash and the ColorDrawable's signed ARGB int, so the cast fails if a custom tab
            // has any other background.
            TextView view = (TextView) layout.getTabAt(i).getCustomView();
            tabs.add(view == null ? layout.getTabAt(i).getText().toString() : view.getText() + "/" + ((ColorDrawable) view.getBackground()).getColor());
        }
        return tabs;
    }

    static void check_pages(TabMain pages, Class<?> page, int count) {
        // Every fragment the support manager holds is counted, not only the visible one. Each must
        // be exactly the given class, because getClass is compared with equals and subclasses
        // fail.
        List<Fragment> fragments = pages.getSupportFragmentManager().getFragments();
        assertEquals(count, fragments.size());
        for (Fragment f : fragments) assertEquals(page, f.getClass());
    }

    // Drags a finger from right to left across the pager, then returns the page it shows
    static int swipe(TabMain pages) {
        CustomViewPager pager = pages.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px inside the right edge and moves in ten steps, 10 ms apart, to 10
        // px from the left. With a 1000 px pager each step is 98 px, so x runs 990, 892, … 10.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 10; i++) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling the main looper lets the pager settle after the lift before the current item is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return pager.getCurrentItem();
    }

    @Test
    public void a_tapped_type_reads_its_instances_and_opens_a_tab_per_instance_in_its_priority_colour() throws Exception {
        BMS_status_v2 types = open_site("user@acme.example", "secret1", null, "Riverside Data Centre");
        // The count is noted first so that only the requests sent after the site opened are
        // compared below.
        int before = server.received().size();
        TextView generator = type_row(types, "Generator");
        generator.performClick();
        // a second tap while it loads is refused
        generator.performClick();
        assertEquals("Busy", ShadowToast.getTextOfLatestToast());
        wait_for("the pages", () -> shadowOf(types).peekNextStartedActivity() != null);
        // Exactly these two requests follow the taps, in this order, so the refused second tap
        // adds none.
        assertEquals(Arrays.asList("19 site_status site=100 2", "38 type_analog site=100 2"), server.received().subList(before, server.received().size()));
        TabMain pages = follow(types, TabMain.class);

        // The expected colour ints come from the colour helper applied to the app's colour
        // resources, one per instance tab.
        assertEquals(Arrays.asList("Generator A/" + colour(R.color.lightblue), "Generator B/" + colour(R.color.red)), tabs(pages));
        check_pages(pages, Generator_fragment.class, 2);
        // From the first of two Generator pages, a full right-to-left swipe moves the pager to
        // item 1.
        assertEquals(1, swipe(pages));
    }

    @Test
    public void a_map_type_opens_a_tab_per_building_that_holds_one_and_only_tabs_change_its_pages() throws Exception {
        BMS_status_v2 types = open_site("user@acme.example", "secret1", null, "Riverside Data Centre");
        // a motion sensor in each building
        TabMain pages = open_type(types, "Motion");
        assertEquals(Arrays.asList("Main Building", "Plant Room"), tabs(pages));
        check_pages(pages, Map_location_fragment.class, 2);
        // For this map type the same swipe leaves the pager on item 0, so the next lines change
        // pages through a tab tap instead.
        assertEquals(0, swipe(pages));
        ((ViewGroup) ((TabLayout) pages.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, ((CustomViewPager) pages.findViewById(R.id.pager)).getCurrentItem());

        // the one fire detector is in the main building: the plant room gets no tab
        assertEquals(Arrays.asList("Main Building"), tabs(open_type(types, "Fire")));
    }
}
