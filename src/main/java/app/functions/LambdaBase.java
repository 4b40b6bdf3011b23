/*
 * Serializable base for lambdas that fixes their arity at construction and renders them as text
 * through Kotlin reflection.
 */
package app.functions;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class LambdaBase implements ArityFunction, Serializable {
    public final int arity;

    public LambdaBase(final int aArity) {
        super();

        arity = aArity;
    }

    @Override
    public final int getArity() {
        return arity;
    }

    @Override
    public final String toString() {
        String renderLambdaToString = Reflection.renderLambdaToString(this);
        // Throws if the renderer returns null, so toString never returns null.
        Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(this)");
        return renderLambdaToString;
    }
}
