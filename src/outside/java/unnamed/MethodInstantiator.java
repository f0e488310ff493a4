package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates instances by invoking the given method on the given receiver with the requested class.
 */
public final class MethodInstantiator extends UnsafeAllocator {
    public final Method constructor;
    public final Object constructorArg;

    public MethodInstantiator(Method constructor, Object constructorArg) {
        this.constructor = constructor;
        this.constructorArg = constructorArg;
    }

    @Override
    public final Object newInstance(Class rawType)
            throws IllegalAccessException, InvocationTargetException {
        // Refuse types that cannot be instantiated.
        String exceptionMessage = InstantiationChecks.checkInstantiable(rawType);
        if (exceptionMessage != null) {
            throw new AssertionError("UnsafeAllocator is used for non-instantiable type: "
                    + exceptionMessage);
        }

        // constructorArg is the receiver of the call and rawType its only argument. An exception
        // thrown inside the method arrives wrapped in InvocationTargetException.
        return constructor.invoke(constructorArg, rawType);
    }
}
