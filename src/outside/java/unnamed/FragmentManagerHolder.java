package unnamed;

public final class FragmentManagerHolder {
    public final androidx.fragment.app.u fragmentManager;

    public FragmentManagerHolder(androidx.fragment.app.u fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
