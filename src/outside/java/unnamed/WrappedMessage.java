/*
 * A GeneratedMessageBuilder that just passes its message to the base constructor.
 */
package unnamed;

public final class WrappedMessage extends GeneratedMessageBuilder {
    public WrappedMessage(GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
