/*
 * Binds RequestTrade records to list_transaction rows, each with five text fields and a refund
 * button; the fifth field is a refund-state label. The listener set through setOnClickListener is
 * attached to each row's button during getView, and the row position is stored as the button's
 * tag. Rows are recycled through a ViewHolder stored in the row's tag. Subclasses such as
 * MoneyDetailAdapter call this getView and then change the row it returns.
 */
package cn.midelor.wxpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sollatix.wxpay.R;

import entity.RequestTrade;

import java.util.List;

/**
 * 交易记录列表：时间、订单号、交易单号、金额、状态（退款按钮）
 */
public class TransactionAdapter extends BaseAdapter {
    protected Context context;
    /**
     * The list is held by reference, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    protected List<RequestTrade> list;
    private OnClickListener onClickListener;

    public TransactionAdapter(Context context, List<RequestTrade> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 退款点击事件，view 的 tag 是该行的位置
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        // Only rows bound after this call get the new listener, because this method does not call
        // notifyDataSetChanged.
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return list == null ? 0 : list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_transaction, parent, false);
            holder = new ViewHolder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.list_transaction_tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.list_transaction_tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.list_transaction_tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.list_transaction_tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.list_transaction_tv5);
            holder.refund = convertView.findViewById(R.id.list_back_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RequestTrade trade = list.get(position);
        holder.tv1.setText(trade.getCreated_at());
        holder.tv2.setText(trade.getReserve18());
        holder.tv3.setText(trade.getReserve13());
        holder.tv4.setText(trade.getReserve19());
        holder.tv5.setText(stateText(trade.getReserve30()));
        // The tag is set again on every bind because a recycled row may hold an older position.
        holder.refund.setTag(position);
        holder.refund.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * Maps the state code to its label; for example, "3" gives 已退款. equals is called on the
     * literals, so a null state falls through to the empty label instead of throwing, as does any
     * code other than 1 to 4.
     */
    private String stateText(String state) {
        if ("1".equals(state)) {
            return "未退款";
        } else if ("2".equals(state)) {
            return "退款中";
        } else if ("3".equals(state)) {
            return "已退款";
        } else if ("4".equals(state)) {
            return "退款失败";
        }
        return "";
    }

    static class ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5;
        View refund;
    }
}
