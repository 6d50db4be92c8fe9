/*
 * Shows TableEntity rows in a RecyclerView using the main_toplsit_item2 layout. Each row takes its
 * caption from index entry 2 and its image from entry 3 appended to the OkHttpUtils image base
 * URL. change refills the held entity in place and addItem swaps in a new one; both notify the
 * view. removeItem replaces the entity with an empty one and sends no notification.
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

public class HomeTopAdapter2 extends BaseAdapter<HomeTopAdapter2.EndViewHolder2> {

    private TableEntity list = new TableEntity();
    private Context context;

    public HomeTopAdapter2(Context context, TableEntity list) {

        // A non-null entity is kept by reference, so the caller's rows and the adapter's rows are
        // the same list.
        this.list = list == null ? new TableEntity() : list;
        this.context = context;
    }

    public void change(TableEntity list) {
        if (list != null) {
            // The argument has to be a different entity from the one returned by getItems, because
            // the current rows are cleared before the new ones are copied.
            this.list.getTable().clear();
            this.list.getTable().addAll(list.getTable());
            notifyDataSetChanged();
        }
    }

    public TableEntity getItems() {
        return list;
    }

    public void addItem(TableEntity list) {
        if (list != null) {
            // A fresh entity is built and filled, so the entity given to the constructor keeps its
            // own rows.
            this.list = new TableEntity();
            this.list.getTable().addAll(list.getTable());
            notifyDataSetChanged();
        }
    }

    public void removeItem() {
        // Replaces the reference rather than clearing it, so an entity passed in earlier keeps its
        // rows; the view is not notified.
        list = new TableEntity();
    }

    @Override
    public HomeTopAdapter2.EndViewHolder2 CreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_toplsit_item2, parent, false);
        return new EndViewHolder2(view);
    }

    @Override
    public void bindViewHolder(EndViewHolder2 holder, int position) {
        TableEntity.TableBean item = list.getTable().get(position);
        if (item != null) {
            holder.tv_text.setText(item.getIndex().get(2));
            // A missing image entry clears any image left from a recycled row and sets the error
            // drawable as the background.
            if (item.getIndex().get(3) != null) {
                holder.simpledraweeview.setImageURI(OkHttpUtils.INSTANCE.getImageUrl() + item.getIndex().get(3));
            } else {
                holder.simpledraweeview.setImageURI((String) null);
                holder.simpledraweeview.setBackgroundResource(R.drawable.image_error);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Zero rows are reported when the entity has no table list.
        return list.getTable() == null ? 0 : list.getTable().size();
    }

    public class EndViewHolder2 extends BaseViewHolder {
        TextView tv_text;
        private final SimpleDraweeView simpledraweeview;

        public EndViewHolder2(View itemView) {
            super(itemView);
            this.tv_text = itemView.findViewById(R.id.id_index_gallery_item_text);
            this.simpledraweeview = itemView.findViewById(R.id.simpledraweeview);

        }
    }
}
