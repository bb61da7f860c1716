/*
 * Page layout that keeps tiles in label order; its drag hooks do nothing and dragTo reports no
 * moved tiles.
 */
package com.samsung.smcl.allapps;

import com.samsung.smcl.spblauncher.AppInfo;

import java.util.List;

public class AllAppsPageLayout extends AppPageLayout {

  @Override
  protected void placeNew(List<Entry> tiles, Entry entry) {
    String label = entry.getInfo().getLabel();
    int pos = tiles.size();
    for (Entry tile : tiles) {
      // Each tile whose label sorts after the new one (case-sensitive compareTo) shifts up one,
      // and the new tile takes the lowest such slot: A 0, C 1, D 2 plus B gives C 2, D 3, B 1.
      if (label.compareTo(tile.getInfo().getLabel()) < 0) {
        int curPos = tile.getPosition();
        tile.setPosition(curPos + 1);
        tile.applyPosition();
        if (curPos < pos) {
          pos = curPos;
        }
      }
    }
    entry.setPosition(pos);
    entry.applyPosition();
  }

  @Override
  protected void dragStart(List<Entry> tiles, Entry entry) {
  }

  @Override
  protected List<AppInfo> dragTo(List<Entry> tiles, Entry entry, int newPos) {
    return null;
  }

  @Override
  protected void dragEnd(List<Entry> tiles, Entry entry, boolean success) {
  }


}
