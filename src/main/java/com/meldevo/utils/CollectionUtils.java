/*
 * Works on plain java.util lists and never changes the lists passed in. The comparison counts
 * occurrences in a HashMap, and the split copies each slice into a new ArrayList.
 */
package com.meldevo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List helpers: order-free comparison, and slicing of long lists (for SQL IN clauses with a bounded
 * number of arguments).
 */
public class CollectionUtils
{
    /**
     * @return true when both lists hold the same elements the same number of times, in any order;
     * two null lists are equal, a null list and a non-null one are not
     */
    public static <T> boolean equalsIgnoreSequence(List<T> first, List<T> second)
    {
        // The same reference, including two nulls, is equal without any counting.
        if (first == second)
            return true;
        if (first == null || second == null || first.size() != second.size())
            return false;
        // Counting relies on the elements' equals and hashCode. HashMap counts null elements like
        // any other key.
        Map<T, Integer> counts = new HashMap<>();
        for (T item : first) {
            Integer count = counts.get(item);
            counts.put(item, count == null ? 1 : count + 1);
        }
        for (T item : second) {
            Integer count = counts.get(item);
            // Trace: first [a, a, b] gives a=2 and b=1. Second [a, b, b] takes a to 1 and b to 0,
            // then the last b finds 0, so the result is false. Since the sizes are equal, no count
            // can be left over once every decrement succeeds.
            if (count == null || count == 0)
                return false;
            counts.put(item, count - 1);
        }
        return true;
    }

    public static List<List<Integer>> splitIntegerList(List<Integer> list, int maxSize)
    {
        return split(list, maxSize);
    }

    public static List<List<String>> splitStringList(List<String> list, int maxSize)
    {
        return split(list, maxSize);
    }

    private static <T> List<List<T>> split(List<T> list, int maxSize)
    {
        List<List<T>> slices = new ArrayList<>();
        if (list == null)
            return slices;
        // Example: 7 items with maxSize 3 give slices of 3, 3 and 1. An empty list gives no
        // slices. maxSize must be positive for start to advance.
        for (int start = 0; start < list.size(); start += maxSize)
            slices.add(new ArrayList<>(list.subList(start, Math.min(start + maxSize, list.size()))));
        return slices;
    }
}
