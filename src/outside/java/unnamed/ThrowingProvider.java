/*
 * Singleton handler whose accept never returns normally: it throws what DialogUtils.unsupported
 * builds for the value.
 */
package unnamed;

public final class ThrowingProvider implements ErrorHandler {
   public static final ThrowingProvider INSTANCE = new ThrowingProvider();

   // Builds the field descriptors; the result is not kept.
   static {
      Class<MarkerAnnotation> first = MarkerAnnotation.class;
      Class<MarkerAnnotation> second = MarkerAnnotation.class;
      // Three nested bindSecond calls on MarkerAnnotation, joined by thenSecond with indices 2 and
      // 3, wrap IndexSpec(1).
      HashCombiner.build(HashCombiner.bindSecond(MarkerAnnotation.class, HashCombiner.thenSecond(HashCombiner.bindSecond(second, HashCombiner.thenSecond(HashCombiner.bindSecond(first, new IndexSpec(1)), 2)), 3)));
   }

   @Override
   public final void accept(Object value, Object output) {
      throw DialogUtils.unsupported(value);
   }
}
