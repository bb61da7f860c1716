package com.samsung.smcl.allapps;

import com.samsung.smcl.spbcommon.groupbar.GroupBarResources;

import java.util.ArrayList;
import java.util.List;

public class GroupBoxDefaultColorGenerator
{
    private static int mColorIter = 0; 
    private static final int[] mColors = 
    {
        GroupBarResources.BLUE,
        GroupBarResources.YELLOW,
        GroupBarResources.GREEN,
        GroupBarResources.RED,
        GroupBarResources.VIOLET,
        GroupBarResources.EMERALD,
        GroupBarResources.PINK,
    };

    public static int generateNextColor()
    {
        // Round-robin over the palette. The counter is static, so the sequence is shared by all
        // callers.
        int color = mColors[mColorIter++];
        mColorIter %= mColors.length;
        return color;
    }

    public static int getColorAt (int index)
    {
        // index must be in [0, getColorCount()).
        return mColors [index];
    }

    public static int getColorCount ()
    {
        return mColors.length;
    }

    public static int getLeastUsedColorNextToAllApps()
    {
        AllAppsState allAppsState = AllAppsState.getInstance();
        int idxSelected = allAppsState.indexOf(allAppsState.getSelectedPage());
        List<AppPageState> pages = allAppsState.getPages();

        // Find the longer side around the selected page
        int sizeRightLeg = pages.size() - idxSelected - 1;
        int sizeLeftLeg = idxSelected;
        int sizeLargestLeg = sizeLeftLeg > sizeRightLeg ? sizeLeftLeg : sizeRightLeg;

        // Create set of available colors
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < mColors.length; i++)
            colors.add(mColors[i]);

        // Convert pages to array list
        ArrayList<AppPageState> pageArray = new ArrayList<AppPageState>();
        for (AppPageState page : pages)
            pageArray.add(page);

        // Widen perspective, until only one colour is left
        for (int i = 1; i <= sizeLargestLeg; i++)
        {
            int idxNextLeft = idxSelected - i;
            int idxNextRight = idxSelected + i;

            // If there is only one color left at any time, stop
            if (colors.size() == 1)
                break;

            // First filter color on left side, need to protect from going out of bounds
            if (idxNextLeft >= 0)
            {
                AppPageState page = pageArray.get(idxNextLeft);
                // Boxing to Integer makes this remove by value rather than by position.
                colors.remove(new Integer(page.getColor()));
            }

            // If there is only one color left at any time, stop
            if (colors.size() == 1)
                break;

            // Then filter color on right side, need to protect from going out of bounds
            if (idxNextRight < pages.size())
            {
                AppPageState page = pageArray.get(idxNextRight);
                colors.remove(new Integer(page.getColor()));
            }
        }

        // Returns the first color, in palette order, that survived the filtering.
        return colors.get(0);
    }
}
