/*
 * A Lifecycle that also exposes a ProviderResult through getProvider.
 */
package unnamed;

public interface ProviderHolder extends Lifecycle {
  ProviderResult getProvider();
}
