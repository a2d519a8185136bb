/*
 * Binds RequestTradeOut refund records to item_list_refund rows of five text fields and recycles
 * rows through a ViewHolder. Its list is the caller's list object. clear and addData change that
 * list in place and then notify the view, so a caller can empty it and then append page after
 * page. The rows have no click handling.
 */
package cn.midelor.wxpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sollatix.wxpay.R;

import entity.RequestTradeOut;

import java.util.List;

/**
 * 退款记录列表：时间、退款单号、交易单号、退款金额、退款状态
 */
public class TransactionRefundAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null and mutable, because getCount, clear and addData use it without checks.
     */
    private List<RequestTradeOut> list;

    public TransactionRefundAdapter(Context context, List<RequestTradeOut> list) {
        this.context = context;
        this.list = list;
    }

    public void clear() {
        list.clear();
        // Both mutators notify the view at once, so they must run on the UI thread, as ListView
        // requires for adapter changes.
        notifyDataSetChanged();
    }

    public void addData(List<RequestTradeOut> data) {
        // New items go after the existing rows; a null data list throws from addAll.
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_refund, parent, false);
            holder = new ViewHolder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.list_transaction_tv1_refund);
            holder.tv2 = (TextView) convertView.findViewById(R.id.list_transaction_tv2_refund);
            holder.tv3 = (TextView) convertView.findViewById(R.id.list_transaction_tv3_refund);
            holder.tv4 = (TextView) convertView.findViewById(R.id.list_transaction_tv4_refund);
            holder.tv5 = (TextView) convertView.findViewById(R.id.list_transaction_tv5_refund);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RequestTradeOut refund = list.get(position);
        holder.tv1.setText(refund.getCreated_at());
        holder.tv2.setText(refund.getReserve21());
        holder.tv3.setText(refund.getReserve8());
        holder.tv4.setText(refund.getReserve11());
        holder.tv5.setText(refund.getReserve17());
        return convertView;
    }

    static class ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5;
    }
}
