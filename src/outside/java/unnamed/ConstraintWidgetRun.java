/*
 * Per-axis layout state for one ConstraintWidget, resolved through a graph of dependency nodes.
 * Each run owns a runner node holding its size and start and end nodes holding its positions.
 * addTarget and addDependency link nodes so that a node lists what it waits on and each target
 * lists who waits on it. getTarget and getTargetForSide map a connected anchor to a node on the
 * owning widget's horizontal or vertical run. Once both anchor targets are resolved,
 * resolveAnchors fixes the size when it can, then places start and end using margins and bias.
 */
package unnamed;

public abstract class ConstraintWidgetRun implements Dependency {

    public ConstraintWidget widget;

    /**
     * Size node for this axis; resolveAnchors reads and resolves it, and getTargetGap reports it.
     */
    public final RunNode runner;

    public int resolvedOffset = 0;

    public boolean resolved = false;

    public final DependencyNode startTarget;

    public final DependencyNode endTarget;

    public ResolutionDimension dimension;

    public int dimensionType;
    /**
     * resolveAnchors computes a size only when this is 3, and matchConstraint then chooses the
     * method.
     */
    public int dimensionBehavior;
    public int matchConstraint;

    public ConstraintWidgetRun(ConstraintWidget widget) {
        RunNode runner = new RunNode(this);
        this.runner = runner;
        this.startTarget = new DependencyNode(this);
        this.endTarget = new DependencyNode(this);
        this.dimensionType = 1;

        this.widget = widget;
    }

    /**
     * Helper method to add a DependencyNode target to another DependencyNode.
     *
     * @param node A node that depends on target
     * @param target The node we are pointing at
     * @param margin The margin we want to add to target
     */
    public static void addTarget(DependencyNode node, DependencyNode target, int margin) {
        // Each call overwrites node.offset, so a node added to several targets keeps only the last
        // margin.
        node.targets.add(target);
        node.offset = margin;
        target.dependencies.add(node);
    }

    /**
     * 返回锚点所连接目标对应的节点；没有目标时返回 null。
     */
    public static DependencyNode getTarget(ConstraintAnchor anchor) {
        ConstraintAnchor mTarget = anchor.target;
        if (mTarget != null) {

            ConstraintWidget parent = mTarget.owner;
            ConstraintWidgetRun horizontalRun = parent.horizontalRun;
            VerticalWidgetRun verticalRun = parent.verticalRun;

            // Sides 1 and 3 map to the horizontal run's start and end, 2 and 4 to the vertical
            // run's, and 5 to the vertical baseline; any other side also yields null.
            int side = DialogUtils.anchorSide(mTarget.type);
            if (side == 1) {
                return horizontalRun.startTarget;
            } else if (side == 2) {
                return verticalRun.startTarget;
            } else if (side == 3) {
                return horizontalRun.endTarget;
            } else if (side == 4) {
                return verticalRun.endTarget;
            } else if (side == 5) {
                return verticalRun.baseline;
            }
        }

        return null;
    }

    /**
     * 按方向（0 水平，其余垂直）返回锚点目标所在 run 的起点或终点节点。
     */
    public static DependencyNode getTargetForSide(ConstraintAnchor anchor, int orientation) {

        ConstraintAnchor target = anchor.target;
        if (target != null) {
            ConstraintWidget rightWidget = target.owner;
            ConstraintWidgetRun widgetRun;
            if (orientation == 0) {
                widgetRun = rightWidget.horizontalRun;
            } else {
                widgetRun = rightWidget.verticalRun;
            }

            // Sides 1 and 2 both give the start node, and 3 and 4 the end node, of the run picked
            // by orientation; side 5 and others give null, so no baseline is returned here.
            int side = DialogUtils.anchorSide(target.type);

            if (side == 1 || side == 2) {
                return widgetRun.startTarget;
            } else if (side == 3 || side == 4) { // end
                return widgetRun.endTarget;
            }
        }
        return null;
    }

    // node 同时依赖 target 与本 run 的 runner
    public final void addDependency(DependencyNode node, DependencyNode target, int type, RunNode runner) {

        // node lists target and this run's runner as targets, while the runner argument is stored
        // on node and records node as a dependent; margin holds the type argument.
        node.targets.add(target);
        node.targets.add(this.runner);
        node.margin = type;
        node.runner = runner;
        target.dependencies.add(node);
        runner.dependencies.add(node);
    }

    public abstract void apply();

    public abstract void buildDependencies();

    public abstract boolean isResolved();

    public abstract void reset();

    // 按 widget 的最小/最大尺寸限制取值；y 为 0 时用宽度，否则用高度
    public final int resolveDimension(int x, int y) {
        // Example: x 30 with minWidth 50 and no max returns 50; x 120 with maxWidth 100 returns
        // 100.
        if (y == 0) {
            ConstraintWidget self = this.widget;
            int max = Math.max(self.minWidth, x);
            if (self.maxWidth > 0) {
                max = Math.min(self.maxWidth, x);
            }

            if (max != x) {
                return max;
            }
            return x;
        } else {
            ConstraintWidget widget = this.widget;
            int maxHeight = Math.max(widget.minHeight, x);
            if (widget.maxHeight > 0) {
                maxHeight = Math.min(widget.maxHeight, x);
            }

            if (maxHeight != x) {
                return maxHeight;
            }
            return x;
        }
    }

    public long getTargetGap() {
        RunNode runNode = this.runner;
        // An unresolved runner counts as 0.
        if (runNode.resolved) {
            return (long) runNode.value;
        } else {
            return 0L;
        }
    }

    /**
     * 根据两个锚点解析尺寸以及起止位置
     */
    public final void resolveAnchors(ConstraintAnchor start, ConstraintAnchor end, int y) {
        // Both anchors must be connected to a node; an anchor without one makes getTarget return
        // null.
        DependencyNode trueTarget = getTarget(start);
        DependencyNode bottomTarget = getTarget(end);

        if (trueTarget.resolved && bottomTarget.resolved) {
            int trueValue = trueTarget.value;
            int bottomValue = bottomTarget.value;

            // Example: a start target at 10 with margin 8 gives 18, and an end target at 200 with
            // margin 12 gives 188, so distance is 170.
            int resolvedSpace = start.getMargin() + trueValue;
            int resolvedEnd = bottomValue - end.getMargin();

            int distance = resolvedEnd - resolvedSpace;

            RunNode runNode = this.runner;
            // A runner that is already resolved keeps its size; only behavior 3 derives one here,
            // by matchConstraint.
            if (!runNode.resolved && dimensionBehavior == 3) {

                switch (matchConstraint) {
                    case 0:
                        runNode.resolve(resolveDimension(distance, y));
                        break;
                    case 1:
                        // The clamped limit is capped by the free space: limit 300 against
                        // distance 170 gives 170.
                        runNode.resolve(Math.min(resolveDimension(runNode.limit, y), distance));
                        break;
                    case 2: {
                        ConstraintWidget parent = widget.parent;
                        // Without a parent, or with an unresolved parent size, the runner stays
                        // unresolved and the check below leaves positions unset.
                        if (parent != null) {

                            RunNode targetRwo;
                            if (y == 0) {
                                targetRwo = parent.horizontalRun.runner;
                            } else {
                                targetRwo = parent.verticalRun.runner;
                            }
                            if (targetRwo.resolved) {
                                float percent;
                                if (y == 0) {
                                    percent = this.widget.horizontalMultiplier;
                                } else {
                                    percent = this.widget.verticalMultiplier;
                                }

                                // Adding 0.5 before truncation rounds to nearest: parent 400 with
                                // multiplier 0.25 gives 100.
                                int value = (int) (targetRwo.value * percent + 0.5f);
                                int finalValue = resolveDimension(value, y);
                                runNode.resolve(finalValue);
                            }
                        }
                        break;
                    }
                    case 3: {
                        ConstraintWidget mWidget = this.widget;
                        ConstraintWidgetRun horizontalRun = mWidget.horizontalRun;
                        ConstraintWidgetRun verticalRun = mWidget.verticalRun;
                        // 两个方向都按比例约束时无法解析
                        if (horizontalRun.dimensionBehavior == 3 &&
                                horizontalRun.matchConstraint == 3 &&
                                verticalRun.dimensionBehavior == 3 &&
                                verticalRun.matchConstraint == 3) {
                            break;
                        }

                        // 以另一个轴向的尺寸为准
                        ConstraintWidgetRun uzhe = horizontalRun;
                        if (y == 0) {
                            uzhe = verticalRun;
                        }
                        RunNode sourceRun = uzhe.runner;

                        if (sourceRun.resolved) {
                            float dimensionRatio = mWidget.dimensionRatio;

                            int targetValue;
                            // The vertical size is the source divided by the ratio; otherwise the
                            // source is multiplied. Ratio 1.5 from 100 gives 150 horizontally and
                            // 67 vertically.
                            if (y == 1) {
                                targetValue = (int) (sourceRun.value / dimensionRatio + 0.5f);
                            } else {
                                targetValue = (int) (dimensionRatio * sourceRun.value + 0.5f);
                            }

                            runNode.resolve(targetValue);
                        }
                        break;
                    }
                }
            }
            if (runNode.resolved) {
                // When the size fills the space exactly, start and end take the margin-adjusted
                // anchor positions.
                if (runNode.value == distance) {
                    startTarget.resolve(resolvedSpace);
                    endTarget.resolve(resolvedEnd);
                } else {
                    float percentBias;
                    if (y == 0) {
                        percentBias = this.widget.horizontalBiasPercent;
                    } else {
                        percentBias = this.widget.verticalBiasPercent;
                    }

                    // Both anchors on one node centre the widget on that point and ignore margins:
                    // size 100 at 50 gives start 0 and end 100.
                    if (trueTarget == bottomTarget) {
                        resolvedSpace = trueTarget.value;
                        resolvedEnd = bottomTarget.value;
                        percentBias = 0.5f;
                    }
                    int gap = resolvedEnd - resolvedSpace - runNode.value;
                    // Bias splits the leftover space: 18 to 188 with size 100 leaves 70, and bias
                    // 0.5 places start at 53 and end at 153.
                    int x1 = (int) (resolvedSpace + 0.5f + (gap * percentBias));

                    this.startTarget.resolve(x1);
                    this.endTarget.resolve(this.startTarget.value + runNode.value);
                }
            }
        }
    }
}
