/*
 * Groups several unrelated stateless service implementations behind one class. They cover reading
 * package signatures, validating calendar item style attributes, creating a sorted set and SQLite
 * open helpers, converting recognized text blocks into text elements, and resolving message info
 * for generated message classes. Most methods delegate to helpers and keep no state between calls.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Rect;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class UiUtils implements ContextKey, MessageInfoLookup, StateCallback, SearchProvider, OpenHelperFactory, ModuleVersionProvider, RecordConverter {
    public static long storedValue;
    public static final UiUtils INSTANCE = new UiUtils(0);
    /**
     * Built like INSTANCE through the variant constructor, which stores nothing, so both hold the
     * same empty state.
     */
    public static final UiUtils ALT_INSTANCE = new UiUtils(0);

    public UiUtils() {
        List emptyList = Collections.EMPTY_LIST;
    }

    public UiUtils(int variant) {
    }

    public Signature[] getSigningSignatures(PackageManager packageManager_, String str) throws PackageManager.NameNotFoundException {
        // `GET_SIGNATURES` fills `signatures`; an unknown package name makes `getPackageInfo`
        // throw NameNotFoundException to the caller.
        return packageManager_.getPackageInfo(str, PackageManager.GET_SIGNATURES).signatures;
    }

    public static UiUtils createCalendarItemStyle(Context context_, int styleResId) {
        // A style resource id of 0 is rejected before any attributes are read.
        Checks.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0);
        TypedArray attributes = context_.obtainStyledAttributes(styleResId, StyleableAttrs.CALENDAR_ITEM);
        // Attribute indices map as left 0, right 1, top 2 and bottom 3, with 0 when an attribute
        // is absent. The Rect constructor takes them in left, top, right, bottom order.
        int insetLeft = attributes.getDimensionPixelOffset(0, 0);
        int insetTop = attributes.getDimensionPixelOffset(2, 0);
        int insetRight = attributes.getDimensionPixelOffset(1, 0);
        int insetBottom = attributes.getDimensionPixelOffset(3, 0);
        Rect insets = new Rect(insetLeft, insetTop, insetRight, insetBottom);
        ResourceUtils.getColorStateList(context_, attributes, 4);
        ResourceUtils.getColorStateList(context_, attributes, 9);
        ResourceUtils.getColorStateList(context_, attributes, 7);
        attributes.getDimensionPixelSize(8, 0);
        ShapeModels.builder(context_, attributes.getResourceId(5, 0), attributes.getResourceId(6, 0), new FixedCornerSize(0)).build();
        // The typed array is recycled once all reads are done; it must not be read after this
        // point.
        attributes.recycle();
        UiUtils style = new UiUtils(0);
        // Each inset must be non-negative. A style that yields a negative offset fails here, after
        // the attributes are released.
        Checks.checkNonNegative(insets.left);
        Checks.checkNonNegative(insets.top);
        Checks.checkNonNegative(insets.right);
        Checks.checkNonNegative(insets.bottom);
        return style;
    }

    @Override
    public void onStateChanged(ServiceState awaitingDeletionState2, boolean representsDeletedOrSystemServer) {
    }

    @Override
    public boolean shouldRetry(ServiceState projectServiceState) {
        // Always declines to retry, whatever the state.
        return false;
    }

    @Override
    public Object createSortedSet() {
        // A TreeSet uses natural ordering, so its elements must be mutually Comparable.
        return new TreeSet<>();
    }

    @Override
    public TaskExecutor createInstance(OpenConfig config_) {
        Context context = (Context) config_.context;
        String str = (String) config_.name;
        Event event = (Event) config_.callback;
        // The config's fields are cast to context, name and callback and passed with both flags to
        // a new framework open helper.
        return new FrameworkSQLiteOpenHelper(context, str, event, config_.primaryFlag, config_.secondaryFlag);
    }

    @Override
    public Object convertToRecord(Object input) {
        RecognizedBlock block = (RecognizedBlock) input;
        BoundingPoly poly = block.boundingPoly;
        String language = block.language;
        List cornerPoints = GeometryUtils.cornerPoints(poly);
        String str = block.text;
        // A null or empty text or language becomes "", so the element never holds null for these
        // fields; its rect is computed from the corner points.
        String text = TextChecks.isNullOrEmpty(str) ? "" : str;
        Rect rect = GeometryUtils.boundingRect(cornerPoints);
        String lang = TextChecks.isNullOrEmpty(language) ? "" : language;
        float f = block.boundingPoly.score;
        ModelRegistry registry = DetectorOptions.DEFAULT;
        ModelState state = ModelState.INITIAL;
        return new RecognizedTextElement(text, rect, cornerPoints, lang);
    }

    @Override
    public EncodedMessageInfo getMessageInfo(Class type) {
        // Types outside the generated message base are rejected at once. Any failure while getting
        // the default instance or its info is wrapped in a RuntimeException that names the type.
        if (!GeneratedMessageBase.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type.getName());
        }
        try {
            Class castType = type.asSubclass(GeneratedMessageBase.class);
            GeneratedMessageBase instance = GeneratedMessageBase.defaultInstanceFor(castType);
            return (EncodedMessageInfo) instance.dynamicMethod(3, null);
        } catch (Exception cause) {
            throw new RuntimeException("Unable to get message info for " + type.getName(), cause);
        }
    }

    @Override
    public boolean isMessageType(Class type) {
        // Uses the same test as `getMessageInfo`'s guard, so a true result means that call passes
        // its type check.
        return GeneratedMessageBase.class.isAssignableFrom(type);
    }

    @Override
    public int getLocalVersion(Context context_, String str) {
        return ModuleVersions.localVersion(context_, str);
    }

    @Override
    public int getRemoteVersion(Context context_, String str, boolean z) {
        return ModuleVersions.remoteVersion(context_, str, z);
    }
}
