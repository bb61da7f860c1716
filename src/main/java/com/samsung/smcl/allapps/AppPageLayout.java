package com.samsung.smcl.allapps;

import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.utility.CallbackList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one linear position per tile. Subclasses decide placement and drag behaviour.
 */
public abstract class AppPageLayout {

  public interface Callback {
    /**
     * (Multiple) tiles did move for drag source.
     * @param entries tiles that moved.
     */
    public void tilesMoved(List<AppInfo> entries);

    /**
     * The tile moves of the current drag were cancelled.
     */
    public void cancelTilesMoved();
  }

  private final CallbackList<Callback> mCallbacks = 
  new CallbackList<AppPageLayout.Callback>();

  public void addCallback(Callback cb) {
    mCallbacks.add(cb);
  }

  public void removeCallback(Callback cb) {
    mCallbacks.remove(cb);
  }

  /**
   * mPos is a working copy. It reaches the AppInfo only through applyPosition or
   * applyTransientPosition, always with y set to 0.
   */
  protected static class Entry {

    private final AppInfo mInfo;
    private int mPos;

    public Entry(AppInfo info) {
      mInfo = info;
      mPos = info.getXPosition();
    }

    public AppInfo getInfo() {
      return mInfo;
    }

    public void setPosition(int newPos) {
      mPos = newPos;
    }

    public int getPosition() {
      return mPos;
    }

    public void applyPosition() {
      mInfo.setPosition(mPos, 0);
    }

    public void applyTransientPosition() {
      mInfo.setTransientPosition(mPos, 0);
    }

  }

  private Entry mDragEntry;
  private final List<Entry> mEntries = new ArrayList<Entry>();

  public int getCellCount() {
    return mEntries.size();
  }

  public void addTile(AppInfo tileInfo, boolean isAnimated) {
    Entry entry = new Entry(tileInfo);
    // placeNew runs before the add, so it never sees the new entry itself. Without animation, the
    // entry keeps the x position stored in its AppInfo.
    if (isAnimated) {
      placeNew(mEntries, entry);
    }
    mEntries.add(entry);
  }

  public void removeTile(AppInfo tileInfo) {
    int xPosMax = mEntries.size();
    if (xPosMax == 0) {
      return;
    }
    Entry entry = findEntry(tileInfo);
    if (entry == null) {
      // not found, close the gaps between the occupied positions;
      // positions beyond the entry count plus 128 are ignored and
      // at most 128 gaps are recorded
      int arraySize = xPosMax + 128;
      int[] xPosArray = new int[arraySize];
      for (int iter = 0; iter < xPosArray.length; iter++) {
        xPosArray[iter] = -1;
      }
      // fill existing x positions into array
      for (Iterator<Entry> iterEntries = mEntries.iterator(); iterEntries.hasNext();) {
        Entry iteEntry = iterEntries.next();
        int xPos = iteEntry.getPosition();
        // A negative position would throw here. Duplicate positions count as a single occupied
        // cell.
        if (xPos < arraySize) {
          xPosArray[xPos] = xPos;
        }
      }

      int[] xPos3to1 = new int[128];
      int arrayIdx = 0;
      int occupied = arraySize;
      // remove all free cells at the end of the grid
      while ((occupied > 0) && (-1 == xPosArray[occupied - 1])) {
        occupied--;
      }
      // mark all free cells between occupied cells that will be overwritten
      for (int iter = 0; iter < occupied; iter++) {
        if (-1 == xPosArray[iter]) {
          if (arrayIdx < xPos3to1.length) {
            xPos3to1[arrayIdx] = iter;
            arrayIdx++;
          }
        }
      }
      // compare with existing occupied cells and update positions
      if (arrayIdx > 0) {
        // Example: positions 0, 2 and 5 give gaps 1, 3 and 4. The tile at 2 moves to 1, the tile
        // at 5 moves to 2, and the tile at 0 stays.
        for (Iterator<Entry> iteratEntries = mEntries.iterator(); iteratEntries.hasNext();) {
          Entry iteEntry = iteratEntries.next();
          int posCell = iteEntry.getPosition();
          // only positions greater have to be updated
          if (posCell > xPos3to1[0]) {
            int freeCellCount = 1;
            // count free cells before the occupied cell
            for (int iter2 = 1; iter2 < arrayIdx; iter2++) {
              if (posCell > xPos3to1[iter2]) {
                freeCellCount++;
              }
            }
            iteEntry.setPosition(posCell - freeCellCount);
            iteEntry.applyPosition();
          }
        }
      }
    } else {
      // reset entry that is removed during being dragged
      if (entry == mDragEntry) {
        // Restores the start positions before removal, so the shift below works on a consistent
        // layout.
        dragEnd(mEntries, mDragEntry, false);
        mDragEntry = null;
      }
      // existing. remove and move all cells behind
      int firstPos = entry.getPosition();
      mEntries.remove(entry);
      // move all positions
      for (Iterator<Entry> iterEntries = mEntries.iterator(); iterEntries.hasNext();) {
        Entry iteEntry = iterEntries.next();
        int xPos = iteEntry.getPosition();
        if (xPos > firstPos) {
          iteEntry.setPosition(xPos - 1);
          iteEntry.applyPosition();
        }
      }
    }
  }

  public void removeAllTiles() {
    mEntries.clear();
  }

  public void dragTile(AppInfo tileInfo, int nColumns, float xPos, float yPos) {
    Entry entry = findEntry(tileInfo);
    if (entry == null) {
      // not part of this layout; ignore
      return;
    }
    if (entry != mDragEntry) {
      // first move while dragging
      assert(mDragEntry == null);
      mDragEntry = entry;
      dragStart(mEntries, mDragEntry);
    }
    // Adding 0.5 before the cast rounds non-negative values. For example, 2.6 and 1.4 with 4
    // columns give 1*4+3 = 7, clamped to 0..size-1.
    int iXPos = (int)(xPos + 0.5f);
    int iYPos = (int)(yPos + 0.5f);
    int newPos = iYPos * nColumns + iXPos;
    if (newPos < 0) {
      newPos = 0;
    } else if (newPos >= mEntries.size()) {
      newPos = mEntries.size() - 1;
    }
    List<AppInfo> movedTiles = dragTo(mEntries, mDragEntry, newPos);
    if (movedTiles != null) {
      // AllAppsPageLayout's dragTo always returns null, so its tiles never report moves.
      for (Callback cb : mCallbacks.getList()) {
        cb.tilesMoved(movedTiles);
      }
    }
  }

  public void dragCompleted(boolean success) {
    if (mDragEntry != null) {
      dragEnd(mEntries, mDragEntry, success);
      if (!success) {
        for (Callback cb : mCallbacks.getList()) {
          // Sent only on failure, after dragEnd has moved the tile back.
          cb.cancelTilesMoved();
        }
      }
      mDragEntry = null;
    }
  }

  private Entry findEntry(AppInfo tileInfo) {
    for (Entry entry : mEntries) {
      // Matches by identity, not equals, so a clone of a tile is never found.
      if (entry.getInfo() == tileInfo) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Finds the entry with the given position.
   *
   * @return the info of the entry with the given position, <code>null</code> if the position is free
   */
  public AppInfo findEntryByPosition(int xPos) {

    for (final Entry entry : mEntries) {
      // If several entries share a position, the first one in list order is returned.
      if (entry.getPosition() == xPos) {
        return entry.getInfo();
      }
    }

    return null;
  }

  protected abstract void placeNew(List<Entry> tiles, Entry entry);
  protected abstract void dragStart(List<Entry> tiles, Entry entry);
  protected abstract List<AppInfo> dragTo(List<Entry> tiles, Entry entry, int newPos);
  protected abstract void dragEnd(List<Entry> tiles, Entry entry, boolean success);

}
