/*
 * A DataSource that forwards every interface call unchanged to one wrapped delegate and adds no
 * behaviour of its own. It is abstract, so a subclass must be created. Seven of the forwarders are
 * final, while getName, getOffset, size and getParent may be overridden to change just those
 * answers.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public abstract class DelegatingInfo
implements DataSource {
    /**
     * A null delegate is accepted here and fails only on the first forwarded call.
     */
    public final DataSource delegate;

    public DelegatingInfo(DataSource dataSourceInfo) {
        this.delegate = dataSourceInfo;
    }

    @Override
    public final int getCapacity() {
        return this.delegate.getCapacity();
    }

    @Override
    public final OptionsHolder getConfig() {
        return this.delegate.getConfig();
    }

    @Override
    public final StateValue getState() {
        return this.delegate.getState();
    }

    @Override
    public final boolean isClosed() {
        return this.delegate.isClosed();
    }

    @Override
    public final Set getKeys() {
        return this.delegate.getKeys();
    }

    @Override
    public final List getItems(int n) {
        return this.delegate.getItems(n);
    }

    @Override
    public final ConfigHolder getOptions() {
        return this.delegate.getOptions();
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    public int getOffset(int n) {
        return this.delegate.getOffset(n);
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @Override
    public DataSource getParent() {
        return this.delegate.getParent();
    }
}
