/*
 * Checks that an object is a Kotlin function of a given arity, and otherwise throws a
 * ClassCastException naming the expected FunctionN type.
 */
package unnamed;

public abstract class FunctionTypes {
    public static final Sentinel REMOVED_TASK = new Sentinel("REMOVED_TASK", 2);
    public static final Sentinel CLOSED_EMPTY = new Sentinel("CLOSED_EMPTY", 2);

    public static void checkFunctionOfArity(int i, Object obj) {
        // null always passes; for arity 2 a mismatch names kotlin.jvm.functions.Function2.
        if (obj != null && !isFunctionOfArity(i, obj)) {
            throwCastException(obj, "kotlin.jvm.functions.Function" + i);
            // Never reached, since throwCastException always throws.
            throw null;
        }
    }

    public static boolean isFunctionOfArity(int i, Object obj) {
        // Objects outside FunctionBase never match; ArityFunction is asked first, then the other
        // interfaces map to arities 0, 1, 2, 3, 4 or 6, and anything else counts as -1.
        return (obj instanceof FunctionBase) && (obj instanceof ArityFunction ? ((ArityFunction) obj).getArity() : obj instanceof ResultSupplier ? 0 : obj instanceof Converter ? 1 : obj instanceof SuspendFunction2 ? 2 : obj instanceof SuspendInvoke ? 3 : obj instanceof FourArgFunction ? 4 : obj instanceof SixArgFunction ? 6 : -1) == i;
    }

    public static void throwCastException(Object obj, String str) {
        String name;
        if (obj == null) {
            name = "null";
        } else {
            name = obj.getClass().getName();
        }
        String message = DialogUtils.concat(name, " cannot be cast to ", str);
        ClassCastException exception = new ClassCastException(message);
        StackTraceCleaner.sanitize(exception, FunctionTypes.class.getName());
        throw exception;
    }
}
