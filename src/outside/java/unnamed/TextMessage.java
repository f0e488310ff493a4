/*
 * A message type with label and value strings plus presence bits, whose default instance is
 * registered once at class load. invokeMethod subtracts one from its argument and returns byte 1,
 * message info, a new instance, a TextMessageBuilder, the default, or null for other values.
 */
package unnamed;

public final class TextMessage extends DefaultInstanceRegistry
{
	private static final TextMessage DEFAULT_INSTANCE;
	private int bitField0_;
	private String label_ = "";
	private String value_ = "";

	@Override
	public final Object invokeMethod(int methodToInvoke, DefaultInstanceRegistry argument) {
		int ordinal = methodToInvoke - 1;
		if (ordinal == 0) {
			return (byte) 1;
		}
		if (ordinal != 2) {
			if (ordinal != 3) {
				if (ordinal == 4) {
					return new TextMessageBuilder(DEFAULT_INSTANCE);
				}
				if (ordinal == 5) {
					return DEFAULT_INSTANCE;
				}
				return null;
			}
			return new TextMessage();
		}
		// The info array here has three entries, tied to the shared default.
		return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[] {"", "", ""});
	}

	static {
		TextMessage defaultInstance = new TextMessage();
		DEFAULT_INSTANCE = defaultInstance;
		DefaultInstanceRegistry.registerDefaultInstance(TextMessage.class, defaultInstance);
	}
}
