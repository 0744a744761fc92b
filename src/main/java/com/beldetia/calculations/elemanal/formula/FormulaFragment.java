package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;

import java.math.BigDecimal;
import java.util.List;

/**
 * One dot-separated part of a formula, such as "5H2O" or "SO4-2": a stoichiometric coefficient,
 * its groups and the charge written after it.
 */
public class FormulaFragment {

    /**
     * Written before the fragment, as 5 in 5H2O; MolecularFormula multiplies both the atoms and
     * the charge by it.
     */
    private final BigDecimal coefficient;

    private final List<FormulaAtomGroup> groups;

    /**
     * Charge written after the fragment, for one unit; charges of bracketed atoms are added
     * separately.
     */
    private final BigDecimal explicitCharge;

    public FormulaFragment(BigDecimal coefficient, List<FormulaAtomGroup> groups, BigDecimal explicitCharge) {
        this.coefficient = coefficient;
        this.groups = groups;
        this.explicitCharge = explicitCharge;
    }

    public BigDecimal coefficient() {
        return coefficient;
    }

    public BigDecimal explicitCharge() {
        return explicitCharge;
    }

    /**
     * @return the atoms of one fragment, group multipliers applied, the coefficient not
     */
    public RealMultiset<FormulaAtom> atoms() {
        // A fragment has no loose atoms of its own; every atom sits in one of its groups.
        return FormulaAtomGroup.flatten(ImmutableRealMultiset.empty(), groups);
    }
}
