package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * A promotion's image over the game, full size or fitted; a click on it opens its link. Closing it answers the
 * listener with the promotion.
 */
public class NPPromotionDialog extends NPDialogBase {
    public static final String TAG = "NPPromotionDialog";

    private static final String KEY_LAND_URL = "landURL";
    private static final String KEY_FULL_SIZE_IMAGE = "fullSizeImage";

    private Bitmap promotionImage;
    private NPListener resultListener;
    private NXToyResult result;

    public static NPPromotionDialog newInstance(Activity activity, String landURL, boolean isFullSizeImage) {
        NPPromotionDialog dialog = new NPPromotionDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putString(KEY_LAND_URL, landURL);
        arguments.putBoolean(KEY_FULL_SIZE_IMAGE, isFullSizeImage);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setPromotionImage(Bitmap promotionImage) {
        this.promotionImage = promotionImage;
    }

    public void setResultListener(NPListener listener, NXToyResult result) {
        this.resultListener = listener;
        this.result = result;
    }

    @Override
    public View createView() {
        View view = View.inflate(applicationContext, R.layout.nxp_promotion_view, null);
        ImageView imageView = view.findViewById(R.id.promotion_image_view);
        imageView.setScaleType(getArguments().getBoolean(KEY_FULL_SIZE_IMAGE) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(promotionImage);
        imageView.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                openLandUrl();
                dismiss();
            }
        });
        view.findViewById(R.id.promotion_close_button).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        return view;
    }

    private void openLandUrl() {
        String landURL = getArguments().getString(KEY_LAND_URL);
        if (NXStringUtil.isNull(landURL)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landURL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToyLog.d("promotion link failed. exception:" + e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultListener != null) {
            resultListener.onResult(result);
            resultListener = null;
        }
    }
}
