/*
 * Registers with HashCombiner, once when the class is first initialised, an entry for ProtoTypeC
 * nested four levels deep. The nesting uses indices 4, 3 and 2 from the outside in, with
 * KeyStubA(1) innermost. reject always throws whatever DialogUtils.unsupported returns for its
 * first argument and ignores the second.
 */
package unnamed;

public final class ProtoTypeCConverterRegistrar implements ErrorHandler {
    public static final ProtoTypeCConverterRegistrar INSTANCE = new ProtoTypeCConverterRegistrar();

    static {
        HashCombiner.register(
                HashCombiner.nestedEntry(ProtoTypeC.class, HashCombiner.withIndex(HashCombiner.nestedEntry(
                        ProtoTypeC.class, HashCombiner.withIndex(HashCombiner.nestedEntry(
                                ProtoTypeC.class, HashCombiner.withIndex(HashCombiner.nestedEntry(
                                        ProtoTypeC.class, new KeyStubA(1)), 2)),
                                3)), 4)));
    }

    @Override
    public final void reject(Object enum1, Object enum2) {
        throw DialogUtils.unsupported(enum1);
    }
}
