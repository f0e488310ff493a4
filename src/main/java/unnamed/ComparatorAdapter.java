package unnamed;

import android.speech.tts.Voice;

import java.util.Comparator;

/**
 * A sort order with a further key for what the given order leaves equal; 5: voices of higher
 * quality first, 6: voices by name, 4: traffic events of higher severity first.
 */
public final class ComparatorAdapter implements Comparator<Object> {
    public final int kind;
    public final Comparator<Object> previous;

    public ComparatorAdapter(int kind, Comparator previous) {
        this.kind = kind;
        this.previous = previous;
    }

    @Override
    public final int compare(Object a, Object b) {
        int result = previous.compare(a, b);
        if (result != 0) {
            return result;
        }
        if (kind == 4) {
            return Integer.compare(((TrafficEvent) b).severity, ((TrafficEvent) a).severity);
        }
        Voice first = (Voice) a;
        Voice second = (Voice) b;
        if (kind == 5) {
            return Integer.compare(second.getQuality(), first.getQuality());
        }
        return first.getName().compareTo(second.getName());
    }
}
