/*
 * Value object holding an element's atomic number, symbol, mass and charge, which collectors
 * consume through accept. accept passes itself and a multiplier to the collector's acceptElement,
 * while the Isotope subclass routes to acceptIsotope, so one call site feeds both kinds to the
 * matching collector method.
 */
package com.beldetia.calculations.elemanal.elements;

import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;
import com.google.common.base.Objects;

import java.math.BigDecimal;

public class ChemicalElement {

    private final int atomicNumber;

    private final String chemicalSymbol;

    private final BigDecimal mass;

    private final int charge;

    public ChemicalElement(int atomicNumber, String chemicalSymbol, BigDecimal mass, int charge) {
        this.atomicNumber = atomicNumber;
        this.chemicalSymbol = chemicalSymbol;
        this.mass = mass;
        this.charge = charge;
    }

    public int atomicNumber() {
        return atomicNumber;
    }

    public String chemicalSymbol() {
        return chemicalSymbol;
    }

    public BigDecimal mass() {
        return mass;
    }

    public int charge() {
        return charge;
    }

    public void accept(ChemicalElementCollector<?> collector, BigDecimal multiplier) {
        collector.acceptElement(this, multiplier);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps an Isotope from equalling a plain
        // element with the same four fields, so equals stays symmetric with Isotope's override.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        final ChemicalElement other = (ChemicalElement) o;
        // Mass uses BigDecimal.equals, so 12.0 and 12.00 count as different masses and give
        // different hash codes.
        return atomicNumber() == other.atomicNumber()
               && charge() == other.charge()
               && Objects.equal(chemicalSymbol(), other.chemicalSymbol())
               && mass().equals(other.mass());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(atomicNumber(), charge(), chemicalSymbol(), mass());
    }
}
