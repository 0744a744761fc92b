package com.beldetia.calculations.elemanal.formula.tree;

/**
 * One syntax error reported by the formula lexer or parser.
 */
public class FormulaError {

    private final int line;

    /**
     * The line is 1-based and the position 0-based, as ANTLR reports them.
     */
    private final int position;

    private final String message;

    public FormulaError(int line, int position, String message) {
        this.line = line;
        this.position = position;
        this.message = message;
    }

    @Override
    public String toString() {
        return "line " + line + ":" + position + " " + message;
    }
}
