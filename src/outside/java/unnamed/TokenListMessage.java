/*
 * A generated message with a label, two numeric list fields and one more list, handled through the
 * one-based codes of handleOperation. Code 1 returns the byte 1, 3 the layout info, and 4 a new
 * message. Code 5 returns a MessageBuilder on the default, and 6 the default itself. Code 2 and
 * other codes return null.
 */
package unnamed;

public final class TokenListMessage extends GeneratedMessageBase {
    private static final TokenListMessage DEFAULT_INSTANCE;
    private int bitField0;
    private String label;
    private NumericList pieces;
    private NumericList piecesAlias;
    private RandomAccessList map;

    @Override
    public final Object handleOperation(int operation, GeneratedMessageBase other) {
        int method = operation - 1;
        switch (method) {
            case 0:
                return (byte)1;
            case 1:
            default:
                return null;
            case 2:
                Object[] args = { "", "", "", "", "" };
                TokenListMessage instance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(instance, "", args);
            case 3:
                TokenListMessage msg = new TokenListMessage();
                return msg;
            case 4:
                MessageBuilder builder = new MessageBuilder(DEFAULT_INSTANCE);
                return builder;
            case 5:
                TokenListMessage defaultInstance = DEFAULT_INSTANCE;
                return defaultInstance;
        }
    }

    public TokenListMessage() {
        label = "";
        pieces = NumericArrayList.EMPTY;
        // Both numeric fields start out pointing at the same NumericArrayList.EMPTY instance.
        piecesAlias = pieces;
        map = EmptyProtoList.EMPTY;
    }

    static { // Class initializer
        // The default is built and registered when the class loads; codes 3, 5 and 6 all use it.
        TokenListMessage message = new TokenListMessage();
        DEFAULT_INSTANCE = message;
        GeneratedMessageBase.registerDefault(TokenListMessage.class, message);
    }
}
