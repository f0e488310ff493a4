/*
 * Computes a constraint widget's vertical placement through four dependency nodes: start (top
 * edge), end (bottom edge), baseline and dimension (height). apply wires these nodes to the
 * parent's run or to anchor target nodes, and resolves the height outright when it is measured,
 * fixed or fills a fixed-height parent. update later fills in the unresolved parts from ratio,
 * percent, wrap or bias as the nodes it waits on resolve. update reads the targets that apply
 * registered, so apply must run on the graph first. applyToWidget writes the resolved top back to
 * positionY, and clear or reset drop resolved state before solving again.
 */
package unnamed;

import java.util.ArrayList;

public final class VerticalRun extends WidgetRun {
    /**
     * Follows start at baselineDistance when the widget has a baseline, or ties the widget to
     * another node when anchors[4] has a target.
     */
    public DependencyNode baseline;
    /**
     * Created by apply only when the widget reports hasBaseline. It is the value passed to
     * addTarget for baseline links, so for other widgets it is not set by this class.
     */
    public DependencyHelper dependencyHelper;

    public VerticalRun(ConstraintWidget constraintWidget) {
        super(constraintWidget);
    }

    /**
     * Called as the nodes this run depends on resolve. It fills in whichever of height, start and
     * end can now be computed and leaves the rest for a later call.
     */
    @Override // unnamed.WidgetRun
    public final void update(Dependency pass) {
        // When the run type's ordinal is 3, updateRunCenter places the run between the top and
        // bottom anchors, and none of the sizing below runs.
        if (Errors.ordinal(this.runType) == 3) {
            ConstraintWidget constraintWidget = this.widget;
            updateRunCenter(constraintWidget.topAnchor, constraintWidget.bottomAnchor, 1);
            return;
        }
        Dimension dimension = this.dimension;
        // Height is derived here only when the dimension is ready, still unresolved and
        // dimensionBehavior is 3; the source it waits on was registered by apply.
        if (dimension.readyToSolve && !dimension.resolved && this.dimensionBehavior == 3) {
            ConstraintWidget constraintWidget = this.widget;
            int matchDefault = constraintWidget.verticalMatchDefault;
            if (matchDefault != 2) {
                // verticalMatchDefault 3 takes the height from the resolved horizontal dimension
                // and dimensionRatio: side 0 multiplies, side 1 or -1 divides, and any other side
                // gives 0. For example, width 300, ratio 1.5 and side -1 give 300 / 1.5 + 0.5 =
                // 200.5, truncated to 200.
                if (matchDefault == 3) {
                    DependencyNode horizontalDimension = constraintWidget.horizontalRun.dimension;
                    if (horizontalDimension.resolved) {
                        float ratio = constraintWidget.dimensionRatio;
                        int side = constraintWidget.dimensionRatioSide;
                        if (side != -1) {
                            if (side == 0) {
                                dimension.resolve((int) ((horizontalDimension.value * ratio) + 0.5f));
                            } else if (side == 1) {
                                dimension.resolve((int) ((horizontalDimension.value / ratio) + 0.5f));
                            } else {
                                dimension.resolve(0);
                            }
                        } else {
                            dimension.resolve((int) ((horizontalDimension.value / ratio) + 0.5f));
                        }
                    }
                }
            } else {
                // verticalMatchDefault 2 scales the parent's resolved height by percentHeight and
                // rounds by adding 0.5 before the int cast: parent 400 with percentHeight 0.3
                // gives 120.5, so 120. With no parent or an unresolved one, this pass leaves the
                // height open.
                ConstraintWidget parent = constraintWidget.parent;
                if (parent != null) {
                    DependencyNode parentDimension = parent.verticalRun.dimension;
                    if (parentDimension.resolved) {
                        dimension.resolve((int) ((parentDimension.value * constraintWidget.percentHeight) + 0.5f));
                    }
                }
            }
        }
        // Positioning waits until both start and end are ready to solve, and is skipped when
        // start, end and height are all already resolved.
        DependencyNode start = this.start;
        ArrayList startTargets = start.targets;
        if (start.readyToSolve) {
            DependencyNode end = this.end;
            ArrayList endTargets = end.targets;
            if (end.readyToSolve && (!start.resolved || !end.resolved || !dimension.resolved)) {
                // With dimensionBehavior 3, horizontalMatchDefault 0 and no virtual layout, the
                // height spans the first target of each side plus its margin. For example, top
                // target 10 with margin 8 and bottom target 300 with margin -8 resolve start 18,
                // end 292 and height 274, and the method then returns.
                if (!dimension.resolved && this.dimensionBehavior == 3) {
                    ConstraintWidget constraintWidget = this.widget;
                    if (constraintWidget.horizontalMatchDefault == 0 && !constraintWidget.isInVirtualLayout()) {
                        DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                        DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                        int startValue = startTarget.value + start.margin;
                        int endValue = endTarget.value + end.margin;
                        start.resolve(startValue);
                        end.resolve(endValue);
                        dimension.resolve(endValue - startValue);
                        return;
                    }
                }
                // For matchConstraintsType 1 the height is the smaller of the space between the
                // targets and wrapValue: 274 available with wrapValue 120 resolves 120, while 90
                // available resolves 90.
                if (!dimension.resolved && this.dimensionBehavior == 3 && this.matchConstraintsType == 1
                        && startTargets.size() > 0 && endTargets.size() > 0) {
                    DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                    DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                    int startValue = startTarget.value + start.margin;
                    int available = endTarget.value + end.margin - startValue;
                    int wrapValue = dimension.wrapValue;
                    if (available < wrapValue) {
                        dimension.resolve(available);
                    } else {
                        dimension.resolve(wrapValue);
                    }
                }
                // Once the height is known, start is placed in the free space by bias and end is
                // start plus height. For example, start 18, end 292, height 120 and bias 0.3 give
                // (292 - 18 - 120) * 0.3 + 18.5 = 64.7, so start is 64 and end is 184.
                if (dimension.resolved && startTargets.size() > 0 && endTargets.size() > 0) {
                    DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                    DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                    int startPosition = startTarget.value;
                    int startValue = start.margin + startPosition;
                    int endPosition = endTarget.value;
                    int endValue = end.margin + endPosition;
                    float bias = this.widget.verticalBias;
                    // Both sides on the same node: center without margins.
                    if (startTarget == endTarget) {
                        bias = 0.5f;
                    } else {
                        // Otherwise the margins are folded into both positions and the widget's
                        // own verticalBias applies.
                        startPosition = startValue;
                        endPosition = endValue;
                    }
                    start.resolve((int) ((endPosition - startPosition - dimension.value) * bias + (startPosition + 0.5f)));
                    end.resolve(start.value + dimension.value);
                }
            }
        }
    }

    /**
     * Builds this run's part of the graph in two stages. If the height is resolved and the widget
     * measured, nodes are linked with fixed offsets and the method returns. Otherwise the
     * dimension is registered against whatever it waits on, and nodes are linked through addTarget
     * so update can finish them.
     */
    @Override // unnamed.WidgetRun
    public final void apply() {
        DependencyNode baseline = this.baseline;
        ConstraintWidget constraintWidget = this.widget;
        Dimension dimension = this.dimension;
        // A measured widget's current height is taken as final before any behaviour is read, which
        // routes it into the fixed-offset stage below.
        if (constraintWidget.measured) {
            dimension.resolve(constraintWidget.getHeight());
        }
        boolean resolved = dimension.resolved;
        ArrayList dependencies = dimension.dependencies;
        ArrayList targets = dimension.targets;
        DependencyNode end = this.end;
        DependencyNode start = this.start;
        // dimensionBehavior is re-read from dimensionBehaviors[1] only while the height is
        // unresolved; a resolved dimension keeps the behaviour stored earlier.
        if (!resolved) {
            ConstraintWidget current = this.widget;
            this.dimensionBehavior = current.dimensionBehaviors[1];
            if (current.hasBaseline) {
                this.dependencyHelper = new DependencyHelper(this);
            }
            int behavior = this.dimensionBehavior;
            if (behavior != 3) {
                // dimensionBehavior 4 inside a parent whose vertical behaviour is 1 pins start and
                // end to the parent's edges. It sets the height to the parent's height less both
                // margins: a parent of 500 with margins 16 and 24 gives 460.
                if (behavior == 4) {
                    ConstraintWidget parent = this.widget.parent;
                    if (parent != null) {
                        WidgetRun parentRun = parent.verticalRun;
                        if (parent.dimensionBehaviors[1] == 1) {
                            int height = parent.getHeight() - this.widget.topAnchor.getMargin()
                                    - this.widget.bottomAnchor.getMargin();
                            WidgetRun.connect(start, parentRun.start, this.widget.topAnchor.getMargin());
                            WidgetRun.connect(end, parentRun.end, -this.widget.bottomAnchor.getMargin());
                            dimension.resolve(height);
                            return;
                        }
                    }
                }
                // dimensionBehavior 1 takes the widget's own getHeight as the size.
                if (behavior == 1) {
                    dimension.resolve(this.widget.getHeight());
                }
            }
        } else if (this.dimensionBehavior == 4) {
            // Already resolved with dimensionBehavior 4: only the edge links to a parent whose
            // vertical behaviour is 1 are made, and the height is kept.
            ConstraintWidget current = this.widget;
            ConstraintWidget parent = current.parent;
            if (parent != null) {
                WidgetRun parentRun = parent.verticalRun;
                if (parent.dimensionBehaviors[1] == 1) {
                    WidgetRun.connect(start, parentRun.start, current.topAnchor.getMargin());
                    WidgetRun.connect(end, parentRun.end, -this.widget.bottomAnchor.getMargin());
                    return;
                }
            }
        }
        boolean dimensionResolved = dimension.resolved;
        // This fixed-offset stage runs only for a measured widget; a resolved but unmeasured one
        // falls through to the dependency stage.
        if (dimensionResolved) {
            ConstraintWidget current = this.widget;
            if (current.measured) {
                ConstraintAnchor[] anchors = current.anchors;
                ConstraintAnchor topAnchor = anchors[2];
                ConstraintAnchor topTarget = topAnchor.target;
                // With both top and bottom constrained, a virtual layout only stores the margins
                // on start and end. Otherwise each side is connected to its target node and both
                // are marked delegateToRun. Baseline then follows start.
                if (topTarget != null && anchors[3].target != null) {
                    if (current.isInVirtualLayout()) {
                        start.margin = this.widget.anchors[2].getMargin();
                        end.margin = -this.widget.anchors[3].getMargin();
                    } else {
                        DependencyNode startTarget = WidgetRun.getTarget(this.widget.anchors[2]);
                        if (startTarget != null) {
                            WidgetRun.connect(start, startTarget, this.widget.anchors[2].getMargin());
                        }
                        DependencyNode endTarget = WidgetRun.getTarget(this.widget.anchors[3]);
                        if (endTarget != null) {
                            WidgetRun.connect(end, endTarget, -this.widget.anchors[3].getMargin());
                        }
                        start.delegateToRun = true;
                        end.delegateToRun = true;
                    }
                    ConstraintWidget owner = this.widget;
                    if (owner.hasBaseline) {
                        WidgetRun.connect(baseline, start, owner.baselineDistance);
                        return;
                    }
                    return;
                }
                // Top only: start follows the top target with its margin, and end is placed one
                // height below start.
                if (topTarget != null) {
                    DependencyNode target = WidgetRun.getTarget(topAnchor);
                    if (target != null) {
                        WidgetRun.connect(start, target, this.widget.anchors[2].getMargin());
                        WidgetRun.connect(end, start, dimension.value);
                        ConstraintWidget owner = this.widget;
                        if (owner.hasBaseline) {
                            WidgetRun.connect(baseline, start, owner.baselineDistance);
                            return;
                        }
                    }
                    return;
                }
                // Bottom only: end follows the bottom target with the negated margin, and start
                // sits one height above it.
                ConstraintAnchor bottomAnchor = anchors[3];
                if (bottomAnchor.target != null) {
                    DependencyNode target = WidgetRun.getTarget(bottomAnchor);
                    if (target != null) {
                        WidgetRun.connect(end, target, -this.widget.anchors[3].getMargin());
                        WidgetRun.connect(start, end, -dimension.value);
                    }
                    ConstraintWidget owner = this.widget;
                    if (owner.hasBaseline) {
                        WidgetRun.connect(baseline, start, owner.baselineDistance);
                        return;
                    }
                    return;
                }
                // Baseline only: baseline sits on its target at offset 0, start lies
                // baselineDistance above it, and end lies one height below start.
                ConstraintAnchor baselineAnchor = anchors[4];
                if (baselineAnchor.target != null) {
                    DependencyNode target = WidgetRun.getTarget(baselineAnchor);
                    if (target != null) {
                        WidgetRun.connect(baseline, target, 0);
                        WidgetRun.connect(start, baseline, -this.widget.baselineDistance);
                        WidgetRun.connect(end, start, dimension.value);
                        return;
                    }
                    return;
                }
                // No top, bottom or baseline target, not a Guideline, with a parent and no target
                // on anchor 7: start is offset from the parent's start by getY().
                if (!(current instanceof Guideline) && current.parent != null && current.getAnchor(7).target == null) {
                    ConstraintWidget owner = this.widget;
                    WidgetRun.connect(start, owner.parent.verticalRun.start, owner.getY());
                    WidgetRun.connect(end, start, dimension.value);
                    ConstraintWidget baselineOwner = this.widget;
                    if (baselineOwner.hasBaseline) {
                        WidgetRun.connect(baseline, start, baselineOwner.baselineDistance);
                        return;
                    }
                }
                return;
            }
        }
        // An unresolved height with dimensionBehavior 3 waits on another dimension. That is the
        // parent's for verticalMatchDefault 2, or the horizontal one for 3 unless the widget is in
        // a virtual layout or horizontalMatchDefault is also 3. The source lists this dimension as
        // a dependent, and start and end become dependents of the height so they are revisited
        // once it resolves.
        if (!dimensionResolved && this.dimensionBehavior == 3) {
            ConstraintWidget current = this.widget;
            int matchDefault = current.verticalMatchDefault;
            if (matchDefault != 2) {
                if (matchDefault == 3 && !current.isInVirtualLayout()) {
                    ConstraintWidget owner = this.widget;
                    if (owner.horizontalMatchDefault != 3) {
                        DependencyNode horizontalDimension = owner.horizontalRun.dimension;
                        targets.add(horizontalDimension);
                        horizontalDimension.dependencies.add(dimension);
                        dimension.delegateToRun = true;
                        dependencies.add(start);
                        dependencies.add(end);
                    }
                }
            } else {
                ConstraintWidget parent = current.parent;
                if (parent != null) {
                    DependencyNode parentDimension = parent.verticalRun.dimension;
                    targets.add(parentDimension);
                    parentDimension.dependencies.add(dimension);
                    dimension.delegateToRun = true;
                    dependencies.add(start);
                    dependencies.add(end);
                }
            }
        } else {
            // In every other case this run is registered as a dependent of its own dimension.
            dimension.addDependency(this);
        }
        // Dependency stage: the same anchor cases as the fixed stage, but offsets that depend on
        // height or baseline are linked through addTarget instead of fixed connects.
        ConstraintWidget current = this.widget;
        ConstraintAnchor[] anchors = current.anchors;
        ConstraintAnchor topAnchor = anchors[2];
        ConstraintAnchor topTarget = topAnchor.target;
        // With both sides constrained outside a virtual layout, the run waits on both target nodes
        // and runType is set to 4. This leaves start and end to be placed by update from the first
        // targets.
        if (topTarget != null && anchors[3].target != null) {
            if (current.isInVirtualLayout()) {
                start.margin = this.widget.anchors[2].getMargin();
                end.margin = -this.widget.anchors[3].getMargin();
            } else {
                DependencyNode startTarget = WidgetRun.getTarget(this.widget.anchors[2]);
                DependencyNode endTarget = WidgetRun.getTarget(this.widget.anchors[3]);
                startTarget.addDependency(this);
                endTarget.addDependency(this);
                this.runType = 4;
            }
            if (this.widget.hasBaseline) {
                addTarget(baseline, start, 1, this.dependencyHelper);
            }
        } else if (topTarget != null) {
            DependencyNode target = WidgetRun.getTarget(topAnchor);
            if (target != null) {
                WidgetRun.connect(start, target, this.widget.anchors[2].getMargin());
                // end is tied to start through the dimension with factor 1; the bottom-only case
                // below uses -1 to tie start back from end.
                addTarget(end, start, 1, dimension);
                if (this.widget.hasBaseline) {
                    addTarget(baseline, start, 1, this.dependencyHelper);
                }
                // When both axes use dimensionBehavior 3 and dimensionRatio is positive, the two
                // dimensions are cross-linked and updateDelegate points here, so the ratio branch
                // of update can derive height from width.
                if (this.dimensionBehavior == 3) {
                    ConstraintWidget owner = this.widget;
                    if (owner.dimensionRatio > 0.0f) {
                        WidgetRun horizontalRun = owner.horizontalRun;
                        if (horizontalRun.dimensionBehavior == 3) {
                            horizontalRun.dimension.dependencies.add(dimension);
                            targets.add(this.widget.horizontalRun.dimension);
                            dimension.updateDelegate = this;
                        }
                    }
                }
            }
        } else {
            ConstraintAnchor bottomAnchor = anchors[3];
            if (bottomAnchor.target != null) {
                DependencyNode target = WidgetRun.getTarget(bottomAnchor);
                if (target != null) {
                    WidgetRun.connect(end, target, -this.widget.anchors[3].getMargin());
                    addTarget(start, end, -1, dimension);
                    if (this.widget.hasBaseline) {
                        addTarget(baseline, start, 1, this.dependencyHelper);
                    }
                }
            } else {
                ConstraintAnchor baselineAnchor = anchors[4];
                if (baselineAnchor.target != null) {
                    DependencyNode target = WidgetRun.getTarget(baselineAnchor);
                    if (target != null) {
                        WidgetRun.connect(baseline, target, 0);
                        // Baseline only: start hangs off baseline through dependencyHelper with
                        // factor -1, and end hangs off start through the dimension.
                        addTarget(start, baseline, -1, this.dependencyHelper);
                        addTarget(end, start, 1, dimension);
                    }
                } else if (!(current instanceof Guideline)) {
                    ConstraintWidget parent = current.parent;
                    if (parent != null) {
                        // For an unconstrained widget that is not a Guideline, start sits getY()
                        // below the parent's start, and the remaining links match the top-only
                        // case.
                        WidgetRun.connect(start, parent.verticalRun.start, current.getY());
                        addTarget(end, start, 1, dimension);
                        if (this.widget.hasBaseline) {
                            addTarget(baseline, start, 1, this.dependencyHelper);
                        }
                        if (this.dimensionBehavior == 3) {
                            ConstraintWidget owner = this.widget;
                            if (owner.dimensionRatio > 0.0f) {
                                WidgetRun horizontalRun = owner.horizontalRun;
                                if (horizontalRun.dimensionBehavior == 3) {
                                    horizontalRun.dimension.dependencies.add(dimension);
                                    targets.add(this.widget.horizontalRun.dimension);
                                    dimension.updateDelegate = this;
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no source dimension registered, the height can be solved at once, which opens the
        // sizing block at the top of update.
        if (targets.size() == 0) {
            dimension.readyToSolve = true;
        }
    }

    /**
     * Only a resolved start updates positionY; otherwise the widget keeps its previous value.
     */
    @Override // unnamed.WidgetRun
    public final void applyToWidget() {
        DependencyNode start = this.start;
        if (start.resolved) {
            this.widget.positionY = start.value;
        }
    }

    /**
     * Drops the run group, the state of all four nodes and the resolved flag before the graph is
     * rebuilt.
     */
    @Override // unnamed.WidgetRun
    public final void clear() {
        this.runGroup = null;
        this.start.clear();
        this.end.clear();
        this.baseline.clear();
        this.dimension.clear();
        this.resolved = false;
    }

    /**
     * Returns false only when dimensionBehavior is 3 and verticalMatchDefault is nonzero; every
     * other combination allows wrap computation.
     */
    @Override // unnamed.WidgetRun
    public final boolean supportsWrapComputation() {
        if (this.dimensionBehavior == 3 && this.widget.verticalMatchDefault != 0) {
            return false;
        }
        return true;
    }

    /**
     * Unlike clear, reset keeps runGroup and only marks the dimension unresolved rather than
     * clearing it. Start, end and baseline are cleared and marked unresolved.
     */
    public final void reset() {
        this.resolved = false;
        DependencyNode start = this.start;
        start.clear();
        start.resolved = false;
        DependencyNode end = this.end;
        end.clear();
        end.resolved = false;
        DependencyNode baseline = this.baseline;
        baseline.clear();
        baseline.resolved = false;
        this.dimension.resolved = false;
    }

    @Override
    public final String toString() {
        return "VerticalRun " + this.widget.debugName;
    }
}
