/*
 * A BindingBase that takes an owner and an adapter and adds no behavior of its own.
 */
package unnamed;

public final class AdapterBinding extends BindingBase {
  public AdapterBinding(BindingOwner owner, BindingAdapter adapter) {
    super(owner, adapter);
  }
}
