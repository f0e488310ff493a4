/*
 * Singleton error handler that always throws the exception DialogUtils.createException builds from
 * the given value. Its static initializer registers a key built by nesting bindKey and combine
 * calls over ProtoTypeC around KeyStubA(1).
 */
package unnamed;

public final class ThrowingHandlerTwo implements ErrorHandler {
   public static final ThrowingHandlerTwo INSTANCE = new ThrowingHandlerTwo();

   @Override
   public void handle(Object value, Object other) {
      throw DialogUtils.createException(value);
   }

   static {
      Class c = ProtoTypeC.class;
      KeyStubA stub1 = new KeyStubA(1);
      Class c2 = ProtoTypeC.class;
      Class c3 = ProtoTypeC.class;
      HashCombiner.register(HashCombiner.bindKey(c, HashCombiner.combine(HashCombiner.bindKey(c2, HashCombiner.combine(HashCombiner.bindKey(c3, stub1), 2)), 3)));
   }
}
