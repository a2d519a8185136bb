/*
 * Binds a list of Person records to item_person rows, each with two text values and an edit and a
 * delete button. One click listener, set through onClickListener, serves both buttons of every
 * row. Each button carries its row position as its tag, so the listener can look up the person
 * with getItem. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package cn.midelor.wxpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sollatix.wxpay.R;

import entity.Person;

import java.util.List;

/**
 * 收银员列表：用户名、手机号、修改密码、删除
 */
public class PersonAdapter extends BaseAdapter {
    private Context context;
    private List<Person> list;
    /**
     * Stays null until onClickListener is called, so rows bound before then get a null listener.
     */
    private View.OnClickListener listener;

    public PersonAdapter(Context context, List<Person> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 修改、删除的点击事件，view 的 tag 是该行的位置
     */
    public void onClickListener(View.OnClickListener listener) {
        this.listener = listener;
        // Makes the visible rows rebind so that they pick up the new listener.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is used as given and must not be null.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_person, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.user);
            holder.phone = (TextView) convertView.findViewById(R.id.password);
            holder.edit = convertView.findViewById(R.id.edit);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Person person = list.get(position);
        holder.name.setText(person.getReserve2());
        holder.phone.setText(person.getReserve3());
        // The tag and listener are set again on every bind because a recycled row may still carry
        // another row's position.
        holder.edit.setTag(position);
        holder.edit.setOnClickListener(listener);
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(listener);
        return convertView;
    }

    static class ViewHolder {
        TextView name, phone;
        View edit, delete;
    }
}
