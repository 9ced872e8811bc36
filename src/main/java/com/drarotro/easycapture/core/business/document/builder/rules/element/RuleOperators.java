package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.drarotro.easycapture.core.model.exceptions.OBDivisionByZeroException;

/**
 * Operators of the decimal and date rules. An expression is split at its top-level operator of
 * lowest priority level: + and - (1) before *, / and % (2). Braces (3) are never a split point.
 */
public enum RuleOperators {
    Plus(1),
    Minus(1),
    Multiplier(2),
    Divide(2),
    Modulo(2),
    OpeningBrace(3),
    ClosingBrace(3);

    private final int priorityLevel;

    RuleOperators(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    /**
     * Braces have no value of their own and give 0.
     */
    public double calculate(double left, double right) throws OBDivisionByZeroException {
        switch (this) {
            case Plus:
                return left + right;
            case Minus:
                return left - right;
            case Multiplier:
                return left * right;
            case Divide:
                if (right == 0D) {
                    throw new OBDivisionByZeroException("Division by zero: " + left + " / " + right);
                }
                return left / right;
            case Modulo:
                if (right == 0D) {
                    throw new OBDivisionByZeroException("Division by zero: " + left + " % " + right);
                }
                return left % right;
            default:
                return 0D;
        }
    }
}
