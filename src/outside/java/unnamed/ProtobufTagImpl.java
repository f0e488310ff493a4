/*
 * Runtime implementation of the OrderDescriptor annotation that carries a tag, while its
 * intEncoding is fixed at IntEncoding.DEFAULT. It can be compared and hashed alongside other
 * OrderDescriptor instances and prints an annotation-like string.
 */
package unnamed;

public final class ProtobufTagImpl
implements OrderDescriptor {
    public final int tag;

    public ProtobufTagImpl(int tag) {
        this.tag = tag;
    }

    /**
     * Reports the annotation interface rather than this class, as Annotation.annotationType is
     * expected to.
     */
    @Override
    public final Class annotationType() {
        return OrderDescriptor.class;
    }

    @Override
    public final boolean equals(Object object) {
        boolean result = true;
        if (this == object) {
            return true;
        }
        if (!(object instanceof OrderDescriptor)) {
            return false;
        }
        OrderDescriptor orderDescriptor = (OrderDescriptor) object;
        // Equal to any annotation of the type with the same tag and encoding.
        if (this.tag != orderDescriptor.tag() || !IntEncoding.DEFAULT.equals(orderDescriptor.intEncoding())) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Sums the encoding hash and the tag, each XORed with a fixed constant, so any two
        // instances with tag 5 produce the same hash, in line with equals.
        int hash = (IntEncoding.DEFAULT.hashCode() ^ 0x79AD669E) + (this.tag ^ 0xDE0D66);
        return hash;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("@com.google.firebase.encoders.proto.Protobuf(tag=");
        stringBuilder.append(this.tag);
        stringBuilder.append("intEncoding=");
        stringBuilder.append(IntEncoding.DEFAULT);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
