// Stand-in for com.daasuu.bl.ArrowDirection (BubbleLayout library, not served by any Maven registry).
package com.daasuu.bl;

/** Side of the bubble the arrow sticks out of. */
public enum ArrowDirection {
    LEFT,
    RIGHT
}
