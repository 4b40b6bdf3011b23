package app.functions;

import app.base.FunctionBase;
import app.lambda.Function1Marker;
import app.lambda.LambdaMarker;
import app.marker.Function2Marker;

public abstract class FunctionTypesKt {
    /**
     * Accepts null or a FunctionBase whose arity resolves to 2; getArity wins over marker
     * interfaces, and an unmatched FunctionBase counts as -1, so it fails like any non-function.
     */
    public static void checkFunction2(final Object obj) {
        // The arity is taken from the function itself or from the marker interface it implements.
        if (obj != null && (!(obj instanceof FunctionBase)
                || (obj instanceof ArityFunction ? ((ArityFunction) obj).getArity()
                : obj instanceof LambdaMarker ? 0
                : obj instanceof Function1Marker ? 1
                : obj instanceof Function2Marker ? 2 : -1)
                != 2)) {

                String name = obj.getClass().getName() + " cannot be cast to kotlin.jvm.functions.Function2";
                ClassCastException e = new ClassCastException(name);
                ArrayChecks.sanitizeStackTrace(e, FunctionTypesKt.class.getName());
                throw e;
        }
    }
}
