/*
 * List adapter that turns favorite row maps into rows with a heart icon, name, detail text and
 * either a selection checkbox or, in edit mode, a delete button. It reads the caller's list
 * directly, not a copy, and setEditable switches the mode for every row the next time each is
 * drawn.
 */
package com.evvidor.KViewQR.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvidor.KViewQR.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> listData;
    /**
     * Keys of each row map; getView reads all but ITEM_KEY_IMAGE, and an absent pos value, or an
     * absent selected value outside edit mode, throws when unboxed.
     */
    public final static String ITEM_KEY_IMAGE = "image";
    public final static String ITEM_KEY_TITLE = "title";
    public final static String ITEM_KEY_CONTENT = "content";
    public final static String ITEM_KEY_SELECTED = "selected";
    public final static String ITEM_KEY_ID = "id";
    public final static String ITEM_KEY_LIST_ITEM_POS = "pos";
    private Context context;
    private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    private Boolean enableEdit = false;

    public FavoriteAdapter(Context context,
            ArrayList<HashMap<String, Object>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; the favorite's database id travels in the row's tag instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, so no checkbox or visibility state from another
        // position carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.lv_item_device, null);
        
        ImageView imageDevice = (ImageView)view.findViewById(R.id.imageViewDevice);
        // The icon is always the heart; the stored image value is not read.
        imageDevice.setImageResource(R.drawable.app_heart);

        TextView title = (TextView) view.findViewById(R.id.textViewTitle);
        title.setText((String) listData.get(position).get(ITEM_KEY_TITLE));

        TextView tvContent = (TextView) view.findViewById(R.id.textViewContent);
        tvContent.setText((String) listData.get(position).get(ITEM_KEY_CONTENT));

        CheckBox check = (CheckBox) view.findViewById(R.id.checkBoxEvent);
        // Kept unfocusable so taps on the row still reach the list's own item click handling.
        check.setFocusable(false);

        ImageView btnDel = (ImageView) view.findViewById(R.id.buttonDel);

        if (enableEdit) {
            btnDel.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
        } else {
            Boolean sel = (Boolean) listData.get(position).get(ITEM_KEY_SELECTED);
            check.setChecked(sel);

            check.setVisibility(View.VISIBLE);
            btnDel.setVisibility(View.GONE);
        }

        // The database id string is stored on the row itself, since getItemId returns only the
        // position.
        view.setTag((String) listData.get(position).get(ITEM_KEY_ID));
        // keep the item's real position in the list view
        int listItemPos = (Integer) listData.get(position).get(ITEM_KEY_LIST_ITEM_POS);
        TextView passValue = (TextView) view.findViewById(R.id.passValue);
        passValue.setText(String.valueOf(listItemPos));
        return view;
    }

    public void setEditable(Boolean enable) {
        this.enableEdit = enable;
    }
    
    public Boolean getEditable() {
        return this.enableEdit;
    }

    
}
