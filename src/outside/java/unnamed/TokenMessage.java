/*
 * A generated message with a TokenConfig and a name, dispatched by handleOperation. Code 1 returns
 * the byte 1, 3 the layout info, 4 a new message, 5 a TokenMessageBuilder over the default, and 6
 * the default. Code 2 and any other code return null.
 */
package unnamed;

public final class TokenMessage extends GeneratedMessageBase {
    private static final TokenMessage DEFAULT_INSTANCE;
    private int bitField0;
    private TokenConfig config;
    private String name;

    @Override
    public final Object handleOperation(int operation, GeneratedMessageBase other) {
        // Operation 1 maps to case 0, so every code is shifted down by one.
        int method = operation - 1;
        switch (method) {
            case 0:
                return (byte)1;
            case 1:
            default:
                return null;
            case 2:
                Object[] args = { "", "", "" };
                TokenMessage instance = DEFAULT_INSTANCE;
                return new EncodedMessageInfo(instance, "", args);
            case 3:
                TokenMessage msg = new TokenMessage();
                return msg;
            case 4:
                TokenMessageBuilder builder = new TokenMessageBuilder(DEFAULT_INSTANCE);
                return builder;
            case 5:
                TokenMessage defaultInstance = DEFAULT_INSTANCE;
                return defaultInstance;
        }
    }

    public TokenMessage() {
        // config stays null until it is set; name starts empty.
        name = "";
    }

    static { // Class initializer
        TokenMessage message = new TokenMessage();
        DEFAULT_INSTANCE = message;
        GeneratedMessageBase.registerDefault(TokenMessage.class, message);
    }
}
