/*
 * Produces one object whose recipe is picked by kind. Kinds 0 to 5 call H on a Component2 source
 * with a ModelConverter labelled json for even kinds or proto for odd kinds, plus a kind-specific
 * second argument. Any other kind treats source as a class name and reflectively creates a
 * Firebase ComponentRegistrar from it.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public final class ComponentProvider implements p21 {
    public final int kind;
    /**
     * This is a Component2 for kinds 0 to 5 and a fully qualified class name String otherwise. The
     * wrong type fails with ClassCastException in get.
     */
    public final Object source;

    public ComponentProvider(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    @Override // unnamed.p21
    public final Object get() {
        ComponentRegistrar registrar;
        switch (this.kind) {
            case 0:
                return ((Component2) this.source).H(new ModelConverter("json"), WorkRequestStore.N);
            case 1:
                return ((Component2) this.source).H(new ModelConverter("proto"), xo3.N);
            case 2:
                return ((Component2) this.source).H(new ModelConverter("json"), DashcamUtils.modeFour);
            case 3:
                return ((Component2) this.source).H(new ModelConverter("proto"), MapStyleHelper.secondaryInstance);
            case 4:
                return ((Component2) this.source).H(new ModelConverter("json"), new on());
            case 5:
                return ((Component2) this.source).H(new ModelConverter("proto"), new WorkRequestStore(15));
            default:
                String str = (String) this.source;
                try {
                    Class<?> cls = Class.forName(str);
                    // Rejects a loadable class that does not implement ComponentRegistrar before
                    // it is instantiated.
                    if (!ComponentRegistrar.class.isAssignableFrom(cls)) {
                        throw new zg0(("Class " + str) + " is not an instance of com.google.firebase.components.ComponentRegistrar");
                    }
                    // Needs an accessible no-argument constructor. If it is missing or throws, the
                    // failure is wrapped in zg0.
                    registrar = (ComponentRegistrar) cls.getDeclaredConstructor(null).newInstance(null);
                } catch (ClassNotFoundException e) {
                    // A missing class is only logged and yields null rather than failing.
                    Log.w("ComponentDiscovery", ("Class " + str) + " is not an found.");
                    registrar = null;
                } catch (IllegalAccessException e) {
                    throw new zg0(DialogUtils.concat("Could not instantiate ", str, "."), e);
                } catch (InstantiationException e2) {
                    throw new zg0(DialogUtils.concat("Could not instantiate ", str, "."), e2);
                } catch (NoSuchMethodException e3) {
                    throw new zg0(DialogUtils.concat("Could not instantiate ", str), e3);
                } catch (InvocationTargetException e4) {
                    throw new zg0(DialogUtils.concat("Could not instantiate ", str), e4);
                }
                return registrar;
        }
    }
}
