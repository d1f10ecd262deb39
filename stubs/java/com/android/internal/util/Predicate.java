// Stand-in for the hidden framework interface com.android.internal.util.Predicate, which Fresco 0.x uses.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
