/*
 * Singleton error handler that always throws the exception DialogUtils.createException builds from
 * the given value. Its static initializer registers a nested marker key over MarkerAnnotation.
 */
package unnamed;

public final class ThrowingHandlerThree implements ErrorHandler {
   public static final ThrowingHandlerThree INSTANCE = new ThrowingHandlerThree();

   @Override
   public void handle(Object value, Object other) {
      throw DialogUtils.createException(value);
   }

   static {
      Class c = MarkerAnnotation.class;
      IndexSpec spec = new IndexSpec(1);
      Class c2 = MarkerAnnotation.class;
      Class c3 = MarkerAnnotation.class;
      Class c4 = MarkerAnnotation.class;
      // Nesting goes four bindMarker levels deep around IndexSpec(1), with combineMarker given 2,
      // 3 and 4 from the inside out.
      HashCombiner.register(HashCombiner.bindMarker(c, HashCombiner.combineMarker(HashCombiner.bindMarker(c2, HashCombiner.combineMarker(HashCombiner.bindMarker(c3, HashCombiner.combineMarker(HashCombiner.bindMarker(c4, spec), 2)), 3)), 4)));
   }
}
