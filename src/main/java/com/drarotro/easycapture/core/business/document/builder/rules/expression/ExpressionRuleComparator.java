/*
 * Compares a computed value with an expected one; numbers use a tolerance for Equal and NotEqual,
 * and dates are turned into numbers first.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.drarotro.common.utils.DataUtil;

import org.joda.time.DateTime;

public enum ExpressionRuleComparator {
    Equal,
    Lower, // Strictement inférieur
    LowerOrEqual,
    Greater,
    GreaterOrEqual,
    NotEqual;

    public boolean isCorrect(double calculated, double expected) {
        // Default tolerance of 0.01 for the two equality cases.
        return isCorrect(calculated, expected, 0.01);
    }

    public boolean isCorrect(double calculated, double expected, double gap) {
        switch (this) {
            case Equal:
                return DataUtil.almostEqual(calculated, expected, gap);
            // Ordering cases test expected against calculated, so Lower holds when expected is
            // strictly below: calculated 10 and expected 8 give true.
            case Lower:
                return expected < calculated;
            case LowerOrEqual:
                return expected <= calculated;
            case Greater:
                return expected > calculated;
            case GreaterOrEqual:
                return expected >= calculated;
            case NotEqual:
                return !DataUtil.almostEqual(calculated, expected, gap);
        }
        return false;
    }

    public boolean isCorrect(DateTime calculated, DateTime expected) {
        // Transfo de la date en valeur numérique au format yyyyDDD correspondant à l'année et au jour de l'année
        return this.isCorrect((calculated.getYear() * 10000d) + calculated.getDayOfYear(), (expected.getYear() * 10000d) + expected.getDayOfYear());
    }
}
