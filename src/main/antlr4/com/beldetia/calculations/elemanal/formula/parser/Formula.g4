/**
 * Molecular formula notation: "C6H12O6", "Ca(OH)2", "[13C]H4", "[Fe+3]Cl3", "NH4+", "SO4-2",
 * "CuSO4\u00B75H2O". Fragments are separated by the middle dot, so "4.5" always reads as a number.
 */
grammar Formula;

formula : formulaFragment ('\u00B7' formulaFragment)* EOF ;

formulaFragment : stoichiometricCoeff? atomList charge? ;

atomList : (atomWithMultiplier | atomGroup)+ ;

atomWithMultiplier : atom NUMBER? ;

atomGroup : '(' atomList ')' groupMultiplier? ;

groupMultiplier : NUMBER ;

stoichiometricCoeff : NUMBER ;

// A mass number or a charge on an atom is written in brackets: [13C], [Fe+3], [Cl-].
atom : SYMBOL | '[' NUMBER? SYMBOL charge? ']' ;

charge : ('+' | '-') NUMBER? ;

SYMBOL : [A-Z] [a-z]? ;

NUMBER : [0-9]+ ('.' [0-9]+)? ;
