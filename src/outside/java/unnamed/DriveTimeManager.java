/*
 * Implements several small callback interfaces with fixed behaviour and no fields: naming and
 * logging profile-install result codes, creating a concurrent sorted map, choosing between two
 * version lookups, reading boot-elapsed time, converting a qq3 into a qi1, and registering class
 * pairs on a registry. The registration and subscription methods do nothing, so any listener
 * handed to them is dropped. Because nothing is stored, the three static instances behave
 * identically.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ConcurrentSkipListMap;

public final class DriveTimeManager implements ww0, z10, a21, mn, wp3, g00 {
   /**
    * Three distinct instances exist; having no state, they differ only by identity.
    */
   public static final DriveTimeManager defaultInstance = new DriveTimeManager();
   public static final DriveTimeManager secondInstance = new DriveTimeManager();
   public static final DriveTimeManager thirdInstance = new DriveTimeManager();

   /**
    * Only codes 6 to 8 are logged. For those codes the object must be a Throwable or null, or the
    * cast throws.
    */
   @Override
   public void h(int resultCode, Object exception) {
      String name;
      // Codes map to result names; 9 and any code outside 1 to 11 give the empty name.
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

      // For example h(7, e) logs "RESULT_IO_EXCEPTION" with e's stack trace under the tag
      // "ProfileInstaller", h(6, null) logs the name without a trace, and h(1, e) logs nothing.
      if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
         Log.e("ProfileInstaller", name, (Throwable)exception);
      }

   }

   @Override
   public Object E() {
      // Each call returns a new, empty map; its keys are kept sorted by natural order, so they
      // must be mutually Comparable, and it allows concurrent access without outside locking.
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
      // Worked cases: e returning 3 gives a = 3, c = -1 and g is never called; e returning 0 and g
      // returning 5 gives a = 0, b = 5, c = 1; both returning 0 leave b = 0 and c as the new f00
      // holds it.
      f00 result = new f00();
      result.a = versionProvider.e(context, resourceName);
      if (result.a != 0) {
         result.c = -1;
         return result;
      } else {
         // g is asked with true as its last argument, and its result is kept in b even when it is
         // zero.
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
      // The fields J, K and L go to the qi1 in that order, with an empty string as its fourth
      // argument.
      return new qi1(data.J, data.K, data.L, "");
   }

   @Override
   public void j() {
   }

   @Override
   public void g(q10 observer) {
   }

   /**
    * Pairs each class literal with the static a of its partner class through registry.b, one call
    * per pair in the listed order; nothing is checked or returned, and an exception thrown inside
    * registry.b stops all later registrations.
    */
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
      // Last registration; once it returns, every pair above has been passed to the registry in
      // turn.
      registry.b(x83.class, pu2.a);
   }
}
