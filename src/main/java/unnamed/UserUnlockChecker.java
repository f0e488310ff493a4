/*
 * Reports whether the current user is unlocked, using the system UserManager service.
 */
package unnamed;

import android.content.Context;
import android.os.UserManager;

public abstract class UserUnlockChecker {
   public static boolean isUserUnlocked2(Context context) {
      return context.getSystemService(UserManager.class).isUserUnlocked();
   }
}
