/*
 * Saves and restores the state of chosen views inside a Dialog, keyed by resource id. For every
 * view it records the enabled flag and visibility, plus text for TextView and NXInputEditView and
 * the checked state for CompoundButton. Backup builds a list of ViewData snapshots; restore looks
 * each id up again and applies the saved values, skipping ids it cannot find.
 */
package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;

public class NXPUIBackupUtil {

    public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> resourceIdList) {
        List<ViewData> list = new ArrayList<NXPUIBackupUtil.ViewData>();

        // Null arguments give an empty list, never null.
        if (dialog == null || resourceIdList == null) {
            return list;
        }

        for (Integer resourceId : resourceIdList) {
            View v = dialog.findViewById(resourceId);
            // Missing ids are logged and skipped, so the result can be shorter than the id list.
            if (v == null) {
                ToyLog.d("In getViewDataFromDialog, resourceId [" + resourceId + "]  not found");
            } else {
                ViewData vd = new ViewData();
                vd.resourceId = resourceId;
                vd.enabled = v.isEnabled();
                vd.visibility = v.getVisibility();
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    // An Editable is copied to a String, so later typing in the live view does not
                    // change the saved snapshot.
                    vd.text = copyText(textView.getText());
                }
                if (v instanceof CompoundButton) {
                    CompoundButton button = (CompoundButton) v;
                    vd.isChecked = button.isChecked();
                }
                // Checked after TextView, so for a view that is both, the text from
                // getTextEditable wins.
                if (v instanceof NXInputEditView) {
                    NXInputEditView editView = (NXInputEditView) v;
                    vd.text = copyText(editView.getTextEditable());
                }
                list.add(vd);
            }
        }
        return list;
    }

    private static CharSequence copyText(CharSequence text) {
        // Editable text becomes a plain String and loses its spans; any other CharSequence is kept
        // as the same object.
        return text instanceof Editable ? text.toString() : text;
    }

    public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> dataList) {
        if (dialog == null || dataList == null) {
            return;
        }

        for (ViewData data : dataList) {
            View v = dialog.findViewById(data.resourceId);
            if (v == null) {
                ToyLog.d("In restoreViewDataToDialog, resourceId [" + data.resourceId + "] not found");
            } else {
                // Enabled state and visibility are restored for every view type found.
                v.setEnabled(data.enabled);
                v.setVisibility(data.visibility);
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    // CompoundButton extends TextView, so a button gets its text restored here and
                    // its checked state below.
                    textView.setText(data.text);
                }
                if (v instanceof CompoundButton) {
                    CompoundButton button = (CompoundButton) v;
                    button.setChecked(data.isChecked);
                }
                if (v instanceof NXInputEditView) {
                    NXInputEditView editView = (NXInputEditView) v;
                    // Restores whatever text was captured, which may be null if the backup
                    // recorded none.
                    editView.setText(data.text);
                }
            }
        }
    }

    /**
     * Fields are package-private and keep their defaults (0, false, null) for anything the backup
     * did not capture.
     */
    public static class ViewData {
        int resourceId;
        boolean enabled;
        int visibility;
        CharSequence text;
        boolean isChecked;
    }
}
