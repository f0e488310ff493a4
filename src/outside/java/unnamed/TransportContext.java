/*
 * Value holder for a name, a byte array and a ModelSource. equals compares the array element by
 * element, and hashCode uses Arrays.hashCode to match, so instances built from separate but equal
 * arrays are equal and hash alike. toString shows the bytes Base64-encoded.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {
    public final String a;
    public final byte[] b;
    public final ModelSource c;

    public TransportContext(String name, byte[] bytes, ModelSource model) {
        this.a = name;
        this.b = bytes;
        this.c = model;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext transportContext = (TransportContext) obj;
            if (this.a.equals(transportContext.a) && Arrays.equals(this.b, transportContext.b) && this.c.equals(transportContext.c)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The name's hash is XORed with 1000003, then the running value is twice multiplied by
        // 1000003 and XORed with the next part, the array's hash and then the model's; overflow
        // just wraps.
        return ((((this.a.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.b)) * 1000003) ^ this.c.hashCode();
    }

    @Override
    public final String toString() {
        byte[] bytes = this.b;
        return "TransportContext(" + this.a + ", " + this.c + ", " + (bytes == null ? "" : Base64.encodeToString(bytes, 2)) + ")";
    }
}
