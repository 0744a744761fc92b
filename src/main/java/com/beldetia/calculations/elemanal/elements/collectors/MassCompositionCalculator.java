package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomComparator;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;

/**
 * Mass composition calculator. This calculator provides elemental composition as element atom mass
 * percentage of a molecule. If charges are not ignored then the returned map contains the atoms
 * with their charges.
 */
public class MassCompositionCalculator implements ChemicalElementCollector<Map<FormulaAtom, BigDecimal>> {

    private static final BigDecimal HUNDRED = new BigDecimal("100");
    private final boolean ignoreCharges;
    /**
     * Maps each atom to its summed mass contribution. Fractional coefficients are allowed here,
     * unlike in the isotope distribution.
     */
    private final Map<FormulaAtom, BigDecimal> elementMasses;
    private BigDecimal molecularMass;

    /**
     * Constructor with ignoreCharges parameter.
     *
     * @param ignoreCharges parameter for formal charges ignorance
     */
    public MassCompositionCalculator(boolean ignoreCharges) {
        this.ignoreCharges = ignoreCharges;
        // Entries follow FormulaAtomComparator's order, and atoms it treats as equal share one
        // slot.
        elementMasses = Maps.newTreeMap(FormulaAtomComparator.comparator(true));
        molecularMass = BigDecimal.ZERO;
    }

    /**
     * Accept element. Adds element mass to the mass composition table.
     *
     * @param element     to add to composition map
     * @param coefficient multiplier of the element
     */
    @Override
    public void acceptElement(ChemicalElement element, BigDecimal coefficient) {
        addToMap(
                FormulaAtom.from(
                        element.chemicalSymbol(),
                        ignoreCharges ? 0 : element.charge()),
                element.mass().multiply(coefficient)
        );

        // The same product goes into the total, so all percentages are relative to the sum of
        // everything accepted.
        molecularMass = molecularMass.add(element.mass().multiply(coefficient));
    }

    /**
     * Accept isotope. Adds isotope mass to the mass composition table.
     *
     * @param isotope     to add to composition map
     * @param coefficient multiplier of the isotope
     */
    @Override
    public void acceptIsotope(Isotope isotope, BigDecimal coefficient) {
        addToMap(
                FormulaAtom.from(isotope.chemicalSymbol(),
                        isotope.massNumber(),
                        ignoreCharges ? 0 : isotope.charge()),
                isotope.mass().multiply(coefficient)
        );

        molecularMass = molecularMass.add(isotope.mass().multiply(coefficient));
    }

    /**
     * Returns the result of the elemental composition of molecules.
     *
     * @return composition map with element name and percentage keys and values, respectively.
     */
    @Override
    public Map<FormulaAtom, BigDecimal> result() {
        ImmutableMap.Builder<FormulaAtom, BigDecimal> resultBuilder = ImmutableMap.builder();
        for (Map.Entry<FormulaAtom, BigDecimal> entry: elementMasses.entrySet()) {
            // Mass share times 100. For example, contributions of 12 and 4 give 75 and 25.
            // Rounding to 7 digits at both steps can keep the sum slightly off 100. With nothing
            // accepted, the loop never divides.
            resultBuilder.put(entry.getKey(), entry.getValue().divide(molecularMass, MathContext.DECIMAL32).multiply(HUNDRED, MathContext.DECIMAL32));
        }
        // The builder keeps the sorted order of elementMasses.
        return resultBuilder.build();
    }

    /**
     * Adds mass of the element to the composition.
     *
     * @param atom  Atom of the element
     * @param mass  Mass of the element
     */
    private void addToMap(FormulaAtom atom, BigDecimal mass) {
        if (elementMasses.containsKey(atom)) {
            elementMasses.put(atom, elementMasses.get(atom).add(mass));
        } else {
            elementMasses.put(atom, mass);
        }
    }
}
