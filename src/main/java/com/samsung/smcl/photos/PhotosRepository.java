/*
 * Defines a SQLite database of a groups table and an images table, registering each table's
 * columns, types and defaults with the base class and then opening it. The two table-specific
 * query methods build a strict SQLiteQueryBuilder on one table, add an optional fixed where
 * fragment, and run it on the inherited mDb with the caller's projection, selection, arguments and
 * sort.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.samsung.smcl.spblauncher.StateRepository;

public class PhotosRepository extends StateRepository {

    // column names of the group table
    public static final String GROUP_TABLE = "groups";
    public static final String IS_ALL_PHOTO_FIELD = "is_all_photos";
    public static final String SEQUENCE_FIELD = "sequence";
    public static final String IS_SELECTED_FIELD = "is_selected";
    public static final String TITLE_FIELD = "title";
    public static final String COLOR_FIELD = "color";

    // column names of the image table
    public static final String IMAGE_TABLE = "images";
    /**
     * Stored as a long defaulting to -1 when unset; the provider filters on it with the number
     * from a photos/# URI.
     */
    public static final String GROUP_ID_FIELD = "group_id";
    public static final String KIND_FIELD = "kind";
    public static final String X_POS_FIELD = "x_pos";
    public static final String Y_POS_FIELD = "y_pos";
    public static final String X_SPAN_FIELD = "x_span";
    public static final String Y_SPAN_FIELD = "y_span";
    public static final String SUBTYPE_FIELD = "subtype";
    /**
     * Stored as "item_id", a different column from the "_id" that the provider filters on for
     * group rows.
     */
    public static final String _ID_FIELD = "item_id";
    public static final String HASH_CODE = "fn_hash";

    // some members and constants
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "all_photos";

    public PhotosRepository(Context ctx) {
        // The base class is built first, then both tables are registered with addTable, and only
        // after that is openDb called with the database name and version.
        super(ctx);

        // build the group table
        addTable(GROUP_TABLE, new Field[] { new Field(IS_ALL_PHOTO_FIELD,
                FieldType.INT, "DEFAULT 0"), new Field(SEQUENCE_FIELD,
                FieldType.INT, "DEFAULT 0"), new Field(IS_SELECTED_FIELD,
                FieldType.INT, "DEFAULT 0"),
                new Field(TITLE_FIELD, FieldType.STRING),
                new Field(COLOR_FIELD, FieldType.INT, "DEFAULT 0") });

        // build the image table
        addTable(IMAGE_TABLE, new Field[] {
                new Field(GROUP_ID_FIELD, FieldType.LONG, "DEFAULT -1"),
                new Field(KIND_FIELD, FieldType.STRING),
                new Field(X_POS_FIELD, FieldType.INT, "DEFAULT 0"),
                new Field(Y_POS_FIELD, FieldType.INT, "DEFAULT 0"),
                new Field(X_SPAN_FIELD, FieldType.INT, "DEFAULT 1"),
                new Field(Y_SPAN_FIELD, FieldType.INT, "DEFAULT 1"),
                new Field(SUBTYPE_FIELD, FieldType.INT, "DEFAULT 0"),
                new Field(_ID_FIELD, FieldType.LONG, "DEFAULT -1"),
                new Field(HASH_CODE, FieldType.INT, "DEFAULT -1"),
                // the rest of what PhotoInfo saves
                new Field(COLOR_FIELD, FieldType.INT, "DEFAULT 0"),
                new Field("label", FieldType.STRING),
                new Field("uri", FieldType.STRING),
                new Field("is_video", FieldType.INT, "DEFAULT 0")
        });

        // open the database
        openDb(DB_NAME, DB_VERSION);
    }

    /**
     * Returns rows of the images table; where is a fixed fragment such as "group_id=7" from the
     * provider, while selection and args come from the caller unchanged.
     */
    public Cursor queryImageTable(String[] projection, String selection,
            String[] args, String sort, String where) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(IMAGE_TABLE);
        // In strict mode the builder rejects a caller selection that would break out of its
        // surrounding parentheses, so the appended where fragment still applies to every row
        // returned.
        qb.setStrict(true);
        // With a null where only the caller's selection filters rows; otherwise the builder joins
        // both conditions with AND.
        if (where != null) {
            qb.appendWhere(where);
        }

        // Group-by and having are passed as null, so rows come back ungrouped in the given sort
        // order.
        Cursor c = qb.query(mDb, projection, selection, args, null, null, sort);
        return c;
    }

    /**
     * Works like queryImageTable but on the groups table, where the provider's fragment is of the
     * form "_id=3".
     */
    public Cursor queryGroupTable(String[] projection, String selection,
            String[] args, String sort, String where) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(GROUP_TABLE);
        qb.setStrict(true);
        if (where != null) {
            qb.appendWhere(where);
        }

        Cursor c = qb.query(mDb, projection, selection, args, null, null, sort);
        return c;
    }

    public Cursor query(String table, String[] projection, String selection,
            String[] args, String sort, String where) {
        return null;
    }
}
