package com.galleza.mlearning.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionFilter {

    public interface Predicate<T> {
        boolean apply(T item);
    }

    /** Returns a new ArrayList of the items <b>predicate</b> accepts, in order. */
    public static <T> List<T> filter(Collection<T> source, Predicate<T> predicate) {
        List<T> result = new ArrayList<T>();
        for (T item : source) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Returns a new ArrayList of the items every one of <b>predicates</b> accepts, in order. */
    public static <T> List<T> filterAND(Collection<T> source, Collection<Predicate<T>> predicates) {
        List<T> result = new ArrayList<T>(source);
        for (Predicate<T> predicate : predicates) {
            result = filter(result, predicate);
        }
        return result;
    }
}
