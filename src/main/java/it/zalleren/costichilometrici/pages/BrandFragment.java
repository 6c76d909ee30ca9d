/*
 * Shows the brand options as a single-choice list and keeps the brand id and label of the shared
 * form model in step with the chosen row. Its rows come from a static list that is refilled from
 * BrandContent each time an "update_content" Bundle arrives on the EventBus; the row marked
 * selected in the parsed page is checked and written into the form model. A tap on a row writes
 * that brand into the form model and posts "action_right". Events are received only between
 * onStart and onStop.
 */
package it.zalleren.costichilometrici.pages;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import it.zalleren.costichilometrici.R;
import it.zalleren.costichilometrici.models.BrandContent;
import it.zalleren.costichilometrici.models.FormModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment showing the available brands as a single-choice list.
 */
public class BrandFragment extends ListFragment {

    public static final String TAG = BrandFragment.class.getName();

    /**
     * Static, so it outlives fragment instances; the adapter wraps this same list, which is why it
     * is cleared and refilled in place rather than replaced.
     */
    public static List<BrandContent.BrandItem> ITEMS = new ArrayList<>();

    View mFooterView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BrandFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent here and attached as a list footer once the ListView exists in
        // onActivityCreated.
        mFooterView = inflater.inflate(R.layout.list_footer_padding, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFooterView != null) {
            // Added before setListAdapter and passed isSelectable false, so the padding row takes
            // no clicks and does not shift the item positions.
            getListView().addFooterView(mFooterView, null, false);
        }
        setListAdapter(new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1,
                ITEMS));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        BrandContent.BrandItem item = ITEMS.get(position);
        FormModel.getInstance().setLstMarche(item.id);
        FormModel.getInstance().setLstMarcheLabel(item.content);
        Bundle extras = new Bundle();
        extras.putString("action", "action_right");
        EventBus.getDefault().post(extras);
    }

    @SuppressWarnings(value = "unused")
    public void onEventMainThread(Bundle extras) {
        String action = extras.getString("action", "NO_ACTION");
        if (action.compareTo("update_content") == 0) {
            ITEMS.clear();
            ITEMS.addAll(BrandContent.ITEMS);
            ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
            // The row is checked and written into the form model from the index stored by
            // setPostData, so a page without an explicit selection selects row 0.
            getListView().setItemChecked(BrandContent.getSelectedItem(), true);
            BrandContent.BrandItem item = ITEMS.get(BrandContent.getSelectedItem());
            FormModel.getInstance().setLstMarche(item.id);
            FormModel.getInstance().setLstMarcheLabel(item.content);
        }
    }
}
