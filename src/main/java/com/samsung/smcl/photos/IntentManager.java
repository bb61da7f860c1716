package com.samsung.smcl.photos;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Builds the intents of the share and contact menus. The share intent is resolved by
 * MenuResolver, which lists the apps itself, so it is a plain intent and not a chooser.
 */
public final class IntentManager {

  private IntentManager() {
  }

  public static Intent getShareIntent(String mimeType, ArrayList<Uri> uris) {
    Intent i;
    if (uris.size() == 1) {
      i = new Intent(Intent.ACTION_SEND);
      i.putExtra(Intent.EXTRA_STREAM, uris.get(0));
    } else {
      i = new Intent(Intent.ACTION_SEND_MULTIPLE);
      i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }
    i.setType(mimeType);
    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return i;
  }

  public static Intent getSetContactIntent(Uri uri) {
    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
    i.setDataAndType(uri, "image/*");
    i.putExtra("mimeType", "image/*");
    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return i;
  }
}
