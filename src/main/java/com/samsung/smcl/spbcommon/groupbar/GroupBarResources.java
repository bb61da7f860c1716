/*
 * Holds the resource ids and scaling the group bar draws with. The host fills in the nested id
 * tables and `scale`, and the two dimension helpers apply that scale to sizes read from Android
 * resources. It also holds seven opaque RGB colors.
 */
package com.samsung.smcl.spbcommon.groupbar;

import android.content.res.Resources;
import android.graphics.Color;

public class GroupBarResources {
	/**
	 * Global multiplier applied by both dimension helpers; it affects every caller, so it must be
	 * set before views read their sizes.
	 */
	public static float scale = 1.0f;
	
	/**
	 * Mirrors an Android R class, but every id starts at 0 and must be assigned real resource ids
	 * before any lookup or inflation uses it.
	 */
	public static class R {
		public static class dimen {
			public static int group_box_guide_box_width = 0;
			public static int group_box_guide_box_height = 0;
			public static int group_box_drawing_area_width = 0;
			public static int group_box_drawing_area_height = 0;
		}
		
		public static class layout {
	        public static int group_box_place_holder = 0;
	        public static int group_box = 0;
		}
		
		public static class id {
			public static int group_box_titles_view = 0;
			public static int group_bar_view = 0;
			public static int group_bar_selected_label_text = 0;
			public static int group_box_drop_target_icon = 0;
		}
		
		public static class anim {
			public static int plus_icon_in = 0;
			public static int fade_in = 0;
			public static int fade_out = 0;
		}
		
		public static class drawable {
			public static int group_box_big_allapps_full = 0;
			public static int group_box_small_allapps_full = 0;
			
			public static int all_apps_group_box_low_intensity_blue = 0;
			public static int all_apps_group_box_low_intensity_yellow = 0;
			public static int all_apps_group_box_low_intensity_green = 0;
			public static int all_apps_group_box_low_intensity_red = 0;
			public static int all_apps_group_box_low_intensity_violet = 0;
			public static int all_apps_group_box_low_intensity_emerald = 0;
			public static int all_apps_group_box_low_intensity_pink = 0;
			
			public static int all_apps_group_box_low_intensity_blue2 = 0;
			public static int all_apps_group_box_low_intensity_yellow2 = 0;
			public static int all_apps_group_box_low_intensity_green2 = 0;
			public static int all_apps_group_box_low_intensity_red2 = 0;
			public static int all_apps_group_box_low_intensity_violet2 = 0;
			public static int all_apps_group_box_low_intensity_emerald2 = 0;
			public static int all_apps_group_box_low_intensity_pink2 = 0;
			
			public static int group_box_plus_icon = 0;
			public static int group_box_small_plus_icon = 0;

			public static int groupbar_dash = 0;
		}
		
		public static final class color {
			public static int add_app_color_filter = 0;
		}
	}
	
	/**
	 * Scales the framework's pixel size and then truncates toward zero, so with scale 1.5 a 21 px
	 * dimension becomes 31.5 and then 31.
	 */
	public static int getDimensionPixelSize(Resources rsrc, int resource_id) {
		return (int)(scale * (float)rsrc.getDimensionPixelSize(resource_id));
	}
	
	/**
	 * Keeps the fractional result, so with scale 1.5 a 21.0 px dimension gives 31.5.
	 */
	public static float getDimension(Resources rsrc, int resource_id) {
		return scale * rsrc.getDimension(resource_id);
	}
	
	/**
	 * Each color is a packed ARGB int with full alpha, built by `Color.rgb`.
	 */
	public final static int BLUE = Color.rgb(45, 162, 235);
	public final static int YELLOW = Color.rgb(251, 176, 59);
	public final static int GREEN = Color.rgb(57, 181, 74);
	public final static int RED = Color.rgb(252, 59, 0);
	public final static int VIOLET = Color.rgb(164, 78, 230);
	public final static int EMERALD = Color.rgb(0, 220, 167);
	public final static int PINK = Color.rgb(237, 30, 212);
}
