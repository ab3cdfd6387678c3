/*
 * Static helpers used by the screens: relative-time text from epoch seconds, action and status bar
 * colouring, mapping region ids and data-center names to drawable names, and mapping status
 * strings to display text and colours.
 */
package mitano.serverstatusforsteam;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class Helper {
    /**
     * Compares the current time with an epoch-seconds timestamp and returns the difference.
     *
     * @param status_ts Status Timestamp.
     * @return Difference in either Seconds, Minutes, Hours, Days, Months, or Years.
     */
    static String convertTimeStamp(long status_ts) {
        // Converts the current time to epoch seconds; status_ts must also be in seconds.
        return convertTimeStamp(((System.currentTimeMillis() / 1000)), status_ts);
    }

    /**
     * Compares two epoch seconds and returns the difference.
     *
     * @param server_ts Current Server Time
     * @param status_ts Status Timestamp.
     * @return Difference in either Seconds, Minutes, Hours, Days, Months, or Years.
     */
    static String convertTimeStamp(long server_ts, long status_ts) {
        // A future timestamp gives a negative difference, which is returned as "N Seconds".
        long difference_ts = server_ts - status_ts;
        String time = difference_ts + " Seconds";
        // Each unit step uses integer division, which truncates, and the thresholds are strict. A
        // difference of 60 stays "60 Seconds" and 90 becomes "1 Minute". A difference of 7200
        // first becomes "120 Minutes", then "2 Hours".
        if (difference_ts > 60) {
            difference_ts /= 60;
            if (difference_ts < 2) {
                time = difference_ts + " Minute";
            } else {
                time = difference_ts + " Minutes";
            }
            if (difference_ts > 60) {
                difference_ts /= 60;
                if (difference_ts < 2) {
                    time = difference_ts + " Hour";
                } else {
                    time = difference_ts + " Hours";
                }
                // Days, months (30 days) and years (12 such months) are approximations, hence the
                // "~" prefix. For example, 100 days gives "~3 Months".
                if (difference_ts > 24) {
                    difference_ts /= 24;
                    if (difference_ts < 2) {
                        time = ("~" + difference_ts + " Day");
                    } else {
                        time = ("~" + difference_ts + " Days");
                    }
                    if (difference_ts > 30) {
                        difference_ts /= 30;
                        if (difference_ts < 2) {
                            time = ("~" + difference_ts + " Month");
                        } else {
                            time = ("~" + difference_ts + " Months");
                        }
                        if (difference_ts > 12) {
                            difference_ts /= 12;
                            if (difference_ts < 2) {
                                time = ("~" + difference_ts + " Year");
                            } else {
                                time = ("~" + difference_ts + " Years");
                            }
                        }
                    }
                }
            }
        }
        return time;
    }

    /**
     * Colours are strings that Color.parseColor accepts, such as "#F44336"; an invalid string
     * makes it throw IllegalArgumentException. The title and colour are skipped when the activity
     * has no support action bar.
     */
    static void setActionStatusBar(AppCompatActivity activity, String title, String actionBarColor, String statusBarColor) {
        // Set toolbar
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
        }

        // Applying color to status bar if android version is Lollipop or up
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(statusBarColor));
        }
    }

    /**
     * Ids 1 to 6 have fixed names; any other id becomes "Region #" plus the number.
     */
    static String getRegionalName(int id) {
        String regionName;

        if (id == 1) {
            regionName = "Washington, USA";
        } else if (id == 2) {
            regionName = "North Carolina, USA";
        } else if (id == 3) {
            regionName = "Texas, USA";
        } else if (id == 4) {
            regionName = "New Jersey, USA";
        } else if (id == 5) {
            regionName = "Paris, France";
        } else if (id == 6) {
            regionName = "Georgia, USA";
        } else {
            regionName = "Region #" + id;
        }

        return regionName;
    }

    static String getRegionalFlag(int id) {
        // Id 5 gives "france"; any other id up to 6, including zero and negatives, gives "usa1";
        // ids above 6 give "global".
        return id == 5 ? "france" : (id <= 6) ? "usa1" : "global";
    }

    static String getDataCenterFlag(String name) {
        // Checks run in order, so a name matching both EU and US rules gets "eu". "EU" and "US"
        // are matched case-sensitively, while europe, usa and dubai are matched in lower case.
        // Country names must match exactly, and "Oceania" reuses "australia". For example, "US
        // East" gives "usa"; unmatched names give "global".
        return (name.contains("EU") || name.toLowerCase().contains("europe")) ? "eu" : (name.contains("US") || name.toLowerCase().contains("usa")) ? "usa" : (name.equals("Australia")) ? "australia" : (name.equals("Brazil")) ? "brazil" : (name.equals("India")) ? "india" : (name.equals("Japan")) ? "japan" : (name.equals("Spain")) ? "spain" : (name.equals("Hong Kong")) ? "hongkong" : (name.equals("Singapore")) ? "singapore" : (name.equals("South Africa")) ? "southafrica" : (name.equals("Emirates") || name.toLowerCase().contains("dubai")) ? "emirates" : (name.equals("Russia")) ? "russia" : (name.equals("France")) ? "france" : (name.equals("Oceania")) ? "australia" : "global";
    }

    static String capitalize(final String line) {
        // null and "" are returned unchanged; only the first character is uppercased and the rest
        // is kept as is.
        return (line != null && !line.equals("")) ? line.substring(0, 1).toUpperCase() + line.substring(1) : line;
    }

    static int getColor(String status) {
        // Exact matches only; an unlisted status, or one with extra text, gets gray.
        return (status.equals("Idle")) ? Color.parseColor("#8BC34A") : (status.equals("Low") || status.equals("Normal") || status.equals("Online") || status.equals("OK")) ? Color.parseColor("#4CAF50") : (status.equals("Delayed") || status.equals("High") || status.equals("Full")) ? Color.parseColor("#03A9F4") : (status.equals("Medium")) ? Color.parseColor("#FF9800") : (status.equals("Critical") || status.equals("Surge") || status.equals("Offline")) ? Color.parseColor("#F44336") : Color.GRAY;
    }

    static int getCapacityColor(String status) {
        // The scale runs opposite to load: "Full" is green, and any unlisted value falls to red
        // rather than gray.
        return (status.equals("Full")) ? Color.parseColor("#4CAF50") : (status.equals("High")) ? Color.parseColor("#8BC34A") : (status.equals("Medium")) ? Color.parseColor("#FF9800") : Color.parseColor("#F44336");
    }

    static int getDataCenterColor(String status) {
        // Substring checks, so decorated text such as "Online (slow)" still gets green.
        return (status.contains("Online")) ? Color.parseColor("#4CAF50") : (status.contains("Not Found") || status.contains("Unreachable") || status.contains("Offline")) ? Color.parseColor("#F44336") : Color.GRAY;
    }

    static int getStringColor(String status) {
        // Substring checks in this order, so "Normal (Timeout)" is green and "Offline/Error" is
        // red.
        return (status.contains("Normal") || status.contains("Online")) ? Color.parseColor("#4CAF50") : (status.contains("Idle")) ? Color.parseColor("#8BC34A") : (status.contains("Delayed") || status.contains("High") || status.contains("Full")) ? Color.parseColor("#03A9F4") : (status.contains("Medium")) ? Color.parseColor("#FF9800") : (status.contains("Surge") || status.contains("Critical") || status.contains("Offline")) ? Color.parseColor("#F44336") : Color.GRAY;
    }

    static String isOnline(int status) {
        // Only 1 counts as up; every other value, including 0 and negatives, gives "Offline".
        return (status == 1 ? "Normal" : "Offline");
    }

    static String isOnline(boolean status) {
        return (status ? "Online" : "Offline");
    }

    static String isSteamRip(boolean status) {
        // Inverted: true means the service is down.
        return (status) ? "Offline" : "Online";
    }

    static String isOK(String httpStatus) {
        // Maps HTTP status codes given as strings: "0" marks an unreachable host, and every other
        // code than 200, 404 or 0 gives "Offline".
        return (httpStatus.equals("200")) ? "Online" : (httpStatus.equals("404")) ? "Not Found" : (httpStatus.equals("0")) ? "Unreachable" : "Offline";
    }
}
