/*
 * A singleton ErrorHandler whose accept throws whatever DialogUtils.errorFor builds from the first
 * argument and ignores the second. Loading the class registers one descriptor: IndexSpec(1),
 * annotated with MarkerAnnotation three times and tagged 2 and then 3 in between.
 */
package unnamed;

public final class HhDescriptorThrowerB implements ErrorHandler {
    public static final HhDescriptorThrowerB INSTANCE = new HhDescriptorThrowerB();

    static {
        Descriptors.register(Descriptors.annotate(MarkerAnnotation.class,
                Descriptors.tag(Descriptors.annotate(MarkerAnnotation.class,
                        Descriptors.tag(Descriptors.annotate(MarkerAnnotation.class, new IndexSpec(1)), 2)), 3)));
    }

    @Override // unnamed.ErrorHandler
    public final void accept(Object obj, Object obj2) {
        throw DialogUtils.errorFor(obj);
    }
}
