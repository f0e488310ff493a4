/*
 * Singleton ErrorHandler whose handle throws the error DialogUtils.createError builds from the
 * key; loading the class registers with HashCombiner a ProtoTypeC entry wrapping
 * repeatOther(entry, 2) of a KeyStubA(1) entry.
 */
package unnamed;

public final class RegistrationHolder2 implements ErrorHandler {

    public static final RegistrationHolder2 INSTANCE = new RegistrationHolder2();

    @Override
    public void handle(Object key, Object value) {
        throw DialogUtils.createError(key);
    }

    static {
        Class<ProtoTypeC> type = ProtoTypeC.class;
        HashCombiner.register(HashCombiner.entryOther(ProtoTypeC.class, HashCombiner.repeatOther(HashCombiner.entryOther(type, new KeyStubA(1)),2)));
    }
}
