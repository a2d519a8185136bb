/*
 * Shows the same trade rows that TransactionAdapter's getView builds, but with the refund button
 * hidden, so these rows offer no refund action.
 */
package cn.midelor.wxpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.sollatix.wxpay.R;

import entity.RequestTrade;

import java.util.List;

/**
 * 流水明细列表：交易记录的行，不能退款
 */
public class MoneyDetailAdapter extends TransactionAdapter {

    public MoneyDetailAdapter(Context context, List<RequestTrade> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The button is hidden on every call, not only when the row is inflated, because the base
        // class may return a recycled row.
        view.findViewById(R.id.list_back_button).setVisibility(View.GONE);
        return view;
    }
}
