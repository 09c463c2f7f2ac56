package com.norletor.commonframework;

/**
 * The display models the library tells apart, with the platform traits callers branch on.
 */
public enum ModelType {
    Unknown(false, false, false),
    BSQ(false, false, false),
    iQH811(true, false, false),
    iQV811(true, false, false),
    iQM995(true, true, false),
    AMx(false, false, true);

    private final boolean mScalerBoard;
    private final boolean mPlatform995;
    private final boolean mAMx;

    ModelType(boolean scalerBoard, boolean platform995, boolean aMx) {
        mScalerBoard = scalerBoard;
        mPlatform995 = platform995;
        mAMx = aMx;
    }

    /**
     * The model named by a build property, ignoring case; anything else is Unknown.
     */
    public static ModelType fromName(String name) {
        for (ModelType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return Unknown;
    }

    /**
     * True where a scaler board drives the panel and its video inputs.
     */
    public boolean isScalerBoard() {
        return mScalerBoard;
    }

    public boolean isPlatform995() {
        return mPlatform995;
    }

    public boolean isAMx() {
        return mAMx;
    }
}
