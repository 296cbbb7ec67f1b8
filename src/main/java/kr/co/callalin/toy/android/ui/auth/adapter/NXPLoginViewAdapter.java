package kr.co.callalin.toy.android.ui.auth.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

/**
 * The login screens' buttons, one per login type: a click hands the button (id login_button, tag the Integer login
 * type) to the screen's listener.
 */
public class NXPLoginViewAdapter extends RecyclerView.Adapter<NXPLoginViewAdapter.ViewHolder> {

    private final List<Integer> loginTypeList;
    private final View.OnClickListener clickListener;

    public NXPLoginViewAdapter(List<Integer> loginTypeList, View.OnClickListener clickListener) {
        this.loginTypeList = loginTypeList;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nxp_login_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int loginType = loginTypeList.get(position);
        holder.loginButton.setText(NPLoginUIUtil.getLoginTypeButtonDisplayText(loginType));
        holder.loginButton.setTag(loginType);
        holder.loginButton.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return loginTypeList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Button loginButton;

        ViewHolder(View itemView) {
            super(itemView);
            loginButton = itemView.findViewById(R.id.login_button);
        }
    }

    /**
     * The space around each button of the grid.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public GridSpacingItemDecoration(Context context) {
            spacing = NXGraphicUtil.dipToPix(context, 4);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
