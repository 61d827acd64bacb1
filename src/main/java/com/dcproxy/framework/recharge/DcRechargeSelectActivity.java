/*
 * Builds a dialog in code with one row per pay channel in DcPayChannelList. Each row's icon
 * downloads on its own thread and is handed back through the view's message queue. Tapping a row
 * opens the channel's pay address, with orderId taken from the static DcPayParam, in a viewing
 * activity and closes the dialog. Both setDcPayParam and DcPayChannelList.setServerPayList must
 * have run before the dialog is shown, since onCreate reads the list and the click reads the order
 * id.
 */
package com.dcproxy.framework.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.util.DcLogUtil;

import java.io.InputStream;
import java.net.URL;

/** The pay channel choice: a row per channel in DcPayChannelList, with its icon and name. */
public class DcRechargeSelectActivity extends Dialog {
    /**
     * Static, so every instance shares it and the latest setDcPayParam call wins.
     */
    private static DcPayParam sPayParam;
    private final Activity mActivity;

    public DcRechargeSelectActivity(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public static void setDcPayParam(DcPayParam param) {
        sPayParam = param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择支付方式");
        LinearLayout list = new LinearLayout(mActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Reads the list as it stands when the dialog is created; an empty list gives a dialog
        // with no rows.
        for (final DcPayChannelInfo info : DcPayChannelList.getServerPayList()) {
            LinearLayout row = new LinearLayout(mActivity);
            ImageView icon = new ImageView(mActivity);
            row.addView(icon, 96, 96);
            TextView name = new TextView(mActivity);
            name.setText(info.name);
            row.addView(name);
            row.setOnClickListener(v -> {
                Uri uri = Uri.parse(info.pay).buildUpon().appendQueryParameter("orderId", sPayParam.getOrderID()).build();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                dismiss();
            });
            list.addView(row);
            loadIcon(icon, info.ico);
        }
        setContentView(list);
    }

    private static void loadIcon(final ImageView icon, final String ico) {
        // Keeps the blocking network read off the main thread; a failed download only logs and
        // leaves the icon blank.
        new Thread(() -> {
            try (InputStream in = new URL(ico).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // post runs the assignment on the UI thread, where view changes must happen.
                icon.post(() -> icon.setImageBitmap(bitmap));
            } catch (Exception e) {
                DcLogUtil.e("DcRechargeSelect", "icon " + ico + " not loaded: " + e);
            }
        }).start();
    }
}
