/*
 * Holds the parsed fragments and one flat multiset of all their atoms, with each fragment's
 * coefficient multiplied in, built once in the constructor. Counts, masses, isotope distribution
 * and composition read that flat multiset through sum or collect. Formal charge, radicals and
 * dot-separated text go back to the fragments. Atoms are resolved against one shared
 * PeriodicTable, so an unknown symbol or mass number throws IllegalArgumentException only when a
 * method looks it up, not at construction.
 */
package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;
import com.beldetia.calculations.elemanal.elements.collectors.IsotopeDistributionCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.MassCompositionCalculator;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A parsed molecular formula: its dot-separated fragments, each with a coefficient.
 */
public class MolecularFormula implements ElementalAnalysis {

    /**
     * Static, so the resource is read once when the class loads and shared by every formula.
     */
    private static final PeriodicTable PERIODIC_TABLE = new PeriodicTable();

    private static final BigDecimal TWO = BigDecimal.valueOf(2);

    private final List<FormulaFragment> fragments;

    /**
     * The atoms of all fragments, coefficients multiplied through.
     */
    private final RealMultiset<FormulaAtom> atoms;

    public MolecularFormula(List<FormulaFragment> fragments) {
        this.fragments = fragments;
        ImmutableRealMultiset.Builder<FormulaAtom> builder = ImmutableRealMultiset.builder();
        // fragment.atoms() applies group multipliers but not the coefficient, so the coefficient
        // is applied here: in CuSO4·5H2O the water enters as H 10 and O 5.
        fragments.forEach(fragment -> builder.addAll(fragment.atoms(), fragment.coefficient()));
        this.atoms = builder.build();
    }

    @Override
    public BigDecimal atomCount() {
        // Hydrogen weighs 0 and every other atom 1, times its multiplicity. C6H12O6 gives 6 + 6 =
        // 12. [2H]2O gives 1, because deuterium still has symbol H.
        return sum(atoms, atom -> atom.symbol().equals("H") ? BigDecimal.ZERO : BigDecimal.ONE);
    }

    @Override
    public BigDecimal atomCount(int atomicNumber) {
        // Matches by atomic number through the table, so [13C]CH4 counts both carbons for 6.
        return sum(atoms, atom -> atomicNumber(atom) == atomicNumber ? BigDecimal.ONE : BigDecimal.ZERO);
    }

    @Override
    public BigDecimal atomCount(int atomicNumber, int massNumber) {
        // Only atoms written with that mass number match; a plain C is never counted as 12C.
        return sum(atoms, atom -> atomicNumber(atom) == atomicNumber && atom.massNumber().equals(Optional.of(massNumber))
                                  ? BigDecimal.ONE : BigDecimal.ZERO);
    }

    @Override
    public BigDecimal mass() {
        // Plain atoms add their standard atomic weight and labelled atoms their isotope's exact
        // mass, so [13C]H4 mixes both kinds.
        return sum(atoms, atom -> chemicalElement(atom).mass());
    }

    @Override
    public BigDecimal exactMass() {
        // Each plain atom takes the exact mass of its most abundant natural isotope.
        return sum(atoms, atom -> monoisotope(atom).mass());
    }

    @Override
    public BigDecimal nominalMass() {
        // Sums mass numbers of the same isotopes: glucose gives 6×12 + 12×1 + 6×16 = 180.
        return sum(atoms, atom -> BigDecimal.valueOf(monoisotope(atom).massNumber()));
    }

    @Override
    public String formula() {
        return formula(EnumSet.noneOf(FormulaGenerationRule.class));
    }

    @Override
    public String formula(Set<FormulaGenerationRule> rules) {
        // With DOT_DISCONNECTED_FRAGMENTS each fragment is written separately and joined by a
        // middle dot. Its coefficient is prefixed unless it equals 1, so 5H2O keeps its 5.
        // Otherwise the merged atoms form one Hill formula, and CuSO4·5H2O becomes CuH10O9S.
        String text = rules.contains(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS)
                      ? fragments.stream()
                                 .map(fragment -> (fragment.coefficient().compareTo(BigDecimal.ONE) == 0
                                                   ? "" : fragment.coefficient().toPlainString())
                                                  + hillFormula(fragment.atoms(), rules))
                                 .collect(Collectors.joining("\u00B7"))
                      : hillFormula(atoms, rules);
        BigDecimal charge = formalCharge();
        // The total charge is appended only when the rules ask for it and it is non-zero; SO4-2
        // with FORMAL_CHARGE gives O4S-2.
        return FormulaGenerationRule.showFormalCharge(rules) && charge.signum() != 0
               ? text + FormulaAtom.chargeText(charge) : text;
    }

    @Override
    public BigDecimal formalCharge() {
        // Each fragment's unit charge times its coefficient: NH4+·2Cl- gives 1 + 2 × (-1) = -1.
        return fragments.stream()
                        .map(fragment -> charge(fragment).multiply(fragment.coefficient()))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * A formula has no bonds, so only the even-electron rule applies: a fragment whose electron
     * count is odd holds one unpaired electron, counted once for each unit of its coefficient.
     */
    @Override
    public BigDecimal sumOfRadicals() {
        // A unit's electron count is its atomic-number sum minus its charge. remainder keeps the
        // dividend's sign, hence abs before the comparison with 1. CH3 has 6 + 3 = 9 electrons,
        // which is odd, so it adds 1. NH4+ has 7 + 4 - 1 = 10, which is even, so it adds 0. In
        // 2CH3·H2O the CH3 fragment adds 2.
        return fragments.stream()
                        .filter(fragment -> sum(fragment.atoms(), atom -> BigDecimal.valueOf(atomicNumber(atom)))
                                .subtract(charge(fragment)).remainder(TWO).abs().compareTo(BigDecimal.ONE) == 0)
                        .map(FormulaFragment::coefficient)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public Map<BigDecimal, BigDecimal> isotopeDistribution() {
        return collect(new IsotopeDistributionCalculator(PERIODIC_TABLE));
    }

    @Override
    public Map<FormulaAtom, BigDecimal> composition() {
        return collect(new MassCompositionCalculator(false));
    }

    private <R> R collect(ChemicalElementCollector<R> collector) {
        // Each entry is resolved to a charged element or isotope and passed to its accept with the
        // collector and the multiplicity. The result is read only after every entry has been
        // given.
        atoms.entries().forEach(entry -> chemicalElement(entry.element()).accept(collector, entry.multiplicity()));
        return collector.result();
    }

    /**
     * Writes the atoms in Hill order, with mass numbers and charges as the rules allow.
     */
    private static String hillFormula(RealMultiset<FormulaAtom> atoms, Set<FormulaGenerationRule> rules) {
        // IGNORE_MASS_NUMBERS and the charge rule strip fields before transform, which merges
        // atoms that then become equal: [13C]CH4 gives C2H4.
        boolean ignoreMassNumbers = rules.contains(FormulaGenerationRule.IGNORE_MASS_NUMBERS);
        boolean ignoreCharges = FormulaGenerationRule.ignoreAtomCharges(rules);
        // Any carbon, labelled or charged, switches the comparator to C-then-H order.
        boolean carbon = atoms.entries().stream().anyMatch(entry -> entry.element().symbol().equals("C"));
        return atoms.transform(atom -> FormulaAtom.from(atom.symbol(),
                                                        ignoreMassNumbers ? Optional.empty() : atom.massNumber(),
                                                        ignoreCharges ? 0 : atom.charge()))
                    .sort(FormulaAtomComparator.comparator(carbon))
                    .entries().stream()
                    .map(Object::toString)
                    .collect(Collectors.joining());
    }

    /**
     * The charges of the fragment's atoms and the charge written after it, for one unit.
     */
    private static BigDecimal charge(FormulaFragment fragment) {
        // One unit's charge: the atoms' own charges plus the charge written after the fragment,
        // before the coefficient is applied.
        return sum(fragment.atoms(), atom -> BigDecimal.valueOf(atom.charge())).add(fragment.explicitCharge());
    }

    private static BigDecimal sum(RealMultiset<FormulaAtom> atoms, Function<FormulaAtom, BigDecimal> value) {
        // Each entry's value times its multiplicity, summed from zero. An empty multiset gives 0,
        // and fractional multiplicities such as 0.5 carry through.
        return atoms.entries().stream()
                    .map(entry -> value.apply(entry.element()).multiply(entry.multiplicity()))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static int atomicNumber(FormulaAtom atom) {
        return PERIODIC_TABLE.element(atom.symbol()).atomicNumber();
    }

    /**
     * The atom as the collectors take it: an element of standard atomic weight, or the isotope
     * written, carrying the atom's charge.
     */
    private static ChemicalElement chemicalElement(FormulaAtom atom) {
        // A new element is built so the atom's charge travels with it. The table's entries are
        // read with charge 0.
        if (atom.massNumber().isEmpty()) {
            ChemicalElement element = PERIODIC_TABLE.element(atom.symbol());
            return new ChemicalElement(element.atomicNumber(), element.chemicalSymbol(), element.mass(), atom.charge());
        }
        // Throws IllegalArgumentException naming the isotope when the mass number is not in the
        // table, as for [99C].
        Isotope isotope = PERIODIC_TABLE.isotope(atom.symbol(), atom.massNumber().get());
        return new Isotope(isotope.atomicNumber(), isotope.chemicalSymbol(), isotope.mass(), atom.charge(),
                           isotope.massNumber(), isotope.abundance());
    }

    /**
     * The isotope written, or else the element's most abundant one.
     */
    private static Isotope monoisotope(FormulaAtom atom) {
        if (atom.massNumber().isPresent()) {
            return PERIODIC_TABLE.isotope(atom.symbol(), atom.massNumber().get());
        }
        // Only isotopes of positive abundance are candidates, so an element with none throws.
        return PERIODIC_TABLE.isotopes(PERIODIC_TABLE.element(atom.symbol())).stream()
                             .max(Comparator.comparing(Isotope::abundance))
                             .orElseThrow(() -> new IllegalArgumentException("No natural isotope of " + atom.symbol()));
    }
}
