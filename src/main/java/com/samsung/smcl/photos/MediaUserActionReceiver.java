/*
 * Responds to a broadcast by revalidating the time-grouped photo sets and the pages built from
 * them. It then empties the photo cache and its queue so that no stale bitmaps or pending loads
 * remain.
 */
package com.samsung.smcl.photos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaUserActionReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    AllPhotosState.setContext(context);
    PhotoManager mng = PhotoManager.getInstance( context.getContentResolver() );
    PhotoSets ps = mng.getPhotoSetsByTime();
    ps.validate();

    // Photos context changed, page may also changed
    AllPhotosState.getInstance().validatePages();

    PhotoManager.getCache(context).clearCache();
    PhotoManager.getCache(context).clearQueue();
    
    Log.i("Pixie", "user insert/remove sd card");
  }


}
