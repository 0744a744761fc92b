package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

/**
 * A parenthesised group of a formula, such as "(OH)2": its own atoms, the nested groups and the
 * multiplier written after it.
 */
public class FormulaAtomGroup {

    private final RealMultiset<FormulaAtom> atoms;

    /**
     * Kept as written text and turned into a BigDecimal on each call, so a fraction such as 0.5
     * stays exact.
     */
    private final Optional<String> multiplier;

    private final List<FormulaAtomGroup> groups;

    /**
     * A group of the atoms written loose in a fragment, with no multiplier.
     */
    public FormulaAtomGroup(RealMultiset<FormulaAtom> atoms) {
        this(atoms, Optional.empty(), List.of());
    }

    public FormulaAtomGroup(RealMultiset<FormulaAtom> atoms, Optional<String> multiplier, List<FormulaAtomGroup> groups) {
        this.atoms = atoms;
        this.multiplier = multiplier;
        this.groups = groups;
    }

    public BigDecimal multiplier() {
        // A group with no multiplier counts once.
        return multiplier.map(BigDecimal::new).orElse(BigDecimal.ONE);
    }

    /**
     * @return the atoms of one group, nested groups multiplied through
     */
    public RealMultiset<FormulaAtom> atoms() {
        // Inner groups have their multipliers applied; this group's own multiplier is not, and the
        // enclosing level applies it.
        return flatten(atoms, groups);
    }

    static RealMultiset<FormulaAtom> flatten(RealMultiset<FormulaAtom> atoms, List<FormulaAtomGroup> groups) {
        ImmutableRealMultiset.Builder<FormulaAtom> builder = ImmutableRealMultiset.<FormulaAtom>builder().addAll(atoms);
        // Each nested group's atoms are scaled by that group's multiplier and merged with the
        // loose atoms.
        groups.forEach(group -> builder.addAll(group.atoms(), group.multiplier()));
        return builder.build();
    }
}
