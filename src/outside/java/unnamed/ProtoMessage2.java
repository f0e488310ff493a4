/*
 * Defines a generated message type that registers one shared default instance when the class
 * loads. dynamicMethod answers framework requests by operation code, returning the message info, a
 * new instance, a ProtoDefault around the default instance, or the default instance itself.
 */
package unnamed;

public final class ProtoMessage2 extends GeneratedMessageBase
{
	private static final ProtoMessage2 DEFAULT_INSTANCE = new ProtoMessage2();

	// Field names are resolved reflectively by the message info, so they keep their generated form.
	private int zbd;

	private int zbf;

	private float zbh;

	private boolean zbi;

	private boolean zbj;

	private String zbe = "";

	private String zbg = "";

	static
	{
		registerDefaultInstance(ProtoMessage2.class, DEFAULT_INSTANCE);
	}

	@Override
	public final Object dynamicMethod(int input, GeneratedMessageBase name)
	{
		// Codes are shifted by one: code 1 returns byte 1, codes 3 to 6 map to the cases below,
		// and code 2 or any other code returns null.
		switch (input - 1)
		{
			case 0:
				return (byte) 1;
			case 2:
				return new MessageInfo(DEFAULT_INSTANCE, "", new Object[] { "", "", "", "", "", "", "" });
			case 3:
				return new ProtoMessage2();
			case 4:
				return new ProtoDefault(DEFAULT_INSTANCE);
			case 5:
				return DEFAULT_INSTANCE;
			default:
				return null;
		}
	}
}
