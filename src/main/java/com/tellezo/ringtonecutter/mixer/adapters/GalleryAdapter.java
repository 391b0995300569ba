/*
 * Lists audio entries with name, formatted size, duration, upper-case type, album art and a
 * selected or deselected icon. The host context must be a SelectAudio activity; its getValue
 * string, checked once per view holder, decides whether rows show the trim/more controls or the
 * selection toggle. Every click handler reports an index to RecyclerItemClick: when the static
 * GalleryFragment.filterFlag is true it sends the row model's getActualpos value, otherwise the
 * adapter position.
 */
package com.tellezo.ringtonecutter.mixer.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.activities.SelectAudio;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.fragment.GalleryFragment;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
    public Context context;
    public List<AudioModel> audioModels;
    RecyclerItemClick recyclerItemClick;
    MediaPlayer mp;
    public GalleryAdapter(Context context, List<AudioModel> audioModels, RecyclerItemClick recyclerItemClick) {
        this.context = context;
        this.audioModels = audioModels;
        this.recyclerItemClick = recyclerItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_gallery_items, parent, false);
        mp = new MediaPlayer();
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        AudioModel audioModel = audioModels.get(position);
        holder.name.setText(audioModel.getName());
        holder.size.setText(String.valueOf(audioModel.getSize()));
        holder.size.setText(Constant.getFileSize(audioModel.getSize()));
        holder.time.setText(Constant.GetTimeNew(audioModel.getTime()));
        holder.type.setText(String.valueOf(audioModel.getType()).toUpperCase());
        Glide.with(context)
                .load(Uri.parse(audioModel.getAlbumurl()))
                .error(R.drawable.song)
                .placeholder(R.drawable.song)
                .into(holder.profile_image);
        // The icon is set in both branches because holders are recycled, and setting only one
        // would leave the previous row's icon showing.
        if (audioModel.isSelected()){
            holder.select.setImageResource(R.drawable.selected);
        }else {
            holder.select.setImageResource(R.drawable.deselected);
        }
    }

    @Override
    public int getItemCount() {
        return audioModels.size();
    }

    /**
     * Only swaps the list reference and does not notify, so callers must refresh the view
     * themselves.
     */
    public void setData(List<AudioModel> audioModels){
        this.audioModels=audioModels;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, size, time, type;
        public ImageView more;
        public ImageView trim;
        public ImageView select;
        CircleImageView profile_image;
        LinearLayout ll1;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.name);
            size = view.findViewById(R.id.size);
            time = view.findViewById(R.id.time);
            type = view.findViewById(R.id.type);
            more = view.findViewById(R.id.more);
            trim = view.findViewById(R.id.trim);
            select = view.findViewById(R.id.select);
            profile_image = view.findViewById(R.id.profile_image);
            ll1 = view.findViewById(R.id.ll1);

            // the cutter screen shows trim/more actions, the others a selection toggle
            if (((SelectAudio)context).getValue.endsWith(Constant.Mp3_Cutter)){
                ll1.setVisibility(View.VISIBLE);
                select.setVisibility(View.GONE);

            }else {
                ll1.setVisibility(View.GONE);
                select.setVisibility(View.VISIBLE);
            }
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Example: with filterFlag true and the row at adapter position 0 holding a
                   // model whose getActualpos is 7, onSelected receives 7; with the flag false it
                   // receives 0.
                   if (GalleryFragment.filterFlag){
                       recyclerItemClick.onSelected(audioModels.get(getAdapterPosition()).getActualpos());
                   }else
                       recyclerItemClick.onSelected(getAdapterPosition());
                }
            });
            trim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GalleryFragment.filterFlag){
                        // Same mapping as the select toggle, so trim gets an index into the same
                        // list the selection uses.
                        recyclerItemClick.onTrim(audioModels.get(getAdapterPosition()).getActualpos());
                    }else
                        recyclerItemClick.onTrim(getAdapterPosition());

                }
            });
             // This calls the position-based onMore, unlike FolderListAdapter, which passes the
             // AudioModel.
             more.setOnClickListener(new View.OnClickListener() {
             @Override
                  public void onClick(View view) {
                    if (GalleryFragment.filterFlag){
                        recyclerItemClick.onMore(audioModels.get(getAdapterPosition()).getActualpos());
                    }else
                        recyclerItemClick.onMore(getAdapterPosition());
             }
             });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap uses the same filterFlag mapping, so all four handlers report
                    // indexes in the same form.
                    if (GalleryFragment.filterFlag){
                        recyclerItemClick.onClick(audioModels.get(getAdapterPosition()).getActualpos());
                    }else
                        recyclerItemClick.onClick(getAdapterPosition());
                }
            });
        }

    }
}
