/*
 * Layout parameters for a coordinator layout child: gravity, anchor, keyline, inset edges,
 * per-child touch and nested-scroll blocking flags, and an optional behavior object. The attribute
 * constructor reads these values from XML. When a behavior class name is given, it resolves the
 * name to a full class name and builds the behavior reflectively, reusing constructors cached in
 * CoordinatorLayout.sConstructors. It then passes this params object to the behavior through
 * attachLayoutParams. The other constructors only pass their argument to the superclass, so the
 * fields declared here keep their defaults.
 */
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.R;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import app.coordinator.CoordinatorBehavior;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {

    public CoordinatorBehavior behavior;
    public boolean hasBehavior = false;
    public boolean touchBlocked;
    public boolean touchInterceptEnabled;
    public boolean nestedScrollBlocked;
    public boolean nestedScrollInterceptEnabled;

    public int gravity = Gravity.NO_GRAVITY;
    public int anchorGravity = Gravity.NO_GRAVITY;
    /**
     * -1 means no keyline; the XML read below uses the same default.
     */
    public int keyline = -1;
    public int anchorId = View.NO_ID;
    public int insetEdge = Gravity.NO_GRAVITY;
    public int dodgeInsetEdges = Gravity.NO_GRAVITY;
    public View dependentView;
    public View anchorView;
    public int offsetX;
    public int offsetY;
    /**
     * Allocated once per params object so it can be reused without allocating.
     */
    public final Rect scratchRect = new Rect();

    public CoordinatorLayoutParams() {
        super(-2, -2);
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams p) {
        super((ViewGroup.MarginLayoutParams) p);
    }

    @SuppressWarnings("unchecked")
    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index, so these numbers must follow the order of
        // R.styleable.CoordinatorLayout_Layout: 0 gravity, 1 anchor, 2 anchor gravity, 3 behavior,
        // 4 dodge edges, 5 inset edge, 6 keyline.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoordinatorLayout_Layout);
        gravity = a.getInteger(0, Gravity.NO_GRAVITY);
        anchorId = a.getResourceId(1, -1);
        anchorGravity = a.getInteger(2, Gravity.NO_GRAVITY);
        keyline = a.getInteger(6, -1);
        insetEdge = a.getInt(5, 0);
        dodgeInsetEdges = a.getInt(4, 0);
        // True whenever the attribute is present, even if it is empty; in that case the check
        // below is skipped and behavior stays null.
        hasBehavior = a.hasValue(3);
        if (hasBehavior) {
            String cls = a.getString(3);
            String rootPackage = CoordinatorLayout.WIDGET_PACKAGE_NAME;
            CoordinatorBehavior behavior = null;
            if (!TextUtils.isEmpty(cls)) {
                String fullCls = cls;
                // Name resolution: ".Foo" gets the app package as a prefix, "Foo" with no dot gets
                // the widget package, and "a.b.Foo" is used as written.
                if (cls.startsWith(".")) {
                    fullCls = context.getPackageName() + cls;
                } else if (cls.indexOf('.') < 0 && !TextUtils.isEmpty(rootPackage)) {
                    fullCls = rootPackage + '.' + cls;
                }
                try {
                    Constructor<CoordinatorBehavior> c;
                    // Constructors are cached by full class name, so each behavior class is looked
                    // up by reflection only once; the map is created on first use.
                    Map constructors = (Map) CoordinatorLayout.sConstructors.get();
                    if (constructors == null) {
                        constructors = new HashMap<>();
                        CoordinatorLayout.sConstructors.set(constructors);
                    }
                    c = (Constructor<CoordinatorBehavior>) constructors.get(fullCls);
                    if (c == null) {
                        Class<?> clazz = Class.forName(fullCls, false,
                                context.getClassLoader());
                        // The behavior needs a public constructor matching CONSTRUCTOR_PARAMS,
                        // which must accept the (context, attrs) pair passed to newInstance below.
                        c = (Constructor<CoordinatorBehavior>) clazz.getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        c.setAccessible(true);
                        constructors.put(fullCls, c);
                    }
                    behavior = c.newInstance(context, attrs);
                } catch (Exception e) {
                    // A missing class, a missing constructor or a throwing constructor all become
                    // one RuntimeException that names the resolved class, so inflation fails.
                    throw new RuntimeException("Could not inflate Behavior subclass " + fullCls, e);
                }
            }
            this.behavior = behavior;
        }
        // All reads finish before recycling, because the TypedArray must not be used afterwards.
        a.recycle();
        CoordinatorBehavior b = behavior;
        // Runs after the behavior field is set, so the behavior receives fully populated params.
        if (b != null) b.attachLayoutParams(this);
    }

    /**
     * Type 0 reports the touch flag and type 1 the nested-scroll flag; any other value is never
     * blocking.
     */
    public final boolean isBlocking(final int type) {
        switch (type) {
            case 0:
                return touchBlocked;
            case 1:
                return nestedScrollBlocked;
            default:
                return false;
        }
    }
}
