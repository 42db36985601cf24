/*
 * Shows a list of cities grouped by the first character of each item's sort letters. getView asks
 * getSectionForPosition for the row's character code, then asks getPositionForSection for the
 * first row whose sort letters start with that code. The group header is shown only when those two
 * positions match. The list is expected to be ordered so that each group is contiguous, and every
 * sortLetters must be non-null and non-empty because charAt(0) is read on it.
 */
package com.telvibex.tmt.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.technow.tmt.R;

import java.util.List;

public class CitySortAdapter extends BaseAdapter  implements SectionIndexer {
    private List<CityItem> items = null;
    private Context context;

    public CitySortAdapter(Context mContext, List<CityItem> list) {
        this.context = mContext;
        this.items = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<CityItem> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so every branch below sets the header's visibility explicitly; otherwise
     * a header could linger on a reused row.
     */
    public View getView(final int position, View convertView, ViewGroup arg2) {

        CityItem mContent = items.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_select_city, null);
            viewHolder.cityNameText = (TextView) convertView.findViewById(R.id.tv_city_name);
            // The tag is the same holder object, so filling categoryText after setTag still
            // reaches the stored holder.
            convertView.setTag(viewHolder);
            viewHolder.categoryText = (TextView) convertView.findViewById(R.id.tv_catagory);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For example, with sort letters "A", "A", "B": position 1 gives section 65, whose first
        // position is 0, so the header is hidden. Position 2 gives 66, first found at 2, so "B" is
        // shown.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.categoryText.setVisibility(View.VISIBLE);
            viewHolder.categoryText.setText(mContent.getSortLetters());
        } else {
            viewHolder.categoryText.setVisibility(View.GONE);
        }
        viewHolder.cityNameText.setText(this.items.get(position).getName());
        return convertView;

    }



    static final class ViewHolder {
        TextView categoryText;
        TextView cityNameText;
    }

    /**
     * Returns the raw character code of the first sort letter, without case conversion.
     */
    public int getSectionForPosition(int position) {
        return items.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类首字母的Char ascii值获取该分类第一次出现的位置
     */
    public int getPositionForSection(int section) {
        // Scans linearly from the top and upper-cases each first letter before comparing, so the
        // match is case-insensitive on this side only.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // -1 means no row starts with this code; it never equals a valid position, so no header is
        // shown.
        return -1;
    }


    @Override
    public Object[] getSections() {
        // No section labels are supplied; only the position and section mapping methods are used.
        return null;
    }


    public static class CityItem{
        private String name;

        private String sortLetters;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSortLetters() {
            return sortLetters;
        }

        public void setSortLetters(String sortLetters) {
            this.sortLetters = sortLetters;
        }
    }


}
