package unnamed;

import android.speech.tts.Voice;

import java.util.Comparator;

/**
 * Sort orders by kind; 21: route restriction matches and 23: schools beside the route, both by
 * distance along the route; 22: OSM roadworks and 25: traffic events, both in route order; 26: voices on the device before
 * those that need the network.
 */
public final class LengthComparator implements Comparator<Object> {
    public final int kind;

    public LengthComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 21:
                return Double.compare(((FeatureMatch) a).distance, ((FeatureMatch) b).distance);
            case 23:
                return Double.compare(((SchoolEvent) a).distance, ((SchoolEvent) b).distance);
            case 22:
            case 25:
                return Integer.compare(((TrafficEvent) a).startIndex, ((TrafficEvent) b).startIndex);
        }
        return Boolean.compare(((Voice) a).isNetworkConnectionRequired(), ((Voice) b).isNetworkConnectionRequired());
    }
}
