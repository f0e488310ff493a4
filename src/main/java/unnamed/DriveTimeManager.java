/*
 * Tracks driving and rest time from repeated usage reports and returns a warning as the remaining
 * drive time runs low. recordUsage does the writing: it drops reports under a second apart, rolls
 * the weekly totals over, classifies each report as driving or idle, adds elapsed gaps to the
 * block, day and week totals, and stores everything with the report time in the "drivetime"
 * preferences. buildState derives the reported state from those values, applying rest-based resets
 * without storing them, and currentState does the same from the stored values alone. getPrefs
 * caches the preferences in a static field that every method uses.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import java.util.Calendar;
import java.util.Locale;

public final class DriveTimeManager {
   public static SharedPreferences prefs;
   public static DriveTimeManager instance;

   /**
    * Truncates to whole minutes before splitting into hours and minutes: 5,430,000 ms is 90
    * minutes, giving "1:30", and 59,999 ms gives "0:00".
    */
   public static String formatHoursMinutes(long millis) {
      int minutes = (int)(millis / 60000L);
      return String.format("%d:%02d", minutes / 60, minutes % 60);
   }

   public static DrivingState currentState(Context context) {
      long now = System.currentTimeMillis();
      SharedPreferences prefs = getPrefs(context);
      return buildState(context, now, prefs.getLong("block", 0L), prefs.getLong("day", 0L), prefs.getLong("week", 0L), prefs.getLong("prevWeek", 0L), prefs.getInt("extDays", 0), prefs.getBoolean("split", false), prefs.getBoolean("driving", false), prefs.getLong("stopStart", 0L));
   }

   /**
    * The gap is the rest so far: time since stopStart when stopped, or time since the last stored
    * report when driving. A driving report no more than 2 min old counts as no gap. Resets change
    * only the returned state.
    */
   public static DrivingState buildState(Context context, long now, long block, long day, long week, long prevWeek, int extDays, boolean split, boolean driving, long stopStart) {
      long last = getPrefs(context).getLong("last", 0L);
      long gapMs = 0L;
      if (!driving && stopStart > 0L) {
         gapMs = now - stopStart;
      } else if (driving && last > 0L) {
         gapMs = now - last;
         if (gapMs <= 120000L) {
            gapMs = 0L;
         }
      }

      boolean splitAllowed = split;
      boolean effectiveDriving = driving;
      // A rest of 9 h resets day and block; 45 min, or 30 min after a first part of 15 min, resets the block
      if (gapMs >= 32400000L) {
         splitAllowed = false;
         block = 0L;
         day = 0L;
      } else if (gapMs >= 2700000L || split && gapMs >= 1800000L) {
         // Example: split set and a 35 min gap reach the 30 min limit and clear the block, while
         // the same gap without split leaves it.
         splitAllowed = false;
         block = 0L;
      }

      // Driving is reported only with no gap: a driving flag whose last report is 3 min old gives
      // a gap of 180,000 ms and is reported as stopped.
      if (!effectiveDriving || gapMs != 0L) {
         effectiveDriving = false;
      }

      return new DrivingState(getPrefs(context).getBoolean("on", true), block, day, week, prevWeek, extDays, splitAllowed, effectiveDriving, gapMs);
   }

   public static synchronized void ensureInstance() {
      if (instance == null) {
         instance = new DriveTimeManager();
      }
   }

   /**
    * Monday as first day and at least four days in week one give ISO 8601 week numbers; get(1),
    * get(3) and get(2) are year, week of year and month. The key is year times 100 plus week, so
    * week 5 of year Y is Y*100+5.
    */
   public static void updateWeekKey(SharedPreferences prefs, long now) {
      Calendar cal = Calendar.getInstance(Locale.GERMANY);
      cal.setTimeInMillis(now);
      cal.setFirstDayOfWeek(2);
      cal.setMinimalDaysInFirstWeek(4);
      int year = cal.get(1);
      int week = cal.get(3);
      // Days around New Year can belong to a week of the neighbouring year
      if (week == 1 && cal.get(2) == 11) {
         ++year;
      } else if (week >= 52 && cal.get(2) == 0) {
         --year;
      }

      int key = year * 100 + week;
      int old = prefs.getInt("weekKey", 0);
      // On a week change, a previous key moves the week total into prevWeek only for consecutive
      // weeks, otherwise prevWeek becomes 0, and week and extDays restart; with no previous key
      // only the key is stored.
      if (old != key) {
         SharedPreferences.Editor edit = prefs.edit().putInt("weekKey", key);
         if (old != 0) {
            boolean consecutive = false;
            if (key - old == 1) {
               consecutive = true;
            } else if (key % 100 == 1 && old / 100 == key / 100 - 1 && old % 100 >= 52) {
               consecutive = true;
            }

            long archived = consecutive ? prefs.getLong("week", 0L) : 0L;
            edit.putLong("prevWeek", archived).putLong("week", 0L).putInt("extDays", 0);
         }

         edit.apply();
      }
   }

   /**
    * The application context keeps the cached preferences from holding a shorter-lived context;
    * mode 0 is private.
    */
   public static SharedPreferences getPrefs(Context context) {
      SharedPreferences current = prefs;
      if (current == null) {
         Context appContext = context.getApplicationContext();
         prefs = appContext.getSharedPreferences("drivetime", 0);
         current = prefs;
      }

      return current;
   }

   /**
    * Returns a warning text when the drive reaches a new warning level, otherwise null.
    * Synchronized so reading, updating and writing the counters does not interleave between
    * callers.
    */
   public synchronized String recordUsage(ContextWrapper context, int tapCount, long now) {
      SharedPreferences prefs = getPrefs(context);
      if (!prefs.getBoolean("on", true)) {
         return null;
      } else {
         long last = prefs.getLong("last", 0L);
         // Reports under 1 s after the previous one are dropped without updating last.
         if (last != 0L && now - last < 1000L) {
            return null;
         } else {
            // Runs first because apply updates the in-memory preferences at once, so the reads
            // below already see a reset week.
            updateWeekKey(prefs, now);
            SharedPreferences.Editor edit = prefs.edit();
            long block = prefs.getLong("block", 0L);
            long day = prefs.getLong("day", 0L);
            long week = prefs.getLong("week", 0L);
            boolean split = prefs.getBoolean("split", false);
            boolean driving = prefs.getBoolean("driving", false);
            long stopStart = prefs.getLong("stopStart", 0L);
            int extDays = prefs.getInt("extDays", 0);
            long gap = last == 0L ? 0L : now - last;
            // More than 2 min without an update ends the drive at the last update
            if (gap > 120000L && driving) {
               driving = false;
               stopStart = last;
            }

            // 6 or more counts as driving and 3 or fewer as idle; 4 or 5 continues a running drive
            // but does not start one.
            boolean driveTap = tapCount >= 6;
            boolean idleTap = tapCount <= 3;
            if (driveTap || !idleTap && driving) {
               if (!driving) {
                  // On resuming, the pause length decides: a 20 min pause sets split, and a later
                  // 35 min pause then resets the block.
                  if (stopStart > 0L) {
                     long pause = now - stopStart;
                     if (pause >= 32400000L) {
                        block = 0L;
                        day = 0L;
                        split = false;
                     } else if (pause >= 2700000L || split && pause >= 1800000L) {
                        block = 0L;
                        split = false;
                     } else if (pause >= 900000L) {
                        split = true;
                     }

                     // A fresh block clears the stored warning key so warnings start over.
                     if (block == 0L) {
                        edit.putLong("wKey", -1L);
                     }
                  }

                  driving = true;
                  stopStart = 0L;
               } else if (1L <= gap && gap < 120001L) {
                  boolean wasOverDay = day > 32400000L;
                  block += gap;
                  day += gap;
                  week += gap;
                  // Counts a day once as it passes 9 h: 8 h 59 min plus 2 min crosses and adds
                  // one.
                  if (!wasOverDay && day > 32400000L) {
                     ++extDays;
                  }
               }
            } else if (driving || stopStart == 0L) {
               driving = false;
               stopStart = last != 0L && gap <= 120000L || last == 0L ? now : last;
            }

            long prevWeek = prefs.getLong("prevWeek", 0L);
            edit.putLong("block", block).putLong("day", day).putLong("week", week).putBoolean("split", split).putBoolean("driving", driving).putLong("stopStart", stopStart).putInt("extDays", extDays).putLong("last", now);
            DrivingState state = buildState(context, now, block, day, week, prevWeek, extDays, split, driving, stopStart);
            if (driving) {
               // Minutes driven today before this block, apart from rounding: 300 minutes today
               // with a 120 minute block gives 180, which keys the warnings for this block.
               long currentBucket = day / 60000L - block / 60000L;
               // The stored key counts only while the block is non-zero both here and in the built
               // state.
               long tableKey = block != 0L && state.block != 0L ? prefs.getLong("wKey", -1L) : -1L;
               int tableLevel = tableKey == currentBucket ? prefs.getInt("wLevel", 0) : 0;
               long remaining = state.remainingDrive();
               byte level;
               // Example: 20 min of drive left gives level 1, 10 min level 2, none level 3.
               if (remaining <= 0L) {
                  level = 3;
               } else if (remaining <= 900000L) {
                  level = 2;
               } else if (remaining <= 1800000L) {
                  level = 1;
               } else {
                  level = 0;
               }

               // A level already warned for the same key is not repeated; key and level are saved
               // with the message.
               if (level > tableLevel) {
                  edit.putLong("wKey", currentBucket).putInt("wLevel", level);
                  String message = Strings.get("Noch 30 Minuten bis zur Pause.");
                  if (level == 2) {
                     message = Strings.get("Noch 15 Minuten Lenkzeit. Zeit f\u00fcr einen Parkplatz.");
                  } else if (level == 3) {
                     message = Strings.get("Lenkzeit erreicht. Bitte jetzt eine Pause machen.");
                  }

                  // Applied before returning so the counters and the warning level are stored
                  // together.
                  edit.apply();
                  return message;
               }
            }

            edit.apply();
            return null;
         }
      }
   }
}
