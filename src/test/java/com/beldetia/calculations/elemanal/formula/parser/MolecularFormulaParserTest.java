/*
 * Checks that nested group multipliers and fragment coefficients are multiplied into the atom
 * counts of the Hill formula. Malformed input must throw InvalidFormulaException carrying at least
 * one collected error.
 */
package com.beldetia.calculations.elemanal.formula.parser;

import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;
import org.junit.jupiter.api.Test;

import static com.beldetia.calculations.elemanal.FormulaGenerationRule.FORMAL_CHARGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MolecularFormulaParserTest {

    @Test
    void multipliesGroupsAndCoefficientsThrough() {
        assertEquals("C6H12O6", MolecularFormulaParser.parse("C6H12O6").formula());
        assertEquals("CaH2O2", MolecularFormulaParser.parse("Ca(OH)2").formula());
        // The inner 2 times the outer 2 gives four O and four H.
        assertEquals("CaH4O4", MolecularFormulaParser.parse("Ca((OH)2)2").formula());
        assertEquals("C[13C]H4", MolecularFormulaParser.parse("[13C]CH4").formula());
        // Halved water holds H 1.0 and O 0.5. The expected text pins how the multiset entries
        // print a fractional count.
        assertEquals("HO(0.5)", MolecularFormulaParser.parse("0.5H2O").formula());
        assertEquals("CuH10O9S", MolecularFormulaParser.parse("CuSO4·5H2O").formula());
        assertEquals("H4N+", MolecularFormulaParser.parse("NH4+").formula(FORMAL_CHARGE));
    }

    @Test
    void collectsLexerAndParserErrors() {
        // An unbalanced parenthesis, the empty string and a lower-case symbol must each fail with
        // a non-empty error list.
        for (String formula : new String[] {"C6H12O6)", "", "c6"}) {
            InvalidFormulaException e = assertThrows(InvalidFormulaException.class,
                    () -> MolecularFormulaParser.parse(formula), formula);
            assertFalse(e.errors().isEmpty(), formula);
        }
    }
}
