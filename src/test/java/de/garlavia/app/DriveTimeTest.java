package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DriveTimeManager;
import unnamed.DrivingState;

/** The driving-time assistant: driving and resting counted from the position updates, break warnings, limits. */
@RunWith(RobolectricTestRunner.class)
public class DriveTimeTest {
    private static final long MIN = 60_000L;
    /** Wednesday 4 March 2026, 06:00 UTC. */
    private static final long WED = 1772604000000L;

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DriveTimeManager.prefs = null;
        DriveTimeManager.instance = null;
        DriveTimeManager.ensureInstance();
        prefs = DriveTimeManager.getPrefs(app);
    }

    /** Updates once a minute from start for the given minutes with the taps; returns the warnings by minute. */
    private List<String> updates(long start, int minutes, int taps) {
        List<String> warnings = new ArrayList<>();
        for (int m = 0; m <= minutes; m++) {
            String text = DriveTimeManager.instance.recordUsage(app, taps, start + m * MIN);
            if (text != null) warnings.add(m + ": " + text);
        }
        return warnings;
    }

    @Test
    public void aDriveOfFourAndAHalfHoursWarnsThreeTimesAndThenTheBreakRunsDown() {
        long start = System.currentTimeMillis() - 280 * MIN;
        assertEquals(List.of("240: Noch 30 Minuten bis zur Pause.",
                        "255: Noch 15 Minuten Lenkzeit. Zeit für einen Parkplatz.",
                        "270: Lenkzeit erreicht. Bitte jetzt eine Pause machen."),
                updates(start, 270, 6));
        assertNull(DriveTimeManager.instance.recordUsage(app, 0, start + 271 * MIN));

        DrivingState state = DriveTimeManager.currentState(app);
        assertFalse(state.driving);
        assertEquals("4:30", DriveTimeManager.formatHoursMinutes(state.day));
        assertEquals(0L, state.remainingDrive());
        assertEquals(36 * MIN, state.remainingBreak(), 10_000L);
    }

    @Test
    public void restsResetTheBlockOrTheDayByTheirLength() {
        updates(WED, 120, 6);
        updates(WED + 121 * MIN, 20, 0);
        updates(WED + 142 * MIN, 60, 6);
        // a 20 min rest is the first part of a split break and keeps the block
        assertEquals(180 * MIN, prefs.getLong("block", 0L));
        assertTrue(prefs.getBoolean("split", false));
        updates(WED + 203 * MIN, 30, 3);
        updates(WED + 234 * MIN, 10, 6);
        // the 30 min second part ends the block, the day goes on
        assertEquals(10 * MIN, prefs.getLong("block", 0L));
        assertEquals(190 * MIN, prefs.getLong("day", 0L));
        assertFalse(prefs.getBoolean("split", false));
        updates(WED + 245 * MIN, 43, 1);
        updates(WED + 289 * MIN, 10, 6);
        assertEquals(20 * MIN, prefs.getLong("block", 0L));
        // a night's rest of 9 h ends the day; the week keeps counting
        long morning = WED + 300 * MIN + 9 * 60 * MIN;
        updates(morning, 5, 6);
        assertEquals(5 * MIN, prefs.getLong("day", 0L));
        assertEquals(205 * MIN, prefs.getLong("week", 0L));
    }

    @Test
    public void updatesThatComeTooSoonOrLateOrWhileSwitchedOffAreNotCounted() {
        DriveTimeManager manager = DriveTimeManager.instance;
        updates(WED, 10, 6);
        manager.recordUsage(app, 6, WED + 10 * MIN + 999);
        manager.recordUsage(app, 6, WED + 5 * MIN);
        // four or five taps keep driving
        manager.recordUsage(app, 5, WED + 11 * MIN);
        assertEquals(11 * MIN, prefs.getLong("day", 0L));
        // a silence of 10 min ends the drive at the last update and is not driving time
        manager.recordUsage(app, 6, WED + 21 * MIN);
        manager.recordUsage(app, 6, WED + 22 * MIN);
        assertEquals(12 * MIN, prefs.getLong("day", 0L));
        prefs.edit().putBoolean("on", false).commit();
        assertNull(manager.recordUsage(app, 6, WED + 23 * MIN));
        assertEquals(WED + 22 * MIN, prefs.getLong("last", 0L));
    }

    @Test
    public void theStateOfStoredCountersFollowsTheGapUntilNow() {
        prefs.edit().putLong("last", WED).commit();
        // driving with the last update 3 min old shows as stopped for those 3 min
        DrivingState late = DriveTimeManager.buildState(app, WED + 3 * MIN, 100 * MIN, 100 * MIN, 0L, 0L, 0, false, true, 0L);
        assertFalse(late.driving);
        assertEquals(3 * MIN, late.stoppedFor);
        assertTrue(DriveTimeManager.buildState(app, WED + 2 * MIN, 100 * MIN, 100 * MIN, 0L, 0L, 0, false, true, 0L).driving);
        // stopped: 30 min end the block after a first part, 45 min without, 9 h end the day
        assertEquals(100 * MIN, DriveTimeManager.buildState(app, WED, 100 * MIN, 100 * MIN, 0L, 0L, 0, false, false, WED - 30 * MIN).block);
        assertEquals(0L, DriveTimeManager.buildState(app, WED, 100 * MIN, 100 * MIN, 0L, 0L, 0, true, false, WED - 30 * MIN).block);
        DrivingState rested = DriveTimeManager.buildState(app, WED, 100 * MIN, 100 * MIN, 0L, 0L, 0, false, false, WED - 540 * MIN);
        assertEquals(0L, rested.day);
        assertEquals(16_200_000L, rested.remainingDrive());
    }

    @Test
    public void theDrivingTimeLeftIsTheSmallestOfBlockDayWeekAndFortnight() {
        // 4.5 h block
        assertEquals(30 * MIN, state(240, 240, 240, 0, 0).remainingDrive());
        // 10 h a day, 9 h once two long days were driven in the week, unless today is already past 9 h
        assertEquals(60 * MIN, state(0, 540, 540, 0, 0).remainingDrive());
        assertEquals(0L, state(0, 540, 540, 0, 2).remainingDrive());
        assertEquals(20 * MIN, state(0, 580, 580, 0, 2).remainingDrive());
        // 56 h a week, 90 h in two weeks
        assertEquals(30 * MIN, state(0, 0, 55 * 60 + 30, 0, 0).remainingDrive());
        assertEquals(60 * MIN, state(0, 0, 40 * 60, 49 * 60, 0).remainingDrive());
        assertEquals(0L, state(0, 0, 50 * 60, 45 * 60, 0).remainingDrive());
        // a break still owed: 45 min, 30 after a first part, none while driving
        assertEquals(35 * MIN, new DrivingState(true, 0L, 0L, 0L, 0L, 0, false, false, 10 * MIN).remainingBreak());
        assertEquals(20 * MIN, new DrivingState(true, 0L, 0L, 0L, 0L, 0, true, false, 10 * MIN).remainingBreak());
        assertEquals(0L, new DrivingState(true, 0L, 0L, 0L, 0L, 0, false, true, 10 * MIN).remainingBreak());
        assertEquals("30:00", DriveTimeManager.formatHoursMinutes(30 * 60 * MIN + 59_999L));
    }

    private static DrivingState state(long blockMin, long dayMin, long weekMin, long prevWeekMin, int longDays) {
        return new DrivingState(true, blockMin * MIN, dayMin * MIN, weekMin * MIN, prevWeekMin * MIN, longDays, false, true, 0L);
    }

    @Test
    public void aDayPastNineHoursCountsOnceAndANewWeekArchivesTheOldOneOnlyWhenItFollows() {
        prefs.edit().putLong("day", 539 * MIN).commit();
        updates(WED, 5, 6);
        assertEquals(1, prefs.getInt("extDays", 0));
        // Monday 9 March: the week moves to the previous week, long days start again
        updates(WED + 5 * 24 * 60 * MIN, 1, 6);
        assertEquals(5 * MIN, prefs.getLong("prevWeek", 0L));
        assertEquals(MIN, prefs.getLong("week", 0L));
        assertEquals(0, prefs.getInt("extDays", -1));
        assertEquals(202611, prefs.getInt("weekKey", 0));
        // two weeks later nothing is archived
        updates(WED + 19 * 24 * 60 * MIN, 1, 6);
        assertEquals(0L, prefs.getLong("prevWeek", -1L));
        // 1 January 2027 still belongs to week 53 of 2026, and week 1 of 2027 follows it
        DriveTimeManager.updateWeekKey(prefs, 1798804800000L);
        assertEquals(202653, prefs.getInt("weekKey", 0));
        prefs.edit().putLong("week", 7 * MIN).commit();
        DriveTimeManager.updateWeekKey(prefs, 1799064000000L);
        assertEquals(202701, prefs.getInt("weekKey", 0));
        assertEquals(7 * MIN, prefs.getLong("prevWeek", 0L));
    }
}
