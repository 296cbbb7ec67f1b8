/*
 * ArrayAdapter that shows each NXPAdInformationItem as a switch row and reports switch changes to
 * an ItemClickListener. The row layout is chosen once by SDK level. getView sets the row's
 * position to -1 while it applies the checked and enabled state, then restores it. switchListener
 * ignores negative positions, so a change reported during binding is not forwarded as a user
 * action.
 */
package kr.co.callalin.toy.android.ui.baseplate.view.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListSwitchItem;

public class NXPAdInformationListAdapter extends ArrayAdapter<NXPAdInformationItem> {

    public interface ItemClickListener
    {
        void onClickItem(CompoundButton button, NXPAdInformationItem item);
    }

    /**
     * Chosen once in the static block below. SDK 21 and above use the switchcompat layout, older
     * versions the plain switch layout.
     */
    private static int LISTIVEW_ITEM_REOUSCE_ID;

    private ItemClickListener itemClickListener;

    static{

        if(Build.VERSION.SDK_INT >= 21){
            LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_switchcompat_item;
        }else{
            LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_switch_item;
        }
    }

    public NXPAdInformationListAdapter(Context context, List<NXPAdInformationItem> items){
        super(context, LISTIVEW_ITEM_REOUSCE_ID, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NXPAdInformationItem item = getItem(position);

        NXPSimpleListSwitchItem switchItem = null;

        // The listener is attached only when a row is inflated; recycled rows keep the one they
        // already have.
        if(convertView == null){
            switchItem = (NXPSimpleListSwitchItem) LayoutInflater.from(getContext()).inflate(LISTIVEW_ITEM_REOUSCE_ID, parent, false);
            switchItem.setOnCheckedChangeListener(switchListener);
        }else{
            if(convertView instanceof NXPSimpleListSwitchItem){
                switchItem = (NXPSimpleListSwitchItem) convertView;
            }else{
                // A recycled view of another type is returned as it is, without being bound to
                // this position's item.
                return convertView;
            }
        }

        switchItem.setText(item.getTitle());
        // The -1 covers the setChecked and setEnabled calls below; the real position is set only
        // after them.
        switchItem.setPosition(-1);
        switchItem.setChecked(item.isChecked());
        switchItem.setEnabled(item.isEnabled());
        switchItem.setPosition(position);

        return switchItem;
    }

    private NXPSimpleListSwitchItem.CheckedChangedListener switchListener = new NXPSimpleListSwitchItem.CheckedChangedListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
            ToyLog.d("listview item changed:" + buttonView + " isChecked:" + isChecked + "  position:" + position);

            if(position < 0)
                return;

            // The item is looked up at callback time from the position the row last stored.
            NXPAdInformationItem item = getItem(position);

            if(itemClickListener != null)
                itemClickListener.onClickItem(buttonView, item);
        }
    };

    /**
     * Flips the item's flag and redraws the list. Rebinding goes through the -1 guard, so this
     * method does not itself reach itemClickListener.
     */
    public void toggleSwitch(NXPAdInformationItem item){
        item.setChecked(!item.isChecked());
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }
}
