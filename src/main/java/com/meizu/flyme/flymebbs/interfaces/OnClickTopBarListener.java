package com.meizu.flyme.flymebbs.interfaces;

/**
 * A tap on the post screen's top bar.
 */
public interface OnClickTopBarListener {
}
