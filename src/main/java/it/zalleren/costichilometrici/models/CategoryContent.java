package it.zalleren.costichilometrici.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The category options of the last form page, in page order, and the position of the preselected one.
 * FormModel.setPostData refills them and the CategoryFragment copies them.
 */
public class CategoryContent {

    public static List<CategoryItem> ITEMS = new ArrayList<>();

    private static int mSelectedItem = 0;

    public static void clear() {
        ITEMS.clear();
    }

    public static void addItem(CategoryItem item) {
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
    public static class CategoryItem {
        public final String id;
        public final String content;

        public CategoryItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
