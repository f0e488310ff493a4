/*
 * Sends one model event through the transport. upload copies the backend name and extras of the
 * configured context into a new context carrying the event's source. It then builds a record
 * stamped with wall-clock and uptime times and a fixed SDK name, with the payload turned into
 * bytes by the request function and wrapped with the encoder. Finally it queues the send on the
 * executor's pool.
 */
package unnamed;

import java.util.HashMap;

public final class ModelUploader {
   public final TransportContext config;
   public final ModelConverter encoder;
   public final Serializer request;
   public final TransportFactory serializer;

   public ModelUploader(TransportContext config, ModelConverter encoder, Serializer request, TransportFactory serializer) {
      this.config = config;
      this.encoder = encoder;
      this.request = request;
      this.serializer = serializer;
   }

   public final void upload(ModelUploadEvent event) {
      TransportFactory factory = this.serializer;
      ModelScope scope = factory.dataStore;
      ModelSource source = event.source;
      TransportContext context = this.config;
      String backendName = context.backendName;
      // A null backend name fails at once with a NullPointerException before any record is built.
      if (backendName == null) {
         throw new NullPointerException("Null backendName");
      }
      byte[] extras = context.payload;
      TransportContext target = new TransportContext(backendName, extras, source);
      ModelOptionsBuilder builder = new ModelOptionsBuilder();
      builder.extras = new HashMap();
      builder.eventTimeMs = factory.wallClock.now();
      builder.uptimeMs = factory.uptimeClock.now();
      builder.sdkName = "FIREBASE_ML_SDK";
      Object payload = event.payload;
      // The request function must return a byte array; any other result fails this cast.
      byte[] bytes = (byte[])this.request.apply(payload);
      ModelConverter converter = this.encoder;
      builder.payloadEncoder = new ModelEncoder(converter, bytes);
      builder.transformer = null;
      ModelRecord record = builder.build();
      // The data store is cast to ModelExecutor, so another type throws ClassCastException; the
      // task runs on its pool, not the caller's thread.
      ModelExecutor executor = (ModelExecutor)scope;
      executor.pool.execute(new ModelTask(executor, target, record, 1));
   }
}
