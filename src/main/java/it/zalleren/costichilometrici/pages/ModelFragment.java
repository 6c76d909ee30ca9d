/*
 * Lets the user pick a model from a single-choice list and stores the choice in the shared
 * FormModel. The static ITEMS list backs the adapter. An "update_content" Bundle on the EventBus,
 * handled on the main thread, refills it from ModelContent and copies the preselected row into
 * lstModelli. A click on a row stores its id and label and posts an "action_right" Bundle. The
 * subscription lasts from onStart to onStop.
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
import it.zalleren.costichilometrici.models.FormModel;
import it.zalleren.costichilometrici.models.ModelContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment showing the available models as a single-choice list. It is the last page, so
 * a click asks for the captcha.
 */
public class ModelFragment extends ListFragment {

    public static final String TAG = ModelFragment.class.getName();

    public static List<ModelContent.ModelItem> ITEMS = new ArrayList<>();

    View mFooterView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ModelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is only inflated here, while the content view comes from ListFragment's
        // default layout, so onActivityCreated can add it to that list.
        mFooterView = inflater.inflate(R.layout.list_footer_padding, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFooterView != null) {
            // Added before setListAdapter and as not selectable, so it can't be checked and the
            // rows keep the same positions as ITEMS.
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
        // Position indexes ITEMS directly because the only extra row, the footer, comes last.
        ModelContent.ModelItem item = ITEMS.get(position);
        FormModel.getInstance().setLstModelli(item.id);
        FormModel.getInstance().setLstModelliLabel(item.content);
        Bundle extras = new Bundle();
        extras.putString("action", "action_right");
        EventBus.getDefault().post(extras);
    }

    @SuppressWarnings(value = "unused")
    public void onEventMainThread(Bundle extras) {
        String action = extras.getString("action", "NO_ACTION");
        if (action.compareTo("update_content") == 0) {
            // Cleared and refilled in place, since the adapter wraps this very list.
            ITEMS.clear();
            ITEMS.addAll(ModelContent.ITEMS);
            ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
            // Copies the page's preselected model into the shared model, keeping it in step with
            // the checked row.
            getListView().setItemChecked(ModelContent.getSelectedItem(), true);
            // The preselected position must fall within the new list, or get throws.
            ModelContent.ModelItem item = ITEMS.get(ModelContent.getSelectedItem());
            FormModel.getInstance().setLstModelli(item.id);
            FormModel.getInstance().setLstModelliLabel(item.content);
        }
    }
}
