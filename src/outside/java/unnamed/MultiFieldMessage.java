/*
 * A message type holding a counter, a label, a payload object, an active flag, a ratio and
 * presence bits, with a default instance registered once at class load. invokeMethod maps
 * methodToInvoke minus one onto byte 1, message info, a new instance, a builder, the default
 * instance, or null.
 */
package unnamed;

public final class MultiFieldMessage extends DefaultInstanceRegistry
{
	private static final MultiFieldMessage DEFAULT_INSTANCE;
	private int bitField0_;
	private int counter_ = 0;
	private String label_ = "";
	private Object payload_;
	private boolean active_;
	private float ratio_;

	@Override
	public final Object invokeMethod(int methodToInvoke, DefaultInstanceRegistry argument) {
		int ordinal = methodToInvoke - 1;
		if (ordinal == 0) {
			return (byte) 1;
		}
		if (ordinal != 2) {
			if (ordinal != 3) {
				if (ordinal == 4) {
					return new MessageBuilder(DEFAULT_INSTANCE);
				}
				if (ordinal == 5) {
					return DEFAULT_INSTANCE;
				}
				return null;
			}
			return new MultiFieldMessage();
		}
		// The info object is tied to the shared default instance and carries six placeholder
		// entries.
		return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[] {"", "", "", "", "", ""});
	}

	static {
		// DEFAULT_INSTANCE is assigned before registration, so both refer to the same object.
		MultiFieldMessage defaultInstance = new MultiFieldMessage();
		DEFAULT_INSTANCE = defaultInstance;
		DefaultInstanceRegistry.registerDefaultInstance(MultiFieldMessage.class, defaultInstance);
	}
}
