/*
 * Adapts a list of fuel station entries, held in a ValueHolder, to a list view and builds every
 * row in code. Each row shows a bold price with its last digit raised and shrunk, then a column
 * with the brand, the route distance and a dot-separated line of status labels. Colours depend on
 * whether the activity rates the entry as cheapest against cheapestPrice, whether a price exists
 * and whether the station is open. Inactive entries are drawn at reduced opacity.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garlavia.app.MainActivity;
import de.garlavia.app.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class RouteResultAdapter extends BaseAdapter {

    public final ValueHolder routeResult;
    public final MainActivity activity;
    public final ContextThemeWrapper wrapper;
    public final Double cheapestPrice;

    /**
     * routeResult.value is read on every call and cast to a List; getView further casts each
     * element to FuelStationInfo.
     */
    public RouteResultAdapter(final ValueHolder routeResult, final MainActivity activity, final ContextThemeWrapper wrapper, final Double cheapestPrice) {
        this.routeResult = routeResult;
        this.activity = activity;
        this.wrapper = wrapper;
        this.cheapestPrice = cheapestPrice;
    }

    @Override
    public int getCount() {
        return ((List) routeResult.value).size();
    }

    @Override
    public Object getItem(final int position) {
        return ((List) routeResult.value).get(position);
    }

    /**
     * The position doubles as the id, so an id does not follow an item when the list changes.
     */
    @Override
    public long getItemId(final int position) {
        return (long) position;
    }

    /**
     * convertView is ignored, so every call builds a fresh row tree.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        final FuelStationInfo item = (FuelStationInfo) ((List) routeResult.value).get(position);
        final FuelStation station = item.station;
        final Double priceNum = item.price;
        final boolean inactive = item.inactive;
        final boolean cheapest = activity.isCheapest(item, cheapestPrice);
        final LinearLayout row = new LinearLayout(wrapper);
        // Orientation 0 is horizontal and gravity 16 centres children vertically; the row gets 10
        // dp of padding above and below.
        row.setOrientation(0);
        row.setGravity(16);
        row.setPadding(0, activity.dpToPx(10), 0, activity.dpToPx(10));
        if (inactive) {
            row.setAlpha(0.55f);
        }

        final TextView priceTv = new TextView(wrapper);
        priceTv.setTextSize(22.0f);
        priceTv.setTypeface(Typeface.DEFAULT_BOLD);

        // The last digit of the price is shown raised and smaller.
        final Object priceSpanned;
        if (priceNum != null) {
            // Example: if formatting yields "1.789", end is 4, so "1.78" stays plain, "9" becomes
            // superscript at 60% size, and " €" follows at 70% size.
            final String fmt = activity.formatThreeDecimals(priceNum);

            int end;
            // Clamps end at 0 so that an empty formatted string takes nothing; that case then
            // throws below.
            if (fmt.length() - 1 < 0) {
                end = 0;
            } else {
                end = fmt.length() - 1;
            }

            priceSpanned = new SpannableStringBuilder(StringsKt.take(fmt, end));
            final int supStart = ((SpannableStringBuilder) priceSpanned).length();

            // An empty formatted price throws NoSuchElementException. Otherwise the last character
            // is appended with superscript and 0.6 relative-size spans, and flag 33 makes each
            // span exclusive at both ends.
            if (fmt.length() == 0) {
                throw new NoSuchElementException("Char sequence is empty.");
            } else {
                ((SpannableStringBuilder) priceSpanned).append(fmt.charAt(StringsKt.getLastIndex(fmt)));
                ((SpannableStringBuilder) priceSpanned).setSpan(new SuperscriptSpan(), supStart, ((SpannableStringBuilder) priceSpanned).length(), 33);
                ((SpannableStringBuilder) priceSpanned).setSpan(new RelativeSizeSpan(0.6f), supStart, ((SpannableStringBuilder) priceSpanned).length(), 33);
                final int priceStart = ((SpannableStringBuilder) priceSpanned).length();
                ((SpannableStringBuilder) priceSpanned).append(" €");
                ((SpannableStringBuilder) priceSpanned).setSpan(new RelativeSizeSpan(0.7f), priceStart, ((SpannableStringBuilder) priceSpanned).length(), 33);
            }
        } else {
            // Without a price, a dash is shown instead of a spanned string.
            priceSpanned = "–";
        }

        // Price colour is the cheapest colour when the entry is cheapest, -1 (opaque white) when a
        // price exists, and otherwise the dim text colour resource.
        int colorToSet = 0;
        if (cheapest) {
            colorToSet = Color.parseColor("#FF5BD68A");
        } else {
            if (priceNum != null) {
                colorToSet = -1;
            } else {
                colorToSet = ColorResolver.getColor(activity, R.color.text_dim);
            }
        }

        priceTv.setText((CharSequence)priceSpanned);
        priceTv.setTextColor(colorToSet);
        // A fixed 96 dp width and wrap-content height (-2) keep the price column the same width in
        // every row.
        row.addView(priceTv, new LinearLayout.LayoutParams(activity.dpToPx(96), -2));
        final LinearLayout textColumn = new LinearLayout(wrapper);
        // Orientation 1 stacks the name, distance and info lines vertically.
        textColumn.setOrientation(1);
        final TextView nameTv = new TextView(wrapper);
        // open is a nullable Boolean; when it is null, neither an open nor a closed label is
        // added.
        final Boolean open = item.station.isOpen;
        nameTv.setText(station.brand);
        nameTv.setTextSize(16.0f);
        nameTv.setTypeface(Typeface.DEFAULT_BOLD);
        nameTv.setTextColor(-1);
        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        textColumn.addView(nameTv);

        final TextView distTv = activity.createLabel(wrapper, activity.describeRouteDistance(item), true);
        distTv.setMaxLines(1);
        distTv.setEllipsize(TextUtils.TruncateAt.END);
        textColumn.addView(distTv);

        // Labels are collected in this order and joined with " · "; a limit of -1 means none are
        // truncated.
        final ArrayList labels = new ArrayList();
        if (cheapest) {
            labels.add("✓ " + Strings.localize("günstigste"));
        }

        // Only true and false add a label; null falls through all branches, and the throwing
        // branch cannot be reached for a Boolean.
        if (Intrinsics.areEqual(open, (Object)true)) {
            labels.add("● " + Strings.localize("geöffnet"));
        } else if (Intrinsics.areEqual(open, (Object)false)) {
            labels.add("○ " + Strings.localize("geschlossen"));
        } else if (open != null) {
            throw new kotlin.NoWhenBranchMatchedException();
        }

        if (station.truckAccess) {
            labels.add("🚛 " + Strings.localize("LKW-geeignet"));
        }

        if (station.hasAdBlue) {
            labels.add("AdBlue");
        }

        if (priceNum == null) {
            labels.add(Strings.localize("kein Preis verfügbar"));
        }

        final String updated = station.priceUpdated;
        if (updated != null) {
            labels.add(Strings.localize("aktualisiert {0}", updated));
        }

        String infoTextToSet = CollectionsKt.joinToString(labels, " · ", "", "", -1, "...", null);

        TextView infoTv = activity.createLabel(wrapper, infoTextToSet, false);
        infoTv.setTextSize(12.0f);
        // Closed stations get their own info colour, which takes precedence over the cheapest
        // colour. A null open state counts as not closed, so those rows fall to the cheapest or
        // the grey choice.
        if (Intrinsics.areEqual(open, (Object)false)) {
            colorToSet = Color.parseColor("#FFFF8A80");
        } else {
            colorToSet = cheapest ? Color.parseColor("#FF5BD68A") : Color.parseColor("#FFE0E6EE");
        }

        infoTv.setTextColor(colorToSet);
        textColumn.addView(infoTv);
        // Width 0 with weight 1 makes the text column fill whatever space the price column leaves.
        row.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0F));
        return row;
    }
}
