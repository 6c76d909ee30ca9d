/*
 * Lets the user pick a category from a single-choice list and switch the net calculation, writing
 * both into the shared FormModel. The rows come from the static ITEMS list, which the adapter
 * wraps directly. An "update_content" Bundle on the EventBus refills that list from
 * CategoryContent, redraws the rows and copies the preselected row into the model. A click on a
 * row stores its id and label and posts an "action_right" Bundle. The EventBus subscription and
 * the model change listener last only from onStart to onStop.
 */
package it.zalleren.costichilometrici.pages;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import it.zalleren.costichilometrici.R;
import it.zalleren.costichilometrici.models.CategoryContent;
import it.zalleren.costichilometrici.models.FormModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment showing the available categories as a single-choice list, above a check box for
 * the net calculation that follows the form's tri-state txtCalcoloNetto.
 */
public class CategoryFragment extends ListFragment {

    public static final String TAG = CategoryFragment.class.getName();

    /**
     * Static, so every instance and each view's adapter share one list, which keeps the last
     * update's rows until the next one.
     */
    public static List<CategoryContent.CategoryItem> ITEMS = new ArrayList<>();

    View mFooterView;

    CheckBox mChkCalcoloNetto;

    /**
     * The handle addChangeListener returns, which onStop gives back to remove the listener; it
     * stays -1 until onStart runs.
     */
    private int mListenerIndex = -1;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent because it is later added to the list as a footer rather than
        // placed in the container.
        mFooterView = inflater.inflate(R.layout.list_footer_padding, null);
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChkCalcoloNetto = (CheckBox) view.findViewById(R.id.chkCalcoloNetto);
        mChkCalcoloNetto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 1 or 0 are written from here, so a click never sets the disabled value -1.
                FormModel.getInstance().setTxtCalcoloNetto(mChkCalcoloNetto.isChecked() ? 1 : 0);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFooterView != null) {
            // Added before the adapter is set and as not selectable, so it can't be checked and
            // the rows keep the same positions as ITEMS.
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
        // The model changes on the request threads, so the check box is updated on the UI thread.
        mListenerIndex = FormModel.getInstance().addChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                if (FormModel.TXTCALCOLONETTO.equals(event.getPropertyName())) {
                    mChkCalcoloNetto.post(new Runnable() {
                        @Override
                        public void run() {
                            showCalcoloNetto((Integer) event.getNewValue());
                        }
                    });
                }
            }
        });
        // Shows the current value at once, since the listener reports only later changes.
        showCalcoloNetto(FormModel.getInstance().getTxtCalcoloNetto());
    }

    @Override
    public void onStop() {
        super.onStop();
        FormModel.getInstance().removeChangeListener(mListenerIndex);
        EventBus.getDefault().unregister(this);
    }

    /**
     * -1 disables the box, 0 leaves it enabled and unchecked, above 0 checks it.
     */
    private void showCalcoloNetto(int txtCalcoloNetto) {
        mChkCalcoloNetto.setEnabled(txtCalcoloNetto != -1);
        mChkCalcoloNetto.setChecked(txtCalcoloNetto > 0);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The footer is the only extra row and comes last, so position indexes ITEMS directly.
        CategoryContent.CategoryItem item = ITEMS.get(position);
        FormModel.getInstance().setSelectCat(item.id);
        FormModel.getInstance().setSelectCatLabel(item.content);
        Bundle extras = new Bundle();
        extras.putString("action", "action_right");
        EventBus.getDefault().post(extras);
    }

    @SuppressWarnings(value = "unused")
    public void onEventMainThread(Bundle extras) {
        String action = extras.getString("action", "NO_ACTION");
        if (action.compareTo("update_content") == 0) {
            // Cleared and refilled in place rather than replaced, because the adapter holds this
            // same list.
            ITEMS.clear();
            ITEMS.addAll(CategoryContent.ITEMS);
            ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
            // Also writes the page's preselected category back to the shared model, so it matches
            // the checked row.
            getListView().setItemChecked(CategoryContent.getSelectedItem(), true);
            // The preselected position must lie inside the refreshed list; with an empty list get
            // would throw.
            CategoryContent.CategoryItem item = ITEMS.get(CategoryContent.getSelectedItem());
            FormModel.getInstance().setSelectCat(item.id);
            FormModel.getInstance().setSelectCatLabel(item.content);
        }
    }
}
