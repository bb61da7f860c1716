/*
 * Declares the schema of the kite database as three tables of tile records. All three share twelve
 * columns: kind, grid position and span, component, subtype, item and group ids, label, colour and
 * file-name hash. The shortcut table adds an object column for a bitmap, and the pixie table adds
 * a video flag and a path column. The constructor registers every table with
 * StateRepository.addTable and only then calls openDb.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;

/**
 * Kite Database Access Layer.
 */
public class KiteRepository extends StateRepository {

	/**
	 * The first twelve names are columns of every table; BITMAP_FIELD, IS_VIDEO_FIELD and
	 * FILEPATH_FIELD each belong to one table only.
	 */
	public static final String KIND_FIELD = "kind";
	public static final String X_POS_FIELD = "x_pos";
	public static final String Y_POS_FIELD = "y_pos";
	public static final String X_SPAN_FIELD = "x_span";
	public static final String Y_SPAN_FIELD = "y_span";
	public static final String COMPONENT_FIELD = "component";
	public static final String SUBTYPE_FIELD = "subtype";
	public static final String ITEM_ID_FIELD = "item_id";
	public static final String GROUP_FIELD = "group_id";
	public static final String LABEL_FIELD = "label";
	public static final String COLOR_FIELD = "color";
	public static final String FILENAME_HASH = "fn_hash";
	public static final String BITMAP_FIELD = "bitmap";
	public static final String IS_VIDEO_FIELD = "is_video";
	/**
	 * This constant names a column called uri.
	 */
	public static final String FILEPATH_FIELD = "uri";

	public static final String TILE_TABLE = "tiles";
	public static final String SHORTCUT_TABLE = "shortcut_tiles";
	public static final String PIXIE_TABLE = "pixie_tiles";

	private static final String DB_NAME = "kite";
	private static final int DB_VERSION = 5;

	public KiteRepository(Context ctx) {
		super(ctx);
		// Spans default to 1 and positions to 0. FILENAME_HASH defaults to -1, while every other
		// numeric column defaults to 0.
		addTable(
				TILE_TABLE, new Field[] {
				new Field(KIND_FIELD, FieldType.STRING),
				new Field(X_POS_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(Y_POS_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(X_SPAN_FIELD, FieldType.INT, "DEFAULT 1"),
				new Field(Y_SPAN_FIELD, FieldType.INT, "DEFAULT 1"),
				new Field(COMPONENT_FIELD, FieldType.STRING),
				new Field(SUBTYPE_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(ITEM_ID_FIELD, FieldType.LONG, "DEFAULT 0"),
				new Field(GROUP_FIELD, FieldType.LONG, "DEFAULT 0"),
				new Field(LABEL_FIELD, FieldType.STRING),
				new Field(COLOR_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(FILENAME_HASH, FieldType.INT, "DEFAULT -1") });
		// This has the same columns as the tiles table plus an OBJECT column for a bitmap. When
		// editing the shared columns, keep all three lists in step.
		addTable(SHORTCUT_TABLE, new Field[] {
				new Field(KIND_FIELD, FieldType.STRING),
				new Field(X_POS_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(Y_POS_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(X_SPAN_FIELD, FieldType.INT, "DEFAULT 1"),
				new Field(Y_SPAN_FIELD, FieldType.INT, "DEFAULT 1"),
				new Field(COMPONENT_FIELD, FieldType.STRING),
				new Field(SUBTYPE_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(ITEM_ID_FIELD, FieldType.LONG, "DEFAULT 0"),
				new Field(GROUP_FIELD, FieldType.LONG, "DEFAULT 0"),
				new Field(LABEL_FIELD, FieldType.STRING),
				new Field(COLOR_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(FILENAME_HASH, FieldType.INT, "DEFAULT -1"),
				new Field(BITMAP_FIELD, FieldType.OBJECT) });
		// Adds is_video, which defaults to 0, and a string path stored under the uri column.
		addTable(
				PIXIE_TABLE, new Field[] {
				new Field(KIND_FIELD, FieldType.STRING),
				new Field(X_POS_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(Y_POS_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(X_SPAN_FIELD, FieldType.INT, "DEFAULT 1"),
				new Field(Y_SPAN_FIELD, FieldType.INT, "DEFAULT 1"),
				new Field(COMPONENT_FIELD, FieldType.STRING),
				new Field(SUBTYPE_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(ITEM_ID_FIELD, FieldType.LONG, "DEFAULT 0"),
				new Field(GROUP_FIELD, FieldType.LONG, "DEFAULT 0"),
				new Field(LABEL_FIELD, FieldType.STRING),
				new Field(COLOR_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(FILENAME_HASH, FieldType.INT, "DEFAULT -1"),
				new Field(IS_VIDEO_FIELD, FieldType.INT, "DEFAULT 0"),
				new Field(FILEPATH_FIELD, FieldType.STRING) });
		// Runs last, after all three tables have been described.
		openDb(DB_NAME, DB_VERSION);
	}
}
