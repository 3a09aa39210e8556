// Stand-in for the platform interface that Fresco 1.3.0 uses and that Android 9 and later no longer ship, written for this project.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
