/*
 * An ErrorHandler, shared through INSTANCE, whose handle throws whatever DialogUtils.unsupported
 * builds from the value. Its static block feeds MarkedType four times and MarkerAnnotation(1)
 * through HashCombiner with seeds 2 to 4, and keeps no result.
 */
package unnamed;

public final class ThrowingHandlerAlt implements ErrorHandler {
   public static final ThrowingHandlerAlt INSTANCE = new ThrowingHandlerAlt();

   static {
      Class<MarkedType> firstType = MarkedType.class;
      Class<MarkedType> secondType = MarkedType.class;
      Class<MarkedType> thirdType = MarkedType.class;
      HashCombiner.finish(HashCombiner.combine(MarkedType.class, HashCombiner.withSeed(HashCombiner.combine(thirdType, HashCombiner.withSeed(HashCombiner.combine(secondType, HashCombiner.withSeed(HashCombiner.combine(firstType, new MarkerAnnotation(1)), 2)), 3)), 4)));
   }

   @Override
   public final void handle(Object value, Object context) {
      throw DialogUtils.unsupported(value);
   }
}
