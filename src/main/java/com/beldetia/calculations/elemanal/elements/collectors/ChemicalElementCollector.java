package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;

import java.math.BigDecimal;

/**
 * Visitor of the atoms of a formula: plain elements reach {@link #acceptElement}, atoms pinned to
 * a mass number reach {@link #acceptIsotope}, and {@link #result()} gives what was collected.
 *
 * @param <R> type of the result
 */
public interface ChemicalElementCollector<R> {

    /**
     * The coefficient is the atom's multiplicity in the formula and may be fractional, as in
     * 0.5H2O.
     */
    void acceptElement(ChemicalElement element, BigDecimal coefficient);

    void acceptIsotope(Isotope isotope, BigDecimal coefficient);

    R result();
}
