/*
 * Writes values in the protobuf wire format to out. encodeValue dispatches on runtime type:
 * strings, byte arrays and nested messages become length-delimited fields, doubles and floats
 * fixed little-endian fields, and integers and booleans varints. Collections become repeated
 * fields and maps repeated key/value entries. encodeNested runs the nested encoder twice, first
 * into a counting stream to learn the length, swapping out and restoring it around that pass.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/*
 * Protobuf binary encoder.
 *  - Every serialized field needs a @Protobuf config, otherwise an EncodingException is thrown.
 *  - With skipping enabled, zero, empty and zero-length nested values are not written.
 *  - Classes without a registered encoder are written with the fallback encoder.
 */

public final class ProtobufEncoder implements ValueWriter {

    /**
     * One context is reused for every value encoder call, and its fields are overwritten before
     * each use.
     */
    public final EncoderContext objectEncoderContext = new EncoderContext(this, 2);
    public OutputStream out;
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final ErrorHandler fallbackEncoder;

    public ProtobufEncoder(ByteArrayOutputStream output, HashMap objectEncoders, HashMap valueEncoders, ErrorHandler fallbackEncoder) {
        this.out = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Reads the field number from the Marker annotation cast to ProtoIndexB; if the annotation is
     * missing, it throws EncodingException.
     */
    public static int getFieldNumber(FieldDescriptor field) {
        Marker protobufConf = (Marker) field.getAnnotation(Marker.class);
        if (protobufConf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return ((ProtoIndexB) protobufConf).index;
    }

    /**
     * When auto is true, defaults are skipped, and collection elements and map entries recurse
     * with auto false so every one is written. Example: auto true with an empty string writes
     * nothing.
     */
    public final void encodeValue(FieldDescriptor field, Object value, boolean auto) throws IOException {
        if (value == null) {
            return;
        } else if (value instanceof CharSequence) {
            if (!auto || ((CharSequence) value).length() != 0) {
                // Wire type 2 marks a length-delimited field. Example: field 3 gives tag (3<<3)|2
                // = 26, followed by the UTF-8 byte count and then the bytes.
                writeVarint32((getFieldNumber(field) << 3) | 2);
                byte[] data = ((CharSequence) value).toString().getBytes(UTF_8);
                writeVarint32(data.length);
                out.write(data);
            }
        } else if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                encodeValue(field, element, false);
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> element : ((Map<?, ?>) value).entrySet()) {
                encodeNested(MAP_ENTRY_ENCODER, field, element, false);
            }
        } else if (value instanceof Double) {
            // Wire type 1 is a fixed 64-bit value. -0.0 compares equal to 0 and is skipped as
            // well, while NaN is written.
            auto = !auto || (double)value != 0;
            if (auto) {
                writeVarint32((getFieldNumber(field) << 3) | 1);
                out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble((double) value).array());
            }
        } else if (value instanceof Float) {
            auto = !auto || (float)value != 0;
            if (auto) {
                // Wire type 5 is a fixed 32-bit value, written little-endian.
                writeVarint32((getFieldNumber(field) << 3) | 5);
                out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((float) value).array());
            }
        } else if (value instanceof Number) {
            // Any other Number is widened to long and written as a wire type 0 varint, so a
            // negative value takes ten bytes.
            long num = ((Number) value).longValue();
            auto = !auto || num != 0;
            if (auto) {
                Marker protobufConf = (Marker) field.getAnnotation(Marker.class);
                if (protobufConf == null) {
                    throw new EncodingException("Field has no @Protobuf config");
                }
                writeVarint32(((ProtoIndexB) protobufConf).index << 3);
                writeVarint64(num);
            }
        } else if (value instanceof Boolean) {
            // Booleans become the varint 1 or 0, so false is skipped when auto is true.
            encodeInt(field, (Boolean) value ? 1 : 0, auto);
        } else if (value instanceof byte[]) {
            if (!auto || ((byte[]) value).length != 0) {
                writeVarint32((getFieldNumber(field) << 3) | 2);
                writeVarint32(((byte[]) value).length);
                out.write((byte[]) value);
            }
        } else {
            // explicit object encoder
            ErrorHandler enc = (ErrorHandler) objectEncoders.get(value.getClass());
            // Lookup is by exact runtime class, so a subclass of a registered class falls through
            // to the later branches.
            if (enc != null) {
                encodeNested(enc, field, value, auto);
            } else {
                // value encoder writing through the shared context
                ValueEncoder vEnc = (ValueEncoder) valueEncoders.get(value.getClass());
                if (vEnc != null) {
                    // The shared context is primed with the field, the auto flag and nested false;
                    // the value encoder then writes through that context.
                    objectEncoderContext.nested = false;
                    objectEncoderContext.field = field;
                    objectEncoderContext.skipDefault = auto;
                    vEnc.encode(value, objectEncoderContext);
                } else if (value instanceof ProtoEnum) {
                    // Enums always skip zero because auto is forced to true. A ProtoEnum uses its
                    // declared number, and any other enum its ordinal.
                    encodeInt(field, ((ProtoEnum) value).getNumber(), true);
                } else if (value instanceof Enum) {
                    encodeInt(field, ((Enum<?>) value).ordinal(), true);
                } else {
                    // Classes with no registered encoder are written by fallbackEncoder as a
                    // nested message.
                    encodeNested(fallbackEncoder, field, value, auto);
                }
            }
        }
    }

    /**
     * Writes a wire type 0 tag and then the value through writeVarint32; a negative int takes five
     * bytes because that method shifts unsigned.
     */
    public final void encodeInt(FieldDescriptor field, int value, boolean auto) throws IOException {
        if (auto && value == 0) {
            return;
        }
        Marker protobufConf = (Marker) field.getAnnotation(Marker.class);
        if (protobufConf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        writeVarint32(((ProtoIndexB) protobufConf).index << 3);
        writeVarint32(value);
    }

    /**
     * Zero is never written. Example: field 2 with value 300 writes tag 16 and then the bytes 0xAC
     * 0x02.
     */
    @Override
    public final ValueWriter writeLong(FieldDescriptor field, long value) throws IOException {
        if (value != 0) {
            Marker protobufConf = (Marker) field.getAnnotation(Marker.class);
            if (protobufConf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(((ProtoIndexB) protobufConf).index << 3);
            writeVarint64(value);
        }
        return this;
    }

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    // Measures the nested message first, then writes tag, length and the message itself.
    public final void encodeNested(ErrorHandler encoder, FieldDescriptor field, Object value, boolean auto) throws IOException {
        long len;
        // The encoder runs twice, so it must produce the same bytes on both passes; nothing from
        // the measuring pass reaches the real stream.
        ByteCountingStream customOut = new ByteCountingStream(2);
        try {
            customOut.count = 0;
            OutputStream original = out;
            out = customOut;
            try {
                encoder.encode(value, this);
            } finally {
                // Restoring out in finally keeps later writes on the real stream even when the
                // measuring pass throws.
                out = original;
            }
            len = customOut.count;
        } catch (Throwable throwable) {
            try {
                customOut.close();
            } catch (Throwable suppressed) {
                throwable.addSuppressed(suppressed);
            }
            throw throwable;
        }
        customOut.close();
        // When auto is true, a message that measured zero bytes is dropped entirely, tag included.
        auto = !auto || len != 0;
        if (auto) {
            writeVarint32((getFieldNumber(field) << 3) | 2);
            writeVarint64(len);
            encoder.encode(value, this);
        }
    }

    /**
     * Emits seven bits per byte, low bits first, setting the high bit on every byte but the last.
     * Example: 150 gives 0x96 0x01. The unsigned shift ends the loop after five bytes for negative
     * input.
     */
    public final void writeVarint32(int num) throws IOException {
        int next;
        do {
            next = num & ~0x7f;
            if (next == 0) {
                out.write(num & 0x7f);
                return;
            } else {
                out.write((num & 0x7f) | 0x80);
                num >>>= 7;
            }
        } while (true);
    }

    /**
     * Uses the same scheme for 64 bits, so a negative long takes ten bytes.
     */
    public final void writeVarint64(long num) throws IOException {
        long next;
        do {
            next = num & ~0x7fL;
            if (next == 0) {
                out.write((int)(num & 0x7fL));
                return;
            } else {
                out.write((int)(num & 0x7fL) | 0x80);
                num >>>= 7;
            }
        } while (true);
    }

    /**
     * Field 1 named key and field 2 named value, the numbering protobuf uses for map entries.
     */
    final public static FieldDescriptor KEY_DESCRIPTOR;
    static {
        var key = new FieldDescriptor("key", HashCombiner.immutableMap(ProtoRegistry.mapOf(Marker.class, new ProtoIndexB(1))));
        KEY_DESCRIPTOR = key;
    }
    
    final public static FieldDescriptor VALUE_DESCRIPTOR;
    static {
        var value = new FieldDescriptor("value", HashCombiner.immutableMap(ProtoRegistry.mapOf(Marker.class, new ProtoIndexB(2))));
        VALUE_DESCRIPTOR = value;
    }

    /**
     * Entry point for writing a field; it always skips defaults by passing auto as true.
     */
    @Override
    public final ValueWriter writeValue(FieldDescriptor field, Object value) throws IOException {
        encodeValue(field, value, true);
        return this;
    }

    public static final MapEntryEncoder MAP_ENTRY_ENCODER = new MapEntryEncoder(5);
}
