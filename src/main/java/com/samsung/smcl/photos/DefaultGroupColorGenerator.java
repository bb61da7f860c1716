package com.samsung.smcl.photos;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Generate colors to the groups
 */
public class DefaultGroupColorGenerator {

	public static final int BLUE = Color.rgb(45, 162, 235);
	public static final int YELLOW = Color.rgb(251, 176, 59);
	public static final int GREEN = Color.rgb(57, 181, 74);
	public static final int RED = Color.rgb(252, 59, 0);
	public static final int VIOLET = Color.rgb(164, 78, 230);
	public static final int EMERALD = Color.rgb(0, 220, 167);
	public static final int PINK = Color.rgb(237, 30, 212);

	/**
	 * Index of the next color; it wraps to 0 after PINK.
	 */
	private static int mColorIter = 0;
	private static final int[] mColors = { BLUE, YELLOW, GREEN, RED, VIOLET,
			EMERALD, PINK, };

	/**
	 * Cycles through the predefined colors.
	 * 
	 * @return a color to the new group created.
	 */
	public static int generateNextColor() {
		int color = mColors[mColorIter++];
		mColorIter %= mColors.length;
		return color;
	}

	public static int getColorAt(int index) {
		// index must lie in 0..getColorCount()-1.
		return mColors[index];
	}

	public static int getColorCount() {
		return mColors.length;
	}

	/**
	 * Walks outwards from the selected page, discarding the colors of the
	 * nearest pages, and returns the first color left.
	 */
	public static int getLeastUsedColorNextToAllApps() {
		// Needs the AllPhotosState singleton to exist.
		final AllPhotosState allPhotosState = AllPhotosState.getInstance();
		// position of the selected page
		final int idxSelected = allPhotosState.indexOf(allPhotosState
				.getSelectedPage());
		final List<PhotoPageState> pages = allPhotosState.getPages();
		// With 5 pages and the selection at 1, the left leg is 1 and the right leg is 3, so the
		// walk takes 3 steps.
		final int sizeRightLeg = pages.size() - idxSelected - 1;
		final int sizeLeftLeg = idxSelected;
		final int sizeLargestLeg = sizeLeftLeg > sizeRightLeg ? sizeLeftLeg
				: sizeRightLeg;

		final ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < mColors.length; ++i) {
			colors.add(mColors[i]);
		}

		final ArrayList<PhotoPageState> pageArray = new ArrayList<PhotoPageState>();
		for (final PhotoPageState page : pages) {
			pageArray.add(page);
		}
		for (int i = 1; i <= sizeLargestLeg; ++i) {
			final int idxNextLeft = idxSelected - i;
			final int idxNextRight = idxSelected + i;

			// Stops at one color, so the list never empties and get(0) is always valid.
			if (colors.size() == 1) {
				// If only one color remains, then this one must be returned
				break;
			}

			if (idxNextLeft >= 0) {
				final PhotoPageState page = pageArray.get(idxNextLeft);
				// Boxed so that remove(Object) runs, not remove(int index).
				colors.remove(new Integer(page.getColor()));
			}

			if (colors.size() == 1) {
				// If only one color remains, then this one must be returned
				break;
			}

			if (idxNextRight < pages.size()) {
				final PhotoPageState page = pageArray.get(idxNextRight);
				colors.remove(new Integer(page.getColor()));
			}
		}
		return colors.get(0);
	}
}
