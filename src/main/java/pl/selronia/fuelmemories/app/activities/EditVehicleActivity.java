/*
 * Edits an existing vehicle or creates a new one. onCreate reads the "id" extra and either loads
 * that vehicle through a new DAO session or builds a fresh active vehicle with a new UUID. The
 * text fields and the picture holder are read only in saveVehicle, which copies their values into
 * the entity, inserts, updates or deletes its picture, and writes the vehicle. The save action and
 * the back button both save when a name is given, while cancel and Up leave without saving, so a
 * bookmark toggle is kept only if a save follows.
 */
package pl.selronia.fuelmemories.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.admob.SmartAdmobDrawer;
import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.db.Picture;
import pl.selronia.fuelmemories.app.db.Vehicle;
import pl.selronia.fuelmemories.app.db.factory.EntitiesFactory;
import pl.selronia.fuelmemories.app.fragments.DaoExistible;
import pl.selronia.fuelmemories.app.fragments.DaoExistibleHelper;
import pl.selronia.fuelmemories.app.holders.PictureHolder;
import pl.selronia.fuelmemories.app.holders.impl.ImageViewHolder;
import pl.selronia.fuelmemories.app.utils.UUIDUtil;

public class EditVehicleActivity extends ActionBarActivity implements DaoExistible {

	private EditText etVehicleName;
	private EditText etVehicleLicensePlate;
	private EditText etVehicleDescription;
	private PictureHolder mPictureHolder;
	private DaoSession daoSession;
	private Vehicle vehicle;
	/**
	 * Supplies new Picture entities when a picture is first attached in saveVehicle.
	 */
	private EntitiesFactory entitiesFactory;
	/**
	 * Set only in onCreateOptionsMenu; updateBookmarkImage dereferences it, so that method must
	 * not run before the menu exists.
	 */
	private MenuItem miBookmark;

	public EditVehicleActivity() {
		entitiesFactory = EntitiesFactory.instance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_vehicle);

		etVehicleName = (EditText) findViewById(R.id.editTextVehicleName);
		etVehicleLicensePlate = (EditText) findViewById(R.id.editTextLicensePlate);
		etVehicleDescription = (EditText) findViewById(R.id.editTextDescription);
		mPictureHolder = new ImageViewHolder(this, R.id.imageViewVehicle);
		// The holder is initialised before any picture bytes are loaded into it further down.
		mPictureHolder.init();

		final Intent intent = getIntent();
		// A missing extra yields 0, which falls into the new-vehicle branch below, as does any
		// negative id.
		final long id = intent.getLongExtra("id", 0);

		// The same session is kept for the whole screen, so saveVehicle writes through the session
		// that loaded the vehicle.
		daoSession = getDao().newSession();
		if (id > 0) {
			vehicle = daoSession.getVehicleDao().load(id);
			etVehicleName.setText(vehicle.getName());
			etVehicleLicensePlate.setText(vehicle.getLicensePlate());
			etVehicleDescription.setText(vehicle.getDescription());
			if (vehicle.getPicture() != null) {
				mPictureHolder.loadViewFromByteArray(vehicle.getPicture().getData());
			}
		} else {
			vehicle = new Vehicle();
			vehicle.setUuid(UUIDUtil.instance().newUUID());
			vehicle.setIsActive(true);
		}

        SmartAdmobDrawer adDrawer = new SmartAdmobDrawer();
        adDrawer.loadAndShow((AdView) findViewById(R.id.adView));

        // Runs after any stored picture was loaded into the holder, so the holder knows whether
        // there is a picture to show.
        mPictureHolder.hideViewWhenNoPicture();

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Gives focus to the stealFocus view instead of the first text field.
        findViewById(R.id.stealFocus).requestFocus();

        setTitle(getString(R.string.vehicle));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vehicle, menu);
		miBookmark = menu.findItem(R.id.action_bookmark);
		// The icon can only be set here, once the menu item exists; it reflects the bookmark state
		// of the loaded or new vehicle.
		updateBookmarkImage();
		return true;
	}

	@Override
	public void onBackPressed() {
		// With an empty name nothing is saved and no result is set, but super still closes the
		// screen.
		if (saveVehicle()) {
			Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_save:
				// With an empty name nothing is stored and the screen stays open.
				if (saveVehicle()) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case android.R.id.home:
				// Up navigation leaves without calling saveVehicle, so unsaved edits are dropped.
				NavUtils.navigateUpFromSameTask(this);
				break;
			case R.id.action_photo:
				mPictureHolder.showMenuDialog();
				break;
			case R.id.action_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
            case R.id.action_bookmark:
                // A null bookmark counts as off, so toggles go null to true, true to false and
                // false to true; nothing is stored until a save.
                vehicle.setBookmark(vehicle.getBookmark() == null || !vehicle.getBookmark());
                updateBookmarkImage();
                break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picture holder keeps its own state in the same bundle and reads it back in
		// onRestoreInstanceState.
		mPictureHolder.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPictureHolder.onRestoreInstanceState(savedInstanceState);
	}


    private void updateBookmarkImage() {
        if (vehicle.getBookmark() == null || !vehicle.getBookmark()) {
            this.miBookmark.setIcon(android.R.drawable.btn_star_big_off);
        } else {
            this.miBookmark.setIcon(android.R.drawable.btn_star_big_on);
        }
    }

	/**
	 * Returns false and changes nothing when the name is empty; description and plate are stored
	 * even when empty.
	 */
	private boolean saveVehicle() {
		boolean saved;
		String name = etVehicleName.getText().toString();

		if (TextUtils.isEmpty(name)) {
			saved = false;
		} else {
			String desc = etVehicleDescription.getText().toString();
			String plate = etVehicleLicensePlate.getText().toString();

			vehicle.setName(name);
			vehicle.setDescription(desc);
			vehicle.setLicensePlate(plate);

			// Picture cases: changed and set with no picture yet inserts a new Picture and links
			// it; changed and set with an existing one overwrites its data; changed and cleared
			// with an existing one deletes the row and unlinks it; unchanged leaves it alone.
			if (mPictureHolder.isPictureChanged()) {
				if (mPictureHolder.isPictureSet()) {
					if (vehicle.getPictureId() == null) {
						final byte[] pictureData = mPictureHolder.getImageAsByteArray();
						final Picture picture = entitiesFactory.newPicture(pictureData);
						// The picture row is written before it is linked, so it already exists
						// when the vehicle referencing it is written at the end.
						daoSession.insertOrReplace(picture);
						vehicle.setPicture(picture);
					} else {
						vehicle.getPicture().setData(mPictureHolder.getImageAsByteArray());
						daoSession.update(vehicle.getPicture());
					}
				} else if (vehicle.getPictureId() != null) {
					daoSession.getPictureDao().delete(vehicle.getPicture());
					vehicle.setPicture(null);
				}
			}
			// insertOrReplace covers both a loaded vehicle and a new one built in onCreate.
			daoSession.insertOrReplace(vehicle);
			saved = true;
		}
		return saved;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK reach neither the picture holder nor super.
		if (resultCode == RESULT_OK) {
			mPictureHolder.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public DaoMaster getDao() {
		return DaoExistibleHelper.instance().getDaoFromActivity(this);
	}
}
