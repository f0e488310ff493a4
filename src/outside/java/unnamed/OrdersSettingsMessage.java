/*
 * Defines a message type whose single default instance is created at class load and registered
 * under the class. Its dynamicMethod answers numbered requests with the stored initialization
 * flag, a schema description, a new empty instance, a provider wrapping the default, or the
 * default itself. Any other request number updates the flag and returns null.
 */
package unnamed;

public final class OrdersSettingsMessage extends GeneratedMessageBase {
    private static final OrdersSettingsMessage defaultInstance;
    private int bitField0;
    private LocationPoint startLocation;
    /**
     * Starts at 2 and is only changed by the default branch of dynamicMethod, which writes 0 or 1.
     */
    private byte memoizedIsInitialized = 2;
    private RepeatedValues emptyFields = EmptyFieldSets.EMPTY;
    private float minSpeed;
    private RepeatedValues fieldsCopy = emptyFields;
    private EmptyExtensionRegistry extensions = EmptyExtensionRegistry.EMPTY;
    private float maxSpeed;
    private LocationPoint endLocation;
    private RouteOptions routeOptions;
    private RepeatedValues unknownFieldsCopy = fieldsCopy;

    static {
        OrdersSettingsMessage ordersSettingsMessage = new OrdersSettingsMessage();
        defaultInstance = ordersSettingsMessage;
        DefaultInstanceRegistry.d(OrdersSettingsMessage.class, ordersSettingsMessage);
    }

    @Override
    public final Object dynamicMethod(int mode, DefaultInstanceRegistry registry) {
        switch(mode) {
            case 1: {
                return Byte.valueOf(this.memoizedIsInitialized);
            }
            case 3: {
                Object[] infos = new Object[]{"", "", "", SettingsEntry.class, "", "", SettingsItem.class, "", "", SettingsElement.class, "",
                        "", ""};
                return new MessageSchemaInfo(OrdersSettingsMessage.defaultInstance, "", infos);
            }
            case 4: {
                return new OrdersSettingsMessage();
            }
            case 5: {
                return new DefaultInstanceProvider(OrdersSettingsMessage.defaultInstance);
            }
            case 6: {
                return OrdersSettingsMessage.defaultInstance;
            }
            default: {
                // For example, a request with mode 2 and a null registry stores 0, so a later mode
                // 1 call returns 0.
                this.memoizedIsInitialized = (byte)(registry == null ? 0 : 1);
                return null;
            }
        }
    }
}
