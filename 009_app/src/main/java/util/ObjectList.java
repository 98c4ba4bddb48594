/*
 * Wraps a java.util.Vector as an indexed list of objects; get and remove throw on an index out of
 * range, as Vector's elementAt and removeElementAt do.
 */
package util;

import java.util.Vector;

/**
 * A growing list of objects, read by index.
 */
public final class ObjectList {
    private final Vector items;

    public ObjectList() {
        this(8);
    }

    public ObjectList(int capacity) {
        items = new Vector(capacity);
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.elementAt(index);
    }

    public void add(Object o) {
        items.addElement(o);
    }

    /**
     * Appends the other list's elements in order, as the same objects.
     */
    public void addAll(ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            items.addElement(list.get(i));
        }
    }

    /**
     * Later elements shift down by one index.
     */
    public void remove(int index) {
        items.removeElementAt(index);
    }

    public void clear() {
        items.removeAllElements();
    }
}
