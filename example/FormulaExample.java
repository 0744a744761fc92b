/*
 * Parses each command-line argument as a molecular formula and prints its Hill formula, counts,
 * masses, charge, radicals, isotope distribution and composition. A string that does not parse
 * prints the exception message with its collected syntax errors.
 */
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

/**
 * Prints the elemental analysis of each formula given on the command line.
 */
public class FormulaExample {

    public static void main(String[] args) {
        for (String arg : args) {
            // The try sits inside the loop, so one argument that does not parse is reported and
            // the loop goes on to the next.
            try {
                MolecularFormula formula = MolecularFormulaParser.parse(arg);
                System.out.println("formula: " + formula.formula());
                // The count without arguments leaves hydrogen out, so C6H12O6 prints 12.
                System.out.println("atomCount: " + formula.atomCount());
                System.out.println("mass: " + formula.mass());
                System.out.println("exactMass: " + formula.exactMass());
                System.out.println("nominalMass: " + formula.nominalMass());
                System.out.println("formalCharge: " + formula.formalCharge());
                System.out.println("sumOfRadicals: " + formula.sumOfRadicals());
                System.out.println("isotopeDistribution: " + formula.isotopeDistribution());
                System.out.println("composition: " + formula.composition());
            } catch (InvalidFormulaException e) {
                System.out.println(e.getMessage() + " " + e.errors());
            }
        }
    }
}
