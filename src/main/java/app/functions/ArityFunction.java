/*
 * Kotlin function marker that also reports its parameter count.
 */
package app.functions;

import kotlin.jvm.internal.FunctionBase;

public interface ArityFunction extends FunctionBase {
    public abstract int getArity();
}
