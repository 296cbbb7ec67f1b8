/*
 * Collects a migration code typed across four boxes and passes the joined code to a listener when
 * the restore button is pressed. Each box is filtered to four upper-cased letters or digits, and
 * this view watches every box. Once a box holds four characters, focus jumps to the next box that
 * is not yet full. The restore button is enabled when the last box fills and the boxes together
 * hold at least sixteen characters. Shortening any box below four disables the button again and
 * hides the error text, which displayErrorText shows for server failures.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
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
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;

public class NXPDataRestoreView extends NXPLinearLayout implements NXPEditText.NXPTextWatcher {
    private Button restoreButton;
    private View.OnClickListener closeButtonClickListener;
    private NXPDataRestoreView.RestoreButtonClickListener restoreButtonClickListener;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView errorDescriptionTextView;
    private List<NXPEditText> mgTokenEditTextList;
    /**
     * These are the box ids in order. The order sets both the focus sequence and the order in
     * which getMigrationCode joins the text.
     */
    private List<Integer> mgTokenIdList = Arrays.asList(R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4);
    /**
     * This is the per-box character cap and also the length at which a box counts as full and
     * focus moves on.
     */
    private static final int LENGTH_FILTER_SIZE = 4;
    /**
     * Four boxes of four characters give sixteen, the total required before the restore button is
     * enabled.
     */
    private static final int LENGTH_MAX_SIZE = 16;

    public interface RestoreButtonClickListener {
        void onClickRestoreButton(View v, String token);
    }

    public NXPDataRestoreView(Context context) {
        super(context);
    }

    public NXPDataRestoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataRestoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        mgTokenEditTextList = new ArrayList<NXPEditText>();

        View btn = findViewById(R.id.backBtn);
        if(btn != null) {
            btn.setVisibility(View.INVISIBLE);
        }

        btn = findViewById(R.id.closeBtn);
        if(btn != null) {
            btn.setOnClickListener(onSwallowClickListener);
        }

        restoreButton = (Button) findViewById(R.id.dataRestoreCodeLoginBtn);
        if(restoreButton != null) {
            restoreButton.setOnClickListener(onSwallowClickListener);
        }

        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.descCode);

        // All boxes share one filter array: a cap of four characters, upper-casing, and a pattern
        // filter given a letters-and-digits regex.
        final InputFilter[] inputFilters = new InputFilter[]{
                new InputFilter.LengthFilter(LENGTH_FILTER_SIZE),
                new InputFilter.AllCaps(),
                new NXPPatternFilter("^[a-zA-Z0-9]+$")
        };

        for(int index = 0; index < mgTokenIdList.size(); index++) {
            View v = findViewById(mgTokenIdList.get(index));
            // A missing box is skipped, so the list may hold fewer than four boxes, and the joined
            // code and the length total then cover only the boxes found.
            if(v == null) {
                ToyLog.d("mgToken TextView not found.");
                continue;
            }

            NXPEditText migrationCodeEditText =  (NXPEditText) v;
            migrationCodeEditText.setFilters(inputFilters);
            migrationCodeEditText.setTextWatcher(this);

            mgTokenEditTextList.add(migrationCodeEditText);

            if( index == 0) {
                // If this is the first index item, change the focus
                migrationCodeEditText.requestFocus();
            }
        }

        errorDescriptionTextView = (TextView) findViewById(R.id.dataRestoreErrorDescription);
    }

    /**
     * Replaces the filters on every found box, overriding the defaults set in initView.
     */
    public void setInputFilters(InputFilter[] inputFilters) {
        for (EditText migrationCodeEditText : mgTokenEditTextList) {
            migrationCodeEditText.setFilters(inputFilters);
        }
    }

    /**
     * For example, boxes holding "AB12", "CD34", "EF56" and "GH78" give "AB12CD34EF56GH78". Empty
     * boxes add nothing to the result.
     */
    public String getMigrationCode() {
        StringBuilder migrationCode = new StringBuilder();
        for (EditText migrationCodeEditText : mgTokenEditTextList) {
            migrationCode.append(migrationCodeEditText.getText());
        }
        return  migrationCode.toString();
    }

    public void setOnCloseButtonClickListener(OnClickListener clickListener) {
        closeButtonClickListener = clickListener;
    }

    public void setOnRestoreButtonClickListener(RestoreButtonClickListener clickListener) {
        restoreButtonClickListener = clickListener;
    }

    public void setTitle(CharSequence text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
    }

    public void setDescriptionText(CharSequence text) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(text);
        }
    }

    public void setRestoreButtonText(CharSequence text) {
        if (restoreButton != null) {
            restoreButton.setText(text);
        }
    }

    public void setRestoreButtonEnabled(boolean enable) {
        if (restoreButton != null) {
            restoreButton.setEnabled(enable);
        }
    }

    /**
     * One listener serves both buttons and routes each click by view id.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.closeBtn) {
                if(closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            } else if (viewId == R.id.dataRestoreCodeLoginBtn) {
                if(restoreButtonClickListener == null) return;
                // Hides any earlier server error before the new request, so a stale message does
                // not stay on screen.
                setErrorDescriptionVisibility(GONE);
                restoreButtonClickListener.onClickRestoreButton(view, getMigrationCode());
            }
        }
    };

    public void displayErrorText(String message) {
        // A message rejected by NXStringUtil.isNull is ignored, leaving the current error state as
        // it was.
        if (NXStringUtil.isNull(message)) return;

        if (errorDescriptionTextView != null) {
            setErrorDescriptionVisibility(VISIBLE);
            errorDescriptionTextView.setText(message);
        }
    }

    public void setErrorDescriptionVisibility(int visibility) {
        if (errorDescriptionTextView != null) {
            errorDescriptionTextView.setVisibility(visibility);
        }
    }

    /**
     * Walks forward from the box that just filled. It recurses past boxes that are already full
     * and focuses the first short one, with the cursor at the end of its text. For example, if box
     * 1 fills, box 2 holds four characters and box 3 holds one, focus lands in box 3 after "X". A
     * view not in the list is ignored.
     */
    private void requestNextViewFocus(View v) {
        int currentIndex = mgTokenEditTextList.indexOf(v);
        ToyLog.d("current TextView index:"+currentIndex);

        if(currentIndex == -1) return;

        try {
            int nextIndex = currentIndex + 1;
            // Past the last box, the button is enabled only if all boxes together reach sixteen
            // characters.
            if(nextIndex >= mgTokenEditTextList.size() && getTokenLength() >= LENGTH_MAX_SIZE) {
                setRestoreButtonEnabled(true);
            } else {
                NXPEditText nextTokenTextView = mgTokenEditTextList.get(nextIndex);
                if(nextTokenTextView.getText().length() == LENGTH_FILTER_SIZE) {
                    requestNextViewFocus(nextTokenTextView);
                } else {
                    nextTokenTextView.requestFocus();
                    nextTokenTextView.setSelection(nextTokenTextView.getText().length());
                }
            }
        } catch (IndexOutOfBoundsException e) {
            ToyLog.e("exception:"+e.toString());
        }
    }

    /**
     * Adds up the current text lengths of all found boxes.
     */
    private int getTokenLength() {
        int tokenLength = 0;
        for(int index = 0; index < mgTokenEditTextList.size(); index++) {
            tokenLength += mgTokenEditTextList.get(index).length();
        }
        return tokenLength;
    }

    @Override
    public void beforeTextChanged(View editView, CharSequence sequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(View editView, CharSequence sequence, int start, int before, int count) {}

    /**
     * Called for each box after its text changes. A box under four characters disables the button
     * and hides the error. A full box hands off to requestNextViewFocus.
     */
    @Override
    public void afterTextChanged(View editView, Editable editable) {
        if(!(editView instanceof TextView)) return;

        TextView currentTokenTextView = (TextView)editView;

        // Minimum length of 4 letters
        if(currentTokenTextView.getText().length() < LENGTH_FILTER_SIZE) {
            setRestoreButtonEnabled(false);
            setErrorDescriptionVisibility(GONE);
            return;
        }

        requestNextViewFocus(editView);
    }
}
