/* Stand-in for MapLibre's Expression: an operator and its arguments, held as plain values. */
package org.maplibre.android.style.expressions;

import java.util.Arrays;
import java.util.List;

public class Expression {

    public final String operator;
    public final List<Object> arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = Arrays.asList(arguments);
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Interpolator exponential(Number base) {
        return new Interpolator("exponential", base);
    }

    public static Stop stop(Object input, Object output) {
        return new Stop(input, output);
    }

    /**
     * Each stop stays a single Stop argument in this stub, whereas MapLibre's interpolate spreads
     * every stop into its input and output expressions.
     */
    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        Object[] args = new Object[stops.length + 2];
        args[0] = interpolation;
        args[1] = number;
        System.arraycopy(stops, 0, args, 2, stops.length);
        return new Expression("interpolate", args);
    }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) {
            super(operator, arguments);
        }
    }

    public static class Stop {
        public final Object input;
        public final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}
