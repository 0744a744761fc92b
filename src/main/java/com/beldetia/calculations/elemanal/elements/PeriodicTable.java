package com.beldetia.calculations.elemanal.elements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Elements with their standard atomic weights and isotopes with their exact masses and natural
 * abundances, read from the resource periodic-table.txt beside this class.
 */
public class PeriodicTable {

    /**
     * Elements by chemical symbol, each stored with its standard atomic weight and charge zero.
     */
    private final Map<String, ChemicalElement> elements = new HashMap<>();

    /**
     * Isotopes by symbol, then by mass number.
     */
    private final Map<String, Map<Integer, Isotope>> isotopes = new HashMap<>();

    public PeriodicTable() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PeriodicTable.class.getResourceAsStream("periodic-table.txt"), StandardCharsets.UTF_8))) {
            // Lines starting with # are skipped; every other line must hold space-separated fields
            // that read() can parse, or construction fails.
            reader.lines().filter(line -> !line.startsWith("#")).forEach(this::read);
        } catch (IOException e) {
            // Rethrown unchecked so the constructor declares no exception; a failed read surfaces
            // where the table is built.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads "Z symbol weight" for an element, "Z symbol A mass abundance" for an isotope.
     */
    private void read(String line) {
        String[] fields = line.split(" ");
        int atomicNumber = Integer.parseInt(fields[0]);
        String symbol = fields[1];
        // Three fields mean an element; any other count is read as an isotope and needs five.
        if (fields.length == 3) {
            elements.put(symbol, new ChemicalElement(atomicNumber, symbol, new BigDecimal(fields[2]), 0));
        } else {
            int massNumber = Integer.parseInt(fields[2]);
            // The TreeMap keeps each element's isotopes ordered by mass number, and isotopes()
            // keeps that order.
            isotopes.computeIfAbsent(symbol, s -> new TreeMap<>()).put(massNumber,
                    new Isotope(atomicNumber, symbol, new BigDecimal(fields[3]), 0, massNumber, new BigDecimal(fields[4])));
        }
    }

    /**
     * @return the isotopes of the element that occur in nature, by mass number
     */
    public Set<Isotope> isotopes(ChemicalElement element) {
        // Isotopes with zero abundance are dropped, so an element with only such isotopes, or none
        // listed, gives an empty set.
        return isotopes.getOrDefault(element.chemicalSymbol(), Map.of()).values().stream()
                       .filter(isotope -> isotope.abundance().signum() > 0)
                       .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public ChemicalElement element(String symbol) {
        ChemicalElement element = elements.get(symbol);
        if (element == null) {
            throw new IllegalArgumentException("Unknown element: " + symbol);
        }
        return element;
    }

    public Isotope isotope(String symbol, int massNumber) {
        Isotope isotope = isotopes.getOrDefault(symbol, Map.of()).get(massNumber);
        if (isotope == null) {
            // The message gives the mass number, then the symbol, e.g. 99C.
            throw new IllegalArgumentException("Unknown isotope: " + massNumber + symbol);
        }
        return isotope;
    }
}
