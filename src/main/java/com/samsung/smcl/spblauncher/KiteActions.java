/*
 * Holds the string constants that the launcher's components share when they build and read
 * intents: component names for its activities, action names, and keys for intent extras. Component
 * and action strings are built from KiteApp.PACKAGE_NAME when the class loads, while extra keys
 * are fixed literals.
 */
package com.samsung.smcl.spblauncher;

public class KiteActions {

	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private KiteActions() {}
	
	//component/activity calls
	public static final String KITE = KiteApp.PACKAGE_NAME + "/com.samsung.smcl.spblauncher.KiteActivity";
	/**
	 * Each component string is the package name, a slash, then a fully qualified class name, the
	 * flattened form of a component name.
	 */
	public static final String LAUNCHER = KiteApp.PACKAGE_NAME + "/com.samsung.smcl.spblauncher.AppLauncherActivity";
	public static final String EULA_DIALOG = KiteApp.PACKAGE_NAME + "/com.samsung.smcl.spblauncher.EulaDialog";
	public static final String GUIDE = KiteApp.PACKAGE_NAME + "/com.samsung.smcl.spblauncher.KiteGuideActivity";
	public static final String GROUP_TUNING = KiteApp.PACKAGE_NAME + "/com.samsung.smcl.spblauncher.GroupTuningSettingsActivity";
    public static final String KITE_COLOR_CHOOSER = KiteApp.PACKAGE_NAME + "/com.samsung.smcl.spblauncher.ColorChooserActivity";
    public static final String WALLPAPER_CHOOSER = KiteApp.PACKAGE_NAME + "/com.samsung.smcl.spblauncher.WallpaperChooser";

    //actions
	public static final String ADD_APP = KiteApp.PACKAGE_NAME + ".ADD_APP";
	/**
	 * Action strings append a dotted suffix to the package name, so they change if
	 * KiteApp.PACKAGE_NAME changes.
	 */
	public static final String ADD_GROUP = KiteApp.PACKAGE_NAME + ".ADD_GROUP";
	public static final String ADD_WIDGET = KiteApp.PACKAGE_NAME + ".ADD_WIDGET";
	public static final String ADD_SHORTCUT = KiteApp.PACKAGE_NAME + ".ADD_SHORTCUT";
	public static final String DELETE_GROUP = KiteApp.PACKAGE_NAME + ".DELETE_GROUP";
	public static final String MODIFY_GROUP = KiteApp.PACKAGE_NAME + ".MODIFY_GROUP";
    public static final String SET_KITE_BG = KiteApp.PACKAGE_NAME + ".SET_KITE_BG";

    //intent extra keys
	public static final String GROUP_COLOR = "samsung.smcl.kite.GROUP_COLOR";
	/**
	 * Extra keys do not depend on KiteApp.PACKAGE_NAME, and each begins with the same text as
	 * INTENT_EXTRA_PACKAGE_NAME.
	 */
	public static final String GROUP_ID = "samsung.smcl.kite.GROUP_ID";
	public static final String GROUP_LABEL = "samsung.smcl.kite.GROUP_LABEL";
	public static final String COMPONENT_BITMAP = "samsung.smcl.kite.COMPONENT_BITMAP";
	public static final String COMPONENT_NAME = "samsung.smcl.kite.COMPONENT_NAME";
	public static final String GUIDE_SKIP_INFO = "samsung.smcl.kite.GUIDE_SKIP_INFO";
	public static final String GUIDE_FIRST_EXEC = "samsung.smcl.kite.GUIDE_FIRST_EXEC";

	/**
	 * prefix for intent extra keys, used such as
	 * <code>intent.putExtra(<strong>INTENT_EXTRA_PACKAGE_NAME</strong> + "numeric_value", variable);</code>
	 */
	public static final String INTENT_EXTRA_PACKAGE_NAME =  "samsung.smcl.kite.";
	 	
}
