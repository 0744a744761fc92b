/*
 * Turns a molecular formula string into a MolecularFormula by running the generated lexer and
 * parser, then walking the parse tree. A single error listener collects problems from both lexer
 * and parser. If any error was recorded, parsing stops with InvalidFormulaException before the
 * tree is converted. Otherwise conversion descends from the formula to its fragments, then to atom
 * lists, atoms and nested groups. parseAtomList and parseAtomGroup call each other for that
 * descent. Missing multipliers and coefficients default to one, and missing charges default to
 * zero.
 */
package com.beldetia.calculations.elemanal.formula.parser;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.tree.FormulaError;
import com.beldetia.calculations.elemanal.formula.tree.FormulaErrorListener;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MolecularFormulaParser {

    private static final Log LOG = LogFactory.getLog(MolecularFormula.class);

    /**
     * Entry point; the InvalidFormulaException it throws carries the full list of collected
     * errors.
     */
    public static MolecularFormula parse(String formula) {

        if (LOG.isTraceEnabled()) {
            LOG.trace("Creating MolecularFormula from formula string: " + formula);
        }
        FormulaErrorListener errorListener = new FormulaErrorListener();
        FormulaLexer lexer = new FormulaLexer(CharStreams.fromString(formula));
        // Dropping the default listeners stops ANTLR printing to the console, so errors reach only
        // the shared listener.
        lexer.removeErrorListeners();
        lexer.addErrorListener(errorListener);

        FormulaParser parser = new FormulaParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(errorListener);

        // A tree is returned even for bad input, so the error list must be checked before the tree
        // is converted.
        FormulaParser.FormulaContext formulaContext = parser.formula();
        List<FormulaError> errors = errorListener.errors();

        if (!errors.isEmpty()) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Errors during formula parsing: ");
                for (FormulaError error : errors) {
                    LOG.error("\t" + error.toString());
                }
            }
            throw new InvalidFormulaException("Invalid formula string: " + formula, errors);
        }

        return parseFormula(formulaContext);
    }

    private static MolecularFormula parseFormula(FormulaParser.FormulaContext ctx) {
        // Fragments are converted in the order they appear in the string.
        List<FormulaFragment> fragments = ctx.formulaFragment().stream()
                .map(MolecularFormulaParser::parseFragment)
                .collect(Collectors.toList());
        return new MolecularFormula(fragments);
    }

    private static FormulaFragment parseFragment(FormulaParser.FormulaFragmentContext ctx) {

        if (LOG.isTraceEnabled()) {
            LOG.trace("FormulaFragmentContext: " + ctx.getText());
        }
        AtomList atomList = parseAtomList(ctx.atomList());
        // Loose atoms of a fragment become a group placed first. For example, two loose atoms and
        // one parenthesised group give two groups, the atoms' group then the parsed one. With no
        // loose atoms the groups are used as they are, so no empty group is added.
        List<FormulaAtomGroup> groups = atomList.atoms.isEmpty() ?
                atomList.groups :
                concat(new FormulaAtomGroup(atomList.atoms), atomList.groups);

        BigDecimal coeff = parseNumberOrOne(ctx.stoichiometricCoeff());
        // A fragment with no charge gets an explicit formal charge of zero.
        BigDecimal explicitFormalCharge = BigDecimal.valueOf(parseCharge(ctx.charge()));

        return new FormulaFragment(coeff, groups, explicitFormalCharge);
    }

    /**
     * Holds the result of one atom list: the atoms listed directly with their counts, and the
     * groups nested in it.
     */
    private static final class AtomList {
        final RealMultiset<FormulaAtom> atoms;
        final List<FormulaAtomGroup> groups;

        AtomList(RealMultiset<FormulaAtom> atoms, List<FormulaAtomGroup> groups) {
            this.atoms = atoms;
            this.groups = groups;
        }
    }

    private static AtomList parseAtomList(FormulaParser.AtomListContext atomList) {

        ImmutableRealMultiset.Builder<FormulaAtom> atoms =
                ImmutableRealMultiset.builder();

        atomList.atomWithMultiplier().forEach(a -> {
            // Each atom goes into the multiset with its multiplier, or one when no number follows
            // it.
            atoms.add(
                    parseAtom(a.atom()),
                    parseNumberOrOne(a.NUMBER())
            );
        });

        List<FormulaAtomGroup> groups = atomList.atomGroup().stream()
                .map(MolecularFormulaParser::parseAtomGroup)
                .collect(Collectors.toList());

        return new AtomList(atoms.build(), groups);
    }

    private static FormulaAtomGroup parseAtomGroup(FormulaParser.AtomGroupContext ctx) {

        if (LOG.isTraceEnabled()) {
            LOG.trace("AtomGroupContext: " + ctx.getText());
            LOG.trace("# nested groups:  " + ctx.atomList().atomGroup().size());
            LOG.trace("# atomWithMltp:   " + ctx.atomList().atomWithMultiplier().size());
        }

        // Recursion through parseAtomList handles groups within groups, one call level per level
        // of nesting.
        AtomList atomList = parseAtomList(ctx.atomList());//All inner atoms and groups

        return new FormulaAtomGroup(
                atomList.atoms,
                Optional.ofNullable(ctx.groupMultiplier())
                        .map(RuleContext::getText),
                atomList.groups
        );
    }

    private static FormulaAtom parseAtom(FormulaParser.AtomContext ctx) {
        String symbol = ctx.SYMBOL().getText();
        // The optional number after the symbol is read as an int; text beyond int range throws
        // NumberFormatException.
        Optional<Integer> number = Optional.ofNullable(ctx.NUMBER())
                .map(n -> Integer.parseInt(n.getText()));
        int charge = parseCharge(ctx.charge());
        return FormulaAtom.from(symbol, number, charge);
    }

    private static int parseCharge(FormulaParser.ChargeContext ctx) {

        // A null context means no charge was written, which counts as neutral.
        if (ctx == null) {
            return 0;
        }
        String text = ctx.getText();
        // A lone sign means a charge of one, so "-" gives -1 and "+" gives 1; other text such as
        // "-3" is parsed as an int and gives -3.
        switch (text) {
            case "-": return -1;
            case "+": return 1;
            default: return Integer.parseInt(text);
        }
    }

    private static BigDecimal parseNumberOrOne(ParseTree ctx) {
        // For example, text "2" gives 2, and an absent node gives 1.
        return ctx != null ? new BigDecimal(ctx.getText()) : BigDecimal.ONE;
    }

    private static <T> List<T> concat(T element, List<T> list) {
        // Builds a new list with the element first; the given list is not modified.
        return Stream.concat(Stream.of(element), list.stream())
                .collect(Collectors.toList());
    }
}
