/*
 * Shows purchasable products as single-choice radio rows, each with its title and price.
 * mSelectedItem holds the chosen position and is -1 until a row is clicked. Each bind checks the
 * radio only at that position. A click stores the new position and rebinds every row, which clears
 * the earlier choice. getSelectedIdProduct returns that position.
 */
package com.melnozo.mymobilesecurity.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.model.inapp.SkuDetails;

import java.util.ArrayList;

public class IaBItemsAdapter extends RecyclerView.Adapter<IaBItemsAdapter.ViewHolder> {

    public ArrayList<SkuDetails> skuDetails;


    public int mSelectedItem = -1;

    public IaBItemsAdapter(ArrayList<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public int getItemCount() {
        return skuDetails.size();
    }

    public int getSelectedIdProduct() {
        return mSelectedItem;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SkuDetails details = skuDetails.get(position);
        holder.mBtnRadio.setChecked(position == mSelectedItem);
        // A null entry keeps its checked state but gets no text and no new click listener, so its
        // row keeps whatever listener a previous binding set.
        if (details != null) {
            holder.mBtnRadio.setText(skuDetails.get(position).getTitle());
            holder.mTvPrice.setText(skuDetails.get(position).getPrice());
            holder.mBtnRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedItem = position;
                    // Rebinds all rows, e.g. moving the choice from row 1 to row 3 unchecks row 1
                    // and checks row 3.
                    notifyItemRangeChanged(0, skuDetails.size());
                }
            });
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.list_item_product_selectable, parent, false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.product_radio_button)
        public RadioButton mBtnRadio;
        @BindView(R.id.price_text)
        public TextView mTvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills mBtnRadio and mTvPrice through the generated binding class.
            ButterKnife.bind(this, itemView);
        }
    }
}
