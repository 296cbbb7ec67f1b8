/*
 * Accepts or trims each incoming chunk of text according to whether the whole chunk fully matches
 * a regular expression. With no pattern set, every insertion is blocked.
 */
package kr.co.callalin.toy.android.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NXPPatternFilter implements InputFilter {
    private String patternString = null;

    public NXPPatternFilter(String patternString) {
        this.patternString = patternString;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dend) {
        // A null or empty pattern turns every insertion into an empty string; deletions still pass
        // because their source is already empty.
        if (NXStringUtil.isNull(this.patternString)) {
            ToyLog.d("patternString is null");
            return "";
        }
        ToyLog.d("In filter, source:" + source + " start:" + start + "  end:" + end + "  dest:" + dest + "  dStart:" + dStart + "  dend:" + dend);
        String regEx = this.patternString;
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(source);
        // matches() needs the entire chunk to match; for example, "[0-9]+" accepts "12" but
        // rejects "1a".
        if (!matcher.matches()) {
            ToyLog.d("not matched source:" + source + "  dest:" + dest + "  dStart:" + dStart + "  dend:" + dend);

            if (source.length() == 0) {
                return "";
            }

            if (dend - dStart > 0) {
                //선택 영역을 대체할 때: 끝 문자를 뺀다.
                return source.subSequence(0, source.length() - 1);
            } else {
                // A non-matching insertion at a caret, with no selection, is rejected outright.
                return "";
            }
        } else {
            // A matching chunk that replaces a selection is kept as typed.
            if (dStart != dend) {
                return source;
            }
            if (dStart != 0 && dStart != dend) {
                //중간에서 편집할 때.
                return String.valueOf(source.charAt(source.length() - 1));
            }
            //dstart == dend
            return source;
        }
    }
}
