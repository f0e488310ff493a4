/*
 * Singleton handler whose accept never returns normally: it throws whatever
 * DialogUtils.unsupported builds for the value and ignores output.
 */
package unnamed;

public final class ThrowingKeyBinder implements ErrorHandler {
   public static final ThrowingKeyBinder INSTANCE = new ThrowingKeyBinder();

   // Builds the field descriptors; the result is not kept.
   static {
      Class<ProtoTypeC> first = ProtoTypeC.class;
      Class<ProtoTypeC> second = ProtoTypeC.class;
      Class<ProtoTypeC> third = ProtoTypeC.class;
      // Four nested binds of ProtoTypeC, joined by then with indices 2, 3 and 4, wrap the
      // innermost KeyStubA(1).
      HashCombiner.build(HashCombiner.bind(ProtoTypeC.class, HashCombiner.then(HashCombiner.bind(third, HashCombiner.then(HashCombiner.bind(second, HashCombiner.then(HashCombiner.bind(first, new KeyStubA(1)), 2)), 3)), 4)));
   }

   @Override
   public final void accept(Object value, Object output) {
      throw DialogUtils.unsupported(value);
   }
}
