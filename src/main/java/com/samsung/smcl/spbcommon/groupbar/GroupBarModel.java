/*
 * Contract for an indexed collection of group boxes that has one selected box and one registered
 * state callback, and that resolves an item dropped on a box view to a group box model.
 */
package com.samsung.smcl.spbcommon.groupbar;

import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableView;

public interface GroupBarModel {
    public GroupBoxModel getGroupBoxModel(int tab_number);
    public GroupBoxModel getSelectedGroupBoxModel();
    public int size();
    public void moveGroupBox(GroupBoxModel group_box, int new_position);
    public void selectGroupBox(GroupBoxModel group_box);
    public int indexOf(GroupBoxModel group_box);
    public void registerCallback(GroupBarStateCallback callback);
    public void resetCallback();
    /**
     * Called when an item lands on a group box view and returns the model the item is associated
     * with.
     */
    public GroupBoxModel notifyOnDrop(ScrollableView group_box, GroupBoxItemModel item);
}
