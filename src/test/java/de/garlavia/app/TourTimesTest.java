package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.StopTimes;
import unnamed.TimeUtilsKt;
import unnamed.TourPlan;
import unnamed.TourStop;

/** The tour planner's times: arrival and departure per stop with the breaks driving and working time need, and its time texts. */
public class TourTimesTest {
    private static final long H = 3600L;

    private static TourPlan plan(long start, TourStop... stops) {
        return TimeUtilsKt.planTour(new ArrayList<>(List.of(stops)), start);
    }

    @Test
    public void aTourOfFiveHoursDrivingTakesTheBreakAfterFourAndAHalfAndWaitsForTheWindow() {
        TourPlan plan = plan(6 * H,
                new TourStop(5 * H, null, null, false, 0),
                new TourStop(H, 14 * 60, 14 * 60 + 30, false, 45));
        assertEquals(new TourPlan(6 * H, List.of(
                        // 45 min break after 4.5 h, the default 30 min at the stop
                        new StopTimes(2700L, 0L, 11 * H + 2700L, 12 * H + 900L, 0L),
                        // 45 min of waiting for 14:00 count as the break
                        new StopTimes(2700L, 2700L, 14 * H, 14 * H + 2700L, 0L)),
                        6 * H, 7 * H + 900L, 5400L, 14 * H + 2700L),
                plan);
    }

    @Test
    public void workingTimeOfSixAndNineHoursNeedsThirtyAndFortyFiveMinutesOfBreak() {
        // 6 h of work reached while driving: 30 min break, then the rest of the drive
        TourPlan sixHours = plan(0L, new TourStop(H, null, null, false, 240), new TourStop(2 * H, null, null, false, 0));
        assertEquals(new StopTimes(1800L, 0L, 7 * H + 1800L, 8 * H, 0L), sixHours.legs.get(1));
        // 6 h reached at a stop: the break is taken there before leaving
        TourPlan atStop = plan(0L, new TourStop(4 * H, null, null, false, 150));
        assertEquals(new StopTimes(1800L, 0L, 4 * H, 4 * H + 1800L + 9000L, 0L), atStop.legs.get(0));
        // past 9 h of work 45 min in all: 15 more after the first 30
        TourPlan nineHours = plan(0L, new TourStop(4 * H, null, null, false, 150), new TourStop(0L, null, null, false, 180));
        assertEquals(2700L, nineHours.breaks);
        assertEquals(new StopTimes(900L, 0L, 7 * H, 10 * H + 900L, 0L), nineHours.legs.get(1));
    }

    @Test
    public void windowsAreTakenOnTheStartDayOrTheNextAndLateArrivalsCounted() {
        // starting 20:00, a window from 02:00 is the next night's; a wait under 15 min is no break
        TourPlan night = plan(20 * H, new TourStop(5 * H + 300L, 2 * 60, null, false, 10), new TourStop(-H, null, null, false, 0));
        assertEquals(new StopTimes(2700L, 600L, 26 * H, 26 * H + 600L, 0L), night.legs.get(0));
        assertEquals(2700L, night.breaks);
        assertEquals(26 * H + 600L, night.legs.get(1).arrival);
        // due by 08:00, arriving 09:00
        assertEquals(H, plan(6 * H, new TourStop(3 * H, null, 8 * 60, false, 0)).legs.get(0).late);
        assertEquals(30 * H, TimeUtilsKt.alignToReference(6 * H, 20 * H));
        assertEquals(7 * H, TimeUtilsKt.alignToReference(7 * H, 19 * H));
    }

    @Test
    public void timeTextsRoundToMinutesAndMarkOtherDays() {
        assertEquals("1 Min.", TimeUtilsKt.formatDuration(89L));
        assertEquals("59 Min.", TimeUtilsKt.formatDuration(H - 31L));
        // the hours' texts of the app are blanked
        assertEquals("2", TimeUtilsKt.formatDuration(2 * H));
        assertEquals("115 Min.", TimeUtilsKt.formatDuration(H + 900L));
        assertEquals(" (+1)", TimeUtilsKt.formatClockTime(25 * H));
        assertEquals(" (-1)", TimeUtilsKt.formatClockTime(-60L));
        assertEquals("", TimeUtilsKt.formatClockTime(23 * H));
        assertThrows(NullPointerException.class, () -> TimeUtilsKt.parseClockTime(null));
    }
}
