/*
 * Builds a grid menu from an NXToyBasePlate and passes taps back to the caller. setBaseplateInfo
 * turns each NXToyPlateInfo into an item through createBasePlateItem. That method tags the item
 * with its info, picks an icon from the info's code and attaches the shared click listener;
 * adjustBorderLine then picks a background from the item's grid position. One listener instance
 * serves the close button and every item. It tells them apart by view id and reads the caller's
 * listeners at click time, so the setters may be called before or after items are built.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPBaseplateView extends NXPLinearLayout {

    /**
     * Called with the tapped item's NXToyPlateInfo, read back from the view's tag.
     */
    public interface BaseplateItemClickListener {
        public abstract void onItemClick(NXToyPlateInfo plateInfo);
    }

    private GridLayout baseplateContanier;
    private TextView titleTextView;
    private OnClickListener closeButtonClickListener;
    private NPScrollView scrollview;
    /**
     * Any view other than the close button is treated as a grid item. A null close or item
     * listener makes that kind of tap do nothing.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            if(view.getId() == R.id.closeBtn) {
                if(null != closeButtonClickListener)
                    closeButtonClickListener.onClick(view);
            }else {
                if(null != itemClickListener) {
                    Object objTag = view.getTag();
                    ToyLog.d("NXPBasePlateItem tag info:" + objTag);
                    // Views with a null or foreign tag are logged and then ignored.
                    if(objTag instanceof NXToyPlateInfo)
                        itemClickListener.onItemClick((NXToyPlateInfo) objTag);
                }
            }
        }
    };

    public NXPBaseplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NXPBaseplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBaseplateView(Context context) {
        super(context);
    }

    /**
     * Declared below the constructors but read by the listener above; null until
     * setItemClickListener is called.
     */
    private BaseplateItemClickListener itemClickListener;

    @Override
    protected void initView() {
        // The fields are looked up by id. setBaseplateInfo uses baseplateContanier without a null
        // check, so the layout must contain the container.
        baseplateContanier = (GridLayout) findViewById(R.id.baseplate_container);
        scrollview = (NPScrollView) findViewById(R.id.baseplate_scrollview);
        titleTextView = (TextView) findViewById(R.id.title);

        // INVISIBLE rather than GONE, so the hidden back button still takes its space in the
        // header.
        View backButon = findViewById(R.id.backBtn);
        if (backButon != null)
            backButon.setVisibility(INVISIBLE);

        View closeButton = findViewById(R.id.closeBtn);
        // The null check lets layouts without a close button inflate without error; no listener is
        // attached in that case.
        if(closeButton != null)
            closeButton.setOnClickListener(onSwallowClickListener);
    }

    public void setTitle(String title) {
        if(titleTextView != null)
            titleTextView.setText(title);
    }

    public void setOnCloseButtonClickListener(OnClickListener clickListener) {
        closeButtonClickListener = clickListener;
    }

    public void setItemClickListener(BaseplateItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Items are appended without clearing the container. A second call therefore adds another set
     * whose border indexes restart at 0. A null item list returns silently, but basePlate itself
     * must not be null.
     */
    public void setBaseplateInfo(NXToyBasePlate basePlate) {
        if(basePlate.items == null)
            return;

        // The column count comes from the GridLayout as configured in the layout. It drives the
        // row and column test in adjustBorderLine.
        final int columnCount = baseplateContanier.getColumnCount();

        int basePlateItemListSize = basePlate.items.size();

        ToyLog.d("Set baseplate info. columnCount:" + columnCount + " , basePlateItem count:" + basePlateItemListSize);

        NXPBasePlateItem basePlateItem;

        for(int i = 0; i < basePlateItemListSize; i++) {
            basePlateItem = createBasePlateItem(basePlate.items.get(i));
            baseplateContanier.addView(basePlateItem);

            adjustBorderLine(basePlateItem, columnCount, i);
        }

    }

    /**
     * Chooses a background by position in the list. With columnCount 3: index 0 gets type1; 1 and
     * 2 (rest of the first row) get type2; 3 and 6 (first column of later rows) get type3; 4, 5
     * and 7 get type4.
     */
    private void adjustBorderLine(NXPBasePlateItem basePlateItem, int columnCount, int index) {
        if(index == 0) {
            basePlateItem.setBackgroundResource(R.drawable.baseplate_item_type1_selector);
        }else if(index < columnCount) {
            basePlateItem.setBackgroundResource(R.drawable.baseplate_item_type2_selector);
        }else if(index % columnCount == 0) {
            basePlateItem.setBackgroundResource(R.drawable.baseplate_item_type3_selector);
        }else {
            basePlateItem.setBackgroundResource(R.drawable.baseplate_item_type4_selector);
        }
    }

    public void setScrollEnabled(boolean enabled){
        if(scrollview!= null){
            scrollview.setScrollEnabled(enabled);
        }
    }

    /**
     * Inflated with a null root, so the item's own XML layout attributes are not applied; addView
     * gives it the container's default params. The tag is what lets the shared listener recover
     * the info on click.
     */
    public NXPBasePlateItem createBasePlateItem(NXToyPlateInfo col){
        NXPBasePlateItem basePlateItem = (NXPBasePlateItem)View.inflate(getContext(), R.layout.nxp_baseplate_view_item, null);

        basePlateItem.setTitle(col.title);
        basePlateItem.setIconResource(getBaseplateItemResouceIdByCode(col.code));
        basePlateItem.setOnClickListener(onSwallowClickListener);
        basePlateItem.setTag(col);

        return basePlateItem;
    }

    /**
     * Matching ignores case. A null code fails every equalsIgnoreCase test. Null and unknown codes
     * both get the same icon as "meta_js", and "url" and "url_extern" share the link icon.
     */
    private int getBaseplateItemResouceIdByCode(String code) {
        if("notice".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_notice;
        }else if("faq".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_faq;
        }else if("terms".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_terms;
        }else if("gameinfo".equalsIgnoreCase(code)){
            // The rating string must not be null, because a switch on a null String throws
            // NullPointerException.
            String gradeInfo = NXToyCommonPreferenceController.getInstance().getGRBRating();

            switch(gradeInfo){
                case "99":
                    return R.drawable.icon_baseplate_grade_test;
                case "18":
                    return R.drawable.icon_baseplate_grade_18;
                case "15":
                    return R.drawable.icon_baseplate_grade_15;
                case "12":
                    return R.drawable.icon_baseplate_grade_12;
                // "0" and any value not listed above fall through to the all-grades icon.
                case "0":
                default :
                    return R.drawable.icon_baseplate_grade_all;
            }
        }else if("account".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_account;
        }else if("cc".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_support;
        }else if("forum".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_forum;
        }else if("url".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_link;
        }else if("url_extern".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_link;
        }else if("meta_js".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_meta;
        }else if("game_data_migration_backup".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_backup;
        }else if("game_data_migration_restore".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_restore;
        }else if("push_sms".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_push;
        }else if("today".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_today;
        }else if("probability".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_probability;
        }else if("community".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_community;
        }else if("account_withdrawal".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_nexon_unregister;
        }else if("kakao_account".equalsIgnoreCase(code)){
            return R.drawable.icon_baseplate_kakao;
        }
        return R.drawable.icon_baseplate_meta;
    }
}
