/*
 * Layout for editable groups: new tiles go to the end, and dragging shifts the tiles between the
 * old and new slot by one. During a drag only transient positions are applied; at drag end
 * committed positions are applied, after moving the tile back to its start slot if the drag
 * failed.
 */
package com.samsung.smcl.allapps;

import com.samsung.smcl.spblauncher.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGroupPageLayout extends AppPageLayout {

  private int mDragStartPos;

  @Override
  protected void placeNew(List<Entry> tiles, Entry entry) {
    int pos = tiles.size();
    entry.setPosition(pos);
    entry.applyPosition();
  }

  @Override
  protected void dragStart(List<Entry> tiles, Entry entry) {
    mDragStartPos = entry.getPosition();
  }

  @Override
  protected List<AppInfo> dragTo(List<Entry> tiles, Entry entry, int newPos) {
    List<AppInfo> movedTiles = null;
    // Null is returned when the tile has not changed slot, so no tilesMoved callback fires.
    if (newPos != entry.getPosition()) {
      movedTiles = new ArrayList<AppInfo>();
      movePos(tiles, entry, newPos, movedTiles);
      for (Entry iEntry : tiles) {
        iEntry.applyTransientPosition();
      }
    }
    return movedTiles;
  }

  @Override
  protected void dragEnd(List<Entry> tiles, Entry entry, boolean success) {
    if (!success) {
      if (entry.getPosition() != mDragStartPos) {
        movePos(tiles, entry, mDragStartPos, null);
      }
    }
    for (Entry iEntry : tiles) {
      iEntry.applyPosition();
    }
  }

  private void movePos(List<Entry> tiles1, Entry entry, int newPos, List<AppInfo> movedTiles) {
    int curPos = entry.getPosition();
    int from, to, inc;
    // Moving right shifts tiles in curPos+1..newPos down one; moving left shifts newPos..curPos-1
    // up one. Entry at 1 to 3: tiles at 2 and 3 go to 1 and 2, then the entry takes 3. The dragged
    // entry lies outside the range, so the loop leaves it alone.
    if (newPos > curPos) {
      from = curPos + 1; to = newPos;
      inc = -1;
    } else {
      from = newPos; to = curPos - 1;
      inc = +1;
    }
    for (Entry iEntry : tiles1) {
      curPos = iEntry.getPosition();
      if (curPos >= from && curPos <= to) {
        iEntry.setPosition(curPos + inc);
        if (movedTiles != null) {
          movedTiles.add(iEntry.getInfo());
        }
      }
    }
    entry.setPosition(newPos);
    if (movedTiles != null) {
      movedTiles.add(entry.getInfo());
    }
  }

}
