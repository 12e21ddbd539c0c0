/*
 * Checks that tapping a drawn chart opens it alone in the single-line view, and that this view
 * fetches the same history again. Trend_Graph is opened as the ATS page's power meter button would
 * open it. The test draws item 9 with a limit of 20, opens chart 0 and waits for its six green
 * points.
 */
package kva.co.za.mobile_BMS.analog_graph;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.ViewGroup;

import java.util.List;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;

public class Single_line_graphTest extends UcTestBase {

    @Test
    public void tapping_a_chart_opens_it_alone_re_read_over_the_same_range_and_limit() throws Exception {
        // power_meter's Graphs button, opened from the ATS page: meter type 8 while type 3 is selected
        Trend_Graph g = Trend_GraphTest.open_graph(3, new int[]{8, 1, 1, 0, UC_commons.graph_type.Analog});
        int n = server.received().size();
        Trend_GraphTest.draw(g, "20", 9);
        Single_line_graph single = Trend_GraphTest.open_single(g, 0);
        // data.txt: six points of the meter's item 9
        wait_for("the single chart", () -> Trend_GraphTest.line(((ViewGroup) single.findViewById(R.id.single_graph_layout)).getChildAt(0), Color.GREEN).size() == 6);
        List<String> sent = Trend_GraphTest.sent_since(n);
        // Two identical requests go out, the first from the graph page and the second from the
        // single view, so the range and limit carry over.
        assertEquals(2, sent.size());
        assertEquals(sent.get(0), sent.get(1));
        assertEquals("44 type_single_analog_history site=100 8 1 1 0 9", sent.get(1).substring(0, 48));
        // The line must end in the limit 20 followed by 1, the same tail as the first request.
        assertEquals(" 20 1", sent.get(1).substring(sent.get(1).length() - 5));
    }
}
