/*
 * Checks three helpers: the wording of the time since a status, the flag name for a data-center
 * name, and the state word for an HTTP status code.
 */
package mitano.serverstatusforsteam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTest {

    @Test
    public void timeSinceAStatusIsWordedInItsLargestUnit() {
        // Each case is seconds elapsed and the expected words. The pairs sit at unit edges: 60
        // still reads as seconds but 61 is "1 Minute", 150 reads as "2 Minutes" rather than 3, and
        // 90000 (just over a day) is "~1 Day".
        String[][] cases = {
                {"60", "60 Seconds"}, {"61", "1 Minute"}, {"150", "2 Minutes"},
                {"3660", "1 Hour"}, {"7200", "2 Hours"},
                {"90000", "~1 Day"}, {"180000", "~2 Days"},
                {"2700000", "~1 Month"}, {"5400000", "~2 Months"},
                {"33800000", "~1 Year"}, {"67400000", "~2 Years"}};
        for (String[] c : cases) {
            // The current time comes first and the earlier timestamp second, in seconds.
            assertEquals(c[1], Helper.convertTimeStamp(1000000000L, 1000000000L - Long.parseLong(c[0])));
        }
    }

    @Test
    public void eachDataCenterGetsTheFlagOfItsRegion() {
        assertEquals("eu", Helper.getDataCenterFlag("EU East"));
        assertEquals("eu", Helper.getDataCenterFlag("Europe"));
        assertEquals("usa", Helper.getDataCenterFlag("US Northwest"));
        assertEquals("russia", Helper.getDataCenterFlag("Russia"));
        assertEquals("emirates", Helper.getDataCenterFlag("Dubai"));
        assertEquals("australia", Helper.getDataCenterFlag("Oceania"));
        assertEquals("hongkong", Helper.getDataCenterFlag("Hong Kong"));
        // A name matching no region's flag gets "global".
        assertEquals("global", Helper.getDataCenterFlag("Chile"));
    }

    @Test
    public void httpStatusesReadAsTheirState() {
        assertEquals("Online", Helper.isOK("200"));
        assertEquals("Not Found", Helper.isOK("404"));
        // The code is given as a string, and "0" reads as Unreachable rather than Offline.
        assertEquals("Unreachable", Helper.isOK("0"));
        assertEquals("Offline", Helper.isOK("503"));
    }
}
