package com.beldetia.calculations.elemanal.formula.tree;

import java.util.List;

/**
 * Thrown for a formula string that does not parse; it carries every syntax error found.
 */
public class InvalidFormulaException extends RuntimeException {

    private final List<FormulaError> errors;

    public InvalidFormulaException(String message, List<FormulaError> errors) {
        super(message);
        // Copied so later changes to the listener's list do not reach the exception; a null
        // element throws here.
        this.errors = List.copyOf(errors);
    }

    public List<FormulaError> errors() {
        return errors;
    }
}
