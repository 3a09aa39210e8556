/*
 * Abstract holder of one public value that clear sets to null. Each constructor overwrites the
 * shared static TAG with the newest instance's class name.
 */
package tv.telnevia.lark.common;

public abstract class ValueHolder<V> {

    public static String TAG = ValueHolder.class.getSimpleName();

    public V value;

    public ValueHolder() {

        TAG = getClass().getSimpleName();
    }

    public ValueHolder(V val) {

        value = val;
        TAG = getClass().getSimpleName();
    }

    public void clear() {

        value = null;
    }

}
