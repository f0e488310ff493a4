/*
 * Wraps a GeneratedMessageBase builder, handing it straight to DelegatingBase.
 */
package unnamed;

public final class ProtoWrapper extends DelegatingBase {
    public ProtoWrapper(GeneratedMessageBase builder) {
        super(builder);
    }
}
