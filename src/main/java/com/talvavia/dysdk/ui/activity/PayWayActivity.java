/*
 * Lets the user pick a payment method from a grid and returns the choice to the calling activity.
 * onCreate filters PayWay values through isShown and feeds the filtered list to an adapter. Every
 * exit route (item tap, close button, back key) goes through finishWithPayWay, so the result
 * Intent always carries payWayId. A tap returns RESULT_OK with the way's id; close and back return
 * RESULT_CANCELED with -1.
 */
package com.talvavia.dysdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvavia.dysdk.common.annotation.LayoutInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.entity.PayWay;
import com.talvavia.dysdk.model.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择支付方式：总是返回带 payWayId 的 Intent，关闭或返回时为 -1
 */
@LayoutInject(name = "shunbdysdk_activity_payway")
public class PayWayActivity extends BaseActivity {
    @ViewInject(name = "shunbdy_sdk_payway_gridview", type = ResInjectType.VIEW)
    private GridView gridView;
    @ViewInject(name = "shunbdy_sdk_payway_close", type = ResInjectType.VIEW)
    private View closeView;

    private final List<PayWay> payWays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings come before super.onCreate, because requestWindowFeature is
        // rejected once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the window do not finish it, so every way out goes through a path that sets
        // a result.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // PayWay declaration order sets the grid order. Plugin ways whose plugin is absent are
        // dropped, so grid positions need not match ordinal().
        for (PayWay way : PayWay.values()) {
            if (way.isShown()) {
                payWays.add(way);
            }
        }
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return payWays.size();
            }

            @Override
            public Object getItem(int position) {
                return payWays.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Returns the PayWay id (1 to 5), not the position in the grid.
                return payWays.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when one is given; otherwise it inflates the item layout
                // without attaching it, because the GridView attaches it.
                View item = convertView != null ? convertView
                        : LayoutInflater.from(PayWayActivity.this).inflate(ResourceUtil.getLayoutId("shunbdy_sdk_item_payway"), parent, false);
                ImageView icon = item.findViewById(getResId("shunbdy_sdk_payway_gridview_item_iview_icon"));
                // A drawable name missing from R resolves to id 0, which leaves the icon with no
                // image.
                icon.setImageResource(ResourceUtil.getResId("drawable", payWays.get(position).getIcon()));
                icon.setContentDescription(payWays.get(position).name());
                return item;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list, so the id is correct even when plugin ways
                // are hidden.
                finishWithPayWay(payWays.get(position).getId());
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPayWay(-1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithPayWay(-1);
    }

    /**
     * -1 selects RESULT_CANCELED and any other id selects RESULT_OK. Example: tapping MYCARD
     * finishes with RESULT_OK and payWayId 2.
     */
    private void finishWithPayWay(int payWayId) {
        Intent data = new Intent();
        data.putExtra("payWayId", payWayId);
        setResult(payWayId == -1 ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }
}
