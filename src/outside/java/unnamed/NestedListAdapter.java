/*
 * Provides a singleton ErrorHandler whose handle always throws the error that DialogUtils.newError
 * builds from the input; loading the class also builds field descriptors for Marker.
 */
package unnamed;

public final class NestedListAdapter implements ErrorHandler
{
	public static final NestedListAdapter INSTANCE;

	static
	{
		NestedListAdapter instance;
		instance = new NestedListAdapter();
		INSTANCE = instance;
		Class<Marker> markerClass = Marker.class;
		FieldDescriptors.build(PropertyBuilder.of(Marker.class,
				PropertyBuilder.tagged(PropertyBuilder.of(markerClass, new ProtoIndexB(1)), 2)));
	}

	@Override
	public final void handle(Object input, Object name)
	{
		throw DialogUtils.newError(input);
	}
}
