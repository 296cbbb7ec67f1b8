package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPBasePlateTermsListAdapter;

/**
 * The list of the service's terms (the plate's terms item, NPAccount.showTermsList): each row opens its page.
 */
public class NXPTermsListDialog extends NPDialogBase {
    public static final String TAG = "NXPTermsListDialog";
    private static final String KEY_TITLE = "title";

    private List<NXToyTerm> termsList = new ArrayList<>();

    public static NXPTermsListDialog newInstance(Activity activity, String title) {
        NXPTermsListDialog dialog = new NXPTermsListDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_TITLE, title);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        this.termsList = termsList == null ? new ArrayList<NXToyTerm>() : termsList;
    }

    @Override
    public View createView() {
        View view = View.inflate(applicationContext, R.layout.nxp_terms_list_view, null);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(KEY_TITLE, ""));
        view.findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                dismiss();
            }
        });

        NXPBasePlateTermsListAdapter adapter = new NXPBasePlateTermsListAdapter(getActivity(), termsList);
        adapter.setOnTermsItemClickListener(new NXPBasePlateTermsListAdapter.TermsItemClickListener() {
            @Override
            public void onClickTerms(NXToyTerm item) {
                NXPTermsManager.getInstance().showTermsDetail(getActivity(), item.termID);
            }
        });
        ((ListView) view.findViewById(R.id.terms_list)).setAdapter(adapter);
        return view;
    }
}
