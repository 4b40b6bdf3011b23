/*
 * Turns a container's widgets into runs of dependency nodes, groups the connected runs, and
 * settles child sizes through an external measurer. buildRuns lists the root's runs first and then
 * each child's, with chain runs standing in for a chained side. It clears and applies them, then
 * seeds groups from the container's own runs through collectTargets, which flood-fills with
 * collectGroup. resolveChains and resolveDimensions size children by passing behaviour codes (a
 * DimensionBehaviour ordinal plus one) to measure, which reuses the single runner request and
 * copies the results back onto the widget. computeMaxSpan then reads the groups, walking nodes
 * with traverse, to find the largest extent along one axis.
 */
package androidx.constraintlayout.solver.widgets.analyzer;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.solver.widgets.Barrier;
import androidx.constraintlayout.solver.widgets.ConstraintAnchor;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

public final class LayoutSolver {
    /**
     * Container whose own horizontal and vertical runs seed grouping and form a boundary that
     * collectGroup never crosses; resolveDimensions iterates its children.
     */
    public ConstraintWidgetContainer container;
    /**
     * Layout whose children buildRuns turns into runs; its own two runs are listed first but are
     * only cleared, never applied.
     */
    public ConstraintWidgetContainer root;
    /**
     * Every run gathered by buildRuns, in insertion order: the root's runs, then per-child runs,
     * then chain runs.
     */
    public ArrayList runs;
    /**
     * RunGroups produced by collectTargets, rebuilt from scratch on each buildRuns call and
     * scanned by computeMaxSpan.
     */
    public ArrayList groups;
    /**
     * Single request reused by every measure call, so its measured fields hold a result only until
     * the next call.
     */
    public BasicMeasure.Measure runner;
    /**
     * Measurer that fills the runner's measured fields for a given widget.
     */
    public BasicMeasure.Measurer system;
    public boolean optimized;
    /**
     * Cleared at the end of buildRuns.
     */
    public boolean needsRebuild;

    /**
     * Flood-fills one RunGroup from node's run, following every DependencyNode that its start and
     * end depend on and every node they target, plus baseline links for vertical runs when
     * orientation is 1. A run that already has a group stops the walk, which ends recursion on
     * cycles and keeps each run in one group. The container's own runs are never entered, so
     * children linked only through the parent land in separate groups. With a null parentGroup, a
     * new group headed by this run is appended to groups.
     */
    public final void collectGroup(DependencyNode node, int orientation, ArrayList groups, RunGroup parentGroup) {
        WidgetRun run = node.run;
        if (run.runGroup != null) {
            return;
        }
        ConstraintWidget layout = this.container;
        if (run == layout.horizontalRun || run == layout.verticalRun) {
            return;
        }
        if (parentGroup == null) {
            parentGroup = new RunGroup(run, 0);
            parentGroup.firstRun = null;
            parentGroup.runs = new ArrayList();
            parentGroup.firstRun = run;
            groups.add(parentGroup);
        }
        // Assigned before recursing, so reaching this run again through any back link returns at
        // once.
        run.runGroup = parentGroup;
        parentGroup.runs.add(run);
        for (Dependency target : run.start.dependencies) {
            if (target instanceof DependencyNode) {
                collectGroup((DependencyNode) target, orientation, groups, parentGroup);
            }
        }
        for (Dependency target : run.end.dependencies) {
            if (target instanceof DependencyNode) {
                collectGroup((DependencyNode) target, orientation, groups, parentGroup);
            }
        }
        if (orientation == 1 && (run instanceof VerticalWidgetRun)) {
            for (Dependency target : ((VerticalWidgetRun) run).baseline.dependencies) {
                if (target instanceof DependencyNode) {
                    collectGroup((DependencyNode) target, orientation, groups, parentGroup);
                }
            }
        }
        for (DependencyNode dependent : run.start.targets) {
            collectGroup(dependent, orientation, groups, parentGroup);
        }
        for (DependencyNode dependent : run.end.targets) {
            collectGroup(dependent, orientation, groups, parentGroup);
        }
        if (orientation == 1 && (run instanceof VerticalWidgetRun)) {
            for (DependencyNode dependent : ((VerticalWidgetRun) run).baseline.targets) {
                collectGroup(dependent, orientation, groups, parentGroup);
            }
        }
    }

    // Measures every child whose size can be settled directly from its own and its parent's behaviours.
    public final void resolveChains(ConstraintWidgetContainer layout) {
        // Children can leave through continue with measured still false, in which case no run
        // dimension is resolved here.
        for (ConstraintWidget widget : layout.mChildren) {
            int horizontal = widget.mListDimensionBehaviors[0].ordinal() + 1;
            int vertical = widget.mListDimensionBehaviors[1].ordinal() + 1;
            // A widget with visibility 8 is marked measured without any measure call or run
            // resolution.
            if (widget.getVisibility() == 8) {
                widget.measured = true;
            } else {
                // A percent below 1 on a code-3 side forces match type 2, which later sizes that
                // side from the parent.
                if (widget.mMatchConstraintPercentWidth < 1.0f && horizontal == 3) {
                    widget.mMatchConstraintDefaultWidth = 2;
                }
                if (widget.mMatchConstraintPercentHeight < 1.0f && vertical == 3) {
                    widget.mMatchConstraintDefaultHeight = 2;
                }
                // A positive ratio gives match type 3 to the code-3 side when the other side is
                // code 1 or 2; when both sides are code 3, only a side still at type 0 takes it.
                if (widget.mDimensionRatio > 0.0f) {
                    if (horizontal == 3 && (vertical == 2 || vertical == 1)) {
                        widget.mMatchConstraintDefaultWidth = 3;
                    } else if (vertical == 3 && (horizontal == 2 || horizontal == 1)) {
                        widget.mMatchConstraintDefaultHeight = 3;
                    } else if (horizontal == 3 && vertical == 3) {
                        if (widget.mMatchConstraintDefaultWidth == 0) {
                            widget.mMatchConstraintDefaultWidth = 3;
                        }
                        if (widget.mMatchConstraintDefaultHeight == 0) {
                            widget.mMatchConstraintDefaultHeight = 3;
                        }
                    }
                }
                ConstraintAnchor start = widget.mLeft;
                ConstraintAnchor end = widget.mRight;
                // Type 1 needs both anchors connected; with either side free, that axis is
                // measured as code 2 instead.
                if (horizontal == 3 && widget.mMatchConstraintDefaultWidth == 1 && (start.mTarget == null || end.mTarget == null)) {
                    horizontal = 2;
                }
                ConstraintAnchor top = widget.mTop;
                ConstraintAnchor bottom = widget.mBottom;
                if (vertical == 3 && widget.mMatchConstraintDefaultHeight == 1 && (top.mTarget == null || bottom.mTarget == null)) {
                    vertical = 2;
                }
                // The runs receive the possibly downgraded codes, while the widget's own behaviour
                // list keeps the originals.
                widget.horizontalRun.dimensionBehavior = DimensionBehaviour.values()[horizontal - 1];
                widget.horizontalRun.matchConstraintsType = widget.mMatchConstraintDefaultWidth;
                widget.verticalRun.dimensionBehavior = DimensionBehaviour.values()[vertical - 1];
                widget.verticalRun.matchConstraintsType = widget.mMatchConstraintDefaultHeight;
                int w;
                int h;
                // Neither side is code 3, so the current size is kept, and a code-4 side takes the
                // parent's size minus both margins and is passed on as code 1; for example, parent
                // width 1080 with margins 16 and 24 gives 1040.
                if ((horizontal == 4 || horizontal == 1 || horizontal == 2) && (vertical == 4 || vertical == 1 || vertical == 2)) {
                    w = widget.getWidth();
                    if (horizontal == 4) {
                        w = (layout.getWidth() - start.mMargin) - end.mMargin;
                        horizontal = 1;
                    }
                    h = widget.getHeight();
                    if (vertical == 4) {
                        h = (layout.getHeight() - top.mMargin) - bottom.mMargin;
                        vertical = 1;
                    }
                } else if (horizontal == 3 && (vertical == 2 || vertical == 1)) {
                    // Ratio width: the height is used as it is, or is first measured with both
                    // codes 2 when it wraps. The width is height times ratio, rounded half up; for
                    // example, height 99 with ratio 1.25 gives 124.
                    if (widget.mMatchConstraintDefaultWidth == 3) {
                        if (vertical == 2) {
                            measure(2, 0, 2, 0, widget);
                        }
                        h = widget.getHeight();
                        w = (int) ((h * widget.mDimensionRatio) + 0.5f);
                        horizontal = 1;
                        vertical = 1;
                    } else if (widget.mMatchConstraintDefaultWidth == 1) {
                        measure(2, 0, vertical, 0, widget);
                        widget.horizontalRun.dimension.wrapValue = widget.getWidth();
                        continue;
                    } else if (widget.mMatchConstraintDefaultWidth == 2) {
                        // Percent width is computed only when the parent's horizontal code is 1 or
                        // 4; otherwise the child is left unsized here. For example, 0.5 of 1081,
                        // plus 0.5, gives 541.
                        int parentHorizontal = layout.mListDimensionBehaviors[0].ordinal() + 1;
                        if (parentHorizontal != 1 && parentHorizontal != 4) {
                            continue;
                        }
                        w = (int) ((widget.mMatchConstraintPercentWidth * layout.getWidth()) + 0.5f);
                        h = widget.getHeight();
                        horizontal = 1;
                    } else if (widget.mListAnchors[0].mTarget == null || widget.mListAnchors[1].mTarget == null) {
                        h = widget.getHeight();
                        w = 0;
                        horizontal = 2;
                    } else {
                        // With both horizontal anchors connected, nothing is measured here.
                        continue;
                    }
                } else if (vertical == 3 && (horizontal == 2 || horizontal == 1)) {
                    if (widget.mMatchConstraintDefaultHeight == 3) {
                        if (horizontal == 2) {
                            measure(2, 0, 2, 0, widget);
                        }
                        w = widget.getWidth();
                        float r = widget.mDimensionRatio;
                        // Ratio side -1 inverts the ratio, so width 200 with ratio 2 yields height
                        // 100 rather than 400.
                        if (widget.getDimensionRatioSide() == -1) {
                            r = 1.0f / r;
                        }
                        h = (int) ((w * r) + 0.5f);
                        horizontal = 1;
                        vertical = 1;
                    } else if (widget.mMatchConstraintDefaultHeight == 1) {
                        measure(horizontal, 0, 2, 0, widget);
                        widget.verticalRun.dimension.wrapValue = widget.getHeight();
                        continue;
                    } else if (widget.mMatchConstraintDefaultHeight == 2) {
                        int parentVertical = layout.mListDimensionBehaviors[1].ordinal() + 1;
                        if (parentVertical != 1 && parentVertical != 4) {
                            continue;
                        }
                        w = widget.getWidth();
                        h = (int) ((widget.mMatchConstraintPercentHeight * layout.getHeight()) + 0.5f);
                        vertical = 1;
                    } else if (widget.mListAnchors[2].mTarget == null || widget.mListAnchors[3].mTarget == null) {
                        h = 0;
                        w = widget.getWidth();
                        vertical = 2;
                    } else {
                        continue;
                    }
                } else if (horizontal == 3 && vertical == 3) {
                    // If either side is type 1, both sides are measured as code 2 and only the
                    // wrap values are kept.
                    if (widget.mMatchConstraintDefaultWidth == 1 || widget.mMatchConstraintDefaultHeight == 1) {
                        measure(2, 0, 2, 0, widget);
                        widget.horizontalRun.dimension.wrapValue = widget.getWidth();
                        widget.verticalRun.dimension.wrapValue = widget.getHeight();
                        continue;
                    }
                    int parentHorizontal = layout.mListDimensionBehaviors[0].ordinal() + 1;
                    int parentVertical = layout.mListDimensionBehaviors[1].ordinal() + 1;
                    // Otherwise both sides must be percent and the parent code 1 on both axes;
                    // every other mix is left unmeasured.
                    if (widget.mMatchConstraintDefaultHeight != 2 || widget.mMatchConstraintDefaultWidth != 2 || parentHorizontal != 1 || parentVertical != 1) {
                        continue;
                    }
                    w = (int) ((widget.mMatchConstraintPercentWidth * layout.getWidth()) + 0.5f);
                    h = (int) ((widget.mMatchConstraintPercentHeight * layout.getHeight()) + 0.5f);
                    horizontal = 1;
                    vertical = 1;
                } else {
                    continue;
                }
                // Each branch reaching here has set codes and sizes for both axes. The measured
                // size resolves both run dimensions and marks the widget measured.
                measure(horizontal, w, vertical, h, widget);
                widget.horizontalRun.dimension.resolve(widget.getWidth());
                widget.verticalRun.dimension.resolve(widget.getHeight());
                widget.measured = true;
            }
        }
    }

    /**
     * Rebuilds runs and groups from scratch. A guideline contributes only a GuidelineReference,
     * never its axis runs. Other children add their axis runs, except on a chained axis, where the
     * widget's ChainRun is created once and gathered into a set, so a run object reached from
     * several widgets is added once. A Barrier also adds a HelperReferences.
     */
    public final void buildRuns() {
        ArrayList runs = this.runs;
        runs.clear();
        ConstraintWidgetContainer root = this.root;
        // The root's runs are cleared and listed first, but are excluded from apply below.
        root.horizontalRun.clear();
        root.verticalRun.clear();
        runs.add(root.horizontalRun);
        runs.add(root.verticalRun);
        HashSet linearRuns = null;
        for (ConstraintWidget widget : root.mChildren) {
            WidgetRun run;
            if (widget instanceof Guideline) {
                run = new GuidelineReference(widget);
            } else {
                if (widget.isInHorizontalChain()) {
                    if (widget.horizontalChainRun == null) {
                        widget.horizontalChainRun = new ChainRun(widget, 0);
                    }
                    if (linearRuns == null) {
                        linearRuns = new HashSet();
                    }
                    linearRuns.add(widget.horizontalChainRun);
                } else {
                    runs.add(widget.horizontalRun);
                }
                if (widget.isInVerticalChain()) {
                    if (widget.verticalChainRun == null) {
                        widget.verticalChainRun = new ChainRun(widget, 1);
                    }
                    if (linearRuns == null) {
                        linearRuns = new HashSet();
                    }
                    linearRuns.add(widget.verticalChainRun);
                } else {
                    runs.add(widget.verticalRun);
                }
                if (widget instanceof Barrier) {
                    run = new HelperReferences(widget);
                } else {
                    continue;
                }
            }
            runs.add(run);
        }
        // Chain runs follow all widget runs; their order among themselves follows HashSet
        // iteration and is unspecified.
        if (linearRuns != null) {
            runs.addAll(linearRuns);
        }
        // Every run is cleared before the first apply, so no clear runs after another run's apply
        // in the same rebuild.
        for (WidgetRun widgetRun : (ArrayList<WidgetRun>) runs) {
            widgetRun.clear();
        }
        for (WidgetRun widgetRun : (ArrayList<WidgetRun>) runs) {
            if (widgetRun.widget != root) {
                widgetRun.apply();
            }
        }
        // Groups are seeded from container, not root, and collectGroup skips the container's runs,
        // so those runs never join a group.
        ArrayList groups = this.groups;
        groups.clear();
        ConstraintWidget container = this.container;
        collectTargets(container.horizontalRun, 0, groups);
        collectTargets(container.verticalRun, 1, groups);
        this.needsRebuild = false;
    }

    /**
     * Returns the largest span over all groups for one orientation, as an int. A group whose first
     * run is on the other axis, or is a chain of the other orientation, counts as 0. Because max
     * starts at 0, the result is never negative, and it is 0 with no groups.
     */
    public final int computeMaxSpan(ConstraintWidgetContainer layout, int orientation) {
        ArrayList groups = this.groups;
        int size = groups.size();
        long max = 0L;
        for (int i = 0; i < size; i++) {
            RunGroup group = ((RunGroup) groups.get(i));
            WidgetRun run = group.firstRun;
            long span;
            if (run instanceof ChainRun ? ((ChainRun) run).orientation != orientation : (orientation == 0 ? !(run instanceof HorizontalWidgetRun) : !(run instanceof VerticalWidgetRun))) {
                span = 0L;
            } else {
                WidgetRun targetRun = orientation == 0 ? layout.horizontalRun : layout.verticalRun;
                DependencyNode targetStartNode = targetRun.start;
                DependencyNode targetEndNode = targetRun.end;
                // The four cases below depend on whether the group's first run targets the
                // layout's start node, its end node, both, or neither.
                boolean referencesTargetStart = run.start.targets.contains(targetStartNode);
                boolean referencesTargetEnd = run.end.targets.contains(targetEndNode);
                long dimension = run.getWrapDimension();
                DependencyNode startNode = run.start;
                DependencyNode endNode = run.end;
                // Tied to both sides, the forward reach from start and the backward reach from end
                // are combined using the bias. For example, with all margins 0, reaches 100 and
                // -100, wrap 60 and bias 0.5 give both bases 40 and base 160, so startBase is 80 +
                // 60 + 80 = 220 and the span is 220.
                if (referencesTargetStart && referencesTargetEnd) {
                    long startMaxPos = traverse(startNode, 0, true);
                    long endMaxNeg = traverse(endNode, 0, false);
                    long startPosBase = startMaxPos - dimension;
                    if (startPosBase >= -endNode.margin) {
                        startPosBase += endNode.margin;
                    }
                    long startNegBase = (-endMaxNeg) - dimension - startNode.margin;
                    if (startNegBase >= startNode.margin) {
                        startNegBase -= startNode.margin;
                    }
                    float bias;
                    ConstraintWidget wd = run.widget;
                    if (orientation == 0) {
                        bias = wd.getHorizontalBiasPercent();
                    } else if (orientation == 1) {
                        bias = wd.getVerticalBiasPercent();
                    } else {
                        bias = -1.0f;
                    }
                    long base = 0L;
                    // With a bias of 0 or below, including the -1 used for other orientations,
                    // base stays 0 and the span reduces to the wrap size plus the start margin
                    // minus the end margin.
                    if (bias > 0.0f) {
                        base = (long) (startPosBase / (1.0f - bias) + startNegBase / bias);
                    }
                    long startBase = (long) ((base * bias) + 0.5f) + dimension + (long) ((base * (1.0f - bias)) + 0.5f);
                    span = startNode.margin + startBase - endNode.margin;
                } else if (referencesTargetStart) {
                    long startMaxPos = traverse(startNode, startNode.margin, true);
                    span = Math.max(startMaxPos, startNode.margin + dimension);
                } else if (!referencesTargetEnd) {
                    span = (run.getWrapDimension() + startNode.margin) - endNode.margin;
                } else {
                    // End only: the mirror of the start case, using the backward reach negated to
                    // a positive length.
                    long endMaxNeg = traverse(endNode, endNode.margin, false);
                    span = Math.max(-endMaxNeg, (-endNode.margin) + dimension);
                }
            }
            max = Math.max(max, span);
        }
        return (int) max;
    }

    /**
     * Seeds groups from one of the container's runs. Each dependency of its start and end nodes,
     * or the matching start or end node of a dependent WidgetRun, starts collectGroup with no
     * parent. A new group therefore opens for each seed whose run is ungrouped and is not one of
     * the container's runs. With orientation 1, run must be a VerticalWidgetRun, since its
     * baseline dependencies are read too.
     */
    public final void collectTargets(WidgetRun run, int orientation, ArrayList groups) {
        for (Dependency target : run.start.dependencies) {
            DependencyNode targetNode;
            if (target instanceof DependencyNode) {
                targetNode = (DependencyNode) target;
            } else if (target instanceof WidgetRun) {
                targetNode = ((WidgetRun) target).start;
            } else {
                continue;
            }
            collectGroup(targetNode, orientation, groups, null);
        }
        for (Dependency target : run.end.dependencies) {
            DependencyNode targetNode;
            if (target instanceof DependencyNode) {
                targetNode = (DependencyNode) target;
            } else if (target instanceof WidgetRun) {
                targetNode = ((WidgetRun) target).end;
            } else {
                continue;
            }
            collectGroup(targetNode, orientation, groups, null);
        }
        if (orientation == 1) {
            for (Dependency target : ((VerticalWidgetRun) run).baseline.dependencies) {
                if (target instanceof DependencyNode) {
                    collectGroup((DependencyNode) target, orientation, groups, null);
                }
            }
        }
    }

    /**
     * Codes are DimensionBehaviour ordinals plus one and must lie between 1 and the number of
     * constants, or values() indexing throws. The widget's width, height, baseline flag and
     * baseline distance are overwritten with the measurer's result.
     */
    public final void measure(int horizontalBehavior, int horizontalDimension, int verticalBehavior, int verticalDimension, ConstraintWidget layout) {
        BasicMeasure.Measure request = this.runner;
        request.horizontalBehavior = DimensionBehaviour.values()[horizontalBehavior - 1];
        request.horizontalDimension = horizontalDimension;
        request.verticalBehavior = DimensionBehaviour.values()[verticalBehavior - 1];
        request.verticalDimension = verticalDimension;
        this.system.measure(layout, request);
        layout.setWidth(request.measuredWidth);
        layout.setHeight(request.measuredHeight);
        layout.setHasBaseline(request.measuredHasBaseline);
        layout.setBaselineDistance(request.measuredBaseline);
    }

    /**
     * Measures still-unmeasured children of container only when at least one axis is already
     * resolved. With both axes resolved, both are measured as fixed. With one resolved and the
     * other wrapping, the other is measured as wrap: a code-3 axis then only records its wrap
     * value and leaves the widget unmeasured, while a code-2 axis is resolved to the measured
     * size. Children with neither axis resolved are left untouched.
     */
    public final void resolveDimensions() {
        for (ConstraintWidget layout : container.mChildren) {
            if (!layout.measured) {
                int dx = layout.mListDimensionBehaviors[0].ordinal() + 1;
                int dy = layout.mListDimensionBehaviors[1].ordinal() + 1;
                int horizontal = layout.mMatchConstraintDefaultWidth;
                int vertical = layout.mMatchConstraintDefaultHeight;
                // && binds tighter than ||, so this means code 2, or code 3 with type 1.
                boolean verticalWraps = dy == 2 || dy == 3 && vertical == 1;
                boolean horizontalWraps = dx == 2 || dx == 3 && horizontal == 1;
                boolean horizontalResolved = layout.horizontalRun.dimension.resolved;
                boolean verticalResolved = layout.verticalRun.dimension.resolved;
                if (horizontalResolved && verticalResolved) {
                    measure(1, layout.horizontalRun.dimension.value, 1, layout.verticalRun.dimension.value, layout);
                    layout.measured = true;
                } else if (horizontalResolved && verticalWraps) {
                    measure(1, layout.horizontalRun.dimension.value, 2, layout.verticalRun.dimension.value, layout);
                    if (dy == 3) {
                        layout.verticalRun.dimension.wrapValue = layout.getHeight();
                    } else {
                        layout.verticalRun.dimension.resolve(layout.getHeight());
                        layout.measured = true;
                    }
                } else if (verticalResolved && horizontalWraps) {
                    measure(2, layout.horizontalRun.dimension.value, 1, layout.verticalRun.dimension.value, layout);
                    if (dx == 3) {
                        layout.horizontalRun.dimension.wrapValue = layout.getWidth();
                    } else {
                        layout.horizontalRun.dimension.resolve(layout.getWidth());
                        layout.measured = true;
                    }
                }
                // Only widgets that became measured in this loop get their baseline resolved,
                // using the distance stored by the last measure.
                if (layout.measured && layout.verticalRun.baselineDimension != null) {
                    layout.verticalRun.baselineDimension.resolve(layout.getBaselineDistance());
                }
            }
        }
    }

    // RunGroup's own walks (traverseStart/traverseEnd) are private. Following dependencies and the
    // run itself: toEnd gives the farthest end position reached from node, otherwise the nearest
    // start position.
    private static long traverse(DependencyNode node, long startPosition, boolean toEnd) {
        // A HelperReferences run ends the walk at the position it was reached with.
        WidgetRun run = node.run;
        if (run instanceof HelperReferences) {
            return startPosition;
        }
        long position = startPosition;
        // Links into other runs are followed, each adding the target's margin; links back into
        // this run are skipped, because crossing the run is handled once below.
        for (Dependency dependency : node.dependencies) {
            if (dependency instanceof DependencyNode && ((DependencyNode) dependency).run != run) {
                DependencyNode next = (DependencyNode) dependency;
                long reached = traverse(next, startPosition + next.margin, toEnd);
                position = toEnd ? Math.max(position, reached) : Math.min(position, reached);
            }
        }
        // The run is crossed by its wrap size only from its entry side, start going forward or end
        // going backward. For example, going forward from position 0 with wrap 100 and end margin
        // -8 gives an edge of 108.
        if (node == (toEnd ? run.start : run.end)) {
            long dimension = toEnd ? run.getWrapDimension() : -run.getWrapDimension();
            DependencyNode other = toEnd ? run.end : run.start;
            long reached = traverse(other, startPosition + dimension, toEnd);
            long edge = startPosition + dimension - other.margin;
            position = toEnd ? Math.max(position, Math.max(reached, edge)) : Math.min(position, Math.min(reached, edge));
        }
        return position;
    }
}
