/*
 * Lists TableEntity rows in a RecyclerView, using the same item layout as HomeTopAdapter. Each row
 * takes its caption from index entry 2 and its image from entry 3. Here the image address is built
 * on the OkHttpUtils web base URL rather than the image base URL. change refills the held entity
 * in place and addItem replaces it with a new one; both notify the view.
 */
package com.jallarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallarix.R;
import com.jallarix.entity.TableEntity;
import com.jallarix.webutil.OkHttpUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class MoneyAdapter extends BaseAdapter<MoneyAdapter.EndViewHolder> {

    private TableEntity list = new TableEntity();
    private Context context;

    public MoneyAdapter(Context context, TableEntity list) {

        // A null argument becomes an empty entity; otherwise the caller's entity is shared by
        // reference.
        this.list = list == null ? new TableEntity() : list;
        this.context = context;
    }

    public void change(TableEntity list) {
        if (list != null) {
            // The argument has to be a different entity from the one held here, because the
            // current rows are cleared before the new ones are copied.
            this.list.getTable().clear();
            this.list.getTable().addAll(list.getTable());
            notifyDataSetChanged();
        }
    }
    public TableEntity getItems(){
        return list;
    }
    public void addItem(TableEntity list) {
        if (list!=null){
            // A new entity is created, so an entity returned earlier by getItems no longer tracks
            // the displayed rows.
            this.list=new TableEntity();
            this.list.getTable().addAll(list.getTable());
            notifyDataSetChanged();
        }
    }

    @Override
    public EndViewHolder CreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_toplsit_item, parent, false);
        return new EndViewHolder(view);
    }

    @Override
    public void bindViewHolder(EndViewHolder holder, int position) {
        TableEntity.TableBean item = list.getTable().get(position);
        if (item!=null){
            // Entry 2 of the index list is the caption, so each row's index list needs at least
            // three entries.
            holder.tv_text.setText(item.getIndex().get(2));
            if (item.getIndex().get(3)!=null)
            holder. simpledraweeview.setImageURI(OkHttpUtils.INSTANCE.getWebUrl()  + item.getIndex().get(3));
        }
    }



    @Override
    public int getItemCount() {
        // Zero rows are reported when the entity has no table list.
        return list.getTable()==null?0:list.getTable().size();
    }

    public  class EndViewHolder extends BaseViewHolder {
        TextView tv_text;
        private final SimpleDraweeView simpledraweeview;

        public EndViewHolder(View itemView) {
            super(itemView);
            this.tv_text = itemView.findViewById(R.id.id_index_gallery_item_text);
            this.simpledraweeview = itemView.findViewById(R.id.simpledraweeview);

        }
    }
}
