package it.zalleren.costichilometrici.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The brand options of the last form page, in page order, and the position of the preselected one.
 * FormModel.setPostData refills them and the BrandFragment copies them.
 */
public class BrandContent {

    public static List<BrandItem> ITEMS = new ArrayList<>();

    private static int mSelectedItem = 0;

    public static void clear() {
        ITEMS.clear();
    }

    public static void addItem(BrandItem item) {
        ITEMS.add(item);
    }

    public static int getSelectedItem() {
        return mSelectedItem;
    }

    public static void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }

    /**
     * One option: id is the value the form posts, content the label the list shows.
     */
    public static class BrandItem {
        public final String id;
        public final String content;

        public BrandItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
