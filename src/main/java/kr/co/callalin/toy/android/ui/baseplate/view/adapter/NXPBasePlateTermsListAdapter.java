/*
 * ArrayAdapter that shows each NXToyTerm title as an arrow row. Each row stores its list position,
 * and a tap turns that position back into the term, which is passed to TermsItemClickListener.
 */
package kr.co.callalin.toy.android.ui.baseplate.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListArrowItem;

public class NXPBasePlateTermsListAdapter extends ArrayAdapter<NXToyTerm> {

    public interface TermsItemClickListener
    {
        void onClickTerms(NXToyTerm item);
    }

    /**
     * A single fixed layout, unlike the switch adapter, which picks its layout by SDK level.
     */
    private static final int LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_arrow_item;

    private TermsItemClickListener termsItemClickListener;

    public NXPBasePlateTermsListAdapter(Context context, List<NXToyTerm> items){
        super(context, LISTIVEW_ITEM_REOUSCE_ID, items);
    }

    public void setOnTermsItemClickListener(TermsItemClickListener listener){
        termsItemClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NXToyTerm item = getItem(position);

        NXPSimpleListArrowItem listItem = null;

        if(convertView == null){
            // The click listener is attached once per inflated row; recycled rows reuse it.
            listItem = (NXPSimpleListArrowItem) LayoutInflater.from(getContext()).inflate(LISTIVEW_ITEM_REOUSCE_ID, parent, false);
            listItem.setOnClickListener(listViewClickLisenter);
        }else{
            if(convertView instanceof NXPSimpleListArrowItem){
                listItem = (NXPSimpleListArrowItem) convertView;
            }else{
                // A recycled view of another type is returned without being bound.
                return convertView;
            }
        }

        // For a null item, a recycled row keeps the text and position from its earlier binding.
        if(item != null) {
            listItem.setText(item.title);
            listItem.setPosition(position);
        }

        return listItem;
    }

    /**
     * The cast below holds because this listener is attached only to rows inflated in getView. The
     * position is read at click time, so it reflects the row's latest binding.
     */
    private NXClickListener listViewClickLisenter = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            ToyLog.d("listview item clicked:" + view);

            // With no listener set, a tap is only logged.
            if(termsItemClickListener == null)
                return;

            NXPSimpleListArrowItem listArrowItem = (NXPSimpleListArrowItem) view;
            NXToyTerm plateItem = getItem(listArrowItem.getPosition());

            ToyLog.d("clicked terms item position:" + listArrowItem.getPosition() + "  text:" + listArrowItem.getText());

            // A null term at that position is not passed on.
            if(plateItem != null)
                termsItemClickListener.onClickTerms(plateItem);
        }
    };
}
