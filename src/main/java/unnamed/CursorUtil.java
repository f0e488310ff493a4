/*
 * Looks up a cursor column index by name, retrying with the name wrapped in backticks. When
 * neither form matches, it throws an IllegalArgumentException that lists the cursor's columns.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.database.Cursor;

public abstract class CursorUtil {
   public static final int getColumnIndexOrThrow(Cursor c, String name) {
      Intrinsics.checkNotNullParameter(c, "c");
      int index;
      if ((index = c.getColumnIndex(name)) >= 0) {
         return index;
      } else {
         if ((index = c.getColumnIndex("`" + name + "`")) >= 0) {
            return index;
         } else {
            String fallback = "unknown";

            String allColumns;
            // If reading the column names fails, the message says "unknown", so the missing-column
            // error is still the one reported.
            try {
               String[] columnNames = c.getColumnNames();
               Intrinsics.checkNotNullExpressionValue(columnNames, "c.columnNames");
               allColumns = String.join(", ", columnNames);
            } catch (Exception ignored) {
               allColumns = fallback;
            }

            throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: " + allColumns);
         }
      }
   }
}
