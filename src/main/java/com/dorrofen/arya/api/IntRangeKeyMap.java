/*
 * Maps each int key to the value of the first stored range that contains it, using a linear scan
 * over ranges kept in insertion order.
 */
package com.dorrofen.arya.api;

import java.util.ArrayList;
import java.util.List;

/**
 * 以整数区间为键的映射：put(1, 2, a) 之后 get(1)、get(2) 都得到 a。
 * 区间两端都包含；区间重叠时先放入的优先。
 *
 * @param <K> 键的类型（整数）
 * @param <V> 值的类型
 */
public class IntRangeKeyMap<K extends Number, V> {

    private final List<Range<V>> ranges = new ArrayList<Range<V>>();

    public void put(int from, int to, V value) {
        // A single-key range is put(n, n, v); reversed bounds are rejected, not swapped.
        if (from > to) {
            throw new IllegalArgumentException("from > to: " + from + " > " + to);
        }
        ranges.add(new Range<V>(from, to, value));
    }

    public boolean containsKey(int key) {
        return find(key) != null;
    }

    /** key 所在区间的值；不在任何区间时返回 null */
    public V get(int key) {
        Range<V> range = find(key);
        return range == null ? null : range.value;
    }

    /**
     * Example: after put(1, 5, a) and put(3, 8, b), find(4) returns a's range because it was added
     * first, find(6) returns b's range and find(9) returns null.
     */
    private Range<V> find(int key) {
        for (Range<V> range : ranges) {
            if (key >= range.from && key <= range.to) {
                return range;
            }
        }
        return null;
    }

    private static final class Range<V> {
        final int from;
        final int to;
        final V value;

        Range(int from, int to, V value) {
            this.from = from;
            this.to = to;
            this.value = value;
        }
    }
}
