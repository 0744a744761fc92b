/*
 * Holds one formula atom as an immutable value of symbol, optional mass number and charge. All
 * three factories end in the Optional form. Equality and hashing cover all three fields, so
 * multisets keep [Fe+2] and [Fe+3] as separate entries. toString writes the atom back in the
 * grammar's bracket notation, and MolecularFormula uses chargeText for the charge of the whole
 * formula.
 */
package com.beldetia.calculations.elemanal.formula;

import com.google.common.base.Objects;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * One atom of a formula: a chemical symbol, an optional mass number and a charge. It is written
 * as the formula grammar reads it: "C", "[13C]", "[Fe+3]".
 */
public final class FormulaAtom {

    private final String symbol;

    private final Optional<Integer> massNumber;

    private final int charge;

    private FormulaAtom(String symbol, Optional<Integer> massNumber, int charge) {
        this.symbol = symbol;
        this.massNumber = massNumber;
        this.charge = charge;
    }

    public static FormulaAtom from(String symbol, int charge) {
        return from(symbol, Optional.empty(), charge);
    }

    public static FormulaAtom from(String symbol, int massNumber, int charge) {
        return from(symbol, Optional.of(massNumber), charge);
    }

    public static FormulaAtom from(String symbol, Optional<Integer> massNumber, int charge) {
        return new FormulaAtom(symbol, massNumber, charge);
    }

    public String symbol() {
        return symbol;
    }

    public Optional<Integer> massNumber() {
        return massNumber;
    }

    public int charge() {
        return charge;
    }

    /**
     * Writes a charge as the grammar reads it: "+" and "-" for one, "+2" or "-3" otherwise.
     */
    static String chargeText(BigDecimal charge) {
        // compareTo rather than equals, so 1 and 1.0 both count as a unit charge and -1 writes
        // just "-".
        if (charge.abs().compareTo(BigDecimal.ONE) == 0) {
            return charge.signum() > 0 ? "+" : "-";
        }
        // toPlainString already carries the minus sign, so only positive values get a "+": 3 gives
        // "+3", -2 gives "-2", 0.5 gives "+0.5".
        return (charge.signum() > 0 ? "+" : "") + charge.toPlainString();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FormulaAtom)) {
            return false;
        }
        final FormulaAtom other = (FormulaAtom) o;
        // Mass numbers are compared as Optionals, so an atom with no mass number never equals one
        // that has any.
        return charge == other.charge && symbol.equals(other.symbol) && massNumber.equals(other.massNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(symbol, massNumber, charge);
    }

    @Override
    public String toString() {
        // A plain atom is just its symbol. Brackets appear as soon as a mass number or a charge is
        // set: ("C", 13, 0) writes "[13C]" and ("Fe", +3) writes "[Fe+3]".
        if (massNumber.isEmpty() && charge == 0) {
            return symbol;
        }
        return "[" + massNumber.map(String::valueOf).orElse("") + symbol
               + (charge != 0 ? chargeText(BigDecimal.valueOf(charge)) : "") + "]";
    }
}
