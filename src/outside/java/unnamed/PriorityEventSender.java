/*
 * Uploads events as byte arrays through a ModelUploader taken from a provider built on a
 * transport. The constructor initializes TransportFactory with the context and creates that
 * transport from Features.INSTANCE. send serializes each event and tags the upload with
 * ModelSource.DEFAULT when its importance is nonzero and VERY_LOW when it is zero.
 */
package unnamed;

import android.content.Context;

public final class PriorityEventSender implements EventSink {
    public final EventCallback callback;
    public final LazyProvider sender;

    public PriorityEventSender(Context context, EventCallback callback) {
        this.callback = callback;
        Features features = Features.INSTANCE;
        TransportFactory.initialize(context);
        Component2 newTransport = TransportFactory.getInstance().newTransport(features);
        if (Features.SUPPORTED.contains(new ModelConverter("json"))) {
            new LazyProvider(new ComponentProvider(4, newTransport));
        }
        this.sender = new LazyProvider(new ComponentProvider(5, newTransport));
    }

    @Override // unnamed.EventSink
    public final void send(Event event) {
        this.callback.getClass();
        ModelUploader modelUploader = (ModelUploader) this.sender.get();
        if (event.importance != 0) {
            byte[] bytes = event.toByteArray();
            modelUploader.upload(new ModelUploadEvent(bytes, ModelSource.DEFAULT));
        } else {
            byte[] bytes2 = event.toByteArray();
            modelUploader.upload(new ModelUploadEvent(bytes2, ModelSource.VERY_LOW));
        }
    }
}
