package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Isotope distribution calculator. Calculates mass distribution of the molecule considering isotope composition.
 */
public class IsotopeDistributionCalculator implements ChemicalElementCollector<Map<BigDecimal, BigDecimal>> {

    private static final Log LOG = LogFactory.getLog(IsotopeDistributionCalculator.class);

    private final PeriodicTable periodicTable;
    private BigDecimal charge = BigDecimal.ZERO;
    /**
     * Maps nominal mass to probability. It starts as {0: 1}, the distribution of nothing, and
     * every accepted atom convolves into it.
     */
    private SortedMap<BigDecimal, BigDecimal> massDistributions = new ConcurrentSkipListMap<>();

    public IsotopeDistributionCalculator(PeriodicTable periodicTable) {
        massDistributions.put(BigDecimal.ZERO, BigDecimal.ONE);
        this.periodicTable = periodicTable;
    }

    /**
     * Accept element. Continuously correct mass distribution and charge.
     *
     * @param element       to correct distribution table with
     * @param coefficient   multiplier of the element
     */
    @Override
    public void acceptElement(ChemicalElement element, BigDecimal coefficient) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Add element: " + coefficient + " x " + element.chemicalSymbol());
        }
        // Fractional coefficients such as 0.5 make intValueExact throw ArithmeticException. Zero
        // or negative coefficients add nothing.
        for (int i = 0; i < coefficient.intValueExact(); i++) {

            // Charge is summed per atom, so a coefficient of 2 adds the charge twice.
            charge = charge.add(BigDecimal.valueOf(element.charge()));

            // If this set is empty, the distribution becomes empty and result() fails in
            // Collections.max with NoSuchElementException.
            Set<Isotope> isotopes = periodicTable.isotopes(element);
            SortedMap<BigDecimal, BigDecimal> newMasses = new ConcurrentSkipListMap<>();
            for (Isotope isotope: isotopes) {
                for (Map.Entry<BigDecimal, BigDecimal> peak: massDistributions.entrySet()) {
                    // Peaks sit at integer mass numbers, not exact masses. With isotopes 12
                    // (abundance a) and 13 (abundance b), {0: 1} becomes {12: a, 13: b}. A second
                    // such atom gives {24: a², 25: 2ab, 26: b²}.
                    BigDecimal newMass = peak.getKey().add(BigDecimal.valueOf(isotope.massNumber()));
                    // The multiplication is exact with no MathContext, so the number of digits
                    // grows with every atom.
                    BigDecimal newProbability = peak.getValue().multiply(isotope.abundance());
                    // Different isotope combinations landing on the same mass add together. The
                    // map compares keys with compareTo, so 24 and 24.0 share a slot.
                    if (newMasses.containsKey(newMass)) {
                        newMasses.put(newMass, newMasses.get(newMass).add(newProbability));
                    } else {
                        newMasses.put(newMass, newProbability);
                    }
                }
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("New mass distribution: " + newMasses);
            }
            massDistributions = newMasses;
        }
    }

    /**
     * Accept isotope. This method will refine mass distribution table with mass number of the isotope.
     *
     * @param isotope       to correct distribution table
     * @param coefficient   multiplier of the isotope
     */
    @Override
    public void acceptIsotope(Isotope isotope, BigDecimal coefficient) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Add isotope: " + coefficient + " x " + isotope.massNumber() + isotope.chemicalSymbol());
        }
        for (int i = 0; i < coefficient.intValueExact(); i++) {
            charge = charge.add(BigDecimal.valueOf(isotope.charge()));

            SortedMap<BigDecimal, BigDecimal> newMasses = new ConcurrentSkipListMap<>();
            for (Map.Entry<BigDecimal, BigDecimal> peak: massDistributions.entrySet()) {
                // A fixed isotope only shifts every peak by its mass number; probabilities stay
                // the same.
                newMasses.put(peak.getKey().add(BigDecimal.valueOf(isotope.massNumber())), peak.getValue());
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("New mass distribution: " + newMasses);
            }
            massDistributions = newMasses;
        }
    }

    /**
     * Returns final result of isotope distribution. Mass positions are correct considering the charge, and values
     * are normalized with the greatest, and values not greater than 1e-8 are filtered.
     *
     * @return scaled and filtered isotope distribution
     */
    @Override
    public Map<BigDecimal, BigDecimal> result() {
        // Charge only ever receives integers at scale 0, so equals against ZERO behaves like
        // compareTo here.
        SortedMap<BigDecimal, BigDecimal> map = !charge.equals(BigDecimal.ZERO) ? correctWithCharge() : massDistributions;
        // The maximum is taken from the uncorrected table, whose values are the same ones carried
        // by the charge-corrected map. The largest peak therefore normalises to 1.
        BigDecimal maxValue = Collections.max(massDistributions.values());
        SortedMap<BigDecimal, BigDecimal> normalizedMap = Maps.transformValues(map,
                value -> value.divide(maxValue, MathContext.DECIMAL32));
        if (LOG.isTraceEnabled()) {
            LOG.trace("Mass distribution (normalized values): " + normalizedMap);
        }
        BigDecimal filter = new BigDecimal("1E-8");
        // Keeps only peaks strictly above 1E-8 relative to the largest.
        SortedMap<BigDecimal, BigDecimal> filteredMap = Maps.filterEntries(normalizedMap, entry -> entry.getValue().compareTo(filter) > 0);
        if (LOG.isTraceEnabled()) {
            LOG.trace("Mass distribution (filtered <1e-8):    " + filteredMap);
        }
        // transformValues and filterEntries return lazy views, and the copy turns them into a
        // fixed result.
        return ImmutableSortedMap.copyOf(filteredMap);
    }

    /**
     * This method corrects mass distribution with charge. The mass will be divided by the absolute value of charge.
     *
     * @return corrected distribution table with charge
     */
    private SortedMap<BigDecimal, BigDecimal> correctWithCharge() {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Total charge of molecules: " + charge);
        }
        SortedMap<BigDecimal, BigDecimal> chargeCorrectedMap = new ConcurrentSkipListMap<>();
        BigDecimal absoluteCharge = charge.abs();

        for (Map.Entry<BigDecimal, BigDecimal> entry: massDistributions.entrySet()) {
            // Gives m/z. For example, with a charge of -2, masses 24 and 25 become 12 and 12.5.
            // The sign of the charge is dropped.
            chargeCorrectedMap.put(entry.getKey().divide(absoluteCharge, MathContext.DECIMAL32), entry.getValue());
        }
        if (LOG.isTraceEnabled()) {
            LOG.trace("Mass distribution corrected with charge: " + chargeCorrectedMap);
        }
        return chargeCorrectedMap;
    }
}
