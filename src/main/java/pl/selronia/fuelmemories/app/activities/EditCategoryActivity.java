/*
 * Edits a single Category. When the launching intent carries a positive "id" extra, that row is
 * loaded and its name, description and icon are shown; otherwise a new category is prepared. The
 * icon spinner lists drawable names taken from a string array and records the chosen name in
 * selectedIconSymbol. save() copies the fields into the category and writes it with
 * insertOrReplace. Both the save action and the Back key run save(), so leaving with Back keeps
 * the edits whenever the name is non-empty.
 */
package pl.selronia.fuelmemories.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.admob.SmartAdmobDrawer;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.db.DaoMaster;
import pl.selronia.fuelmemories.app.db.DaoSession;
import pl.selronia.fuelmemories.app.fragments.DaoExistible;
import pl.selronia.fuelmemories.app.fragments.DaoExistibleHelper;
import pl.selronia.fuelmemories.app.utils.ResourcesUtil;
import pl.selronia.fuelmemories.app.utils.UUIDUtil;

public class EditCategoryActivity extends ActionBarActivity implements
		DaoExistible
{
	private EditText mName;
	private EditText mDescription;
	private DaoSession mSession;
	private Category mCategory;
	
	private Spinner mSpinner;
	private SpinnerAdapter mSpinnerAdapter;
	/**
	 * Holds the name of a drawable, not an id. It stays null until the user picks an icon or a
	 * loaded category supplies one, and save() stores it as it is.
	 */
	private String selectedIconSymbol;
	
	public static final boolean ANIMATE = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_edit);

		mName = (EditText) findViewById(R.id.editTextName);
		mDescription = (EditText) findViewById(R.id.editTextDescription);
		mSpinner = (Spinner) findViewById(R.id.spinner);

		new SmartAdmobDrawer().loadAndShow((AdView) findViewById(R.id.adView));

		// Each array entry is the name of a drawable resource, which the adapter draws as an image
		// instead of text.
		mSpinnerAdapter = new SpinnerAdapter(this, R.layout.image_item,
				getResources().getStringArray(R.array.eventIcons));
		mSpinner.setAdapter(mSpinnerAdapter);
		
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if(item!=null){
					// The adapter holds a String array, so this cast holds for every item.
					selectedIconSymbol = (String) item;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// This session is used only for the initial load; save() opens a session of its own.
		mSession = getDao().newSession();
		// A missing extra gives 0, which selects the new-category branch; any positive value is
		// treated as the row id of an existing category.
		long id = getIntent().getLongExtra("id", 0);
		if (id > 0)
		{
			mCategory = mSession.getCategoryDao().loadByRowId(id);
			mName.setText(mCategory.getName());
			mDescription.setText(mCategory.getDescription());
			if (mCategory.getImageSymbol() != null){
				selectedIconSymbol = mCategory.getImageSymbol();
				// getPosition matches the stored name against the array entries so that the
				// spinner opens on the saved icon.
				int pos = mSpinnerAdapter.getPosition(mCategory.getImageSymbol());
				mSpinner.setSelection(pos, true);
			} else {
				mSpinner.setSelection(-1);
			}
		}
		else
		{
			// A new category is active and not a system one, has type 3 and gets a fresh UUID
			// before it is first written.
			mCategory = new Category();
			mCategory.setIsActive(true);
			mCategory.setSystem(false);
			mCategory.setUuid(UUIDUtil.instance().newUUID());
			mCategory.setType(3);
		}
		// Moving focus to this view stops either text field from taking focus when the screen
		// opens.
		findViewById(R.id.stealFocus).requestFocus();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onBackPressed(){
		// Back always leaves the screen. RESULT_OK and the toast appear only when save() wrote the
		// category; with an empty name the result is left unset.
		if(save()){
			Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);			
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.save_cancel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			case R.id.action_save:
				// With an empty name nothing is stored and the screen stays open.
				if (save()) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case R.id.action_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	/**
	 * Only the name is required; an empty description is stored as an empty string. The same
	 * mCategory object is written on each call, so a loaded category keeps its row id.
	 */
	private boolean save(){
		boolean result;
		if(!TextUtils.isEmpty(mName.getText().toString())){
			mCategory.setName(mName.getText().toString());
			mCategory.setDescription(mDescription.getText().toString());
			mCategory.setImageSymbol(selectedIconSymbol);
			getDao().newSession().getCategoryDao().insertOrReplace(mCategory);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public DaoMaster getDao()
	{
		return DaoExistibleHelper.instance().getDaoFromActivity(this);
	}

	private class SpinnerAdapter extends ArrayAdapter<String>
	{
		public SpinnerAdapter(Context context, int textViewResourceId,
				String[] objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			// The drop-down rows use the same icon view as the closed spinner.
			return getView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null){
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// A new row is inflated without a parent only when no recycled view is passed in.
				convertView = inflater.inflate(R.layout.image_item, null);
			}
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			// Looks up the drawable whose name is the item string and shows it in the row.
			imageView.setImageResource(ResourcesUtil.instance().getResourceIdByName(EditCategoryActivity.this, getItem(position), ResourcesUtil.DRAWABLE));
			
			return convertView;
		}

	}
}
