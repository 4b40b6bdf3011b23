package app.layout.solver;

import java.util.ArrayList;
import java.util.HashSet;

import app.layout.system.LinearSystem;
import app.layout.widget.Barrier;
import app.layout.widget.ConstraintAnchor;
import app.layout.widget.Guideline;
import app.layout.widget.LayoutWidget;
import app.layout.widget.LayoutWidgetContainer;

public final class LayoutSolver {
    public LayoutWidgetContainer container;
    public LayoutWidgetContainer root;
    public ArrayList runs;
    public ArrayList groups;
    public ChainMeasurer runner;
    public LinearSystem system;
    public boolean optimized;
    public boolean needsRebuild;

    /**
     * Flood-fills every run reachable from node, through targets and dependents, into one
     * RunGroup. A run that already holds a group stops the walk, which also ends cycles, so each
     * run joins at most one group. Recursion depth grows with the length of a connected path.
     */
    public final void collectGroup(DependencyNode node, int orientation, ArrayList groups, RunGroup parentGroup) {
        WidgetRun run = node.run;
        if (run.group != null) {
            return;
        }
        LayoutWidget layout = this.container;
        // The container's own runs are never grouped; otherwise everything attached to the parent
        // would merge into one group.
        if (run == layout.horizontalRun || run == layout.verticalRun) {
            return;
        }
        // A null parent starts a new group rooted at the first run reached.
        if (parentGroup == null) {
            parentGroup = new RunGroup();
            parentGroup.root = null;
            parentGroup.runs = new ArrayList();
            parentGroup.root = run;
            groups.add(parentGroup);
        }
        run.group = parentGroup;
        parentGroup.runs.add(run);
        for (DependencyTarget target : run.start.targets) {
            if (target instanceof DependencyNode) {
                collectGroup((DependencyNode) target, orientation, groups, parentGroup);
            }
        }
        for (DependencyTarget target : run.end.targets) {
            if (target instanceof DependencyNode) {
                collectGroup((DependencyNode) target, orientation, groups, parentGroup);
            }
        }
        // Center nodes are followed as well, but only for orientation 1.
        if (orientation == 1 && (run instanceof CenterRun)) {
            for (DependencyTarget target : ((CenterRun) run).centerNode.targets) {
                if (target instanceof DependencyNode) {
                    collectGroup((DependencyNode) target, orientation, groups, parentGroup);
                }
            }
        }
        for (DependencyNode dependent : run.start.dependents) {
            collectGroup(dependent, orientation, groups, parentGroup);
        }
        for (DependencyNode dependent : run.end.dependents) {
            collectGroup(dependent, orientation, groups, parentGroup);
        }
        if (orientation == 1 && (run instanceof CenterRun)) {
            for (DependencyNode dependent : ((CenterRun) run).centerNode.dependents) {
                collectGroup(dependent, orientation, groups, parentGroup);
            }
        }
    }

    // Measures every child whose size can be settled directly from its own and its parent's behaviours.
    public final void resolveChains(LayoutWidgetContainer layout) {
        for (LayoutWidget widget : layout.children) {
            int horizontal = widget.dimensionBehaviors[0];
            int vertical = widget.dimensionBehaviors[1];
            // Visibility 8 is marked resolved without measuring.
            if (widget.visibility == 8) {
                widget.resolved = true;
            } else {
                // A weight below 1 on a behaviour-3 axis switches that axis to match mode 2.
                if (widget.horizontalWeight < 1.0f && horizontal == 3) {
                    widget.horizontalMatch = 2;
                }
                if (widget.verticalWeight < 1.0f && vertical == 3) {
                    widget.verticalMatch = 2;
                }
                // With a positive ratio, match mode 3 goes to the behaviour-3 axis whose other
                // axis is 1 or 2. When both axes are 3, each axis still at 0 gets it.
                if (widget.dimensionRatio > 0.0f) {
                    if (horizontal == 3 && (vertical == 2 || vertical == 1)) {
                        widget.horizontalMatch = 3;
                    } else if (vertical == 3 && (horizontal == 2 || horizontal == 1)) {
                        widget.verticalMatch = 3;
                    } else if (horizontal == 3 && vertical == 3) {
                        if (widget.horizontalMatch == 0) {
                            widget.horizontalMatch = 3;
                        }
                        if (widget.verticalMatch == 0) {
                            widget.verticalMatch = 3;
                        }
                    }
                }
                ConstraintAnchor start = widget.leftAnchor;
                ConstraintAnchor end = widget.rightAnchor;
                // Match mode 1 needs anchors on both sides. Otherwise the axis is treated as
                // behaviour 2, and the run records this demoted value.
                if (horizontal == 3 && widget.horizontalMatch == 1 && (start.target == null || end.target == null)) {
                    horizontal = 2;
                }
                ConstraintAnchor top = widget.topAnchor;
                ConstraintAnchor bottom = widget.bottomAnchor;
                if (vertical == 3 && widget.verticalMatch == 1 && (top.target == null || bottom.target == null)) {
                    vertical = 2;
                }
                widget.horizontalRun.dimensionBehavior = horizontal;
                widget.horizontalRun.matchConstraint = widget.horizontalMatch;
                widget.verticalRun.dimensionBehavior = vertical;
                widget.verticalRun.matchConstraint = widget.verticalMatch;
                int w;
                int h;
                if ((horizontal == 4 || horizontal == 1 || horizontal == 2) && (vertical == 4 || vertical == 1 || vertical == 2)) {
                    w = widget.getWidth();
                    if (horizontal == 4) {
                        // Example: parent width 400 with margins 16 and 8 gives 376. The axis then
                        // counts as behaviour 1.
                        w = (layout.getWidth() - start.margin) - end.margin;
                        horizontal = 1;
                    }
                    h = widget.getHeight();
                    if (vertical == 4) {
                        h = (layout.getHeight() - top.margin) - bottom.margin;
                        vertical = 1;
                    }
                } else if (horizontal == 3 && (vertical == 2 || vertical == 1)) {
                    if (widget.horizontalMatch == 3) {
                        if (vertical == 2) {
                            measure(2, 0, 2, 0, widget);
                        }
                        h = widget.getHeight();
                        // Adding 0.5 before truncating rounds to nearest for non-negative sizes:
                        // height 101 and ratio 1.5 give 152.
                        w = (int) ((h * widget.dimensionRatio) + 0.5f);
                        horizontal = 1;
                        vertical = 1;
                    } else if (widget.horizontalMatch == 1) {
                        // The measured width is only a size hint; the widget stays unresolved for
                        // resolveDimensions.
                        measure(2, 0, vertical, 0, widget);
                        widget.horizontalRun.dimension.size = widget.getWidth();
                        continue;
                    } else if (widget.horizontalMatch == 2) {
                        int parentHorizontal = layout.dimensionBehaviors[0];
                        // A percentage needs a parent axis of behaviour 1 or 4; otherwise the
                        // widget waits. Example: weight 0.5 of width 300 gives 150.
                        if (parentHorizontal != 1 && parentHorizontal != 4) {
                            continue;
                        }
                        w = (int) ((widget.horizontalWeight * layout.getWidth()) + 0.5f);
                        h = widget.getHeight();
                        horizontal = 1;
                    } else if (widget.anchors[0].target == null || widget.anchors[1].target == null) {
                        h = 0;
                        w = 0;
                        horizontal = 2;
                    } else {
                        continue;
                    }
                } else if (vertical == 3 && (horizontal == 2 || horizontal == 1)) {
                    if (widget.verticalMatch == 3) {
                        if (horizontal == 2) {
                            measure(2, 0, 2, 0, widget);
                        }
                        w = widget.getWidth();
                        float r = widget.dimensionRatio;
                        // Side -1 inverts the ratio: width 200 and ratio 2 give height 100.
                        if (widget.dimensionRatioSide == -1) {
                            r = 1.0f / r;
                        }
                        h = (int) ((w * r) + 0.5f);
                        horizontal = 1;
                        vertical = 1;
                    } else if (widget.verticalMatch == 1) {
                        measure(horizontal, 0, 2, 0, widget);
                        widget.verticalRun.dimension.size = widget.getHeight();
                        continue;
                    } else if (widget.verticalMatch == 2) {
                        int parentVertical = layout.dimensionBehaviors[1];
                        if (parentVertical != 1 && parentVertical != 4) {
                            continue;
                        }
                        w = widget.getWidth();
                        h = (int) ((widget.verticalWeight * layout.getHeight()) + 0.5f);
                        vertical = 1;
                    } else if (widget.anchors[2].target == null || widget.anchors[3].target == null) {
                        h = 0;
                        w = 0;
                        horizontal = 2;
                    } else {
                        continue;
                    }
                } else if (horizontal == 3 && vertical == 3) {
                    if (widget.horizontalMatch == 1 || widget.verticalMatch == 1) {
                        measure(2, 0, 2, 0, widget);
                        widget.horizontalRun.dimension.size = widget.getWidth();
                        widget.verticalRun.dimension.size = widget.getHeight();
                        continue;
                    }
                    int parentHorizontal = layout.dimensionBehaviors[0];
                    int parentVertical = layout.dimensionBehaviors[1];
                    // Both axes resolve here only as percentages of a parent whose behaviour is
                    // exactly 1 on both axes. A parent behaviour of 4 does not qualify.
                    if (widget.verticalMatch != 2 || widget.horizontalMatch != 2 || parentHorizontal != 1 || parentVertical != 1) {
                        continue;
                    }
                    w = (int) ((widget.horizontalWeight * layout.getWidth()) + 0.5f);
                    h = (int) ((widget.verticalWeight * layout.getHeight()) + 0.5f);
                    horizontal = 1;
                    vertical = 1;
                } else {
                    continue;
                }
                // Reaching here, both runs resolve to the measured size and the widget is done.
                measure(horizontal, w, vertical, h, widget);
                widget.horizontalRun.dimension.resolve(widget.getWidth());
                widget.verticalRun.dimension.resolve(widget.getHeight());
                widget.resolved = true;
            }
        }
    }

    /**
     * Rebuilds the run list and the groups from scratch, then clears needsRebuild.
     */
    public final void buildRuns() {
        ArrayList runs = this.runs;
        runs.clear();
        LayoutWidgetContainer root = this.root;
        root.horizontalRun.reset();
        root.verticalRun.reset();
        // The root's runs come first; the root is never updated below.
        runs.add(root.horizontalRun);
        runs.add(root.verticalRun);
        HashSet linearRuns = null;
        for (LayoutWidget widget : root.children) {
            WidgetRun run;
            // A guideline contributes a single GuidelineRun. Its widget's own runs are reset but
            // not listed.
            if (widget instanceof Guideline) {
                run = new GuidelineRun(widget);
                widget.horizontalRun.reset();
                widget.verticalRun.reset();
                run.orientation = ((Guideline) widget).orientation;
            } else {
                // A widget in a chain gets one ChainRun per axis, created once and reused. A set
                // keeps each from being added twice, and all chain runs go after the others.
                if (widget.isHorizontalChain()) {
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
                if (widget.isVerticalChain()) {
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
                // A barrier lists its axis runs and also a BarrierRun.
                if (widget instanceof Barrier) {
                    run = new BarrierRun(widget);
                } else {
                    continue;
                }
            }
            runs.add(run);
        }
        if (linearRuns != null) {
            runs.addAll(linearRuns);
        }
        // Every run is reset before any update, so update never sees state left from the previous
        // build.
        for (WidgetRun widgetRun : (ArrayList<WidgetRun>) runs) {
            widgetRun.reset();
        }
        for (WidgetRun widgetRun : (ArrayList<WidgetRun>) runs) {
            if (widgetRun.widget != root) {
                widgetRun.update();
            }
        }
        ArrayList groups = this.groups;
        groups.clear();
        LayoutWidget container = this.container;
        // The container's vertical run must be a CenterRun; collectTargets casts it for
        // orientation 1.
        collectTargets(container.horizontalRun, 0, groups);
        collectTargets(container.verticalRun, 1, groups);
        this.needsRebuild = false;
    }

    /**
     * Returns the largest extent over groups rooted on this axis, or 0 with no groups. It is
     * accumulated as a long but cast to int on return, so values beyond int range wrap.
     */
    public final int computeMaxSpan(LayoutWidgetContainer layout, int orientation) {
        ArrayList groups = this.groups;
        int size = groups.size();
        long max = 0L;
        for (int i = 0; i < size; i++) {
            RunGroup group = ((RunGroup) groups.get(i));
            WidgetRun run = group.root;
            long span;
            // Only groups whose root belongs to this axis count: a ChainRun by its own
            // orientation, otherwise a HorizontalRun for 0 or a CenterRun for 1.
            if (run instanceof ChainRun ? ((ChainRun) run).orientation != orientation : (orientation == 0 ? !(run instanceof HorizontalRun) : !(run instanceof CenterRun))) {
                span = 0L;
            } else {
                WidgetRun targetRun = orientation == 0 ? layout.horizontalRun : layout.verticalRun;
                DependencyNode targetStartNode = targetRun.start;
                DependencyNode targetEndNode = targetRun.end;
                boolean referencesTargetStart = run.start.dependents.contains(targetStartNode);
                boolean referencesTargetEnd = run.end.dependents.contains(targetEndNode);
                long dimension = run.getDimension();
                DependencyNode startNode = run.start;
                DependencyNode endNode = run.end;
                // When tied to both parent edges, the extent on each side of the run is spread by
                // the bias. Bias 0 leaves base at 0, so span is start offset plus dimension minus
                // end offset.
                if (referencesTargetStart && referencesTargetEnd) {
                    long startMaxPos = RunGroup.computeMaxStart(startNode, 0);
                    long endMaxNeg = RunGroup.computeMaxEnd(endNode, 0);
                    long startPosBase = startMaxPos - dimension;
                    if (startPosBase >= -endNode.offset) {
                        startPosBase += endNode.offset;
                    }
                    long startNegBase = (-endMaxNeg) - dimension - startNode.offset;
                    if (startNegBase >= startNode.offset) {
                        startNegBase -= startNode.offset;
                    }
                    float bias;
                    LayoutWidget wd = run.widget;
                    if (orientation == 0) {
                        bias = wd.horizontalBias;
                    } else if (orientation == 1) {
                        bias = wd.verticalBias;
                    } else {
                        // Orientations other than 0 and 1 get bias -1, which also keeps base at 0.
                        bias = -1.0f;
                    }
                    long base = 0L;
                    if (bias > 0.0f) {
                        base = (long) (startPosBase / (1.0f - bias) + startNegBase / bias);
                    }
                    long startBase = (long) ((base * bias) + 0.5f) + dimension + (long) ((base * (1.0f - bias)) + 0.5f);
                    span = startNode.offset + startBase - endNode.offset;
                } else if (referencesTargetStart) {
                    long startMaxPos = RunGroup.computeMaxStart(startNode, startNode.offset);
                    span = Math.max(startMaxPos, startNode.offset + dimension);
                } else if (!referencesTargetEnd) {
                    span = (run.getDimension() + startNode.offset) - endNode.offset;
                } else {
                    // Mirror of the start-only case, with end distances negated.
                    long endMaxNeg = RunGroup.computeMaxEnd(endNode, endNode.offset);
                    span = Math.max(-endMaxNeg, (-endNode.offset) + dimension);
                }
            }
            max = Math.max(max, span);
        }
        return (int) max;
    }

    /**
     * Starts a fresh group for every run reachable from this run's edges. A WidgetRun target is
     * entered at the matching edge.
     */
    public final void collectTargets(WidgetRun run, int orientation, ArrayList groups) {
        for (DependencyTarget target : run.start.targets) {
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
        for (DependencyTarget target : run.end.targets) {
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
        // For orientation 1, run must be a CenterRun.
        if (orientation == 1) {
            for (DependencyTarget target : ((CenterRun) run).centerNode.targets) {
                if (target instanceof DependencyNode) {
                    collectGroup((DependencyNode) target, orientation, groups, null);
                }
            }
        }
    }

    /**
     * Fills the single shared request object, so calls must not overlap. Results are copied onto
     * the widget.
     */
    public final void measure(int horizontalBehavior, int horizontalDimension, int verticalBehavior, int verticalDimension, LayoutWidget layout) {
        ChainMeasurer request = this.runner;
        request.horizontalBehavior = horizontalBehavior;
        request.horizontalSize = horizontalDimension;
        request.verticalBehavior = verticalBehavior;
        request.verticalSize = verticalDimension;
        this.system.measure(layout, request);
        layout.setMeasuredWidth(request.measuredWidth);
        layout.setMeasuredHeight(request.measuredHeight);
        layout.hasBaseline = request.measuredHasBaseline;
        layout.setBaseline(request.measuredBaseline);
    }

    public final void resolveDimensions() {
        // Second pass over the children that resolveChains left unresolved.
        for (LayoutWidget layout : container.children) {
            if (!layout.resolved) {
                int dx = layout.dimensionBehaviors[0];
                int dy = layout.dimensionBehaviors[1];
                int horizontal = layout.horizontalMatch;
                int vertical = layout.verticalMatch;
                // An axis wraps when its behaviour is 2, or 3 with match mode 1.
                boolean verticalWraps = dy == 2 || dy == 3 && vertical == 1;
                boolean horizontalWraps = dx == 2 || dx == 3 && horizontal == 1;
                boolean horizontalResolved = layout.horizontalRun.dimension.resolved;
                boolean verticalResolved = layout.verticalRun.dimension.resolved;
                if (horizontalResolved && verticalResolved) {
                    measure(1, layout.horizontalRun.dimension.value, 1, layout.verticalRun.dimension.value, layout);
                    layout.resolved = true;
                } else if (horizontalResolved && verticalWraps) {
                    measure(1, layout.horizontalRun.dimension.value, 2, layout.verticalRun.dimension.value, layout);
                    // On a behaviour-3 axis the measured height is only a size hint, and the
                    // widget stays unresolved.
                    if (dy == 3) {
                        layout.verticalRun.dimension.size = layout.getHeight();
                    } else {
                        layout.verticalRun.dimension.resolve(layout.getHeight());
                        layout.resolved = true;
                    }
                } else if (verticalResolved && horizontalWraps) {
                    measure(2, layout.horizontalRun.dimension.value, 1, layout.verticalRun.dimension.value, layout);
                    if (dx == 3) {
                        layout.horizontalRun.dimension.size = layout.getWidth();
                    } else {
                        layout.horizontalRun.dimension.resolve(layout.getWidth());
                        layout.resolved = true;
                    }
                }
                // Once the widget is resolved, the vertical run's dependent dimension is resolved
                // with the widget's dimensionShift.
                if (layout.resolved && layout.verticalRun.dimensionDependency != null) {
                    layout.verticalRun.dimensionDependency.resolve(layout.dimensionShift);
                }
            }
        }
    }
}
