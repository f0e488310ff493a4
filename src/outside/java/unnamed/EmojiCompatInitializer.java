/*
 * Holds a Context and uses it two ways: buildComponent wires a RuntimeComponent from providers,
 * and initialize runs a background task for a LoaderCallback. The two-argument constructor keeps
 * the given context as is for mode 2 and its application context for any other mode. The
 * no-argument constructor leaves context null, which makes buildComponent throw. In buildComponent
 * the context, executor, registry and store providers are created once and the same instances are
 * shared by every factory built after them.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EmojiCompatInitializer implements MetadataLoader {
   public Context context;

   public EmojiCompatInitializer() {
   }

   public EmojiCompatInitializer(Context context, int mode) {
      switch (mode) {
         case 2:
            this.context = context;
            return;
         default:
            this.context = context.getApplicationContext();
            return;
      }
   }

   public RuntimeComponent buildComponent() {
      Context context = this.context;
      if (context != null) {
         RuntimeComponent component = new RuntimeComponent();
         // Later factories read providers already stored on component, so executor and context
         // must be assigned before registry, and store before both Component2 instances.
         component.executorProvider = CachingProvider.of(ExecutorFactory.INSTANCE);
         component.contextProvider = new ValueProvider(context);
         component.registryProvider = CachingProvider.of(new RegistryFactory(component.contextProvider, new CustomerRepository(18, component.contextProvider), 10, false));
         component.storeProvider = CachingProvider.of(new ProfileStore(12, new ConfigHolder(11, component.contextProvider)));
         // component2 is not stored on component; it only feeds optionsBuilder, serviceHolder and
         // the scheduler factory below.
         Component2 component2 = new Component2(component.contextProvider, component.storeProvider, new ClockFactory(10), 21);
         ModelOptionsBuilder optionsBuilder = new ModelOptionsBuilder(component.contextProvider, component.registryProvider, component.storeProvider, component2, component.executorProvider, component.storeProvider);
         ServiceHolder serviceHolder = new ServiceHolder(component.executorProvider, component.storeProvider, component2, component.storeProvider);
         component.runtimeProvider = CachingProvider.of(new Component2(new SchedulerFactory(component.executorProvider, component.registryProvider, component2, component.storeProvider, component.storeProvider), optionsBuilder, serviceHolder, 29));
         return component;
      } else {
         throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
   }

   @Override
   public void initialize(LoaderCallback callback) {
      NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
      // With zero core threads, a maximum of one and an unbounded queue, the pool never grows
      // beyond one thread, so tasks run one at a time.
      ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
      // With the 15-second keep-alive, the single worker thread ends after 15 idle seconds.
      threadPoolExecutor.allowCoreThreadTimeOut(true);
      threadPoolExecutor.execute(new TaskRunnable2(this, callback, threadPoolExecutor, 9));
   }
}
