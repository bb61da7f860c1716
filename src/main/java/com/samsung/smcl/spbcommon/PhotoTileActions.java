/*
 * Holds string constants shared by apps that pass photo tiles and photo groups to one another,
 * plus a few package names and a minimum version. Most constants are built by appending a name to
 * a common prefix, so each is unique within that namespace. The private constructor means the
 * class serves only as a holder of constants.
 */
package com.samsung.smcl.spbcommon;

public class PhotoTileActions {

    /**
     * The prefix ends in a dot, so concatenation gives keys such as
     * "com.samsung.smcl.spbcommon.VIEW_PHOTO".
     */
    public static final String INTENT_PACKAGE_NAME = "com.samsung.smcl.spbcommon.";

    // Photo Tile
    public static final String VIEW_PHOTO = INTENT_PACKAGE_NAME + "VIEW_PHOTO";
    public static final String ADD_PHOTO = INTENT_PACKAGE_NAME + "ADD_PHOTO";
    public static final String DELETE_PHOTO = INTENT_PACKAGE_NAME + "DELETE_PHOTO";
    public static final String MODIFY_PHOTO = INTENT_PACKAGE_NAME + "MODIFY_PHOTO";
    public static final String PHOTO_PATH = INTENT_PACKAGE_NAME + "PHOTO_PATH";
    public static final String PHOTO_TYPE = INTENT_PACKAGE_NAME + "PHOTO_TYPE";
    public static final String PHOTO_ID = INTENT_PACKAGE_NAME + "PHOTO_ID";
    public static final String PHOTO_X_SPAN = INTENT_PACKAGE_NAME + "PHOTO_X_SPAN";
    public static final String PHOTO_Y_SPAN = INTENT_PACKAGE_NAME + "PHOTO_Y_SPAN";
    public static final String IS_VIDEO = INTENT_PACKAGE_NAME + "IS_VIDEO";

    /**
     * These three type strings carry no prefix, unlike the keys above.
     */
    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_MULTI = "multi";
    public static final String TYPE_GROUP = "group";

    // Photo Group
    public static final String GROUP_LABEL = INTENT_PACKAGE_NAME + "GROUP_LABEL";
    public static final String GROUP_COLOR = INTENT_PACKAGE_NAME + "GROUP_COLOR";
    public static final String VIEW_GROUP = INTENT_PACKAGE_NAME + "VIEW_GROUP";
    public static final String GROUP_ID = INTENT_PACKAGE_NAME + "GROUP_ID";

    // Package names
    public static final String PUREBREEZELITE_PACKAGE_NAME = "com.samsung.smcl.spblauncherlite";
    public static final String PUREBREEZE_PACKAGE_NAME = "com.samsung.smcl.spblauncher";
    public static final String PIXIE_PACKAGE_NAME = "com.samsung.smcl.spbphotos";

    // Supported Kite version for Pixie
    public static final int SUPPORTED_KITE_MAIN_VERSION_FOR_PIXIE = 2;
    public static final int SUPPORTED_KITE_SUB_VERSION_FOR_PIXIE = 0;
    public static final int SUPPORTED_KITE_SUB_SUB_VERSION_FOR_PIXIE = 14;

    /**
     * Private so the class cannot be instantiated.
     */
    private PhotoTileActions() {}
}
