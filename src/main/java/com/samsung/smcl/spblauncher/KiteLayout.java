/*
 * Keeps cell positions for tiles of different sizes on a grid mXCellCount columns wide, and
 * rearranges them when tiles are added, removed or dragged. Each Entry wraps a TileInfo and holds
 * a working position, a confirmed position and the position last reported during a drag. Removing
 * a tile, or finishing a drag, packs the tiles into horizontal bands (Row) and closes gaps upward
 * and leftward. During a drag, each call restarts from the confirmed positions, inserts the
 * dragged tile near the pointer by pushing bands down and tiles right, writes transient positions
 * to the TileInfos, and tells the callbacks which tiles moved. dragCompleted then keeps the new
 * layout or reverts it, and confirms it.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class KiteLayout {
	
    public interface Callback {
        /**
         * Gets only the tiles whose position changed since the previous drag step. It is not
         * called when no tile changed.
         */
        void tilesMoved(List<TileInfo> infoList);
    }
    
    private final CallbackList<Callback> mCallbacks = new CallbackList<Callback>();

    private Context mContext;
    private final List<Entry> mEntries = new ArrayList<Entry>();
    
    private int mXCellCount = 4;
    /**
     * Bottom edge, in cells, of the lowest tile; 0 when there are no tiles.
     */
    private int mYCellCount = 0;
    
    public KiteLayout(Context context) {
        mContext = context;

        Resources res = mContext.getResources();
        
        float dipCellWidth = res.getDimensionPixelSize(R.dimen.workspace_cell_width);
        float dipCellHeight = res.getDimensionPixelSize(R.dimen.workspace_cell_height);

        Display dpy = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int dispWidth = dpy.getWidth();
        int dispHeight = dpy.getHeight();
        int minDimension = Math.min(dispWidth, dispHeight);
        int cellDimension = (int) Math.min(dipCellWidth, dipCellHeight);
        // Columns are the shorter display side divided by the smaller cell size. Example: a
        // 480x800 display with 100x120 cells gives 480 / 100 = 4 columns.
        mXCellCount = minDimension / cellDimension;
    }
    
    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }
    
    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }
    
    public int getXCellCount() {
        return mXCellCount;
    }
    
    public int getYCellCount() {
        return mYCellCount;
    }
    
    public void addTile(TileInfo info, boolean newTile) {
        // A new tile is placed before its Entry joins mEntries, so the placement search never
        // tests the tile against itself. A tile that is not new keeps the position stored in its
        // TileInfo unchanged.
        Entry entry = new Entry(info);
        if (newTile) {
            placeNew(entry);
            entry.applyPosition();
            entry.confirmPosition();
        }
        mEntries.add(entry);
        updateYCellCount(entry);
    }
    
    public void removeTile(TileInfo info) {
        Entry entry = findEntry(info);
        if (entry != null) {
            mEntries.remove(entry);
        }
        // The remaining tiles are packed and confirmed even when the given tile was not found.
        List<Row> rows = buildRows();
        eliminateEmpty(rows);
        applyPositions();
        confirmPositions();
    }
    
    public void dragTile(TileInfo info, float xFloat, float yFloat) {
        Entry dragEntry = findEntry(info);
        if (dragEntry != null) {
            // Starts each step from the confirmed positions, so the rearrangements from earlier
            // steps do not pile up.
            revertPositions();
            placeExisting(dragEntry, xFloat, yFloat);
            applyTransientPositions();
            List<TileInfo> moveList = null;
            for (Entry entry : mEntries) {
                if (entry != dragEntry && entry.checkAndSetDragPosition()) {
                    if (moveList == null) {
                        moveList = new ArrayList<TileInfo>();
                    }
                    moveList.add(entry.getInfo());
                }
            }
            if (moveList != null) {
                for (Callback cb : mCallbacks.getList()) {
                    cb.tilesMoved(moveList);
                }
            }
        }
    }
    
    public void dragCompleted(boolean success) {
        // On failure, restores the confirmed positions and rebuilds mYCellCount from scratch,
        // because placeExisting changed it. On success, the drag layout is kept. In both cases the
        // result is written to the TileInfos and confirmed.
        if (!success) {
            revertPositions();
            mYCellCount = 0;
            for (Entry entry : mEntries) {
                updateYCellCount(entry);
            }
        }
        applyPositions();
        confirmPositions();
    }
    
    private Entry findEntry(TileInfo info) {
        for (Entry entry : mEntries) {
            // Matches by identity, not by equals.
            if (entry.getInfo() == info) {
                return entry;
            }
        }
        return null;
    }
    
    private void applyPositions() {
        for (Entry entry : mEntries) {
            entry.applyPosition();
        }
    }

    private void applyTransientPositions() {
        for (Entry entry : mEntries) {
            entry.applyTransientPosition();
        }
    }

    private void confirmPositions() {
        for (Entry entry : mEntries) {
            entry.confirmPosition();
        }
    }

    private void revertPositions() {
        for (Entry entry : mEntries) {
            entry.revertPosition();
        }
    }

    /**
     * True when the entry's vertical span starts strictly inside another entry's span and runs
     * past its bottom, so the two would interlock across bands. With checkBothSides, the reverse
     * case is tested as well.
     */
    private boolean isStaggered(Entry entry, boolean checkBothSides) {
        for (Entry testEntry : mEntries) {
            if (entry.isYStaggered(testEntry) ||
                checkBothSides && testEntry.isYStaggered(entry)) {
                return true;
            }
        }
        return false;
    }
    
    private boolean hasOverlap(Entry entry) {
        for (Entry testEntry : mEntries) {
            if (testEntry != entry && entry.hasOverlap(testEntry)) {
                return true;
            }
        }
        return false;
    }

    private List<Row> buildRows() {
        List<Row> rows = new ArrayList<Row>();
        if (!mEntries.isEmpty()) {
            // Sorts the shared mEntries list in place by Y. An entry joins the current band while
            // its top lies above the band's bottom. Example: A at y0 with height 2, B at y1 and C
            // at y2 give bands {A, B} covering [0,2) and {C}.
            Collections.sort(mEntries, new EntryYComp());
            Row row = new Row();
            for (Entry entry : mEntries) {
                if (!row.testAndAddEntry(entry)) {
                    row.sortEntries();
                    rows.add(row);
                    row = new Row();
                    row.addEntry(entry);
                }
            }
            row.sortEntries();
            rows.add(row);
        }
        return rows;
    }
    
    private void placeNew(Entry placeEntry) {
        boolean placed = false;
        // Scans rows from the top, and in each row scans columns from the left, skipping any row
        // where the tile would interlock with a band. The first spot without overlap is used. The
        // loop has no upper bound and ends only when a spot is found.
        for (int yPos = 0; ; yPos++) {
            placeEntry.setPosition(0, yPos);
            if (!isStaggered(placeEntry, true)) {
                int xMax = mXCellCount - placeEntry.getXSpan();
                for (int xPos = 0; xPos <= xMax; xPos++) {
                    placeEntry.setPosition(xPos, yPos);
                    if (!hasOverlap(placeEntry)) {
                        placed = true;
                        break;
                    }
                }
            }
            if (placed) {
                break;
            }
        }
    }
        
    private void placeExisting(Entry placeEntry, float xFloat, float yFloat) {
        // Rounds to the nearest cell, so 2.6 becomes 3 and 2.4 becomes 2.
        int xBasePos = (int) (xFloat + 0.5f);
        int yBasePos = (int) (yFloat + 0.5f);
        int xSpan = placeEntry.getXSpan();
        int ySpan = placeEntry.getYSpan();
        
        mEntries.remove(placeEntry);
        List<Row> rows = buildRows();
        eliminateEmpty(rows);
        
        int nRowsOverlap = 0;
        int nRowsMinShift = 0;
        Iterator<Row> itRow = rows.iterator();
        // Sorts bands against the target span [yBasePos, yBasePos+ySpan). Bands above it are
        // dropped. Scanning stops at the first band below it. A band that starts above and ends
        // inside pushes the target down to that band's bottom. Example: target y3 with height 2;
        // bands [0,2) dropped, [2,4) moves the target to [4,6), [4,5) counts as overlapping, [5,7)
        // counts as overlapping and must shift, [7,8) stops the scan.
        while (itRow.hasNext()) {
            Row row = itRow.next();
            if (row.getYMax() <= yBasePos) {
                itRow.remove();
                continue;
            }
            if (row.getYMin() >= yBasePos + ySpan) {
                break;
            }
            if (row.getYMin() < yBasePos && row.getYMax() < yBasePos + ySpan) {
                yBasePos = row.getYMax();
                itRow.remove();
                continue;
            }
            if (row.getYMin() <= yBasePos || row.getYMax() <= yBasePos + ySpan) {
                nRowsOverlap++;
            } else {
                nRowsOverlap++;
                nRowsMinShift++;
            }
        }
        
        Log.d("Layout", "... process " + rows.size() + ", overlap " + nRowsOverlap + ", minShift " + nRowsMinShift);

        // Each attempt leaves the first (overlap - shift) overlapping bands in place and stacks
        // all later bands below max(last kept bottom, target bottom). Moves made in an attempt
        // that fails are not undone before the next attempt.
        for (int nShiftRows = nRowsMinShift; nShiftRows <= nRowsOverlap; nShiftRows++) {
            itRow = rows.iterator();
            int yRowPos = 0;
            for (int iRow = 0; iRow < nRowsOverlap - nShiftRows; iRow++) {
                Row row = itRow.next();
                yRowPos = row.getYMax();
            }
            if (yBasePos + ySpan > yRowPos) {
                yRowPos = yBasePos + ySpan;
            }
            
            while (itRow.hasNext()) {
                Row row = itRow.next();
                if (yRowPos != row.getYMin()) {
                    Log.d("Layout", "... move row down: " + row.getYMin() + " --> " + yRowPos);
                }
                row.moveY(yRowPos - row.getYMin());
                yRowPos = row.getYMax();
            }
        
            Row row = new Row();
            // Collects the dragged tile and every tile in bands that start above the target's
            // bottom. Each such tile whose right edge passes xBasePos moves right by xBasePos +
            // xSpan columns, then the band is packed left. The attempt succeeds if no tile's right
            // edge goes past mXCellCount.
            placeEntry.setPosition(xBasePos, yBasePos);
            row.addEntry(placeEntry);
            itRow = rows.iterator();
            while (itRow.hasNext()) {
                Row row1 = itRow.next();
                if (row1.getYMin() >= yBasePos + ySpan) {
                    break;
                }
                for (Entry entry : row1.getEntries()) {
                    if (entry.getXMax() > xBasePos) {
                        Log.d("Layout", "... move right("+ entry.getInfo().getRepositoryId() + "): " + entry.getXPosition() + ", " + 
                                entry.getYPosition() + " --> " + (entry.getXPosition() + xBasePos + xSpan) + ", " + entry.getYPosition());
                        entry.move(xBasePos + xSpan, 0);
                    }
                    row.addEntry(entry);
                }
            }
            row.sortEntries();
            eliminateEmpty(row);
            boolean result = true;
            for (Entry entry : row.getEntries()) {
                if (entry.getXMax() > mXCellCount) {
                    result = false;
                    break;
                }
            }
            Log.d("Layout", "... shiftRows " + nShiftRows + ", result " + result);
            if (result) {
                break;
            }
        }
    
        // If no attempt succeeds, the last attempt's positions stay as they are.
        mEntries.add(placeEntry);
        rows = buildRows();
        eliminateEmpty(rows);
        mYCellCount = rows.get(rows.size() - 1).getYMax();
    }
    
    private void eliminateEmpty(Row row) {
        int yMinRow = row.getYMin();
        int ySpanRow = row.getYMax() - yMinRow;
        // xMaxA[k] holds the right edge of the last tile placed in band row yMinRow + k. The
        // entries must already be sorted by X for the left packing to be right.
        int[] xMaxA = new int[ySpanRow];
        
        for (Entry entry : row.getEntries()) {
            int yMinRel = entry.getYPosition() - yMinRow;
            int yMaxRel = yMinRel + entry.getYSpan();
            int xMin = 0;
            // Slides each tile left to the largest right edge among the rows it covers. Example:
            // band [0,2), A at (0,0) of size 1x2, B at (3,1); A sets xMaxA to [1,1], so B moves
            // from x3 to x1.
            for (int yRel = yMinRel; yRel < yMaxRel; yRel++) {
                if (xMin < xMaxA[yRel]) {
                    xMin = xMaxA[yRel];
                }
            }
            int xPos = entry.getXPosition();
            if (xMin < xPos) {
                Log.d("Layout", "... move left("+ entry.getInfo().getRepositoryId() + "): " + xPos + ", " + entry.getYPosition() + " --> " + xMin + ", " + entry.getYPosition());
                entry.move(xMin - xPos, 0);
            }
            int xMax = xMin + entry.getXSpan();
            for (int yRel = yMinRel; yRel < yMaxRel; yRel++) {
                xMaxA[yRel] = xMax;
            }
        }
    }
    
    private void eliminateEmpty(List<Row> rows) {
        int yMaxLast = 0;
        for (Row row : rows) {
            // Stacks the bands with no vertical gaps; the first band moves to y0. Example: bands
            // [0,2) and [4,5) become [0,2) and [2,3).
            int yMove = row.getYMin() - yMaxLast;
            if (yMove != 0) {
                Log.d("Layout", "... move row up: " + row.getYMin() + " --> " + (row.getYMin() - yMove));
            }
            row.moveY(-yMove);
            yMaxLast = row.getYMax();
            eliminateEmpty(row);
        }
        mYCellCount = yMaxLast;
    }
    
    /**
     * Only grows the count. dragCompleted resets it to 0 before rebuilding it.
     */
    private void updateYCellCount(Entry entry) {
        int yMax = entry.getYMax();
        if (yMax > mYCellCount) {
            mYCellCount = yMax;
        }
    }
    
    /**
     * A horizontal band of tiles. mYMin and mYMax hold the union of the entries' vertical spans
     * and are meaningful only once an entry has been added.
     */
    private static class Row {
        private final List<Entry> mEntries = new ArrayList<Entry>();
        private int mYMin;
        private int mYMax;
        
        public void addEntry(Entry entry) {
            int yPos = entry.getYPosition();
            int yMax = entry.getYMax();
            if (mEntries.isEmpty()) {
                mYMin = yPos;
                mYMax = yMax;
            } else {
                if (yPos < mYMin) {
                    mYMin = yPos;
                }
                if (yMax > mYMax) {
                    mYMax = yMax;
                }
            }
            mEntries.add(entry);
        }
        
        public boolean testAndAddEntry(Entry entry) {
            if (mEntries.isEmpty()) {
                addEntry(entry);
                return true;
            }
            // Correct only when entries arrive in ascending Y order. The band's bottom can grow as
            // taller entries join.
            if (entry.getYPosition() < mYMax) {
                addEntry(entry);
                return true;
            }
            return false;
        }
        
        public void sortEntries() {
            if (mEntries.size() > 1) {
                Collections.sort(mEntries, new EntryXComp());
            }
        }
        
        public List<Entry> getEntries() {
            return mEntries;
        }
        
        public int getYMin() {
            return mYMin;
        }
        
        public int getYMax() {
            return mYMax;
        }
        
        public void moveY(int yRel) {
            if (yRel != 0) {
                // Moves every entry and the band's bounds by the same amount, so they stay in
                // step.
                for (Entry entry : mEntries) {
                    entry.move(0, yRel);
                }
                mYMin += yRel;
                mYMax += yRel;
            }
        }
    }

    private static class EntryYComp implements Comparator<Entry> {
        @Override
        public int compare(Entry lhs, Entry rhs) {
            // Subtraction is used as the comparison; grid coordinates are small, so it cannot
            // overflow.
            return (lhs.getYPosition() - rhs.getYPosition());
        }
    }
    
    private static class EntryXComp implements Comparator<Entry> {
        @Override
        public int compare(Entry lhs, Entry rhs) {
            return (lhs.getXPosition() - rhs.getXPosition());
        }
    }

    /**
     * Holds three position pairs: working (mXPos, mYPos), confirmed (used by revertPosition), and
     * last reported during a drag (used by checkAndSetDragPosition).
     */
    private static class Entry {
        private final TileInfo mInfo;
        private final int mXSpan;
        private final int mYSpan;
        private int mXPos;
        private int mYPos;
        private int mXPrevPos;
        private int mYPrevPos;
        private int mXDragPos;
        private int mYDragPos;
        
        public Entry(TileInfo info) {
            mInfo = info;
            mXSpan = info.getXSpan();
            mYSpan = info.getYSpan();
            mXPos = mInfo.getXPosition();
            mYPos = mInfo.getYPosition();
            mXPrevPos = mXPos;
            mYPrevPos = mYPos;
            mXDragPos = mXPos;
            mYDragPos = mYPos;
        }
        
        public TileInfo getInfo() {
            return mInfo;
        }
        
        public int getXSpan() {
            return mXSpan;
        }
        
        public int getYSpan() {
            return mYSpan;
        }
        
        public void setPosition(int x, int y) {
            mXPos = x;
            mYPos = y;
        }
        
        public void move(int xRel, int yRel) {
            mXPos += xRel;
            mYPos += yRel;
        }
        
        public int getXPosition() {
            return mXPos;
        }
        
        public int getYPosition() {
            return mYPos;
        }
        
        public int getXMax() {
            return mXPos + mXSpan;
        }
        
        public int getYMax() {
            return mYPos + mYSpan;
        }
        
        public boolean isYStaggered(Entry testEntry) {
            // Example: this entry covers [1,3) and testEntry covers [0,2); 1 > 0, 1 < 2 and 3 > 2,
            // so it returns true.
            return mYPos > testEntry.mYPos && mYPos < (testEntry.mYPos + testEntry.mYSpan) &&
                   (mYPos + mYSpan) > (testEntry.mYPos + testEntry.mYSpan);
        }
        
        public boolean hasXOverlap(Entry testEntry) {
            // Spans are half-open, so tiles that only touch at an edge do not overlap.
            return (mXPos + mXSpan) > testEntry.mXPos && mXPos < (testEntry.mXPos + testEntry.mXSpan);
        }
        
        public boolean hasYOverlap(Entry testEntry) {
            return (mYPos + mYSpan) > testEntry.mYPos && mYPos < (testEntry.mYPos + testEntry.mYSpan);
        }
        
        public boolean hasOverlap(Entry testEntry) {
            return hasXOverlap(testEntry) && hasYOverlap(testEntry);
        }

        public void applyPosition() {
            mInfo.setPosition(mXPos, mYPos);
        }
        
        public void applyTransientPosition() {
            mInfo.setTransientPosition(mXPos, mYPos);
        }
        
        public void confirmPosition() {
            // Makes the working position the base for later reverts and for detecting changes
            // during a drag.
            mXPrevPos = mXPos;
            mYPrevPos = mYPos;
            mXDragPos = mXPos;
            mYDragPos = mYPos;
        }
        
        public void revertPosition() {
            // Leaves the drag position as it is. A tile that was reported moved and then returns
            // to its confirmed spot is therefore reported again.
            mXPos = mXPrevPos;
            mYPos = mYPrevPos;
        }
        
        public boolean checkAndSetDragPosition() {
            boolean moved;
            // Returns true only when the position differs from the one last reported, and records
            // the new one.
            if (mXPos != mXDragPos || mYPos != mYDragPos) {
                mXDragPos = mXPos;
                mYDragPos = mYPos;
                moved = true;
            } else {
                moved = false;
            }
            return moved;
        }
    }
}
