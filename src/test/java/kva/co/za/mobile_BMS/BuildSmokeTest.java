package kva.co.za.mobile_BMS;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void resources_and_first_commit_code_load() throws Exception {
        assertEquals("mobile BMS", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AeSimpleSHA1.SHA1("abc"));
    }
}
