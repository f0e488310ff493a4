/*
 * Provides a singleton ErrorHandler whose handle always throws DialogUtils.newError(input);
 * loading the class builds field descriptors for MarkerAnnotation with index 1.
 */
package unnamed;

public final class ThrowingAdapter implements ErrorHandler
{
	public static final ThrowingAdapter INSTANCE;

	static
	{
		ThrowingAdapter instance;
		instance = new ThrowingAdapter();
		INSTANCE = instance;

		FieldDescriptors.build(FieldDescriptors.withProperty(MarkerAnnotation.class, new IndexSpec(1)));
	}

	@Override
	public final void handle(Object input, Object name)
	{
		throw DialogUtils.newError(input);
	}
}
