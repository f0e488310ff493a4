/*
 * Holds the clocks, data store and event encoder used to create transports, and keeps one
 * process-wide component in a static volatile field. initialize must run before getInstance, which
 * otherwise throws IllegalStateException. getInstance obtains the factory from the component's
 * runtimeProvider. The constructor hands a TaskRunnable to the primary executor of its
 * ServiceHolder. newTransport turns a destination's backend name and extras into a transport
 * context and wraps it, with the encodings and this factory, in a Component2.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public final class TransportFactory {

    public static volatile RuntimeComponent instance;
    public final EventEncoder eventEncoder;
    public final Clock wallClock;
    public final Clock uptimeClock;
    public final ModelScope dataStore;

    public TransportFactory(
            Clock wallClock,
            Clock uptimeClock,
            ModelScope dataStore,
            EventEncoder eventEncoder,
            ServiceHolder workInitializer) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.dataStore = dataStore;
        this.eventEncoder = eventEncoder;
        ((Executor) workInitializer.primary).execute(new TaskRunnable(21, workInitializer));
    }

    public static TransportFactory getInstance() {
        RuntimeComponent instance = TransportFactory.instance;
        // Calling this before initialize throws IllegalStateException("Not initialized!").
        if (instance == null) {
            throw new IllegalStateException("Not initialized!");
        } else {
            return (TransportFactory) instance.runtimeProvider.get();
        }
    }

    public static void initialize(Context context) {
        // Double-checked locking builds the component only once. The context passed with any later
        // call is ignored.
        if (instance == null) {
            synchronized (TransportFactory.class) {
                if (instance == null) {
                    EmojiCompatInitializer builder = new EmojiCompatInitializer();
                    context.getClass();
                    builder.context = context;
                    instance = builder.buildComponent();
                }
            }
        }
    }

    public final Component2 newTransport(Destination parameters) {
        Object scoreCalculator = Component2.SHARED;

        Set encodings =
                parameters != null ? Collections.unmodifiableSet(Features.ENCODINGS) : Collections.singleton(new ModelConverter("proto"));

        // getClass() serves as the null check, so a null destination throws NullPointerException
        // here.
        parameters.getClass();

        String backendName = ((Features) parameters).backendName;
        String extras = ((Features) parameters).extras;

        byte[] extraBytes = null;

        // The extras bytes are the UTF-8 form of "1$" + backendName + one backslash + extras. A
        // null extras becomes "", so backend "b" gives "1$b\". When both are null, extraBytes
        // stays null.
        if (extras != null || backendName != null) {
            if (extras == null) {
                extras = "";
            }
            extraBytes = ("1$" + backendName + "\\" + extras).getBytes(Charset.forName("UTF-8"));
        }

        ModelSource source = ModelSource.DEFAULT;
        // The context is named "cct" and carries the extras bytes, or null, together with
        // ModelSource.DEFAULT.
        TransportContext transportContext1 = new TransportContext("cct", extraBytes, source);

        return new Component2(encodings, transportContext1, this, 28);
    }
}
