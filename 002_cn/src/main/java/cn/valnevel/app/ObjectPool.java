/*
 * Holds a single shared public Vector, created with initial capacity ten.
 */
package cn.valnevel.app;

import java.util.Vector;

public final class ObjectPool {

    public static Vector registry = new Vector(10);
}
