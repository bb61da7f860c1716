/*
 * Declares the storage schema for app groups: a groups table with all-apps and selected flags, a
 * sequence number, title and color, and a shortcuts table with a group id, kind, x and y position
 * and component string. The database is then opened by name and version.
 */
package com.samsung.smcl.allapps;

import android.content.Context;

import com.samsung.smcl.spblauncher.StateRepository;

public class AllAppsRepository extends StateRepository {

   private static final String DB_NAME = "all_apps";
   private static final int DB_VERSION = 1;

   public static final String GROUP_TABLE = "groups";
   public static final String IS_ALL_APPS_FIELD = "is_all_apps";
   public static final String SEQUENCE_FIELD = "sequence";
   public static final String COLOR_FIELD = "color";
   public static final String TITLE_FIELD = "title";
   public static final String IS_SELECTED_FIELD = "is_selected";
   
   public static final String SHORTCUT_TABLE = "shortcuts";
   public static final String GROUP_ID_FIELD = "group_id";
   public static final String KIND_FIELD = "kind";
   public static final String X_POS_FIELD = "x_pos";
   public static final String Y_POS_FIELD = "y_pos";
   public static final String COMPONENT_FIELD = "component";

   public AllAppsRepository(Context context) {
    super(context);
    addTable(GROUP_TABLE, new Field(IS_ALL_APPS_FIELD, FieldType.INT, "DEFAULT 0"),
                          new Field(SEQUENCE_FIELD, FieldType.INT, "DEFAULT 0"),
                          new Field(IS_SELECTED_FIELD, FieldType.INT, "DEFAULT 0"),
                          new Field(TITLE_FIELD, FieldType.STRING),
                          new Field(COLOR_FIELD, FieldType.INT, "DEFAULT 0"));

    // group_id is a LONG defaulting to -1, the integer columns default to 0, and kind, component
    // and title have no default.
    addTable(SHORTCUT_TABLE, new Field(GROUP_ID_FIELD, FieldType.LONG, "DEFAULT -1"),
                             new Field(KIND_FIELD, FieldType.STRING),
                             new Field(X_POS_FIELD, FieldType.INT, "DEFAULT 0"),
                             new Field(Y_POS_FIELD, FieldType.INT, "DEFAULT 0"),
                             new Field(COMPONENT_FIELD, FieldType.STRING));
    // Opened only after both addTable calls, so both tables are registered first.
    openDb(DB_NAME, DB_VERSION);
  }

     
}
