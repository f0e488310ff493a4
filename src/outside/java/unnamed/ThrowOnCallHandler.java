/*
 * Singleton ErrorHandler whose handle throws the error DialogUtils.errorFor builds from the event.
 * Loading the class registers a two-level ProtoTypeC nesting with HashCombiner.
 */
package unnamed;

public final class ThrowOnCallHandler implements ErrorHandler {
  public static final ThrowOnCallHandler INSTANCE = new ThrowOnCallHandler();

  static {
    HashCombiner.register(HashCombiner.wrapProto(ProtoTypeC.class,
        HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class, new KeyStubA(1)
          ), 2
        )));
  }

  @Override
  public final void handle(Object event, Object eventArgs) {
    throw DialogUtils.errorFor(event);
  }
}
