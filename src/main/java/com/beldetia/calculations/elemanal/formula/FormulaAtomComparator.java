package com.beldetia.calculations.elemanal.formula;

import com.google.common.collect.Comparators;

import java.util.Comparator;

/**
 * Orders formula atoms in Hill order.
 */
public final class FormulaAtomComparator {

    private FormulaAtomComparator() {
    }

    /**
     * With carbon, C comes first, then H, then the other symbols alphabetically; without it, all
     * symbols are alphabetical. Atoms of one symbol follow by mass number (none first), then by
     * charge, so only equal atoms compare as 0.
     *
     * @param carbon whether the formula holds carbon
     * @return the Hill order comparator
     */
    public static Comparator<FormulaAtom> comparator(boolean carbon) {
        // Without carbon every rank is 0, so the order falls through to the symbol alone and H
        // sorts alphabetically, as in H4N.
        return Comparator.<FormulaAtom>comparingInt(atom -> carbon ? hillRank(atom.symbol()) : 0)
                         .thenComparing(FormulaAtom::symbol)
                         .thenComparing(FormulaAtom::massNumber, Comparators.emptiesFirst(Comparator.naturalOrder()))
                         .thenComparingInt(FormulaAtom::charge);
    }

    private static int hillRank(String symbol) {
        switch (symbol) {
            case "C": return 0;
            case "H": return 1;
            default: return 2;
        }
    }
}
