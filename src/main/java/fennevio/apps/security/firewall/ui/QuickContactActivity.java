/*
 * Shows one stored firewall entry as a quick contact card with its name, its photo and a row per
 * phone number, each row offering call and SMS actions. The entry id arrives as an intent extra,
 * or from saved state on re-creation, and is looked up in FirewallDb; when no entry is found the
 * activity finishes. The full-size photo is decoded on a background executor and set on the UI
 * thread. releasePicture detaches the photo again on back, on an outside tap and on destroy. Each
 * action that leaves the card also finishes the activity.
 */
package fennevio.apps.security.firewall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.FirewallDb;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.MiscActivity;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.contacts.PhoneNumberEntry;

@ExMapping(path = "R.layout.quick_contact_activity")
public class QuickContactActivity extends MiscActivity
{
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String EXTRA_ENTRY_ID = "EXTRA_ENTRY_ID";
	// ===========================================================
	// Fields
	// ===========================================================
	@ViewId(id = "R.id.contactName")
	TextView contactName;

	@ViewId(id = "R.id.contactNumber")
	TextView contactNumber;

	@ViewId(id = "R.id.contactPictureClicker")
	View contactPictureClicker;

	/**
	 * Marked optional, so the view may be null; every use of contactPicture checks for that.
	 */
	@ViewId(id = "R.id.contactPicture", optional = true)
	ImageView contactPicture;

	@ViewId(id = "R.id.contactShowButton", optional = true)
	View contactShowButton;

	@ViewId(id = "R.id.mainContainer", optional = true)
	ViewGroup mainContainer;

	@ViewId(id = "R.id.numbersContainer")
	ViewGroup numbersContainer;

	/**
	 * Bitmap currently shown, assigned only on the UI thread; releasePicture checks it before
	 * detaching the drawable.
	 */
	Bitmap photo;

	Entry entry;

	/**
	 * Number rows carry their PhoneNumberEntry as the view tag. A click dials that number's
	 * formatted form and closes the card, and views without such a tag are ignored.
	 */
	private final View.OnClickListener callListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			if (v.getTag() != null && v.getTag() instanceof PhoneNumberEntry)
			{
				PhoneNumberEntry ent = (PhoneNumberEntry) v.getTag();
				ContactUtils.dialNumber(QuickContactActivity.this, ent.getNumberRawFormatted());
				finish();
			}
		}
	};

	private final View.OnClickListener smsListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			if (v.getTag() != null && v.getTag() instanceof PhoneNumberEntry)
			{
				PhoneNumberEntry ent = (PhoneNumberEntry) v.getTag();
				// Opens a conversation built from this entry's id, the SMS event type and the
				// tapped number.
				startActivity(ConversationActivity.createIntentWithContact(entry.getId(), EventType.Sms, ent));
				finish();
			}
		}
	};
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the launch intent, and onSaveInstanceState writes the
		// same key. If neither bundle exists, nothing is loaded or filled in.
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

		if (null != extras)
		{
			// getInt returns 0 for a missing key; the database lookup runs only when the id
			// differs from FirewallLevels.zero.
			int entId = extras.getInt(EXTRA_ENTRY_ID);

			if (entId != FirewallLevels.zero)
				entry = FirewallDb.getInstance().entries.getById(entId);

			if (null == entry)
			{
				finish();
				return;
			}

			contactName.setText(entry.getName());
			ExExecutor.submitFixed(new Runnable()
			{
				@Override
				public final void run()
				{
					// Decoding runs off the UI thread; a null bitmap leaves the picture untouched.
					final Bitmap bitmap = entry.getPhoto().getFullImage();
					if (null != bitmap)
						runOnUiThread(new Runnable()
						{
							@Override
							public final void run()
							{
								// Any earlier image is cleared before the new bitmap replaces it.
								if (photo != null && contactPicture != null)
									contactPicture.setImageDrawable(null);
								photo = bitmap;
								if (contactPicture != null)
									contactPicture.setImageBitmap(photo);
							}
						});
				}
			});

			for (PhoneNumberEntry num : entry.getNumbers())
			{
				// The container is passed only to supply layout params, with attachToRoot false;
				// addView below attaches the row.
				ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.quick_contact_number, numbersContainer, false);
				// Both buttons carry the same PhoneNumberEntry, which callListener and smsListener
				// read back from the tag.
				vg.findViewById(R.id.smsButton).setTag(num);
				vg.findViewById(R.id.numberBadge).setTag(num);
				vg.findViewById(R.id.numberBadge).setOnClickListener(callListener);
				vg.findViewById(R.id.smsButton).setOnClickListener(smsListener);
				((TextView) vg.findViewById(R.id.numberText)).setText(num.getNumberRawFormatted());
				numbersContainer.addView(vg, AdSizes.getParams(AdSizes.widthMode, AdSizes.heightMode).params);
			}

		}
	}

	@Override
	public void onBackPressed()
	{
		releasePicture();
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		releasePicture();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Nothing is saved when no entry was loaded, so a re-created activity has no id to look
		// up.
		if (null != entry)
			outState.putInt(EXTRA_ENTRY_ID, entry.getId());
	}
	// ===========================================================
	// Methods
	// ===========================================================
	private void releasePicture()
	{
		try
		{
			// Acts only when a photo was loaded, is not recycled and is still displayed. Dropping
			// the drawable's callback and then the drawable detaches the bitmap from the
			// ImageView. Failures are logged rather than thrown, so closing the screen carries on.
			if (photo != null && !photo.isRecycled() && contactPicture != null && contactPicture.getDrawable() != null)
			{
				contactPicture.getDrawable().setCallback(null);
				contactPicture.setImageDrawable(null);
			}
		}
		catch (Exception e)
		{
			TinyLog.errorWithThrowable("QuickContactActivity", e);
		}
	}

	@Override
	public void onClick(View view)
	{
		// A tap on the outer container dismisses the card, while the show button opens the entry's
		// edit screen instead.
		if (mainContainer == view)
		{
			releasePicture();
			finish();
		}
		else if (contactShowButton == view)
		{
			startActivity(EntrySetupActivity.newEditIntent(entry.getId()));
			finish();
		}
	}

	public static Intent createIntent(int entryId)
	{
		Intent intent = MarketLauncher.createIntent(QuickContactActivity.class);
		intent.putExtra(EXTRA_ENTRY_ID, entryId);
		return intent;
	}
}
