/*
 * Drives LayoutSolver over hand-built constraint widgets with a stub measurer, so every wrapped
 * size is known beforehand and the results can be checked as exact sums. The first test fills
 * every solver field before calling buildRuns and resolveChains. The second sets only runner and
 * system and calls resolveChains alone.
 */
package androidx.constraintlayout.solver.widgets.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.constraintlayout.solver.widgets.ConstraintAnchor;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

import java.util.ArrayList;

import org.junit.Test;

public class LayoutSolverTest {

    /** Fixed sizes come back as asked; a wrapped axis measures as 60 wide, 30 high. */
    static final class Measurer implements BasicMeasure.Measurer {
        @Override
        public void measure(ConstraintWidget widget, BasicMeasure.Measure m) {
            // Any non-FIXED behaviour, WRAP_CONTENT and MATCH_CONSTRAINT alike, measures 60 by 30.
            // That is why the second test's stretched axes come out as 60 and 30.
            m.measuredWidth = m.horizontalBehavior == DimensionBehaviour.FIXED ? m.horizontalDimension : 60;
            m.measuredHeight = m.verticalBehavior == DimensionBehaviour.FIXED ? m.verticalDimension : 30;
        }

        @Override
        public void didMeasures() {
        }
    }

    @Test
    public void wrapSizeOfFixedThenWrappedWidget() {
        ConstraintWidgetContainer container = new ConstraintWidgetContainer(0, 0, 500, 500);
        // Both axes wrap, and the spans expected below, 178 and 85, are far under the 500 by 500
        // the container was built with.
        container.setHorizontalDimensionBehaviour(DimensionBehaviour.WRAP_CONTENT);
        container.setVerticalDimensionBehaviour(DimensionBehaviour.WRAP_CONTENT);
        // fixed: 100 x 50, 10 from the left edge and 5 from the top
        ConstraintWidget fixed = new ConstraintWidget(100, 50);
        // wrapped: 8 right of fixed, just below it
        ConstraintWidget wrapped = new ConstraintWidget();
        wrapped.setHorizontalDimensionBehaviour(DimensionBehaviour.WRAP_CONTENT);
        wrapped.setVerticalDimensionBehaviour(DimensionBehaviour.WRAP_CONTENT);
        container.add(fixed);
        container.add(wrapped);
        fixed.connect(ConstraintAnchor.Type.LEFT, container, ConstraintAnchor.Type.LEFT, 10);
        fixed.connect(ConstraintAnchor.Type.TOP, container, ConstraintAnchor.Type.TOP, 5);
        wrapped.connect(ConstraintAnchor.Type.LEFT, fixed, ConstraintAnchor.Type.RIGHT, 8);
        wrapped.connect(ConstraintAnchor.Type.TOP, fixed, ConstraintAnchor.Type.BOTTOM, 0);

        LayoutSolver solver = new LayoutSolver();
        solver.container = container;
        solver.root = container;
        solver.runs = new ArrayList();
        solver.groups = new ArrayList();
        solver.runner = new BasicMeasure.Measure();
        solver.system = new Measurer();

        solver.buildRuns();
        solver.resolveChains(container);

        // Both widgets must be marked measured, so the stub has to have been reached for each of
        // them.
        assertTrue(fixed.measured);
        assertTrue(wrapped.measured);
        assertEquals(60, wrapped.getWidth());
        // Left margin 10, fixed width 100, gap 8 and wrapped width 60 chain across to 178.
        assertEquals(10 + 100 + 8 + 60, solver.computeMaxSpan(container, 0));
        // Top margin 5, fixed height 50 and wrapped height 30 stack down to 85, since wrapped sits
        // at fixed's bottom with no gap.
        assertEquals(5 + 50 + 30, solver.computeMaxSpan(container, 1));
    }

    /** A stretched axis held on one side only wraps; the other axis keeps its fixed size. */
    @Test
    public void aStretchedAxisWithOneAnchorWrapsAndTheFixedAxisStays() {
        ConstraintWidgetContainer container = new ConstraintWidgetContainer(0, 0, 500, 500);
        ConstraintWidget wide = new ConstraintWidget(0, 50);
        wide.setHorizontalDimensionBehaviour(DimensionBehaviour.MATCH_CONSTRAINT);
        ConstraintWidget tall = new ConstraintWidget(100, 0);
        tall.setVerticalDimensionBehaviour(DimensionBehaviour.MATCH_CONSTRAINT);
        container.add(wide);
        container.add(tall);
        // Only LEFT is connected, so the stretched width has no right edge to fill to and takes
        // the measurer's 60.
        wide.connect(ConstraintAnchor.Type.LEFT, container, ConstraintAnchor.Type.LEFT, 0);
        // tall likewise has only TOP, so its stretched height becomes 30 while its fixed width of
        // 100 stays.
        tall.connect(ConstraintAnchor.Type.TOP, container, ConstraintAnchor.Type.TOP, 0);

        LayoutSolver solver = new LayoutSolver();
        solver.runner = new BasicMeasure.Measure();
        solver.system = new Measurer();
        solver.resolveChains(container);

        assertEquals(60, wide.getWidth());
        assertEquals(50, wide.getHeight());
        assertEquals(100, tall.getWidth());
        assertEquals(30, tall.getHeight());
    }
}
