/*
 * Keeps one InstanceHolder, built eagerly when the class is first initialised.
 */
package app.holder;

public final class InstanceHolder {
    public static final InstanceHolder instance = new InstanceHolder();
}
