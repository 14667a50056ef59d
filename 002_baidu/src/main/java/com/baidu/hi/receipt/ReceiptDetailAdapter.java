/*
 * Shows pre-grouped rows of people in horizontal LinearLayouts built in code. setNumColumns and
 * setImageSpacing should run before setData, since getView reads them while building rows; setData
 * copies the rows and redraws the list. Each cell is a vertical LinearLayout with an ImageView at
 * child 0 and a TextView at child 1, an order getView relies on when it refills recycled cells.
 */
package com.baidu.hi.receipt;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The people of a receipt, numColumns to a row: each list entry is one row, each cell shows the
 * person's head image and name, with imageSpacing pixels before each cell.
 */
public class ReceiptDetailAdapter extends BaseAdapter {

    private static final String TAG = "ReceiptDetailAdapter";

    private final Context context;
    /**
     * One array per shown row; the caller decides how people are grouped into rows.
     */
    private final List<ReceiptDetailPersonData[]> rows = new ArrayList<>();
    /**
     * Array entries past this count are never shown; it defaults to one.
     */
    private int numColumns = 1;
    private int imageSpacing;

    public ReceiptDetailAdapter(Context context) {
        this.context = context;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public void setImageSpacing(int imageSpacing) {
        this.imageSpacing = imageSpacing;
    }

    /** A null list shows no rows. */
    public void setData(List<ReceiptDetailPersonData[]> data) {
        // Clearing first lets a null list empty the view; the elements are copied into this list,
        // so later changes to the caller's list go unseen until setData runs again.
        rows.clear();
        if (data != null) {
            rows.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ReceiptDetailPersonData[] getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled LinearLayout keeps its cells, which are refilled below instead of rebuilt.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        int size = context.getResources().getDimensionPixelSize(R.dimen.px_90);
        ReceiptDetailPersonData[] people = getItem(position);
        for (int i = 0; i < numColumns; i++) {
            LinearLayout cell = (LinearLayout) row.getChildAt(i);
            // A new row starts empty, so its cells are added on first use, numColumns of them.
            if (cell == null) {
                cell = newCell(size);
                row.addView(cell);
            }
            // Short arrays and null slots both give an empty cell: two people in a three-column
            // row leave the third cell hidden.
            ReceiptDetailPersonData person = people != null && i < people.length ? people[i] : null;
            if (person == null) {
                // INVISIBLE keeps the cell's width, so later cells stay in line with the rows
                // above.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            ImageView head = (ImageView) cell.getChildAt(0);
            TextView name = (TextView) cell.getChildAt(1);
            // A null imid goes to the loader as 0.
            long imid = person.getImid() == null ? 0 : person.getImid();
            ImageLoader.getInstance().displayHeadImage(person.getHeadImageUrl(),
                    R.drawable.default_headicon_online, head, imid, true, TAG);
            name.setText(person.getDisplayName());
        }
        return row;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private LinearLayout newCell(int size) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Set only when a cell is created, so a later setImageSpacing leaves recycled cells
        // unchanged.
        params.leftMargin = imageSpacing;
        cell.setLayoutParams(params);
        cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }
}
