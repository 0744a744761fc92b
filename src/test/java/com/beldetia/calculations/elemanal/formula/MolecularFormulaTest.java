/*
 * Checks MolecularFormula through parsed formulas: masses within tolerances, failed lookups naming
 * the symbol, isotope distributions, composition, formula text under the rules, atom counts,
 * formal charge and radical counts. Decimal results are compared with compareTo, or after
 * setScale, where scale may vary. They are compared with equals where the scale itself is checked,
 * as 1.0 for half a water.
 */
package com.beldetia.calculations.elemanal.formula;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import static com.beldetia.calculations.elemanal.FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS;
import static com.beldetia.calculations.elemanal.FormulaGenerationRule.FORMAL_CHARGE;
import static com.beldetia.calculations.elemanal.FormulaGenerationRule.IGNORE_CHARGE;
import static com.beldetia.calculations.elemanal.FormulaGenerationRule.IGNORE_MASS_NUMBERS;
import static com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MolecularFormulaTest {

    /**
     * Passes when |actual - expected| ≤ tolerance; the message shows both values.
     */
    private static void assertClose(String expected, BigDecimal actual, String tolerance) {
        assertTrue(actual.subtract(new BigDecimal(expected)).abs().compareTo(new BigDecimal(tolerance)) <= 0,
                   expected + " != " + actual);
    }

    private static BigDecimal bd(String value) {
        return new BigDecimal(value);
    }

    @Test
    void masses() {
        MolecularFormula glucose = parse("C6H12O6");
        assertClose("180.156", glucose.mass(), "0.01");
        assertClose("180.06339", glucose.exactMass(), "0.0001");
        // compareTo, because the sum's scale depends on how its terms were built.
        assertEquals(0, glucose.nominalMass().compareTo(bd("180")));
        // Carbon-13's exact mass is also used by mass(), while hydrogen keeps its standard weight.
        MolecularFormula labelled = parse("[13C]H4");
        assertClose("17.03465", labelled.exactMass(), "0.0001");
        assertEquals(0, labelled.nominalMass().compareTo(bd("17")));
        assertClose("17.035", labelled.mass(), "0.001");
    }

    @Test
    void unknownElementsAndIsotopesAreNamed() {
        // Messages name the symbol as written, including the mass number for an isotope.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> parse("Xx").mass()).getMessage().contains("Xx"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> parse("[99C]").exactMass()).getMessage().contains("99C"));
        assertThrows(IllegalArgumentException.class, () -> parse("Tc").exactMass());
    }

    @Test
    void isotopeDistribution() {
        Map<BigDecimal, BigDecimal> glucose = parse("C6H12O6").isotopeDistribution();
        // Keys are nominal masses; the monoisotopic peak of glucose is expected to be exactly 1.
        assertEquals(0, glucose.get(bd("180")).compareTo(BigDecimal.ONE));
        assertClose("0.0686", glucose.get(bd("181")), "0.0005");
        assertClose("0.0143", glucose.get(bd("182")), "0.0005");
        assertClose("0.32", parse("C2H5Cl").isotopeDistribution().get(bd("66")), "0.005");
        // Keys are divided by the charge: copper's 63 and 65 over 2 give 31.5 and 32.5.
        assertEquals("[31.5, 32.5]", parse("[Cu+2]").isotopeDistribution().keySet().toString());
    }

    @Test
    void composition() {
        Map<FormulaAtom, BigDecimal> glucose = parse("C6H12O6").composition();
        // Values are mass percentages keyed by atom; setScale makes equals independent of the
        // sum's scale.
        assertEquals(bd("40.00"), glucose.get(FormulaAtom.from("C", 0)).setScale(2, RoundingMode.HALF_UP));
        assertEquals(bd("6.71"), glucose.get(FormulaAtom.from("H", 0)).setScale(2, RoundingMode.HALF_UP));
        assertEquals(bd("53.29"), glucose.get(FormulaAtom.from("O", 0)).setScale(2, RoundingMode.HALF_UP));
        // Atoms differing only in charge stay separate keys, [Fe+2] before [Fe+3].
        assertEquals("[[Fe+2], [Fe+3]]", parse("[Fe+3][Fe+2]").composition().keySet().toString());
    }

    @Test
    void formulaRules() {
        // Fragments merge by symbol into Hill order: CH3CH2OH gives C2H6O.
        assertEquals("C2H6O", parse("CH3CH2OH").formula());
        assertEquals("CuO4S·5H2O", parse("CuSO4·5H2O").formula(DOT_DISCONNECTED_FRAGMENTS));
        assertEquals("H4N", parse("NH4+").formula());
        assertEquals("O4S-2", parse("SO4-2").formula(FORMAL_CHARGE));
        assertEquals("C2H4", parse("[13C]CH4").formula(IGNORE_MASS_NUMBERS));
        // An atom's own charge stays in brackets by default. IGNORE_CHARGE drops it, FORMAL_CHARGE
        // moves it to the end as a total, and both together drop it entirely.
        assertEquals("Cl3[Fe+3]", parse("[Fe+3]Cl3").formula());
        assertEquals("Cl3Fe", parse("[Fe+3]Cl3").formula(IGNORE_CHARGE));
        assertEquals("Cl3Fe+3", parse("[Fe+3]Cl3").formula(FORMAL_CHARGE));
        assertEquals("Cl3Fe", parse("[Fe+3]Cl3").formula(FORMAL_CHARGE, IGNORE_CHARGE));
        assertEquals("[Fe+2][Fe+3]", parse("[Fe+3][Fe+2]").formula());
    }

    @Test
    void atomCounts() {
        MolecularFormula glucose = parse("C6H12O6");
        assertEquals(bd("12"), glucose.atomCount());
        assertEquals(bd("12"), glucose.atomCount(1));
        // Deuterium is still hydrogen for the count that leaves H out.
        assertEquals(bd("1"), parse("[2H]2O").atomCount());
        MolecularFormula labelled = parse("[13C]CH4");
        assertEquals(bd("2"), labelled.atomCount(6));
        assertEquals(bd("1"), labelled.atomCount(6, 13));
        // Coefficient 0.5 times H2 gives 1.0, and equals checks that scale.
        assertEquals(bd("1.0"), parse("0.5H2O").atomCount(1));
    }

    @Test
    void formalCharge() {
        assertEquals(bd("-2"), parse("SO4-2").formalCharge());
        assertEquals(bd("0"), parse("[Fe+3][Cl-]3").formalCharge());
        // 1 + 2 × (-1) = -1.
        assertEquals(bd("-1"), parse("NH4+·2Cl-").formalCharge());
    }

    @Test
    void sumOfRadicals() {
        assertEquals(bd("1"), parse("CH3").sumOfRadicals());
        assertEquals(bd("0"), parse("CH4").sumOfRadicals());
        assertEquals(bd("0"), parse("NH4+").sumOfRadicals());
        // Two CH3 units with 9 electrons each add 2; water, with 10, adds nothing.
        assertEquals(bd("2"), parse("2CH3·H2O").sumOfRadicals());
    }
}
