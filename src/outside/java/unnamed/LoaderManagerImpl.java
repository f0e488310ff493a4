/*
 * Ties a loader manager to its owner; the constructor fetches the loader view model from the given
 * store through a provider using the view model factory. toString shows the identity hashes of
 * this manager and its owner together with the owner's short class name.
 */
package unnamed;

public final class LoaderManagerImpl extends LoaderManager {
   public final Object owner;

   public LoaderManagerImpl(LifecycleOwner owner, ItemRegistry store) {
      this.owner = owner;
      ConfigHolder provider = new ConfigHolder(store, LoaderViewModel.FACTORY);
      provider.get(LoaderViewModel.class);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder(128);
      builder.append("LoaderManager{").append(Integer.toHexString(System.identityHashCode(this))).append(" in ");
      Object owner = this.owner;
      String name = owner.getClass().getSimpleName();
      // Anonymous classes have an empty simple name, so the full name is cut after its last dot:
      // com.x.Foo$1 becomes Foo$1.
      if (name.length() <= 0) {
         name = owner.getClass().getName();
         int lastDot = name.lastIndexOf('.');
         if (lastDot > 0) {
            name = name.substring(lastDot + 1);
         }
      }

      builder.append(name).append('{').append(Integer.toHexString(System.identityHashCode(owner))).append("}}");
      return builder.toString();
   }
}
