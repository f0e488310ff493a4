package unnamed;

public interface ProviderSource extends LifecycleOwner {
    OnBackPressedHelper getProvider();
}
