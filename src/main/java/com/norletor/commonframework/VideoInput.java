/*
 * Lists the video inputs, each with a fixed int code. valueOf(int) finds the enum value by a
 * linear search and returns NONE for any unmatched code, so an unknown code cannot be told apart
 * from NONE's own 0.
 */
package com.norletor.commonframework;

public enum VideoInput {
    NONE(0),
    HDMI1(1),
    HDMI2(2),
    DP1(3),
    VGA1(4),
    OPS1(5),
    OPS1CC(6),
    HDMI3(7),
    HDMI4(8),
    USBC1(9),
    USBC2(10);

    public int getValue() {
        return value;
    }

    public static VideoInput valueOf(int value) {
        for (VideoInput action: VideoInput.values()) {
            if (action.value == value) {
                return action;
            }
        }
        return NONE;
    }

    VideoInput(int value) {
        this.value = value;
    }

    private final int value;
}
