package com.meizu.flyme.flymebbs.widget.observableView;

/**
 * Direction of the last scroll, reported when the finger goes up.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
