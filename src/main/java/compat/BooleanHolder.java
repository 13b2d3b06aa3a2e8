/*
 * Mutable holder for one boolean flag, false until a caller sets it.
 */
package compat;

public final class BooleanHolder {

    public boolean enabled;
}
