/*
 * Renders function tiles, each with a title, a background color and an image from the app's
 * assets, and reports a tapped tile to a RecyclerItemClick by its position. The card and the
 * overlay view1 get the same color, and view1 is drawn at 13% opacity so it shows as a faint tint
 * of that color.
 */
package com.tellezo.ringtonecutter.mixer.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.ModelFunction;

import java.util.ArrayList;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.MyViewHolder> {
    public Context context;
    public ArrayList<ModelFunction> modelFunctions;
    RecyclerItemClick recyclerItemClick;

    public FunctionAdapter(Context context, ArrayList<ModelFunction> modelFunctions, RecyclerItemClick recyclerItemClick) {
        this.context = context;
        this.modelFunctions = modelFunctions;
        this.recyclerItemClick=recyclerItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_function, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ModelFunction modelFunction = modelFunctions.get(position);
        holder.title.setText(modelFunction.getTitle());
        holder.card.setCardBackgroundColor(modelFunction.getColor());
        // The image path is the model's drawable name appended to Constant.ASSEST_PATH, so
        // getDrawable must return a name relative to that prefix.
        Glide.with(context).load(Constant.ASSEST_PATH+modelFunction.getDrawable()).into(holder.image);
        // Same color as the card; the 0.13 alpha set in the holder makes this overlay a lighter
        // shade of it.
        holder.view1.setCardBackgroundColor(modelFunction.getColor());
    }

    @Override
    public int getItemCount() {
        return modelFunctions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public CardView card,view1;
        public MyViewHolder(View view) {
            super(view);
            title=view.findViewById(R.id.txt);
            image=view.findViewById(R.id.img);
            card=view.findViewById(R.id.card);
            view1=view.findViewById(R.id.view1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is passed, so the listener looks the model up in its own
                    // list.
                    recyclerItemClick.onClick(getAdapterPosition());
                }
            });
            // Alpha is set once per holder, and nothing in this adapter changes it, so recycled
            // rows keep it.
            view1.setAlpha(0.13f);
        }
    }
}
