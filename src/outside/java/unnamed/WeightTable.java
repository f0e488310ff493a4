/*
 * Contract for a table of float values keyed by Variable, readable by position or by variable,
 * with scaling, inversion and row-application operations.
 */
package unnamed;

public interface WeightTable {
    float valueAt(int index);

    float get(Variable variable);

    boolean contains(Variable variable);

    void clear();

    int size();

    float remove(Variable variable, boolean propagate);

    Variable variableAt(int index);

    void add(Variable variable, float value, boolean propagate);

    float applyRow(EquationRow row, boolean propagate);

    void divideBy(float amount);

    void put(Variable variable, float value);

    void invert();
}
