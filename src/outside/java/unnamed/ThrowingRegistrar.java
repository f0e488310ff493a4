/*
 * Singleton handler whose accept never returns normally: it throws what DialogUtils.unsupported
 * builds for the value and ignores output.
 */
package unnamed;

public final class ThrowingRegistrar implements ErrorHandler {
   public static final ThrowingRegistrar INSTANCE = new ThrowingRegistrar();

   // Builds the field descriptors; the result is not kept.
   static {
      Class<MarkerAnnotation> first = MarkerAnnotation.class;
      Class<MarkerAnnotation> second = MarkerAnnotation.class;
      Class<MarkerAnnotation> third = MarkerAnnotation.class;
      // Four nested bindSecond calls on MarkerAnnotation, joined by thenSecond with indices 2, 3
      // and 4, wrap IndexSpec(1).
      HashCombiner.build(HashCombiner.bindSecond(MarkerAnnotation.class, HashCombiner.thenSecond(HashCombiner.bindSecond(third, HashCombiner.thenSecond(HashCombiner.bindSecond(second, HashCombiner.thenSecond(HashCombiner.bindSecond(first, new IndexSpec(1)), 2)), 3)), 4)));
   }

   @Override
   public final void accept(Object value, Object output) {
      throw DialogUtils.unsupported(value);
   }
}
