/*
 * Shows audio entries as rows with name, formatted size, duration, type and album art, and adds a
 * multi-select mode driven by a support ActionMode. A long press starts the action mode through
 * the hosting AppCompatActivity and selects the pressed row. While multiSelect is true, taps
 * toggle rows in selectedItems instead of going to the click callback. The delete menu item hands
 * the selected positions to the FolderList listener, and ending the mode clears the selection and
 * redraws every row.
 */
package com.tellezo.ringtonecutter.mixer.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.interfaces.FolderList;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.MyViewHolder> {
    public Context context;
    public ArrayList<AudioModel> audioModels;
    /**
     * Static, so one value is shared by every instance of this adapter; it is set when the action
     * mode is created and read by selectItem to retitle or finish the mode.
     */
    public static ActionMode actionMode;
    RecyclerItemClick recyclerItemClick;
    FolderList folderList;
    MediaPlayer mp;
    /**
     * True only between onCreateActionMode and onDestroyActionMode; it decides whether a tap
     * toggles selection or goes to recyclerItemClick.
     */
    private boolean multiSelect = false;
    /**
     * Adapter positions of selected rows, held as Integer objects in the order they were tapped,
     * not in list order.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    /**
     * Passed to startSupportActionMode on long press, so the selection state follows the lifetime
     * of the contextual action bar.
     */
    private android.support.v7.view.ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                // selectItem only adds or removes positions while this flag is true, so the
                // long-press path relies on it being set when the mode is created.
                multiSelect = true;
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                // The listener receives the live selectedItems list, the same object that
                // onDestroyActionMode later clears.
                folderList.onMultiDelete(selectedItems);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            multiSelect = false;
            mode.finish();
            // Clearing the selection and then notifying redraws every row without its highlight.
            selectedItems.clear();
            notifyDataSetChanged();
        }
    };

    public FolderListAdapter(Context context, ArrayList<AudioModel> audioModels, FolderList folderList, RecyclerItemClick recyclerItemClick) {
        this.context = context;
        this.audioModels = audioModels;
        this.folderList = folderList;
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
        // Size and duration are formatted through Constant helpers rather than shown raw.
        holder.size.setText(Constant.getFileSize(audioModel.getSize()));
        holder.time.setText(Constant.GetTimeNew(audioModel.getTime()));
        holder.type.setText(String.valueOf(audioModel.getType()));

        // highlight rows picked in multi-select mode
        if (selectedItems.contains(position)) {
            holder.cardcolor.setBackgroundColor(context.getResources().getColor(R.color.whiteopacity));
        } else {
            holder.cardcolor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // Album art is loaded from a URI string; the song drawable shows while loading and when
        // the load fails.
        Glide.with(context)
                .load(Uri.parse(audioModel.getAlbumurl()))
                .error(R.drawable.song)
                .placeholder(R.drawable.song)
                .into(holder.profile_image);
    }

    @Override
    public int getItemCount() {
        return audioModels.size();
    }

    /**
     * Only swaps the list reference and does not notify, so callers must trigger a refresh
     * themselves.
     */
    public void setData(ArrayList<AudioModel> audioModels) {
        this.audioModels = audioModels;
    }
    /**
     * Returns the same list object the adapter reads, so changes to it show up in the adapter.
     */
    public ArrayList<AudioModel> getList(){
        return this.audioModels;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, size, time, type;
        public ImageView more;
        public ImageView trim;
        public ImageView select;
        CircleImageView profile_image;
        LinearLayout ll1, cardcolor;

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
            cardcolor = view.findViewById(R.id.cardcolor);
            // The trim button is hidden for every row built by this adapter.
            trim.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the position matches the
                    // current data rather than the one at bind time.
                    if (multiSelect)
                        selectItem(getAdapterPosition());
                    else
                        recyclerItemClick.onClick(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press starts the mode only when it is not already active, and
                    // returning true consumes the press either way.
                    if (!multiSelect) {
                        ((AppCompatActivity) view.getContext()).startSupportActionMode(callback);
                        selectItem(getAdapterPosition());
                    }
                    return true;
                }
            });

            trim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerItemClick.onTrim(getAdapterPosition());
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the other handlers, this one passes the AudioModel itself rather than
                    // its position.
                    recyclerItemClick.onMore(audioModels.get(getAdapterPosition()));
                }
            });
        }


        /**
         * Example: tapping rows 2 and 5 gives the title "2 selected"; tapping 5 again leaves "1
         * selected"; tapping 2 then empties the list and finishes the mode, which runs
         * onDestroyActionMode.
         */
        void selectItem(Integer position) {
            if (multiSelect) {
                if (selectedItems.contains(position)) {
                    // position is an Integer, so this calls remove(Object) and drops that value,
                    // not the element at that index: with [5, 2], removing 2 leaves [5].
                    selectedItems.remove(position);
                } else {
                    selectedItems.add(position);
                }
            }
            if (actionMode != null) {
                actionMode.setTitle(selectedItems.size() + " selected");
                if (selectedItems.size() == 0) {
                    actionMode.finish();
                }
            }

            // A full refresh, so every bound row re-checks selectedItems for its highlight.
            notifyDataSetChanged();
        }
    }
}
