/*
 * Gathers each syntax error reported to it, in arrival order, as a FormulaError of line, column
 * and message instead of printing it. errors() returns the live list, so errors added later still
 * show in it.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Collects the syntax errors of the formula lexer and parser instead of printing them.
 */
public class FormulaErrorListener extends BaseErrorListener {

    private final List<FormulaError> errors = new ArrayList<>();

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                            String msg, RecognitionException e) {
        errors.add(new FormulaError(line, charPositionInLine, msg));
    }

    public List<FormulaError> errors() {
        return errors;
    }
}
