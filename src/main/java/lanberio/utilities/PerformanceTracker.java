/*
 * Measures how long named events take, in milliseconds, using static maps that every caller
 * shares. startTimer stores a start time under a name. endTimer appends the time elapsed since
 * that start to the name's list, so startTimer must run first for that name. displayStats prints
 * each name's count, total and individual durations and then empties the recordings. When
 * showStats is false, it discards the recordings without printing.
 */
package lanberio.utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class PerformanceTracker {

    public static boolean showStats = false;

    /**
     * Latest start time per event name; calling startTimer again with the same name overwrites the
     * earlier start.
     */
    private static HashMap<String, Long> timers = new HashMap<String, Long>();
    /**
     * Durations per event name, in the order endTimer recorded them, kept until displayStats
     * removes them.
     */
    private static HashMap<String, ArrayList<Long>> recordedDurations = new HashMap<String, ArrayList<Long>>();

    public static void startTimer(String eventName) {
        timers.put(eventName, Calendar.getInstance().getTimeInMillis());
    }

    public static void endTimer(String eventName) {
        ArrayList<Long> events = recordedDurations.containsKey(eventName) ? recordedDurations.get(eventName) : new ArrayList<Long>();
        // Example: started at 1000 and ended at 1250, so 250 is appended.
        events.add(Calendar.getInstance().getTimeInMillis() - timers.get(eventName));
        recordedDurations.put(eventName, events);
    }

    public static void displayStats() {
        if (!showStats) {
            // Discard these recordings as we won't be using them.
            recordedDurations.clear();
            return;
        }

        Iterator<String> keyIterator = recordedDurations.keySet().iterator();

        while (keyIterator.hasNext()) {

            String key = keyIterator.next();

            String toConsole = "";
            Long total = 0L;

            ArrayList<Long> times = recordedDurations.get(key);

            if (times != null) {
                for (Long time : times) {
                    total += time;
                    toConsole += key + " took " + time + " ms." + System.lineSeparator();
                }
            }

            // Example: durations 5 and 7 print "called 2 time(s) totaling 12 ms."
            System.out.println(key + " called " + times.size() + " time(s)" + " totaling " + total + " ms.");
            System.out.println(toConsole);
            
            // Remove so future calls don't have to iterate over these unneeded entries.
            keyIterator.remove();
        }

        // A new char array holds 90 '\0' characters, and replacing each one gives a separator of
        // 90 '#'.
        System.out.println(new String(new char[90]).replace("\0", "#"));
    }

}
