package com.samsung.smcl.spbcommon.groupbar;

/**
 * A listener interface that is used by the group bar model to communicate changes
 * to the group bar view
 */
public interface GroupBarStateCallback {
	public void groupBoxMoved(GroupBoxModel group_box, int index);
	/**
	 * The two-argument add and remove forms carry no animation flag; the three-argument forms let
	 * the caller choose whether the change is animated.
	 */
	public void groupBoxAdded(GroupBoxModel group_box, int index);
	public void groupBoxAdded(GroupBoxModel group_box, int index, boolean animation);
	public void groupBoxRemoved(GroupBoxModel group_box, int index);
	public void groupBoxRemoved(GroupBoxModel group_box, int index, boolean animation);
	public void groupBoxSelected(GroupBoxModel group_box, int index);
	public void groupImageListChanged(GroupBoxModel group_box);
}
