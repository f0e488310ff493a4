package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Keeps driving and rest counters in the "drivetime" preferences, all in milliseconds. recordUsage
 * locks only the instance it is called on, not the preset static ones.
 */
public final class DriveTimeManager implements ww0, z10, a21, mn, wp3, g00 {
   public static final DriveTimeManager defaultInstance = new DriveTimeManager();
   public static final DriveTimeManager secondInstance = new DriveTimeManager();
   public static final DriveTimeManager thirdInstance = new DriveTimeManager();
   public static SharedPreferences prefs;
   public static DriveTimeManager instance;

   /**
    * Truncates to whole minutes, so 5,430,000 ms is 90 min and prints "1:30". Hours are not capped
    * at 24.
    */
   public static String formatHoursMinutes(long millis) {
      int minutes = (int)(millis / 60000L);
      return String.format("%d:%02d", minutes / 60, minutes % 60);
   }

   /**
    * Combines the stored counters with the wall clock and writes nothing back.
    */
   public static DrivingState currentState(Context context) {
      long now = System.currentTimeMillis();
      SharedPreferences prefs = getPrefs(context);
      return buildState(context, now, prefs.getLong("block", 0L), prefs.getLong("day", 0L), prefs.getLong("week", 0L), prefs.getLong("prevWeek", 0L), prefs.getInt("extDays", 0), prefs.getBoolean("split", false), prefs.getBoolean("driving", false), prefs.getLong("stopStart", 0L));
   }

   /**
    * Derives the state at now without storing it. gapMs is the current rest: time since stopStart
    * when stopped, or time since the last update when driving. Gaps of up to 2 min still count as
    * continuous driving.
    */
   public static DrivingState buildState(Context context, long now, long block, long day, long week, long prevWeek, int extDays, boolean split, boolean driving, long stopStart) {
      // Read from the stored preferences. While recordUsage still holds unapplied edits, this is
      // the previous update time, not now.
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
         splitAllowed = false;
         block = 0L;
      }

      // Driving is reported only when there is no gap, so a drive whose last update is over 2 min
      // old shows as stopped.
      if (!effectiveDriving || gapMs != 0L) {
         effectiveDriving = false;
      }

      return new DrivingState(getPrefs(context).getBoolean("on", true), block, day, week, prevWeek, extDays, splitAllowed, effectiveDriving, gapMs);
   }

   /**
    * Only codes 6 to 8 are logged. For those codes the object must be a Throwable or null, or the
    * cast throws.
    */
   @Override
   public void h(int resultCode, Object exception) {
      String name;
      switch(resultCode) {
      case 1:
         name = "RESULT_INSTALL_SUCCESS";
         break;
      case 2:
         name = "RESULT_ALREADY_INSTALLED";
         break;
      case 3:
         name = "RESULT_UNSUPPORTED_ART_VERSION";
         break;
      case 4:
         name = "RESULT_NOT_WRITABLE";
         break;
      case 5:
         name = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
         break;
      case 6:
         name = "RESULT_BASELINE_PROFILE_NOT_FOUND";
         break;
      case 7:
         name = "RESULT_IO_EXCEPTION";
         break;
      case 8:
         name = "RESULT_PARSE_EXCEPTION";
         break;
      case 9:
      default:
         name = "";
         break;
      case 10:
         name = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
         break;
      case 11:
         name = "RESULT_DELETE_SKIP_FILE_SUCCESS";
      }

      if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
         Log.e("ProfileInstaller", name, (Throwable)exception);
      }

   }

   @Override
   public Object E() {
      return new ConcurrentSkipListMap();
   }

   @Override
   public void a(r10 listener) {
   }

   /**
    * The first source wins. A nonzero a sets c to -1 and skips the second lookup; otherwise b is
    * tried, and c becomes 1 when b is nonzero.
    */
   @Override
   public f00 b(Context context, String resourceName, e00 versionProvider) {
      f00 result = new f00();
      result.a = versionProvider.e(context, resourceName);
      if (result.a != 0) {
         result.c = -1;
         return result;
      } else {
         result.b = versionProvider.g(context, resourceName, true);
         if (result.b != 0) {
            result.c = 1;
         }

         return result;
      }
   }

   @Override
   public void d(k9 subscriber) {
   }

   /**
    * Monotonic time since boot, including sleep, so wall-clock changes do not affect it.
    */
   @Override
   public long e() {
      return SystemClock.elapsedRealtime();
   }

   /**
    * The source must be a qq3; any other type throws ClassCastException.
    */
   @Override
   public Object c(Object source) {
      qq3 data = (qq3)source;
      return new qi1(data.J, data.K, data.L, "");
   }

   @Override
   public void j() {
   }

   @Override
   public void g(q10 observer) {
   }

   /**
    * Lazily creates the shared instance under the class lock. It is distinct from the three preset
    * instances.
    */
   public static synchronized void ensureInstance() {
      if (instance == null) {
         instance = new DriveTimeManager();
      }
   }

   public void registerConverters(a20 registry) {
      registry.b(n93.class, su2.a);
      registry.b(qg3.class, y23.a);
      registry.b(q93.class, vu2.a);
      registry.b(z93.class, bv2.a);
      registry.b(t93.class, yu2.a);
      registry.b(w93.class, ev2.a);
      registry.b(l63.class, nr2.a);
      registry.b(i63.class, kr2.a);
      registry.b(w73.class, it2.a);
      registry.b(zf3.class, u13.a);
      registry.b(f63.class, hr2.a);
      registry.b(a63.class, ar2.a);
      registry.b(fc3.class, rx2.a);
      registry.b(mi3.class, rs2.a);
      registry.b(l73.class, zs2.a);
      registry.b(f73.class, os2.a);
      registry.b(ic3.class, ux2.a);
      registry.b(sf3.class, l13.a);
      registry.b(uf3.class, o13.a);
      registry.b(pf3.class, i13.a);
      registry.b(la3.class, wv2.a);
      registry.b(ki3.class, ep2.a);
      registry.b(oa3.class, zv2.a);
      registry.b(gd3.class, sy2.a);
      registry.b(pd3.class, bz2.a);
      registry.b(md3.class, yy2.a);
      registry.b(jd3.class, vy2.a);
      registry.b(pe3.class, c03.a);
      registry.b(se3.class, f03.a);
      registry.b(we3.class, o03.a);
      registry.b(ue3.class, l03.a);
      registry.b(ia3.class, tv2.a);
      registry.b(bf3.class, r03.a);
      registry.b(df3.class, u03.a);
      registry.b(gf3.class, w03.a);
      registry.b(if3.class, z03.a);
      registry.b(nf3.class, c13.a);
      registry.b(kf3.class, f13.a);
      registry.b(ne3.class, qz2.a);
      registry.b(i83.class, xt2.a);
      registry.b(he3.class, wz2.a);
      registry.b(ee3.class, tz2.a);
      registry.b(ke3.class, zz2.a);
      registry.b(xf3.class, r13.a);
      registry.b(eh3.class, q33.a);
      registry.b(t43.class, tp2.a);
      registry.b(n43.class, np2.a);
      registry.b(k43.class, kp2.a);
      registry.b(q43.class, qp2.a);
      registry.b(y43.class, zp2.a);
      registry.b(v43.class, wp2.a);
      registry.b(a53.class, cq2.a);
      registry.b(d53.class, fq2.a);
      registry.b(g53.class, iq2.a);
      registry.b(j53.class, lq2.a);
      registry.b(m53.class, oq2.a);
      registry.b(bl2.class, so2.a);
      registry.b(gl2.class, yo2.a);
      registry.b(el2.class, vo2.a);
      registry.b(c83.class, rt2.a);
      registry.b(ua1.class, qr2.a);
      registry.b(di2.class, kl2.a);
      registry.b(ai2.class, ql2.a);
      registry.b(z63.class, is2.a);
      registry.b(ii2.class, sl2.a);
      registry.b(gi2.class, ul2.a);
      registry.b(oj2.class, xm2.a);
      registry.b(mj2.class, zm2.a);
      registry.b(ni2.class, wl2.a);
      registry.b(ki2.class, zl2.a);
      registry.b(ek2.class, kn2.a);
      registry.b(bk2.class, mn2.a);
      registry.b(nk2.class, vn2.a);
      registry.b(lk2.class, xn2.a);
      registry.b(zk2.class, mo2.a);
      registry.b(xk2.class, po2.a);
      registry.b(sk2.class, bo2.a);
      registry.b(pk2.class, go2.a);
      registry.b(vk2.class, io2.a);
      registry.b(zn.class, ko2.a);
      registry.b(ai3.class, d23.a);
      registry.b(gh3.class, tr2.a);
      registry.b(uh3.class, qv2.a);
      registry.b(sh3.class, nv2.a);
      registry.b(oh3.class, us2.a);
      registry.b(yh3.class, a23.a);
      registry.b(wh3.class, x13.a);
      registry.b(ci3.class, g23.a);
      registry.b(qh3.class, lt2.a);
      registry.b(ii3.class, w33.a);
      registry.b(gi3.class, z33.a);
      registry.b(ei3.class, t33.a);
      registry.b(bg3.class, j23.a);
      registry.b(z73.class, ot2.a);
      registry.b(l83.class, au2.a);
      registry.b(h43.class, hp2.a);
      registry.b(o73.class, bt2.a);
      registry.b(f83.class, ut2.a);
      registry.b(c73.class, ls2.a);
      registry.b(r63.class, zr2.a);
      registry.b(u63.class, cs2.a);
      registry.b(aj0.class, wr2.a);
      registry.b(cf1.class, fs2.a);
      registry.b(fa3.class, kv2.a);
      registry.b(ca3.class, hv2.a);
      registry.b(xh2.class, il2.a);
      registry.b(xg3.class, g33.a);
      registry.b(ch3.class, n33.a);
      registry.b(ah3.class, k33.a);
      registry.b(e43.class, bp2.a);
      registry.b(x53.class, xq2.a);
      registry.b(u53.class, uq2.a);
      registry.b(p53.class, rq2.a);
      registry.b(vb3.class, ix2.a);
      registry.b(cc3.class, ox2.a);
      registry.b(xb3.class, lx2.a);
      registry.b(uw1.class, sm2.a);
      registry.b(jj2.class, vm2.a);
      registry.b(lc3.class, xx2.a);
      registry.b(uc3.class, gy2.a);
      registry.b(oc3.class, ay2.a);
      registry.b(rc3.class, dy2.a);
      registry.b(tj2.class, bn2.a);
      registry.b(qj2.class, dn2.a);
      registry.b(lg3.class, v23.a);
      registry.b(ig3.class, s23.a);
      registry.b(sg3.class, b33.a);
      registry.b(ug3.class, e33.a);
      registry.b(sd3.class, ez2.a);
      registry.b(be3.class, nz2.a);
      registry.b(vd3.class, hz2.a);
      registry.b(yd3.class, kz2.a);
      registry.b(u73.class, gt2.a);
      registry.b(ik2.class, pn2.a);
      registry.b(gk2.class, sn2.a);
      registry.b(r73.class, dt2.a);
      registry.b(i73.class, xs2.a);
      registry.b(xc3.class, jy2.a);
      registry.b(dd3.class, py2.a);
      registry.b(ad3.class, my2.a);
      registry.b(yj2.class, fn2.a);
      registry.b(vj2.class, in2.a);
      registry.b(ab3.class, lw2.a);
      registry.b(db3.class, ow2.a);
      registry.b(gb3.class, rw2.a);
      registry.b(xi2.class, im2.a);
      registry.b(ui2.class, lm2.a);
      registry.b(ra3.class, cw2.a);
      registry.b(ua3.class, fw2.a);
      registry.b(xa3.class, iw2.a);
      registry.b(si2.class, cm2.a);
      registry.b(qi2.class, fm2.a);
      registry.b(jb3.class, uw2.a);
      registry.b(mb3.class, xw2.a);
      registry.b(pb3.class, ax2.a);
      registry.b(sb3.class, dx2.a);
      registry.b(hj2.class, om2.a);
      registry.b(aj2.class, qm2.a);
      registry.b(gg3.class, m23.a);
      registry.b(eg3.class, p23.a);
      registry.b(o83.class, gu2.a);
      registry.b(u83.class, mu2.a);
      registry.b(r83.class, ju2.a);
      registry.b(x83.class, pu2.a);
   }

   /**
    * Keys weeks as year*100 + week, with Monday first and at least four days in week 1. get(1),
    * get(3) and get(2) are year, week of year and month; 11 is December and 0 is January.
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
      // On a week change, the week total moves to prevWeek only if the new week directly follows
      // the old one; after a skipped week prevWeek becomes 0. week and extDays always restart.
      if (old != key) {
         SharedPreferences.Editor edit = prefs.edit().putInt("weekKey", key);
         // A stored key of 0 means first run: only the key is saved and the counters are kept.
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
    * Caches the preferences in a static field on first use, in private mode. Later calls ignore
    * the context passed in.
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
    * Records one update and returns a warning text when a new warning level is reached, otherwise
    * null. Nothing is stored while "on" is false.
    */
   public synchronized String recordUsage(ContextWrapper context, int tapCount, long now) {
      SharedPreferences prefs = getPrefs(context);
      if (!prefs.getBoolean("on", true)) {
         return null;
      } else {
         long last = prefs.getLong("last", 0L);
         // Updates under 1 s apart are dropped without storing anything, and so is one dated
         // before the stored last update.
         if (last != 0L && now - last < 1000L) {
            return null;
         } else {
            // Must run before the counters are read. apply() updates the in-memory values at once,
            // so week below is already reset after a week change.
            updateWeekKey(prefs, now);
            SharedPreferences.Editor edit = prefs.edit();
            long block = prefs.getLong("block", 0L);
            long day = prefs.getLong("day", 0L);
            long week = prefs.getLong("week", 0L);
            boolean split = prefs.getBoolean("split", false);
            boolean driving = prefs.getBoolean("driving", false);
            long stopStart = prefs.getLong("stopStart", 0L);
            int extDays = prefs.getInt("extDays", 0);
            // The first update has a gap of 0 and adds no time.
            long gap = last == 0L ? 0L : now - last;
            // More than 2 min without an update ends the drive at the last update
            if (gap > 120000L && driving) {
               driving = false;
               // Rest starts at the last update, so the unreported stretch counts as pause.
               stopStart = last;
            }

            // 6 or more taps mean driving and 3 or fewer mean idle; 4 or 5 keep the current state.
            boolean driveTap = tapCount >= 6;
            boolean idleTap = tapCount <= 3;
            if (driveTap || !idleTap && driving) {
               if (!driving) {
                  // Same rest rules as buildState, but applied to the stored counters. A shorter
                  // pause of at least 15 min also marks a first part.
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

                     // A new block drops the warning key, so warnings start again from level 0.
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
                  // extDays rises once per day, when day first passes 9 h. For example, 8 h 59 min
                  // plus a 2 min gap counts; later updates that day do not.
                  if (!wasOverDay && day > 32400000L) {
                     ++extDays;
                  }
               }
            } else if (driving || stopStart == 0L) {
               driving = false;
               // A stop starts now if the previous update is under 2 min old or there is none;
               // otherwise it starts at that older update.
               stopStart = last != 0L && gap <= 120000L || last == 0L ? now : last;
            }

            long prevWeek = prefs.getLong("prevWeek", 0L);
            edit.putLong("block", block).putLong("day", day).putLong("week", week).putBoolean("split", split).putBoolean("driving", driving).putLong("stopStart", stopStart).putInt("extDays", extDays).putLong("last", now);
            // buildState still sees the stored last time, because the edit is not applied yet.
            DrivingState state = buildState(context, now, block, day, week, prevWeek, extDays, split, driving, stopStart);
            if (driving) {
               // Driving minutes of the day outside the current block, used as the block's key for
               // warnings. 250 min of day with 70 min of block gives 180.
               long currentBucket = day / 60000L - block / 60000L;
               // The stored key applies only while a block is running in both the raw and the
               // derived state.
               long tableKey = block != 0L && state.block != 0L ? prefs.getLong("wKey", -1L) : -1L;
               // The stored level counts only for the same block; otherwise warnings start at 0.
               int tableLevel = tableKey == currentBucket ? prefs.getInt("wLevel", 0) : 0;
               long remaining = state.remainingDrive();
               byte level;
               // Level 3 when no drive time is left, 2 at 15 min or less, 1 at 30 min or less.
               if (remaining <= 0L) {
                  level = 3;
               } else if (remaining <= 900000L) {
                  level = 2;
               } else if (remaining <= 1800000L) {
                  level = 1;
               } else {
                  level = 0;
               }

               // Each level is announced once per block. Only a rise stores the new level and
               // returns a text.
               if (level > tableLevel) {
                  edit.putLong("wKey", currentBucket).putInt("wLevel", level);
                  String message = Strings.get("Noch 30 Minuten bis zur Pause.");
                  if (level == 2) {
                     message = Strings.get("Noch 15 Minuten Lenkzeit. Zeit f\u00fcr einen Parkplatz.");
                  } else if (level == 3) {
                     message = Strings.get("Lenkzeit erreicht. Bitte jetzt eine Pause machen.");
                  }

                  // Applied here because the return skips the apply below.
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
