/*
 * Holds a group tile's id, label and color on top of the shared tile state, and marks the tile as
 * needing a save whenever one of them changes. save and load map the three fields to the
 * "item_id", "label" and "color" columns after the base class handles its own. getIntent builds a
 * MAIN intent for the launcher component that carries the group id as an extra. Two tiles count as
 * duplicates only when both are exactly GroupInfo and share a group id.
 */
package com.samsung.smcl.spblauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public class GroupInfo extends TileInfo {

	private long mGroupId;

	private String mLabel;

	private int mColor;

	public GroupInfo(Context ctx) {
		super(ctx, "group");
	}

	public void setGroupId(long id) {
		mGroupId = id;
		saveNeeded();
	}

	public long getGroupId() {
		return mGroupId;
	}

	public void setLabel(String label) {
		mLabel = label;
		saveNeeded();
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColor(int color) {
		mColor = color;
		saveNeeded();
	}

	public int getColor() {
		return mColor;
	}

	@Override
	public Intent getIntent() {
		final Intent intent = new Intent("android.intent.action.MAIN");
		intent.setComponent(ComponentName.unflattenFromString(KiteActions.LAUNCHER));
		intent.putExtra("samsung.smcl.kite.GROUP_ID", mGroupId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			return intent;
	}

	@Override
	public boolean isDuplicateOf(TileInfo otherTile) {
		boolean dupe = false;
		// Exact class comparison, so a subclass of GroupInfo is never a duplicate even with the
		// same id.
		if (otherTile.getClass() == GroupInfo.class) {
			final GroupInfo oAppTile = (GroupInfo) otherTile;
			dupe = (mGroupId == oAppTile.mGroupId);
		}
		return dupe;
	}

	@Override
	public void save(ContentValues values) {
		super.save(values);
		values.put("item_id", mGroupId);
		values.put("label", mLabel);
		values.put("color", mColor);
	}

	@Override
	public void load(ContentValues values) {
		super.load(values);
		mGroupId = values.getAsInteger("item_id");
		mLabel = values.getAsString("label");
		mColor = values.getAsInteger("color");
	}

	@Override
	public GroupInfo clone() throws CloneNotSupportedException {
		return (GroupInfo) super.clone();
	}

}
