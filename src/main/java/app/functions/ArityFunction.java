package app.functions;

import app.base.FunctionBase;

/**
 * A function that reports how many parameters it takes.
 */
public interface ArityFunction extends FunctionBase {
    public abstract int getArity();
}
