/*
 * Reformats an EditText after each edit: it strips the separator and all spaces, then inserts the
 * separator after every splitCount characters and reports the result to an optional listener. The
 * rewrite is posted to the field's queue. While it runs, this watcher is detached and the input
 * filters are cleared, so the rewrite neither triggers itself again nor gets rejected by a filter;
 * both are restored afterwards.
 */
package kr.co.callalin.toy.android.ui.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.callalin.core.toylog.ToyLog;

import java.lang.ref.WeakReference;

public class NXPAutoSpliterTextWatcher implements TextWatcher {
    /**
     * Held weakly so the watcher does not keep the field alive; once the field is collected, edits
     * are only logged.
     */
    private WeakReference<EditText> owner;
    private SpliterChar spliter;
    private int splitCount;
    private NXPAutoSpliterListener autoSpliterListener;

    public NXPAutoSpliterTextWatcher(EditText owner, SpliterChar spliter, int splitCount, NXPAutoSpliterListener autoSpliterListener) {
        this.owner = new WeakReference<>(owner);
        this.spliter = spliter;
        this.splitCount = splitCount;
        // A negative count is clamped to 0, and 0 turns off separator insertion entirely.
        if (this.splitCount < 0) {
            this.splitCount = 0;
        }
        this.autoSpliterListener = autoSpliterListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {
        final EditText editText = this.owner.get();

        if (editText == null) {
            ToyLog.d("Owner EditText is null");
            return;
        }

        // The rewrite runs later on the view's thread, after the current edit has finished
        // dispatching.
        editText.post(new Runnable() {
            @Override
            public void run() {
                ToyLog.d("before str:" + editable.toString());
                editText.removeTextChangedListener(NXPAutoSpliterTextWatcher.this);

                InputFilter[] inputFilters = editText.getFilters();
                editText.setFilters(new InputFilter[0]);

                final String spliterCharacterString = spliter.toString();
                // The separator is trimmed before removal, so Wide_En_dash strips only "-" and the
                // spaces go with the second replace; for example, "12 - 34" becomes "1234".
                String str = editable.toString()
                        .replace(spliterCharacterString.trim(), "")
                        .replace(" ", "");

                editable.clear();
                Editable afterStr = editable.append(str);

                // Each insertion shifts later text by the separator length, hence the step. With
                // splitCount 4 and "-", "123456789" becomes "1234-56789" and then "1234-5678-9";
                // "12345678" stops at "1234-5678" with no trailing separator.
                for (int index = splitCount; splitCount > 0 && afterStr.length() > index; index += (spliterCharacterString.length() + splitCount)) {
                    afterStr.insert(index, spliterCharacterString);
                }

                // Restored only after insertion, so a length filter cannot reject the added
                // separators.
                editText.setFilters(inputFilters);
                editText.addTextChangedListener(NXPAutoSpliterTextWatcher.this);
                if (autoSpliterListener != null) {
                    autoSpliterListener.onAfterChanged(editable.toString());
                }
            }
        });
    }

    public enum SpliterChar {
        En_dash("-"),
        Wide_En_dash(" - "),
        Asterisk("*"),
        BrokenBar("|");

        private String spliterCharacter = null;

        SpliterChar(String spliterCharacter) {
            this.spliterCharacter = spliterCharacter;
        }

        /**
         * Returns the literal separator, spaces included, which the watcher inserts as is.
         */
        @Override
        public String toString() {
            return this.spliterCharacter;
        }
    }

    public interface NXPAutoSpliterListener {
        void onAfterChanged(String input);
    }
}
