package com.beldetia.calculations.elemanal;

import java.util.Set;

/**
 * A {@code FormulaGenerationRule} enum can contain the rules have to be
 * applied on formula string. Allows to show or hide atomic charges, dot
 * disconnected fragments or other aspects of formula strings.
 */
public enum FormulaGenerationRule {
    /**
     * Show elemental symbol without a mass number.
     */
    IGNORE_MASS_NUMBERS,

    /**
     * Show elemental symbol without a positive or negative power sign.
     *
     * @see #FORMAL_CHARGE
     */
    IGNORE_CHARGE,

    /**
     * Show elemental symbol with negative or positive power sign, if assigned
     * charge is not zero.
     *
     * <p> Default behaviour: the formal charge is hidden.</p>
     *
     * @see #IGNORE_CHARGE
     */
    FORMAL_CHARGE,

    /**
     * If the formula contains disconnected molecular fragments it provides
     * with a dot between the formulas of these fragments.
     */
    DOT_DISCONNECTED_FRAGMENTS;

    /**
     * Determines if atomic charges must be ignored from the resulting formula
     * string.
     *
     * @param rules
     *         set of formula creation rules to apply on resulting formula string
     * @return {@code true} if atomic charges must be hidden
     */
    public static boolean ignoreAtomCharges(Set<FormulaGenerationRule> rules) {
        // True when either charge-related rule is present, including FORMAL_CHARGE on its own. An
        // empty set gives false.
        return rules.contains(FORMAL_CHARGE) || rules.contains(IGNORE_CHARGE);
    }

    /**
     * Determines if formal charges must be shown in the resulting formula string.
     *
     * @param rules
     *         set of formula creation rules to apply on resulting formula string
     * @return {@code false} if charges must be hidden
     */
    public static boolean showFormalCharge(Set<FormulaGenerationRule> rules) {
        // IGNORE_CHARGE wins when both rules are given. An empty set gives false, so charges are
        // hidden by default.
        return rules.contains(FORMAL_CHARGE) && !rules.contains(IGNORE_CHARGE);
    }
}
