/*
 * Time helpers in seconds: formatting clock times and durations, parsing a clock string into
 * minutes, moving a time forward by whole days relative to a reference, and simulating a tour.
 * planTour goes through the stops in order and advances one clock by each stop's drive time. It
 * splits driving at the driving and working-time limits, inserts breaks through requiredBreak and
 * addBreak, waits for earliest times and measures delay against latest times. The break counters
 * are LongRef holders, so addBreak updates the same totals that planTour and requiredBreak read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class TimeUtilsKt {
    public static String formatClockTime(long seconds) {
        Locale locale = Locale.GERMANY;
        // floor division and modulo, so negative times fall on the previous day
        long days = seconds / 86400;
        if ((seconds ^ 86400) < 0 && days * 86400 != seconds) {
            days--;
        }
        long remainder = seconds % 86400;
        // Evaluates to -1 only when remainder is non-zero and negative, and to 0 otherwise.
        // Masking 86400 with it therefore adds one day only to negative remainders: seconds -3600
        // gives days -1 and timeOfDay 82800, which is 23 hours and 0 minutes.
        int sign = (int) (((remainder ^ 86400) & (remainder | (-remainder))) >> 63);
        long timeOfDay = (sign & 86400) + remainder;
        String format = String.format(locale, "", Arrays.copyOf(new Object[]{Long.valueOf(timeOfDay / 3600), Long.valueOf((timeOfDay % 3600) / 60)}, 2));
        // A positive day offset gets an explicit plus sign, a negative one already carries its
        // minus, and day 0 shows the bare time.
        if (days > 0) {
            return format + " (+" + days + ")";
        }
        if (days >= 0) {
            return format;
        }
        return format + " (" + days + ")";
    }

    /**
     * Adds whole days until time is no more than 43200 s before reference. For example, time 3600
     * with reference 82800 becomes 90000. A time is never moved backwards.
     */
    public static long alignToReference(long time, long reference) {
        while (time < reference - 43200) {
            time += 86400;
        }
        return time;
    }

    /**
     * Rounds to the nearest minute by adding 30 before dividing, so 89 s gives 1 and 90 s gives 2.
     * Below 60 minutes it returns minutes with the Min. suffix. Otherwise hours and leftover
     * minutes are joined, and a whole number of hours is returned alone.
     */
    public static String formatDuration(long seconds) {
        long sixty = 60;
        long minutes = (seconds + 30) / sixty;
        if (minutes < 60L) {
            return minutes + " Min.";
        }
        long restMinutes = minutes % sixty;
        if (restMinutes == 0L) {
            return minutes / sixty + "";
        }
        return minutes / sixty + "" + restMinutes + " Min.";
    }

    /**
     * Trims the text and takes the first match. Group 1 is the hours, and group 2 is the minutes,
     * or group 3 when group 2 is blank. The result is hours*60 plus minutes, so hours 7 and
     * minutes 30 give 450. Unparsable minutes count as 0. The method returns null when nothing
     * matches or the hours are not a number.
     */
    public static Integer parseClockTime(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        Pattern pattern = Pattern.compile("");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String input = StringsKt.trim(text).toString();
        Intrinsics.checkNotNullParameter(input, "input");
        Matcher matcher = pattern.matcher(input);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        int fallback = 0;
        MatchResult match = new Regex(pattern).find(input, 0);
        if (match != null) {
            Integer hours = StringsKt.toIntOrNull((String) ((List) match.getGroupValues()).get(1));
            if (hours != null) {
                int hourValue = hours;
                CharSequence minutesText = (CharSequence) ((List) match.getGroupValues()).get(2);
                Integer minutes = StringsKt.toIntOrNull((String) (StringsKt.isBlank(minutesText) ? (String) ((List) match.getGroupValues()).get(3) : minutesText));
                return hourValue * 60 + (minutes != null ? minutes.intValue() : fallback);
            }
        }
        return null;
    }

    // Times in seconds: 4.5 h driving before a 45 min break, 6 h / 9 h working time need 30 / 45 min of breaks.
    public static TourPlan planTour(ArrayList stops, long startTime) {
        // Clock, driving since the last long break and total break time are kept in LongRef
        // holders so that addBreak can change them in place. Work time and total driving are plain
        // locals.
        LongRef clock = new LongRef();
        clock.element = startTime;
        LongRef drivingSinceBreak = new LongRef();
        LongRef totalBreak = new LongRef();
        ArrayList legs = new ArrayList<>();
        int size = stops.size();
        int index = 0;
        long totalDriving = 0L;
        long workTime = 0L;
        while (index < size) {
            Object item = stops.get(index);
            index++;
            TourStop stop = (TourStop) item;
            LongRef stopBreak = new LongRef();
            // A negative drive time is treated as zero, so the stop adds no driving.
            long remaining = stop.driveSeconds;
            if (remaining < 0L) {
                remaining = 0L;
            }
            int iteration = 0;
            while (remaining > 0L) {
                int nextIteration = iteration + 1;
                // Splits one leg at most 100 times. If the cap is reached, the leftover drive time
                // is not counted.
                if (iteration >= 100) {
                    break;
                }
                // Each limit is the drive time left before a break is due. Once the break total
                // reaches 1800 or 2700 s, the matching working-time limit becomes Long.MAX_VALUE
                // and no longer applies.
                long untilDriveBreak = 16200L - drivingSinceBreak.element;
                long breakTaken = totalBreak.element;
                long untilNineHours = Long.MAX_VALUE;
                long untilSixHours = breakTaken < 1800L ? 21600L - workTime : Long.MAX_VALUE;
                if (breakTaken < 2700L) {
                    untilNineHours = 32400L - workTime;
                }
                long[] limits = {untilDriveBreak, untilSixHours, untilNineHours};
                long step = remaining;
                for (int k = 0; k < 3; k++) {
                    step = Math.min(step, limits[k]);
                }
                // A limit that is already exceeded gives a negative step. Clamping it to 0 adds no
                // driving and goes straight to a break.
                if (step < 0L) {
                    step = 0L;
                }
                clock.element += step;
                long driven = drivingSinceBreak.element += step;
                workTime += step;
                totalDriving += step;
                remaining -= step;
                // The leg ends without a break even if a limit was reached at the same moment.
                // Later legs still see that limit through the shared counters.
                if (remaining <= 0L) {
                    break;
                }
                // Reaching 16200 s of driving takes a full 2700 s break, which also resets
                // drivingSinceBreak. Otherwise a working-time limit stopped the step, so the owed
                // break is looked up at workTime+1, because requiredBreak tests with a strict
                // greater-than. For example, 21600 s of work with no breaks yields 1800 s. The
                // break is raised to at least 900 s.
                if (driven >= 16200L) {
                    addBreak(clock, totalBreak, stopBreak, drivingSinceBreak, 2700L);
                } else {
                    long pause = requiredBreak(totalBreak, 1L + workTime);
                    if (pause < 900L) {
                        pause = 900L;
                    }
                    addBreak(clock, totalBreak, stopBreak, drivingSinceBreak, pause);
                }
                iteration = nextIteration;
            }
            Number earliest = stop.earliestMinutes;
            long waiting;
            if (earliest != null) {
                // Earliest minutes become seconds and are moved onto the day relative to the tour
                // start before being compared with the clock.
                long earliestTime = alignToReference(earliest.intValue() * 60L, startTime);
                long now = clock.element;
                if (now < earliestTime) {
                    waiting = earliestTime - now;
                    clock.element = earliestTime;
                    // a wait of at least 15 minutes counts as a break
                    if (waiting >= 900L) {
                        totalBreak.element += waiting;
                        stopBreak.element += waiting;
                        // A wait of 2700 s or more also clears the driving counter, just as a long
                        // break does in addBreak.
                        if (waiting >= 2700L) {
                            drivingSinceBreak.element = 0L;
                        }
                    }
                } else {
                    waiting = 0L;
                }
            } else {
                waiting = 0L;
            }
            long arrival = clock.element;
            Number latest = stop.latestMinutes;
            long delay;
            if (latest != null) {
                // Delay is how far arrival lies past the aligned latest time, never below zero. It
                // is measured before the stop's own time is added.
                delay = arrival - alignToReference(latest.intValue() * 60L, startTime);
                if (delay < 0L) {
                    delay = 0L;
                }
            } else {
                delay = 0L;
            }
            boolean longStop = stop.longStop;
            int stopMinutes = stop.stopMinutes;
            // A stop time that is zero or negative defaults to 60 minutes for a long stop and 30
            // otherwise.
            if (stopMinutes <= 0) {
                if (longStop) {
                    stopMinutes = 60;
                } else {
                    stopMinutes = 30;
                }
            }
            long stopSeconds = stopMinutes * 60L;
            workTime += stopSeconds;
            // Stop time counts as work, so crossing 21600 or 32400 s here adds any owed break of
            // at least 900 s before departure.
            long pause = requiredBreak(totalBreak, workTime);
            if (pause > 0L) {
                if (pause < 900L) {
                    pause = 900L;
                }
                addBreak(clock, totalBreak, stopBreak, drivingSinceBreak, pause);
            }
            long departure = clock.element += stopSeconds;
            legs.add(new StopTimes(stopBreak.element, waiting, arrival, departure, delay));
        }
        TourPlan plan;
        plan = new TourPlan(startTime, legs, totalDriving, workTime, totalBreak.element, clock.element);
        return plan;
    }

    /**
     * Returns the break still owed: above 32400 s of work the total must reach 2700 s, and above
     * 21600 s it must reach 1800 s. For example, 33000 s of work with 1800 s taken returns 900.
     */
    public static final long requiredBreak(LongRef totalBreak, long workTime) {
        if (workTime > 32400L) {
            long taken = totalBreak.element;
            if (taken < 2700L) {
                return 2700L - taken;
            }
        }
        if (workTime > 21600L) {
            long taken = totalBreak.element;
            if (taken < 1800L) {
                return 1800L - taken;
            }
        }
        return 0L;
    }

    /**
     * Adds duration to the clock and to both the tour and current-stop break totals. Only a break
     * of 2700 s or more resets the driving counter.
     */
    public static final void addBreak(LongRef clock, LongRef totalBreak, LongRef stopBreak, LongRef drivingSinceBreak, long duration) {
        clock.element += duration;
        totalBreak.element += duration;
        stopBreak.element += duration;
        if (duration >= 2700L) {
            drivingSinceBreak.element = 0L;
        }
    }
}
