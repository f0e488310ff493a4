package unnamed;

/**
 * Passes each value to the source and sends the outcome to the target: a {@link ConstraintsNotMet}
 * carrying the source's reason when the source matches the value, otherwise {@link NoFlow}.
 */
public final class StateForwarder {
    public final ForwardSource source;
    public final ForwardTarget target;

    public StateForwarder(ForwardSource source, ForwardTarget target) {
        this.source = source;
        this.target = target;
    }

    public final void forward(Object input) {
        // reason() is read only when the source accepts the value.
        FlowValue result = source.accepts(input)
                ? new ConstraintsNotMet(source.reason())
                : NoFlow.INSTANCE;

        // The target must also be a FlowValueTarget; any other ForwardTarget makes this throw
        // ClassCastException.
        FlowValueTarget flowTarget = (FlowValueTarget) target;
        flowTarget.send(result);
    }
}
