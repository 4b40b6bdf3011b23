/*
 * Checks that an object may be used as a two-argument Kotlin function and throws
 * ClassCastException otherwise.
 */
package app.functions;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

public abstract class FunctionTypesKt {
    /**
     * Null passes. An ArityFunction is judged only by getArity, even if it also implements
     * Function1. Other functions count 0, 1 or 2 by their interface, and -1 otherwise, so only 2
     * passes.
     */
    public static void checkFunction2(final Object obj) {
        // The arity is taken from the function itself or from the marker interface it implements.
        if (obj != null && (!(obj instanceof Function)
                || (obj instanceof ArityFunction ? ((ArityFunction) obj).getArity()
                : obj instanceof Function0 ? 0
                : obj instanceof Function1 ? 1
                : obj instanceof Function2 ? 2 : -1)
                != 2)) {

                String name = obj.getClass().getName() + " cannot be cast to kotlin.jvm.functions.Function2";
                ClassCastException e = new ClassCastException(name);
                TypeIntrinsics.throwCce(e);
                throw e;
        }
    }
}
