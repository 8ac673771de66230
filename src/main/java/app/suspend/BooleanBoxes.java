/*
 * Boxes a primitive boolean with Boolean.valueOf, which returns the shared Boolean.TRUE or
 * Boolean.FALSE instance.
 */
package app.suspend;

public abstract class BooleanBoxes {
    public static final Boolean boxBoolean(boolean value) {
        return Boolean.valueOf(value);
    }
}
