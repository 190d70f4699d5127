/*
 * Shows the categories produced by a CategoriesLoader in a swipeable list, where users add or edit
 * their own categories in EditCategoryActivity and archive them by swiping. The loader is set up
 * in onActivityCreated, and each result replaces the adapter contents in onLoadFinished. When an
 * add or edit returns with a result other than cancelled, the same loader is forced to reload.
 * System categories take their name and description from string resources looked up by symbol, and
 * they can't be edited or swiped. A swiped row leaves the adapter at once, but the database row is
 * marked inactive only when the undo popup is discarded.
 */
package pl.selronia.fuelmemories.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.timroes.android.listview.EnhancedListView;

import java.util.List;

import pl.selronia.fuelmemories.app.R;
import pl.selronia.fuelmemories.app.activities.EditCategoryActivity;
import pl.selronia.fuelmemories.app.db.Category;
import pl.selronia.fuelmemories.app.loaders.CategoriesLoader;
import pl.selronia.fuelmemories.app.loaders.Loaders;
import pl.selronia.fuelmemories.app.utils.ResourcesUtil;

public class CategoriesListFragment extends DaoExistibleListFragment implements LoaderManager.LoaderCallbacks<List<Category>>{

	/**
	 * Renders each Category into a category_element row, with the database id used as the item id.
	 */
	public class SampleAdapter extends ArrayAdapter<Category> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public long getItemId(int position) {
			// Because the item id is the database id, the id handed to onListItemClick can be
			// loaded back with loadByRowId.
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Category category = getItem(position);

			// A recycled row is reused as is; a new layout is inflated only when no view is passed
			// in.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.category_element, null);
			}

			ImageView ivPicture = (ImageView) convertView.findViewById(R.id.imageViewPicture);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.textViewName);
			TextView tvDescription = (TextView) convertView.findViewById(R.id.textViewDescription);
			// Both branches set the image, so a recycled row never keeps the previous category's
			// picture. The image symbol is a drawable resource name that is resolved at runtime.
			if(!TextUtils.isEmpty(category.getImageSymbol())) {
				int resourceIdByName = ResourcesUtil.instance().getResourceIdByName(getContext(), category.getImageSymbol(), ResourcesUtil.DRAWABLE);
				ivPicture.setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceIdByName));
			}
			else {
				ivPicture.setImageBitmap(null);
			}
			// A null system flag counts as a user category.
			boolean isSystem = category.getSystem() == null ? false : category.getSystem();
			if (isSystem) {
				// For system categories, both the name symbol and the description field hold
				// string resource names rather than display text.
				tvTitle.setText(getString(ResourcesUtil.instance().getResourceIdByName(
						getContext(), category.getNameSymbol(), ResourcesUtil.STRING)));
				tvDescription.setText(getString(ResourcesUtil.instance().getResourceIdByName(
						getContext(), category.getDescription(), ResourcesUtil.STRING)));
			}
			else {
				tvTitle.setText(category.getName());
				tvDescription.setText(category.getDescription());
			}
			return convertView;
		}

	}

	private SampleAdapter adapter;

	/**
	 * Request codes for the editor. Both codes lead to the same reload in onActivityResult.
	 */
	private static final int EDIT_CATEGORY = 1;
	
	private static final int ADD_CATEGORY = 2;

	/**
	 * The loader is kept so that onActivityCreated and onActivityResult can force reloads on it.
	 */
	private Loader<List<Category>> loader;
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only positive ids are looked up; they come from getItemId, which returns the category's
		// row id.
		if(id > 0) {
			Category category = getDao().newSession().getCategoryDao().loadByRowId(id);
			// Only categories whose system flag is null or false open the editor, which receives
			// the row id in the "id" extra. System categories show a toast instead.
			if(category.getSystem() == null || category.getSystem() == false) {
				Intent intent = new Intent(getActivity(), EditCategoryActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, EDIT_CATEGORY);
			}
			else {
				Toast.makeText(getActivity(), getString(R.string.category_cant_change), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		
		// The add action opens the same editor without an "id" extra, so the request code
		// ADD_CATEGORY is what distinguishes it from an edit.
		if(item.getItemId() == R.id.action_add) {
			Intent intent = new Intent(getActivity(), EditCategoryActivity.class);
			startActivityForResult(intent, ADD_CATEGORY);
			result = true;
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes items already in the menu before the vehicles menu resource is
		// inflated.
		menu.clear();
		inflater.inflate(R.menu.vehicles, menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves the list unchanged. Any other result of an add or edit reloads
		// it.
		if(Activity.RESULT_CANCELED != resultCode) {
			switch (requestCode) {
				case EDIT_CATEGORY:
				case ADD_CATEGORY:
						loader.forceLoad();
					break;

				default:
					break;
			}
            super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new SampleAdapter(getActivity());
		setListAdapter(adapter);
		// The cast requires the list layout to use an EnhancedListView as its list view.
		final EnhancedListView listView = (EnhancedListView) getListView();
        
		// The loader is registered with the activity's loader manager under the CATEGORIES id,
		// with this fragment as the callbacks. initLoader reuses an existing loader that has the
		// same id.
		loader = getActivity().getSupportLoaderManager().initLoader(Loaders.CATEGORIES.getLoaderId(), null, this);

        // System categories cannot be swiped away
        listView.setShouldSwipeCallback(new EnhancedListView.OnShouldSwipeCallback() {
            @Override
            public boolean onShouldSwipe(EnhancedListView listView, int position) {
                Category category = adapter.getItem(position);
                // A null flag allows the swipe, which matches the rule onListItemClick uses for
                // editing.
                return category.getSystem() == null ? true : !category.getSystem();
            }
        });
        listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

			@Override
			public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                final Category category = adapter.getItem(position);
                // Only the adapter changes here; the database is written only when discard runs.
                adapter.remove(category);
                // Return an undoable implementation
                return new EnhancedListView.Undoable() {

                    @Override
                    public void undo() {
                        // Undo puts the same object back at its original position.
                        adapter.insert(category, position);
                    }

                    @Override
                    public String getTitle() {
                        // The title uses the stored name, not the resource resolved from the name
                        // symbol.
                        return String.format(getString(R.string.archived), category.getName());
                    }

                    @Override
                    public void discard() {
                        // Archiving is a soft delete: the flag is cleared and the row is written
                        // back with insertOrReplace in a new session.
                        category.setIsActive(false);
                        getDao().newSession().getCategoryDao().insertOrReplace(category);
                    }
                };
			}
        	
        });
        listView.enableSwipeToDismiss();
        listView.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
        listView.setUndoStyle(EnhancedListView.UndoStyle.COLLAPSED_POPUP);
		
		setHasOptionsMenu(true);
		
		// forceLoad asks the loader for fresh data right away, so the list fills as soon as the
		// activity is ready.
		loader.forceLoad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	
    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        // The loader receives the activity as context and the DaoMaster from the host application.
        return new CategoriesLoader(getActivity(), getDao());
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
    	// Each result fully replaces the rows and keeps the loader's order.
    	adapter.clear();
    	for (Category category : data) {
			adapter.add(category);
		}
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
        // Clearing drops every reference to data from the reset loader.
        adapter.clear();
    }
	
	
}
