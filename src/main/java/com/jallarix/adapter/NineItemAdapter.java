/*
 * Shows a list of value strings in a RecyclerView as selectable cells and appends a unit character
 * chosen by a charge-type code. Only one cell is highlighted at a time. setselectitem records the
 * chosen position, and binding gives that cell the dagou background while every other cell gets
 * editext_bg2.
 */
package com.jallarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallarix.R;
import com.jallarix.entity.TableEntity;

import java.util.List;

public class NineItemAdapter extends BaseAdapter<NineItemAdapter.EndViewHolder2> {

    List<String> list;
    private Context context;

    /**
     * -1 means no cell is selected, because no adapter position ever equals it.
     */
    private int selectitem = -1;
    String ChargeType = "";
    public NineItemAdapter(Context context, List<String> list, String ChargeType) {
        this.list = list;
        this.context = context;
        this.ChargeType = ChargeType;
    }

    public void change(TableEntity list) {
        if (list != null) {

            notifyDataSetChanged();
        }
    }

    public List<String> getItems() {
        return list;
    }

    public void addItem(TableEntity list) {
        if (list != null) {

            notifyDataSetChanged();
        }
    }

    @Override
    public NineItemAdapter.EndViewHolder2 CreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.nine_item, parent, false);
        return new EndViewHolder2(view);
    }

    @Override
    public void bindViewHolder(EndViewHolder2 holder, int position) {
        String item = list.get(position);
        // Charge type "2" gets the 方 suffix, and any other value, including the empty default,
        // gets 元. For example, item "50" with type "2" shows "50方".
        if (ChargeType.equals("2")){
            holder.tv_text.setText(item  + "方");
        }else{
            holder.tv_text.setText(item  + "元");
        }

        // Every bind sets one of the two backgrounds, so a recycled cell never keeps a stale
        // highlight.
        if (position == selectitem) {
            holder.tv_text.setBackgroundResource(R.drawable.dagou);
        } else {
            holder.tv_text.setBackgroundResource(R.drawable.editext_bg2);
        }


    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is stored as is and has to be non-null for this count.
        return list.size();
    }

    public class EndViewHolder2 extends BaseViewHolder {
        TextView tv_text;

        public EndViewHolder2(View itemView) {
            super(itemView);
            this.tv_text = itemView.findViewById(R.id.id_index_gallery_item_text);
        }
    }

    /**
     * Only records the position; the highlight moves only after the affected cells are rebound,
     * for example through notifyDataSetChanged.
     */
    public void setselectitem(int position) {
        this.selectitem = position;
    }
}
