/*
 * Element variant fixed to one mass number and carrying an abundance, the form in which the
 * periodic table supplies isotopes to the distribution calculator when it expands an element.
 */
package com.beldetia.calculations.elemanal.elements;

import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;
import com.google.common.base.Objects;

import java.math.BigDecimal;

public class Isotope extends ChemicalElement {

    private final int massNumber;

    private final BigDecimal abundance;

    public Isotope(int atomicNumber, String chemicalSymbol, BigDecimal mass, int charge, int massNumber, BigDecimal abundance) {
        super(atomicNumber, chemicalSymbol, mass, charge);
        this.massNumber = massNumber;
        this.abundance = abundance;
    }

    public int massNumber() {
        return massNumber;
    }

    public BigDecimal abundance() {
        return abundance;
    }

    /**
     * Routing to acceptIsotope lets collectors treat this as one known isotope: the distribution
     * calculator shifts every peak by its mass number instead of spreading over all isotopes, and
     * the composition calculator keys its mass by symbol and mass number.
     */
    @Override
    public void accept(ChemicalElementCollector<?> collector, BigDecimal multiplier) {
        collector.acceptIsotope(this, multiplier);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        // All six fields must match; abundance, like mass, compares with BigDecimal.equals and is
        // therefore scale-sensitive.
        final Isotope other = (Isotope) o;
        return atomicNumber() == other.atomicNumber()
               && charge() == other.charge()
               && Objects.equal(chemicalSymbol(), other.chemicalSymbol())
               && mass().equals(other.mass())
               && massNumber() == other.massNumber()
               && abundance().equals(other.abundance());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(atomicNumber(), charge(), chemicalSymbol(), mass(), massNumber(), abundance());
    }
}
