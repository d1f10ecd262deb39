package com.meizu.flyme.flymebbs.interfaces;

/**
 * Reports whether the user may post in the current forum.
 */
public interface OnPermisionListener {
}
