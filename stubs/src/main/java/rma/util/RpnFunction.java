// Replacement for the rma.util library type of the same name, written from its callers in this project.
package rma.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A function written in reverse Polish notation, e.g. "ARG0 32 - 5 * 9 /". Tokens are numbers,
 * ARGn (the n-th argument given to calc), and the operators + - * / ^ NEG ABS SQRT.
 */
public class RpnFunction {
    private final String[] _tokens;

    public RpnFunction(String expression) {
        _tokens = expression.trim().split("\\s+");
    }

    public double calc(double[] args) {
        Deque<Double> st = new ArrayDeque<>();
        for (String t : _tokens) {
            switch (t.toUpperCase()) {
                case "+": st.push(st.pop() + st.pop()); break;
                case "*": st.push(st.pop() * st.pop()); break;
                case "-": { double b = st.pop(); st.push(st.pop() - b); break; }
                case "/": { double b = st.pop(); st.push(st.pop() / b); break; }
                case "^": { double b = st.pop(); st.push(Math.pow(st.pop(), b)); break; }
                case "NEG": st.push(-st.pop()); break;
                case "ABS": st.push(Math.abs(st.pop())); break;
                case "SQRT": st.push(Math.sqrt(st.pop())); break;
                default:
                    if (t.toUpperCase().startsWith("ARG")) {
                        st.push(args[Integer.parseInt(t.substring(3))]);
                    } else {
                        st.push(Double.parseDouble(t));
                    }
            }
        }
        if (st.size() != 1) {
            throw new IllegalStateException("Malformed RPN expression: " + String.join(" ", _tokens));
        }
        return st.pop();
    }
}
