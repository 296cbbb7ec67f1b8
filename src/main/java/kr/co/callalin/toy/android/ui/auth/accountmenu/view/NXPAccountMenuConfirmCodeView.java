/*
 * Shows a link code split across four four-character input boxes that someone enters to add
 * another device, along with a confirm button and an error line. initView restricts each box to
 * uppercase letters and digits and registers this view as their text watcher. afterTextChanged
 * then moves focus forward as each box fills, and enables the confirm button once focus would pass
 * the last box. The caller reads the joined code with getLinkCode and reports failures through
 * setErrorText. Debounced clicks go to the caller's listeners, and any non-close click also hides
 * the soft keyboard.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;

public class NXPAccountMenuConfirmCodeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener, NXPEditText.NXPTextWatcher {
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    /**
     * The order of these ids fixes both the focus order and the order in which getLinkCode joins
     * the boxes.
     */
    private List<Integer> linkCodeIdList = Arrays.asList(R.id.account_menu_link_code1, R.id.account_menu_link_code2, R.id.account_menu_link_code3, R.id.account_menu_link_code4);

    private List<NXPEditText> linkCodeEditTextList;

    private TextView linkOtherDeviceCodeDescription;
    private Button linkOtherDeviceButton;
    /**
     * Error line below the inputs; it is hidden again whenever any box drops below full length.
     */
    private TextView linkOtherDeviceErrorCdoe;
    /**
     * Maximum characters per box, and also the length at which a box counts as complete and focus
     * moves on.
     */
    private static final int LENGTH_FILTER_SIZE = 4;

    // 버튼 클릭시 지정된 시간동안 클릭 무시
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // Both targets are null-checked, so a click before the listeners are set is dropped
            // without error.
            if (v.getId() == R.id.closeBtn) {
                if(closeButtonClickListener != null){
                    closeButtonClickListener.onClick(v);
                }
            } else {
                if(buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }

                // The keyboard is hidden after forwarding a confirm or back click, using the root
                // view's window token.
                View rootView = getRootView();
                if ( rootView != null ) {
                    InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
            }
        }
    };

    public NXPAccountMenuConfirmCodeView(Context context) {
        super(context);
    }

    public NXPAccountMenuConfirmCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        TextView textView = (TextView)findViewById(R.id.title);


        if (textView != null) {
            textView.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        linkOtherDeviceCodeDescription = (TextView)findViewById(R.id.account_menu_link_other_device_code_desc);
        if (linkOtherDeviceCodeDescription != null) {
            linkOtherDeviceCodeDescription.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_code_desc));
        }

        linkOtherDeviceErrorCdoe = (TextView)findViewById(R.id.account_menu_link_other_device_error_code);

        linkOtherDeviceButton = (Button)findViewById(R.id.account_menu_link_other_device_code_btn);
        if (linkOtherDeviceButton != null) {
            linkOtherDeviceButton.setText(localeManager.getString(R.string.confirm));
            linkOtherDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        View widget = findViewById(R.id.backBtn);

        if (widget != null) {
            widget.setOnClickListener(onSwallowClickListener);
        }

        widget = findViewById(R.id.closeBtn);
        if (widget != null) {
            widget.setOnClickListener(onSwallowClickListener);
        }

        // One filter array is shared by all boxes. It keeps only characters matching the
        // letters-and-digits pattern, caps each box at four characters, and uppercases the input,
        // so typing "ab1" is stored as "AB1".
        InputFilter[] filterArray = new InputFilter[3];
        NXPPatternFilter patternFilter = new NXPPatternFilter("^[a-zA-Z0-9]+$");
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(LENGTH_FILTER_SIZE);

        filterArray[0] = patternFilter;
        filterArray[1] = lengthFilter;
        filterArray[2] = new InputFilter.AllCaps();

        linkCodeEditTextList = new ArrayList<>();

        // A box whose id is not found is logged and left out of linkCodeEditTextList. It is then
        // skipped by focus movement and by getLinkCode.
        for (int i = 0; i < linkCodeIdList.size(); i++) {

            NXPEditText tempView = (NXPEditText) findViewById(linkCodeIdList.get(i));

            if (tempView == null) {
                ToyLog.d("linkCode TextView not found.");
            } else {
                tempView.setFilters(filterArray);
                tempView.setTextWatcher(this);
                linkCodeEditTextList.add(tempView);

                // The first box takes focus so entry starts at the beginning of the code.
                if ( i == 0 ) {
                    tempView.requestFocus();
                }
            }
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener){
        closeButtonClickListener = listener;
    }

    /**
     * Enables or disables confirm; afterTextChanged and requestNextViewFocus drive it as boxes
     * fill or empty.
     */
    public void setRestorelinkOtherDeviceButtonEnable(boolean enable) {
        if ( linkOtherDeviceButton != null ) {
            linkOtherDeviceButton.setEnabled(enable);
        }
    }

    public String getLinkCode() {

        // Concatenates the boxes in list order. Four full boxes give a sixteen-character code, and
        // shorter boxes simply give a shorter string.
        StringBuilder sb = new StringBuilder();

        for(EditText edit:linkCodeEditTextList) {
            sb.append(edit.getText());
        }

        return sb.toString();
    }

    /**
     * Returns early when NXStringUtil.isNull flags the text, leaving the current error state
     * unchanged. Otherwise it shows the error line before setting its text.
     */
    public void setErrorText(String errorText){
        if(NXStringUtil.isNull(errorText)){
            return;
        }
        if(linkOtherDeviceErrorCdoe != null){
            setErrorDescriptionVisibility(View.VISIBLE);
            linkOtherDeviceErrorCdoe.setText(errorText);
        }
    }

    public void setErrorDescriptionVisibility(int visibility) {

        if ( linkOtherDeviceErrorCdoe != null ) {
            linkOtherDeviceErrorCdoe.setVisibility(visibility);
        }
    }

    /**
     * Advances focus past view to the next box that still has room. It returns silently if view is
     * not one of the code boxes.
     */
    private void requestNextViewFocus(View view){
        int currentIndex = linkCodeEditTextList.indexOf(view);
        ToyLog.d("current TextView index:" + currentIndex);
        if(currentIndex == -1){
            //not exists view.
            return;
        }

        int nextIndex = currentIndex + 1;
        if(nextIndex < linkCodeEditTextList.size()){
            try{
                NXPEditText nextEdit = linkCodeEditTextList.get(nextIndex);
                //linkcode의 글자 수가 다 차있을 때 다음 EditText를 찾아서 focus처리
                if(nextEdit.getText().length() == LENGTH_FILTER_SIZE ){
                    // Skips over boxes that are already full by recursing. For example, if box 1
                    // is completed while box 2 is full and box 3 is empty, the recursion runs from
                    // index 0 to index 1, and box 3 gets focus.
                    requestNextViewFocus(nextEdit);
                }else{
                    nextEdit.requestFocus();
                    // Places the caret after any existing text so further typing appends.
                    nextEdit.setSelection(nextEdit.getText().length());
                }
            }catch(IndexOutOfBoundsException e){
                ToyLog.e("exception:" + e.toString());
            }

        }else{
            //최종적으로 완료되었을때 복원버튼 enable 상태로 바꾸기.
            setRestorelinkOtherDeviceButtonEnable(true);
        }
    }

    @Override
    public void onTextChanged(View v, CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(View v, Editable s) {
        // Only TextView sources are handled, because the length check reads the view's text.
        if(v instanceof TextView == false){
            return;
        }

        TextView textView = (TextView)v;

        int length = textView.getText().length();
        // A box that is not full disables confirm and hides any earlier error. A full box pushes
        // focus on, and pushing past the last box enables confirm.
        if(length < LENGTH_FILTER_SIZE){
            setRestorelinkOtherDeviceButtonEnable(false);
            setErrorDescriptionVisibility(View.GONE);
        }else{
            requestNextViewFocus(v);
        }
    }

    @Override
    public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {
    }
}
