/*
 * Abstract base whose single target field holds whatever its constructor received: an Unsafe, a
 * fresh HashMap, or the codec capabilities for one MIME type. Subclasses supply typed get and put
 * accessors that take an offset and an object, plus createValue for the map-backed cache in
 * getOrCreate.
 */
package unnamed;

import android.media.MediaCodecInfo;

import java.util.HashMap;
import java.util.Objects;

import sun.misc.Unsafe;

public abstract class MemoryAccessor {
    public final Object target;

    public MemoryAccessor(Unsafe unsafe) {
        this.target = unsafe;
    }

    public MemoryAccessor() {
        this.target = new HashMap();
    }

    /**
     * Any RuntimeException, including an unsupported MIME type or a null capabilities result, is
     * rethrown as yg0 with the MIME type in the message.
     */
    public MemoryAccessor(MediaCodecInfo mediaCodecInfo, String str) throws yg0 {
        try {
            MediaCodecInfo.CodecCapabilities codecCapabilitiesForType = mediaCodecInfo.getCapabilitiesForType(str);
            Objects.requireNonNull(codecCapabilitiesForType);
            this.target = codecCapabilitiesForType;
        } catch (RuntimeException e) {
            throw new yg0(DialogUtils.concat("Unable to get CodecCapabilities for mime: ", str), e);
        }
    }

    public abstract Object createValue(Object obj);

    public abstract boolean getBoolean(long j, Object obj);

    public abstract double getDouble(long j, Object obj);

    public abstract float getFloat(long j, Object obj);

    /**
     * Valid only when target is the HashMap from the no-argument constructor; otherwise the cast
     * fails. createValue runs under the map lock at most once per key. A stored null is returned
     * as is, because presence is checked with containsKey.
     */
    public Object getOrCreate(Object obj) {
        synchronized (((HashMap) this.target)) {
            if (!((HashMap) this.target).containsKey(obj)) {
                Object createValue = createValue(obj);
                ((HashMap) this.target).put(obj, createValue);
                return createValue;
            }
            return ((HashMap) this.target).get(obj);
        }
    }

    public abstract void putBoolean(Object obj, long j, boolean z);

    public abstract void putByte(Object obj, long j, byte b);

    public abstract void putDouble(Object obj, long j, double d);

    public abstract void putFloat(Object obj, long j, float f);
}
