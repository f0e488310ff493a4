/*
 * A message type with a title string, an item set, an enabled flag and presence bits; one default
 * instance is created and registered when the class loads. invokeMethod dispatches on
 * methodToInvoke minus one, returning byte 1, message info, a new empty message, a builder or the
 * shared default.
 */
package unnamed;

public final class FlaggedMessage extends DefaultInstanceRegistry
{
	private static final FlaggedMessage DEFAULT_INSTANCE;
	private int bitField0_;
	private String title_ = "";
	private UnknownFieldSet items_ = EmptyFieldSets.EMPTY;
	private boolean enabled_;

	@Override
	public final Object invokeMethod(int methodToInvoke, DefaultInstanceRegistry argument) {
		// The shift means methodToInvoke 1 maps to 0 here; ordinal 1 and any unlisted value fall
		// through to null.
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
			return new FlaggedMessage();
		}
		return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[] {"", "", "", ""});
	}

	static {
		FlaggedMessage defaultInstance = new FlaggedMessage();
		DEFAULT_INSTANCE = defaultInstance;
		// Registration happens in the static initializer, so the default exists before any
		// invokeMethod branch refers to it.
		DefaultInstanceRegistry.registerDefaultInstance(FlaggedMessage.class, defaultInstance);
	}
}
