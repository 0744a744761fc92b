/*
 * Stores elements with real-valued BigDecimal multiplicities, so counts such as 0.5 for an
 * ambiguous atom fit, and cannot be changed once built. A Builder sums repeated additions of the
 * same element in a map, which keeps insertion order or follows a comparator, and build() copies
 * those entries into an immutable set of Entry objects. The mutating add methods always throw;
 * transform and sort instead produce a new multiset through a fresh builder.
 */
package com.beldetia.calculations.elemanal;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ImmutableRealMultiset<T> implements RealMultiset<T> {

    private static final ImmutableRealMultiset<?> EMPTY = new ImmutableRealMultiset<>(Set.of());

    final Set<RealMultiset.Entry<T>> entries;

    private ImmutableRealMultiset(final Set<RealMultiset.Entry<T>> entries) {
        this.entries = entries;
    }

    @Override
    public void add(final T element) {
        throw new UnsupportedOperationException("add");
    }

    @Override
    public void add(final T element, final BigDecimal multiplier) {
        throw new UnsupportedOperationException("add");
    }

    @Override
    public BigDecimal multiplicity(final T element) {
        // Linear scan comparing elements with equals; an absent element yields zero rather than
        // null.
        final Optional<RealMultiset.Entry<T>> entry = entries.stream()
                                                .filter(e -> e.element().equals(element))
                                                .findFirst();
        return entry.isPresent() ? entry.get().multiplicity() : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal size() {
        // Sums multiplicities, not distinct elements: {C x 3, N x 0.5} gives 3.5, and an empty
        // multiset gives zero.
        return entries.stream()
                      .map(RealMultiset.Entry::multiplicity)
                      .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public Set<RealMultiset.Entry<T>> entries() {
        return entries;
    }

    @Override
    public <R> RealMultiset<R> transform(final Function<T, R> transformer) {
        final Builder<R> result = builder();
        // Elements that the transformer maps to the same result are merged by the builder with
        // their multiplicities summed, e.g. C-13 x 1 and C-12 x 2 both mapped to C give C x 3.
        entries.forEach(e -> result.add(transformer.apply(e.element()), e.multiplicity()));
        return result.build();
    }

    @Override
    public RealMultiset<T> sort(Comparator<T> comparator) {
        // Re-adds every entry into a TreeMap-backed builder, so elements the comparator ranks as
        // equal end up in one entry with a summed multiplicity.
        return ImmutableRealMultiset.<T>builder(comparator).addAll(this).build();
    }

    @Override
    public String toString() {
        return entries.stream().map(e -> e.multiplicity() + " x " + e.element()).collect(Collectors.joining(", ", "[", "]"));
    }

    public static <T> ImmutableRealMultiset<T> empty() {
        // The shared instance has no entries, so returning it under any element type never hands
        // out an element of the wrong type.
        return (ImmutableRealMultiset<T>) EMPTY;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>(new LinkedHashMap<>());
    }

    public static <T> Builder<T> builder(Comparator<T> comparator) {
        return new Builder<>(new TreeMap<>(comparator));
    }

    public static class Entry<T> implements RealMultiset.Entry<T> {

        private final T element;

        private final BigDecimal multiplicity;

        private Entry(final T element, final BigDecimal multiplicity) {
            this.element = element;
            this.multiplicity = multiplicity;
        }

        @Override
        public T element() {
            return element;
        }

        @Override
        public BigDecimal multiplicity() {
            return multiplicity;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Zero multiplicity prints nothing and one prints only the element, both compared by
            // value so 1.0 also counts; a fractional multiplicity such as 0.5 is wrapped as C(0.5)
            // while 2 gives C2.
            if (multiplicity.compareTo(BigDecimal.ZERO) == 0) {
                return sb.toString();
            }
            sb.append(element.toString());
            if (multiplicity.compareTo(BigDecimal.ONE) == 0) {
                return sb.toString();
            }
            sb.append(multiplicity.scale() <= 0 ? multiplicity.toString() : "(" + multiplicity.toString() + ")");
            return sb.toString();
        }
    }

    public static class Builder<T> {

        private final Map<T, BigDecimal> map;

        private Builder(final Map<T, BigDecimal> map) {
            this.map = map;
        }

        public Builder<T> add(final T element, final BigDecimal coefficient) {
            // Repeated adds of one element sum their coefficients, so add(C, 1) twice stores C x
            // 2.
            map.merge(element, coefficient, BigDecimal::add);
            return this;
        }

        public Builder<T> add(final T element) {
            add(element, BigDecimal.ONE);
            return this;
        }

        public Builder<T> addAll(RealMultiset<T> collection) {
            collection.entries().forEach(entry -> add(entry.element(), entry.multiplicity()));
            return this;
        }

        public Builder<T> addAll(final RealMultiset<T> group, final BigDecimal groupMultiplier) {
            // Scales a whole group before merging, rounding each product to 16 digits: group {O x
            // 1, H x 2} with multiplier 3 adds O x 3 and H x 6.
            group.entries().forEach(entry -> add(entry.element(), entry.multiplicity().multiply(groupMultiplier, MathContext.DECIMAL64)));
            return this;
        }

        public RealMultiset<T> build() {
            // Copies the current map entries in the map's iteration order, so later adds to this
            // builder do not change a multiset already built.
            return new ImmutableRealMultiset<>(ImmutableSet.<RealMultiset.Entry<T>>copyOf(Iterables.transform(map.entrySet(),
                    entry -> new Entry<>(entry.getKey(), entry.getValue()))));
        }
    }
}
