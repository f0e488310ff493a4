/*
 * Holds a message schema, an encoded info string and its objects, and decodes an integer from the
 * start of the string into flags. getSyntax then maps two bits of flags to 1, 2 or 3.
 */
package unnamed;

public final class EncodedMessageInfo {
    public final MessageSchema schema;
    public final String info;
    public final Object[] objects;
    public final int flags;

    public EncodedMessageInfo(MessageSchema schema, String info, Object[] objects) {
        this.schema = schema;
        this.info = info;
        this.objects = objects;
        int i = 1;
        char c = info.charAt(0);
        // 55296 is 0xD800. A first char below it is the whole value, read in one char.
        if (c < 55296) {
            flags = c;
            return;
        } else {
            // Chars from 0xD800 up carry 13 bits each; the first char below 0xD800 ends the value
            int result = c & 8191;
            int shift = 13;
            char next;
            while (true) {
                int i2 = i + 1;
                // An empty string, or one ending while chars stay at or above 0xD800, throws
                // StringIndexOutOfBoundsException.
                next = info.charAt(i);
                if (next < 55296) {
                    break;
                }
                result |= (next & 8191) << shift;
                shift += 13;
                i = i2;
            }
            // The final char adds its full value at the current shift. For example, chars 0xD805
            // then 0x0002 give 5 | (2 << 13) = 16389.
            result |= next << shift;
            flags = result;
        }
    }

    /**
     * Bit 0 wins: flags 5 gives 1, flags 4 gives 3, and flags 0 gives 2.
     */
    public final int getSyntax() {
        int i = flags;
        if ((i & 1) != 0) {
            return 1;
        }
        return (i & 4) == 4 ? 3 : 2;
    }
}
