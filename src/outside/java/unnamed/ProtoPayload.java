/*
 * A message type with a name, a count and presence bits, registered once as its default instance
 * when the class loads. invokeMethod shifts its argument down by one and returns byte 1, message
 * info, a fresh instance, a ProtoPayloadBuilder, the default, or null otherwise.
 */
package unnamed;

public final class ProtoPayload extends DefaultInstanceRegistry
{
	private static final ProtoPayload DEFAULT_INSTANCE;
	private int bitField0_;
	private String name_ = "";
	private int count_;

	@Override
	public final Object invokeMethod(int methodToInvoke, DefaultInstanceRegistry argument) {
		int ordinal = methodToInvoke - 1;
		if (ordinal == 0) {
			return (byte) 1;
		}
		if (ordinal != 2) {
			if (ordinal != 3) {
				if (ordinal == 4) {
					return new ProtoPayloadBuilder(DEFAULT_INSTANCE);
				}
				if (ordinal == 5) {
					return DEFAULT_INSTANCE;
				}
				return null;
			}
			return new ProtoPayload();
		}
		// One slot of the info array holds the shared MessageFieldVerifier rather than a string.
		return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[] {"", "", MessageFieldVerifier.INSTANCE, ""});
	}

	static {
		ProtoPayload defaultInstance = new ProtoPayload();
		DEFAULT_INSTANCE = defaultInstance;
		DefaultInstanceRegistry.registerDefaultInstance(ProtoPayload.class, defaultInstance);
	}
}
