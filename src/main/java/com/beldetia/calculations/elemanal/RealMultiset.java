package com.beldetia.calculations.elemanal;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Function;

/**
 * A collection that counts each element with a BigDecimal multiplicity, so weights such as 0.5
 * can be counted.
 */
public interface RealMultiset<T> {

    void add(T element);

    void add(T element, BigDecimal multiplier);

    /**
     * @return the multiplicity of the element, zero when it is absent
     */
    BigDecimal multiplicity(T element);

    /**
     * @return the sum of all multiplicities
     */
    BigDecimal size();

    Set<Entry<T>> entries();

    /**
     * Judged by the entries rather than by size(), so it agrees with what entries() returns.
     */
    default boolean isEmpty() {
        return entries().isEmpty();
    }

    /**
     * Maps every element, merging those that map to the same result.
     */
    <R> RealMultiset<R> transform(Function<T, R> transformer);

    /**
     * Orders the elements by the comparator, merging those that it treats as equal.
     */
    RealMultiset<T> sort(Comparator<T> comparator);

    /**
     * An element paired with its multiplicity, which may be fractional, such as 0.5.
     */
    interface Entry<T> {

        T element();

        BigDecimal multiplicity();
    }
}
