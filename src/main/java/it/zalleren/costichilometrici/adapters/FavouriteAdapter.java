/*
 * Feeds a list view with saved favourites, one row per item showing the make in bold above the
 * model. setData swaps in the backing list, and getView recycles rows by keeping each row's
 * TextView in a holder stored as the view tag.
 */
package it.zalleren.costichilometrici.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.zalleren.costichilometrici.R;
import it.zalleren.costichilometrici.models.Favourite;

import java.util.List;

public class FavouriteAdapter extends BaseAdapter {

    public static final String TAG = FavouriteAdapter.class.getName();
    private Context mContext = null;
    private LayoutInflater mInflater;
    private List<Favourite> mItems = null;

    public FavouriteAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<Favourite> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        // With no data set the list shows empty instead of failing.
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return ((mItems != null) && (position < mItems.size()) && (mItems.get(position) != null)) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainViewHolder viewHolder;

        // A row is inflated only when there is nothing to recycle; recycled rows reuse their
        // holder instead of looking the TextView up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_single_choice, parent, false);

            viewHolder = new MainViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MainViewHolder) convertView.getTag();
        }

        Favourite item = mItems.get(position);
        String label = item.getLstMarcheLabel() + "\n" + item.getLstModelliLabel();
        Spannable text = new SpannableString(label);
        // Bolds the first line: for make "Fiat" and model "Panda" the label is "Fiat", a newline,
        // "Panda", and the span covers characters 0 to 4.
        text.setSpan(new StyleSpan(Typeface.BOLD), label.indexOf(item.getLstMarcheLabel()), item.getLstMarcheLabel().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.label.setText(text);

        return convertView;
    }

    private static class MainViewHolder {

        public TextView label;
    }
}
