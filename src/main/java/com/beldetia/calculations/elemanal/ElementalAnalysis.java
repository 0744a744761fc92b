package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.common.annotations.PublicAPI;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Elemental analysis interface.
 *
 * A {@link ElementalAnalysis} object can provide all necessary properties of a
 * molecular structure, that has no geometric properties like bonds, ring or
 * connectivity.
 */
@PublicAPI
public interface ElementalAnalysis {

    /**
     * Get the number of all non-hydrogen(ion) atoms in the object.
     *
     * <p> In case of ambiguous compositions, like for query molecules, the
     * contained elemental component is counted with 0.5 weight
     * (e.g.for "C[C,N]": {@code atomCount()} == 2).
     * Similarly, hydrogen isotopes are counted with 0.5 weight (e.g. for "C^3H":
     * {@code atomCount()} == 1).
     *
     * @return Number of atoms.
     */
    BigDecimal atomCount();

    /**
     * Get the number of atoms with the given {@code atomicNumber}.
     *
     * <p> In case of ambiguous compositions, the contained elemental component
     * is counted with 0.5 weight (e.g. for "C[C,N]": {@code atomCount(6)} ==
     * 1.5).
     *
     * @param atomicNumber
     *         The atomic number the counted atoms have.
     * @return Number of atoms with the given {@code atomicNumber}
     */
    BigDecimal atomCount(int atomicNumber);

    /**
     * Number of atoms with the given {@code atomicNumber} and {@code
     * massNumber}.
     *
     * <p> In case of ambiguous compositions, the contained elemental component
     * is counted with 0.5 weight.
     *
     * @param atomicNumber
     *         The atomic number the counted atoms have.
     * @param massNumber
     *         The mass number the counted atoms have.
     * @return Number of atoms with the given {@code atomicNumber} and {@code
     * massNumber}.
     */
    BigDecimal atomCount(int atomicNumber, int massNumber);

    /**
     * Calculate the molecular mass.
     *
     * <p> Since molecular mass uses natural abundances, it is a weighted average
     * of isotopes.
     * Practically, it is the same as atomic weight from Periodic Table. In
     * case of ambiguous compositions, like for query molecules, the
     * contained elemental component is counted with 0.5 weight
     * (e.g.for "C[C,N]": {@code mass()} ==
     * 14.01729).
     * Similarly, hydrogen isotopes are counted with 0.5 weight (e.g. for "C^3H":
     * {@code mass()} == 6.013854).
     *
     * @return the molecular mass of the object.
     */
    BigDecimal mass();

    /**
     * Calculate the exact monoisotopic mass.
     *
     * <p> Monoisotopic (in some books called exact) mass uses different
     * isotopes, therefore it provides much more accurate result, than
     * molecular mass. Atomic number and occupied geometry with the
     * combination of proper formalism (the used masses are not bare nucleus
     * masses, the contained electrons have to be considered too) allows us to
     * use correct spectral parameters from nature, but the result is highly
     * coupled to our formalism and is not unambiguous.
     * In case of ambiguous compositions, like for query molecules, the
     * contained elemental component is counted with 0.5 weight
     * (e.g.for "C[C,N]": {@code exactMass()} ==
     * 14.00317).
     * Similarly, hydrogen isotopes are counted with 0.5 weight (e.g. for "C^3H":
     * {@code exactMass()} == 6.007827).
     *
     * @return the monoisotopic mass of the object.
     */
    BigDecimal exactMass();

    /**
     * Calculate the nominal mass.
     *
     * <p> Nominal mass uses mass numbers of suggested isotopes for the most
     * abundant ones, therefore it provides unambiguous result (for an existing
     * most abundant isotope of the element), therefore it is used in place of
     * exact mass, when it is very close to it.
     * Rounding to next integer makes the probe mass less accurate, than exact
     * masses, when thermal stabilities or reaction rate calculations require
     * higher accuracy. In case of ambiguous compositions, like for query molecules, the
     * contained elemental component is counted with 0.5 weight
     * (e.g.for "C[C,N]": {@code nominalMass()} ==
     * 14.0).
     * Similarly, hydrogen isotopes are counted with 0.5 weight (e.g. for "C^3H":
     * {@code nominalMass()} == 6).
     *
     * @return the nominal mass of the object.
     */
    BigDecimal nominalMass();

    /**
     * Calculate the molecular formula string of the object.
     *
     * <p> The atoms in the formula are ordered in (modified) Hill order. If the
     * composition is ambiguous, the used byte will be '?', and the count will
     * represent a weight of the components (0.5 means one of the component)
     * (e.g.for "C[C,N]": {@code formula()} == "C3?0.5N0.5").
     *
     * @return the formula string of the object.
     */
    String formula();

    /**
     * Same as {@link #formula()}, but accepts formula creation rules.
     *
     * @param rules
     *         rules to apply
     * @return the formula string of the object.
     */
    String formula(Set<FormulaGenerationRule> rules);

    /**
     * Same as {@link #formula()}, just with the possibility of setting more
     * rules. If no rules passed, the result is similar to {@link
     * #formula()}.
     *
     * <p> The atoms in the formula are ordered in (modified) Hill order. If the
     * composition is ambiguous, the used byte will be '?', and the count will
     * represent a weight of the components (0.5 means one of the component)
     * (e.g.for "C[C,N]": {@code formula(IGNORE_MASS_NUMBERS)} ==
     * "C3?0.5N0.5").
     *
     * @param rules
     *         rules to apply
     * @return the formula string of the object.
     */
    default String formula(FormulaGenerationRule... rules) {
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection, so an empty
        // argument list has to go to formula() instead. Repeated rules collapse into one set
        // entry. A null array fails on rules.length, and a null element makes EnumSet.copyOf throw
        // NullPointerException. The set handed on is a fresh EnumSet, so later changes to the
        // caller's array do not reach it.
        return rules.length == 0 ? formula() : formula(EnumSet.copyOf(Arrays.asList(rules)));
    }

    /**
     * Given by the angle quantum number of p orbitals, the states in an
     * orbital rarely are occupied evenly, and the number of ambiguous
     * binding actions, like radical formation (dot) or a coordinative bond
     * (straight line between atoms) divides the formal charge of +-1 in
     * several coherent electronic states.
     *
     * <p> The sum to check the ability of a structure to obey to the rule of
     * many sub-fields of chemistry. Because in case of ambiguous situations,
     * like for query molecules, the contained elemental component is
     * counted with 0.5 weight
     * (e.g.for "C[C,N]": {@code formalCharge()} ==
     * 4.5).
     *
     * @return the sum of "formal" ionic (not partial) serial number of charge
     * of the constituent atoms.
     */
    BigDecimal formalCharge();

    /**
     * Calculate the sum of non-ionic radical substitution number of atoms.
     *
     * <p> For such radicals slows down any chemical reaction on or slows down
     * rearrangements in the molecule. Because in case of ambiguous
     * situations, like for query molecules, the contained elemental component
     * is counted with 0.5 weight (e.g.for "C[C,N]":
     * {@code sumOfRadicals()} == 3.5).
     *
     * @return the summary of non-ionic radical substitution number of
     * containing atoms.
     */
    BigDecimal sumOfRadicals();

    /**
     * Calculate isotope distribution.
     *
     * Returned map's keys are mass positions in order, while values represent
     * relative intensities for each mass, compared to the greatest one.
     *
     * @return map of masses as keys and relative intensities as values.
     */
    Map<BigDecimal, BigDecimal> isotopeDistribution();

    /**
     * Calculates the elemental composition as element atom mass
     * percentage of the molecule.
     *
     * @return elemental composition of the molecule listed in element atom
     * mass percentage.
     */
    Map<FormulaAtom, BigDecimal> composition();
}
