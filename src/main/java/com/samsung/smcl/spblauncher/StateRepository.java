/*
 * Keeps launcher objects in SQLite tables described at runtime and runs writes on one background
 * thread. Subclasses call addTable for each table and then openDb; when the database is first
 * created, each table is built from its field list. saveObject, updateObject and deleteObject only
 * enqueue a Runnable; when no run is pending, the new op schedules runOps five seconds later,
 * which drains the queue inside one database transaction. beginTransaction and endTransaction hold
 * the same queue lock, so a caller can enqueue several ops without runOps polling between them.
 * Reads bypass the queue through RecordIterator.
 */
package com.samsung.smcl.spblauncher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A simple class that supports saving and restoring of launcher state
 */
public class StateRepository
{
    private final Context mCtx;
    private OpenHelper mHelper;
    protected SQLiteDatabase mDb;
    private final List<TableDescr> mTables = new ArrayList<TableDescr>();
    /**
     * Set by onCreate and cleared there if any table already holds rows, so dataExists means
     * something only after openDb.
     */
    private boolean mIsNew = false;

    /**
     * Guarded by mOpQueueLock, as is mOpFuture, which stays non-null from scheduling until runOps
     * finds the queue empty.
     */
    private final Queue<Runnable> mOpQueue = new LinkedList<Runnable>();
    private final Lock mOpQueueLock = new ReentrantLock();
    private final ScheduledExecutorService  mOpExec = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?>  mOpFuture;
    private static final int QUEUE_OP_DELAY = 5;        // seconds
    
    public StateRepository(Context ctx)
    {
        mCtx = ctx;
    }

    public boolean dataExists()
    {
        return(!mIsNew);
    }

    /**
     * Locks only the op queue and starts no database transaction; endTransaction must be called on
     * the same thread, since ReentrantLock.unlock throws IllegalMonitorStateException for a thread
     * that does not hold it.
     */
    public void beginTransaction()
    {
        mOpQueueLock.lock();
    }

    public void endTransaction()
    {
        mOpQueueLock.unlock();
    }

    public void saveObject(final String tableName, final PersistentObject obj)
    {
        queueOp
            (new Runnable()
             {
                     @Override
                 public void run()
                 {
                     // Values are taken when the op runs, not when it is queued, so changes made
                     // to obj before the drain are included.
                     final ContentValues values = new ContentValues();
                     obj.save(values);
                     long id = obj.getRepositoryId();
                     
                     if(id >= 0)
                         mDb.update(tableName, values, "_id=" + id, null);
                     else
                     {
                         // insert returns the new row id, or -1 on error, and that value is stored
                         // on the object.
                         id = mDb.insert(tableName, null, values);
                         obj.setRepositoryId(id);
                     }
                 }
             });
    }
    
    /**
     * The values are fixed now, but the repository id is read when the op runs, so an earlier
     * queued saveObject for a new object has already set it, because ops run in FIFO order.
     */
    public void updateObject(final String tableName, final PersistentObject obj,
        final ContentValues values)
    {
        queueOp
            (new Runnable()
             {
                     @Override
                 public void run()
                 {
                     mDb.update(tableName, values, "_id=" + obj.getRepositoryId(), null);
                 }
             });
    }

    public void updateObject(final String tableName, final PersistentObject obj,
        final Callable<ContentValues> deferValues)
    {
        queueOp
            (new Runnable()
             {
                     @Override
                 public void run()
                 {
                     ContentValues values;
                     // The Callable runs on the executor thread; if it throws, this update is
                     // skipped and later ops still run.
                     try { values = deferValues.call(); }
                     catch(Exception ex) { ex.printStackTrace(); return; }
                     
                     mDb.update(tableName, values, "_id=" + obj.getRepositoryId(), null);
                 }
             });
    }

    public void deleteObject(final String tableName, final PersistentObject obj)
    {
        queueOp
            (new Runnable()
             {
                     @Override
                 public void run()
                 {
                     mDb.delete(tableName, "_id=" + obj.getRepositoryId(), null);
                 }
             });
    }

    /**
     * Linear search by name; an unregistered table gives null. The query runs at once on the
     * caller's thread, so queued writes not yet drained are not visible.
     */
    public RecordIterator getIterator(String tableName)
    {
        for(final TableDescr table : mTables)
            if(table.mName.equals(tableName))
                return(new RecordIterator(mDb, table.mName, table.mFields));

        return(null);
    }

    public void close()
    {
        // A ScheduledThreadPoolExecutor still runs delayed tasks scheduled before shutdown by
        // default, so a pending drain fires after its 5-second delay; waiting up to 10 seconds
        // lets it finish before the helper closes the database.
        mOpExec.shutdown();
        try { mOpExec.awaitTermination(10, TimeUnit.SECONDS); }
        catch(InterruptedException ex) { ex.printStackTrace(); }
        mHelper.close();
    }

    ////////////////////////////////////////
    // Table definition:


    protected enum FieldType { INT, LONG, FLOAT, STRING, OBJECT }

    /**
     * Describes one column: its name, storage type and optional extra SQL text placed after the
     * type in CREATE TABLE.
     */
    protected static class Field
    {
        public final String mName;
        public final FieldType mType;
        public final String mSqlAttr;

        public Field(String name, FieldType type)
        {
            mName = name;
            mType = type;
            mSqlAttr = null;
        }
        
        /**
         * For example, Field("label", FieldType.STRING, "NOT NULL") becomes "label TEXT NOT NULL".
         */
        public Field(String name, FieldType type, String sqlAttr)
        {
            mName = name;
            mType = type;
            mSqlAttr = sqlAttr;
        }
    }
    
    private static class TableDescr
    {
        public final String mName;
        public final Field[] mFields;

        public TableDescr(String name, Field[] fields)
        {
            mName = name;
            mFields = fields;
        }
    }

    /**
     * Must run before openDb, because onCreate reads mTables when the database is created.
     */
    protected void addTable(String tableName, Field... fields)
    {
        mTables.add(new TableDescr(tableName, fields));
    }

    protected void openDb(String dbName, int dbVers)
    {
        mHelper = new OpenHelper(mCtx, dbName, dbVers);
        // getWritableDatabase runs onCreate or onUpgrade synchronously when needed, so the tables
        // exist once this returns.
        mDb = mHelper.getWritableDatabase();
    }

    ////////////////////////////////////////
    // Database helper:

    private class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(Context ctx, String dbName, int dbVers)
        {
            super(ctx, dbName, null, dbVers);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // mIsNew ends up true only if every registered table is empty after creation.
            mIsNew = true;
            
            for(final TableDescr table : mTables)
            {
                final StringBuilder sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS ");
                sql.append(table.mName);
                sql.append(" (");
                sql.append(BaseColumns._ID);
                // For example, table tiles with Field("x_span", INT) yields "CREATE TABLE IF NOT
                // EXISTS tiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, x_span INTEGER)".
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");

                for(final Field field : table.mFields)
                {
                    sql.append(", ");
                    sql.append(field.mName);
                
                    sql.append(" ");
                    // INT and LONG share INTEGER; STRING and any other type fall through to TEXT.
                    if((field.mType == FieldType.INT) || (field.mType == FieldType.LONG))
                        sql.append("INTEGER");
                    else if(field.mType == FieldType.FLOAT)
                        sql.append("REAL");
                    else if(field.mType == FieldType.OBJECT)
                        sql.append("BLOB");
                    else
                        sql.append("TEXT");

                    if(field.mSqlAttr != null)
                    {
                        sql.append(" ");
                        sql.append(field.mSqlAttr);
                    }
                }
                sql.append(")");
            
                db.execSQL(sql.toString());
                // Because of IF NOT EXISTS, a table kept from an earlier version can already hold
                // rows, which clears mIsNew.
                final Cursor csr = db.query(table.mName, null, null, null, null, null , null);
                if((csr != null) && (csr.getCount() > 0))
                    mIsNew = false;
                csr.close();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db,
            int oldVersion, int newVersion)
        {
            // Existing tables are left as they are and only missing tables are created; no columns
            // are added to existing tables.
            onCreate(db);
        }
    }

    ////////////////////////////////////////
    // Serialized database access:


    private void queueOp(final Runnable op)
    {
        // Ops queued while a drain is pending join that drain instead of scheduling another.
        mOpQueueLock.lock();
        mOpQueue.offer(op);
        if(mOpFuture == null)
            mOpFuture = mOpExec.schedule
                (new Runnable() {
                        @Override
                    public void run()
                    {
                        runOps();
                    } },
                    QUEUE_OP_DELAY, TimeUnit.SECONDS);
        mOpQueueLock.unlock();
    }

    private void runOps()
    {
        // The whole drain, including ops queued while it runs, is one transaction.
        mDb.beginTransaction();
        for( ; ; )
        {
            mOpQueueLock.lock();
            final Runnable op = mOpQueue.poll();
            // mOpFuture is cleared under the lock at the moment the queue is found empty, so an op
            // queued right after schedules a new run.
            if(op == null)
                mOpFuture = null;
            mOpQueueLock.unlock();
            
            if(op == null)
                break;
            // A RuntimeException from one op is printed and the loop goes on, so the transaction
            // still commits the other ops.
            try { op.run(); }
            catch(RuntimeException ex) { ex.printStackTrace(); }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    ////////////////////////////////////////
    // Record Iterator:

    public static class RecordIterator implements Iterator<ContentValues>, Iterable<ContentValues>
    {
        /**
         * Reads every row of one table as ContentValues; it is its own Iterable, so it supports a
         * single pass, and the caller must call discard to close the cursor.
         */
        private final Cursor mCursor;
        private final Field[] mFields;
        private final int mIdCol;
        private final int[] mFieldColA;

            @Override
        public ContentValues next()
        {
            final ContentValues values = new ContentValues();
            // _id is always included as a Long, and each other column is read with the getter that
            // matches its declared type.
            values.put("_id", Long.valueOf(mCursor.getLong(mIdCol)));

            final int nField = mFields.length;
            for(int iField = 0; iField < nField; ++iField)
            {
                final Field field = mFields[iField];
                if(field.mType == FieldType.INT)
                    values.put(field.mName, mCursor.getInt(mFieldColA[iField]));
                else if(field.mType == FieldType.LONG)
                    values.put(field.mName, mCursor.getLong(mFieldColA[iField]));
                else if(field.mType == FieldType.FLOAT)
                    values.put(field.mName, mCursor.getFloat(mFieldColA[iField]));
                    else if(field.mType == FieldType.OBJECT)
                        values.put(field.mName, mCursor.getBlob(mFieldColA[iField]));
                else
                    values.put(field.mName, mCursor.getString(mFieldColA[iField]));
            }
            
            // Reads the current row and then advances, with no end check; callers must consult
            // hasNext first.
            mCursor.moveToNext();    
            return(values);
        }
        
            @Override
        public boolean hasNext()
        {
            // On an empty table, isAfterLast is true from the start, so nothing is iterated.
            return(!mCursor.isAfterLast());
        }

            @Override
        public void remove()
        {
        }

        public void discard()
        {
            mCursor.close();
        }

            @Override
        public Iterator<ContentValues> iterator() { return(this); }

        private RecordIterator(SQLiteDatabase db, String tableName,
            Field[] fields)
        {
            mFields = fields;

            mCursor = db.query(tableName,
                null, null, null, null, null, null);

            // Positions the cursor on the first row for the first next call.
            mCursor.moveToFirst();
            mIdCol = mCursor.getColumnIndex(BaseColumns._ID);
            final int nField = mFields.length;
            mFieldColA = new int[nField];
            for(int iField = 0; iField < nField; ++iField)
            {
                final Field field = mFields[iField];
                // Column indexes are resolved once here; getColumnIndex returns -1 for a name the
                // table lacks.
                mFieldColA[iField] = mCursor.getColumnIndex(field.mName);
            }
        }
    }
}
