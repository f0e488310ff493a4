/*
 * Builds Typeface objects with the platform Font and FontFamily builders, from font resource
 * entries, content URIs or a single resource id. The multi-font loaders put every font that loads
 * into one family and skip entries that fail with IOException. They return null when nothing loads
 * or another exception occurs. findBestFont then picks the family member whose weight and slant
 * are nearest the requested style flags, and that style is set on the result.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class FontProviderImpl extends FontProviderBase {
   public static Font findBestFont(FontFamily family, int desiredStyle) {
      // Flag bit 1 requests weight 700 (otherwise 400) and bit 2 requests italic slant. For
      // example, flags 3 give a bold italic target.
      FontStyle rawStyle = new FontStyle((desiredStyle & 1) != 0 ? 700 : 400, (desiredStyle & 2) != 0 ? 1 : 0);
      Font bestFont = family.getFont(0);
      int bestScore = styleDistance(rawStyle, bestFont.getStyle());

      // On a tie the earlier font is kept, because only a strictly smaller distance replaces the
      // best one.
      for(int i = 1; i < family.getSize(); ++i) {
         Font candidate = family.getFont(i);
         int candidateScore = styleDistance(rawStyle, candidate.getStyle());
         if (candidateScore < bestScore) {
            bestScore = candidateScore;
            bestFont = candidate;
         }
      }

      return bestFont;
   }

   public static int styleDistance(FontStyle target, FontStyle candidate) {
      int targetWeight = target.getWeight();
      // Weight distance counts whole hundreds, plus 2 for a slant mismatch. For example, a 700
      // upright target against a 400 italic font gives 3 + 2 = 5.
      int weightDist = Math.abs(targetWeight - candidate.getWeight()) / 100;
      int slantComp = target.getSlant() == candidate.getSlant() ? 0 : 2;
      return weightDist + slantComp;
   }

   @Override
   public FileEntry findFontFileEntry(int styleFlags, FileEntry[] entries) {
      // Lookup by file entry is not supported by this implementation and always throws.
      throw new RuntimeException("Do not use this function in API 29 or later.");
   }

   @Override
   public Typeface createFromFontInfo(Context context, FontResource resource, Resources resources, int styleFlags) {
      try {
         FontResourceEntry[] entries = resource.entries;
         int length = entries.length;
         FontFamily.Builder builder = null;

         Font firstFont;
         for(int i = 0; i < length; ++i) {
            FontResourceEntry entry = entries[i];

            try {
               Font.Builder fontBuilder = new Font.Builder(resources, entry.resourceId);
               firstFont = fontBuilder.setWeight(entry.weight).setSlant(entry.italic ? 1 : 0).setTtcIndex(entry.ttcIndex).setFontVariationSettings(entry.variationSettings).build();
               // The first font that loads starts the family builder, since it needs one font, and
               // later fonts are added to it.
               if (builder == null) {
                  builder = new FontFamily.Builder(firstFont);
               } else {
                  builder.addFont(firstFont);
               }
            } catch (IOException ignored) {
            }
         }

         // If no entry loaded, there is no family to build and no typeface.
         if (builder == null) {
            return null;
         } else {
            FontFamily family = builder.build();
            firstFont = findBestFont(family, styleFlags);
            return (new Typeface.CustomFallbackBuilder(family)).setStyle(firstFont.getStyle()).build();
         }
      } catch (Exception ignored) {
         return null;
      }
   }

   @Override
   public Typeface createFromFontInfoArray(Context context, FileEntry[] fontInfoArray, int styleFlags) {
      ContentResolver resolver = context.getContentResolver();

      try {
         FontFamily.Builder builder = null;
         int count = fontInfoArray.length;

         for(int i = 0; i < count; ++i) {
            FileEntry fontInfo = fontInfoArray[i];

            try {
               // Each URI is opened read-only through the content resolver, and a null descriptor
               // skips that entry.
               ParcelFileDescriptor descriptor = resolver.openFileDescriptor(fontInfo.uri, "r", null);
               if (descriptor == null) {
                  if (descriptor == null) {
                     continue;
                  }

                  descriptor.close();
                  continue;
               }

               Throwable failure = null;

               try {
                  Font.Builder fontBuilder = new Font.Builder(descriptor);
                  Font font = fontBuilder.setWeight(fontInfo.weight).setSlant(fontInfo.italic ? 1 : 0).setTtcIndex(fontInfo.ttcIndex).build();
                  if (builder == null) {
                     builder = new FontFamily.Builder(font);
                  } else {
                     builder.addFont(font);
                  }
               } catch (Throwable e) {
                  failure = e;
                  throw e;
               } finally {
                  // The descriptor is closed whether or not building failed. A close error during
                  // a failure is attached as suppressed, so the original error propagates and the
                  // IOException handler skips the entry.
                  if (descriptor != null) {
                     if (failure != null) {
                        try {
                           descriptor.close();
                        } catch (Throwable closeError) {
                           failure.addSuppressed(closeError);
                        }
                     } else {
                        descriptor.close();
                     }
                  }

               }
            } catch (IOException ignored) {
            }
         }

         if (builder == null) {
            return null;
         } else {
            FontFamily family = builder.build();
            Font firstFont = findBestFont(family, styleFlags);
            return (new Typeface.CustomFallbackBuilder(family)).setStyle(firstFont.getStyle()).build();
         }
      } catch (Exception ignored) {
         return null;
      }
   }

   @Override
   public Typeface createFromResourceId(Context context, Resources resources, int id, String path, int styleFlags) {
      try {
         // Builds a family of one font from the resource, using that font's own style.
         Font.Builder fontBuilder = new Font.Builder(resources, id);
         Font firstFont = fontBuilder.build();
         FontFamily family = (new FontFamily.Builder(firstFont)).build();
         return (new Typeface.CustomFallbackBuilder(family)).setStyle(firstFont.getStyle()).build();
      } catch (Exception ignored) {
         return null;
      }
   }
}
