package com.samsung.breeze.widgets;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

/**
 * Holds the details (name, photo, birthday and anniversary) of the buddy
 * contact being shown, and the observer that watches the contacts for changes
 */
public class BuddyDetail {
	private static final String LOG_TAG = "BuddyDetail--------------->";

	// Flag to make debugging on/off
	private static final boolean DEBUG_TRACE = false;

	// The single instance, nulled by the service together with the observer
	public static BuddyDetail mBuddyDetail = null;

	// Observer on the contacts; null means it has to be created and registered
	public static ContentObserver mBuddiesObserver = null;

	private Context mContext;

	private long mSelectedBuddyID;

	private String mBuddyName;

	private Bitmap mBuddyPhoto;

	private String mBirthDay;

	private String mAnniversary;

	private BuddyDetail() {
	}

	public static synchronized BuddyDetail getInstance(Context context) {
		if (null == mBuddyDetail) {
			mBuddyDetail = new BuddyDetail();
		}

		if (null == mBuddiesObserver) {
			// The service calls here on its worker thread, whose looper does
			// not live on, so the observer is run on the main looper
			mBuddiesObserver = new BuddiesObserver(new Handler(Looper.getMainLooper()));
			context.getApplicationContext().getContentResolver()
					.registerContentObserver(Contacts.CONTENT_URI, true,
							mBuddiesObserver);
		}
		return mBuddyDetail;
	}

	public void setmContext(Context context) {
		mContext = context;
	}

	public String getmBirthDay() {
		return mBirthDay;
	}

	public void setmBirthDay(String birthDay) {
		mBirthDay = birthDay;
	}

	public String getmAnniversary() {
		return mAnniversary;
	}

	public void setmAnniversary(String anniversary) {
		mAnniversary = anniversary;
	}

	public long getmSelectedBuddyID() {
		return mSelectedBuddyID;
	}

	public String getBuddyName() {
		return mBuddyName;
	}

	public Bitmap getBuddyPhoto() {
		return mBuddyPhoto;
	}

	/**
	 * Reads the name, photo, birthday and anniversary of the contact. Returns
	 * false if the contact is not found.
	 */
	public boolean query(Context context, Uri contactUri) {
		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver.query(contactUri, new String[] {
				Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		if (null == cursor) {
			trace("query returned no cursor for " + contactUri);
			return false;
		}
		try {
			if (!cursor.moveToFirst()) {
				trace("No contact found for " + contactUri);
				return false;
			}
			mSelectedBuddyID = cursor.getLong(0);
			mBuddyName = cursor.getString(1);
		} finally {
			cursor.close();
		}

		// Photo of the contact
		mBuddyPhoto = null;
		InputStream photoStream = Contacts.openContactPhotoInputStream(resolver,
				ContentUris.withAppendedId(Contacts.CONTENT_URI, mSelectedBuddyID));
		if (null != photoStream) {
			mBuddyPhoto = BitmapFactory.decodeStream(photoStream);
			try {
				photoStream.close();
			} catch (IOException e) {
				trace("Closing the photo stream failed: " + e);
			}
		}

		// Birthday and anniversary of the contact
		Cursor eventCursor = resolver.query(Data.CONTENT_URI, new String[] {
				Event.TYPE, Event.START_DATE }, Data.CONTACT_ID + "=? AND "
				+ Data.MIMETYPE + "=?", new String[] {
				String.valueOf(mSelectedBuddyID), Event.CONTENT_ITEM_TYPE },
				null);
		if (null != eventCursor) {
			try {
				while (eventCursor.moveToNext()) {
					int type = eventCursor.getInt(0);
					if (type == Event.TYPE_BIRTHDAY) {
						mBirthDay = eventCursor.getString(1);
					} else if (type == Event.TYPE_ANNIVERSARY) {
						mAnniversary = eventCursor.getString(1);
					}
				}
			} finally {
				eventCursor.close();
			}
		}
		trace("query: id " + mSelectedBuddyID + ", name " + mBuddyName
				+ ", birthday " + mBirthDay + ", anniversary " + mAnniversary);
		return true;
	}

	public boolean isBirthdayToday() {
		return isToday(mBirthDay);
	}

	public boolean isAnniversaryToday() {
		return isToday(mAnniversary);
	}

	/**
	 * Compares month and day of a date such as "1980-05-17" or "--05-17" with
	 * today, ignoring the year
	 */
	private boolean isToday(String date) {
		if (null == date) {
			return false;
		}
		String[] fields = date.split("-");
		if (fields.length < 3) {
			return false;
		}
		try {
			int month = Integer.parseInt(fields[fields.length - 2].trim());
			int day = Integer.parseInt(fields[fields.length - 1].trim());
			Calendar today = Calendar.getInstance();
			return month == today.get(Calendar.MONTH) + 1
					&& day == today.get(Calendar.DAY_OF_MONTH);
		} catch (NumberFormatException e) {
			trace("Date not understood: " + date);
			return false;
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Marks the contacts as changed, so the widgets are refreshed when Home
	 * resumes
	 */
	private static class BuddiesObserver extends ContentObserver {
		public BuddiesObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			BuddiesWidgetService.mIsContactsChanged = true;
		}
	}

	private void trace(String message) {
		if (DEBUG_TRACE) {
			Log.d(LOG_TAG, "["
					+ Integer.toHexString(hashCode()) + "] "
					+ message);
		}
	}
}
