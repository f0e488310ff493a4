/*
 * Shared ErrorHandler whose handle always throws the exception DialogUtils.unexpectedValue builds
 * from the first argument, ignoring the second. At class load it nests ProtoTag wrappers with tags
 * 1 to 5, innermost first, for Descriptors.create.
 */
package unnamed;

public final class ErrorThrower implements ErrorHandler {
    public static final ErrorThrower INSTANCE = new ErrorThrower();

    static {
        Class<ProtoTag> firstType = ProtoTag.class;
        Class<ProtoTag> secondType = ProtoTag.class;
        Class<ProtoTag> thirdType = ProtoTag.class;
        Class<ProtoTag> fourthType = ProtoTag.class;
        Descriptors.create(AnnotationChain.wrap(ProtoTag.class,
                AnnotationChain.withTag(AnnotationChain.wrap(fourthType, AnnotationChain.withTag(AnnotationChain.wrap(thirdType, AnnotationChain.withTag(AnnotationChain.wrap(secondType, AnnotationChain.withTag(AnnotationChain.wrap(firstType, new TagValue(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void handle(Object obj, Object obj2) {
        throw DialogUtils.unexpectedValue(obj);
    }
}
