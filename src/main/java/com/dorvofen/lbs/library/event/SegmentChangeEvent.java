/*
 * Asks for a move to the next or the previous segment, with the direction fixed at construction.
 */
package com.dorvofen.lbs.library.event;

public class SegmentChangeEvent {

    private Direction direction;

    public SegmentChangeEvent(Direction direction){
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public enum Direction{
        next,
        previous
    }
}
