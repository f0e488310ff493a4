/*
 * Wraps an rm0 whose list field a holds the locales, built from a comma-separated tag string. get,
 * size, hashCode and toString read that list, while equals compares the rm0 objects themselves.
 */
package unnamed;

import java.util.Locale;

public final class AppLocales {
   public static final AppLocales EMPTY = new AppLocales(new rm0(pm0.a()));
   public final rm0 delegate;

   public AppLocales(rm0 delegate) {
      this.delegate = delegate;
   }

   /**
    * Null and empty strings both give the shared EMPTY. Splitting with -1 keeps empty parts, so
    * "en," yields two entries, the second built by om0.a from an empty string.
    */
   public static AppLocales forLanguageTags(String tags) {
      AppLocales result;
      if (tags != null) {
         if (tags.isEmpty()) {
            result = EMPTY;
         } else {
            String[] parts = tags.split(",", -1);
            Locale[] locales = new Locale[parts.length];

            int i;
            for (i = 0; i < locales.length; ++i) {
               locales[i] = om0.a(parts[i]);
            }

            result = new AppLocales(new rm0(pm0.a(locales)));
         }
      } else {
         result = EMPTY;
      }

      return result;
   }

   public final Locale get(int index) {
      return this.delegate.a.get(index);
   }

   public final int size() {
      return this.delegate.a.size();
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof AppLocales) {
         rm0 otherDelegate = ((AppLocales) other).delegate;
         if (this.delegate.equals(otherDelegate)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return this.delegate.a.hashCode();
   }

   @Override
   public final String toString() {
      return this.delegate.a.toString();
   }
}
