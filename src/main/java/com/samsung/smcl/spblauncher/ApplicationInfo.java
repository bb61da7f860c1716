/*
 * Holds a launcher entry's icon, title, launch intent and filter flag. Equality is defined by
 * title and target class name. Both equals and hashCode read intent.getComponent() without a null
 * check, so setActivity or an equivalent must run first.
 */
package com.samsung.smcl.spblauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

class ApplicationInfo  {
    Drawable icon;
    CharSequence title;
    Intent intent;
    boolean filtered;

    /**
     * Replaces any earlier intent, and setFlags overwrites all of its flags with launchFlags.
     */
    final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
    }
    
    @Override
    public boolean equals(Object o) {
    	if (this == o) 
    		return true;
    	if (!(o instanceof ApplicationInfo))
    		return false;
    	ApplicationInfo info = (ApplicationInfo)o;
    	// The icon, the filter flag and the package are ignored, so two entries with the same
    	// title and activity class compare equal.
    	if (!title.equals(info.title) 
    			|| !intent.getComponent().getClassName().equals(info.intent.getComponent().getClassName())) 
    		return false;
    	return true;
    }
    
    @Override
    public int hashCode() {
    	int result = 0;
    	// Combines the same two fields as equals with the usual multiplier of 31, so equal entries
    	// hash alike.
    	result = 31 * result + ((title != null) ? title.hashCode() : 0);
    	String className = intent.getComponent().getClassName();
    	result = 31 * result + ((className != null) ? className.hashCode() : 0);
    	return result;
    }
}
