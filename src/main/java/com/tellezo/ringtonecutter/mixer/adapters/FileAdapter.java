/*
 * Lists a folder's entries for FileManagerFragment, showing folders with a folder icon and files
 * with their size plus either a trim button or a select mark, depending on the SelectAudio mode.
 * Tapping a folder pushes its path on folderHistory and asks the fragment to list that folder.
 * Taps on a file, or on its trim or select control, go out through RecyclerItemClick. While the
 * static FileManagerFragment.filterFlag is set, each item's position in the unfiltered list is
 * reported instead of the row index. goBack pops the stack and has the fragment list the previous
 * folder again.
 */
package com.tellezo.ringtonecutter.mixer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.activities.SelectAudio;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.commonutils.FolderHistory;
import com.tellezo.ringtonecutter.mixer.fragment.FileManagerFragment;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.MyviewHolder> {

    ArrayList<AudioModel> directoryModelsArrayList;
    FolderHistory fh;
    /**
     * Stack of opened folder paths, newest on top; goBack treats the entry root as the fragment's
     * first listing.
     */
    public Stack<String> folderHistory;
    FileManagerFragment fragment;
    RecyclerItemClick recycleItemClick;
    Context context;

    public FileAdapter(Context context, FileManagerFragment fragment, RecyclerItemClick recycleItemClick) {
        super();
        this.context = context;
        fh = new FolderHistory();
        // The stack comes from FolderHistory; this adapter pushes and pops it as folders are
        // opened and left.
        folderHistory = fh.getHistory();
        this.fragment = fragment;
        this.recycleItemClick = recycleItemClick;
    }

    /**
     * Replaces the rows and resets the fragment's static absolutepath to a new empty list; calling
     * notifyDataSetChanged is left to the caller.
     */
    public void setListContent(ArrayList<AudioModel> model) {
        this.directoryModelsArrayList = model;
        FileManagerFragment.absolutepath = new ArrayList<>();

    }


    @NonNull
    @Override
    public void onBindViewHolder(@NonNull FileAdapter.MyviewHolder holder, int position) {

        // setListContent or setData must have run before binding, and getItemCount relies on it
        // too.
        AudioModel folderItem = directoryModelsArrayList.get(position);

        holder.filetext.setText(folderItem.getName());
        // A last-modified value of zero or less shows a blank date instead of a formatted one.
        if (folderItem.getLastmodified() > 0)
            holder.lastmodified.setText("" + Constant.getFormattedDate(folderItem.getLastmodified(), Constant.df1));
        else
            holder.lastmodified.setText("");

        // Whether an entry is a folder is checked on disk at each bind; the model is not used for
        // this.
        if (new File(folderItem.getPath()).isDirectory()) {

            Glide.with(context).load(R.drawable.folder).into(holder.imagetype);
            holder.size.setVisibility(View.GONE);
            holder.contents.setVisibility(View.GONE);
            holder.trim.setVisibility(View.GONE);
            holder.selected.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(Constant.ASSEST_PATH + "song.png").into(holder.imagetype);
            holder.size.setText(Constant.getFileSize(folderItem.getSize()));
            holder.size.setVisibility(View.VISIBLE);
            holder.contents.setVisibility(View.VISIBLE);
            // context must be a SelectAudio. A getValue ending in Constant.Mp3_Cutter shows the
            // trim button; otherwise a mark showing isSelected is shown.
            if(((SelectAudio) context).getValue.endsWith(Constant.Mp3_Cutter))
                holder.trim.setVisibility(View.VISIBLE);
            else {
                holder.selected.setVisibility(View.VISIBLE);
                if(folderItem.isSelected())
                    holder.selected.setImageResource(R.drawable.selected);
                else
                    holder.selected.setImageResource(R.drawable.deselected);
            }
        }


        holder.trim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a filter on, the row index points into the filtered list, so the item's
                // position in the full list is sent instead; for example, filtered row 0 may be
                // full-list item 5.
                if(FileManagerFragment.filterFlag)
                    recycleItemClick.onTrim(directoryModelsArrayList.get(position).getActualpos());
                else
                    recycleItemClick.onTrim(position);
            }
        });
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FileManagerFragment.filterFlag)
                    recycleItemClick.onSelected(directoryModelsArrayList.get(position).getActualpos());
                else
                    recycleItemClick.onSelected(position);
            }
        });

    }

    @Override
    public FileAdapter.MyviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_folder_items, parent, false);
        return new FileAdapter.MyviewHolder(v);
    }


    @Override
    public int getItemCount() {
        return directoryModelsArrayList.size();
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {

        TextView filetext, lastmodified, size;
        ImageView imagetype, trim,selected;
        RelativeLayout contents;

        public MyviewHolder(View itemView) {
            super(itemView);
            filetext = itemView.findViewById(R.id.pathmain);
            lastmodified = itemView.findViewById(R.id.lastmodified);
            size = itemView.findViewById(R.id.size);
            imagetype = itemView.findViewById(R.id.image);
            trim = itemView.findViewById(R.id.trim);
            selected = itemView.findViewById(R.id.selected);
            contents = itemView.findViewById(R.id.contents);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty stack is fetched again from FolderHistory before anything is
                    // pushed.
                    if (folderHistory.isEmpty()) {

                        folderHistory = fh.getHistory();
                    }

                    File clickedFile = new File(directoryModelsArrayList.get(getAdapterPosition()).getPath());
                    // The fragment's path label shows the tapped entry for files as well as
                    // folders.
                    fragment.path.setText(String.valueOf(directoryModelsArrayList.get(getAdapterPosition()).getPath()));
                    if (new File(directoryModelsArrayList.get(getAdapterPosition()).getPath()).isDirectory()) {
                        // Pushed before the fragment repopulates, so the top of the stack always
                        // names the folder on screen.
                        folderHistory.push(clickedFile.toString());
                        fragment.populateRecyclerViewValues(clickedFile.toString());
                    } else if (FileManagerFragment.filterFlag) {
                        recycleItemClick.onClick(directoryModelsArrayList.get(getAdapterPosition()).getActualpos());
                    } else {
                        recycleItemClick.onClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * handling pressing of back button. we store prior file directories paths
     * in a stack. we push to it as and when we open a new folder
     * @return true when only the first folder is left in the history, false otherwise.
     */
    public boolean goBack() {
        // Example: with [root, /sdcard, /sdcard/Music], a call pops Music, shows /sdcard and
        // returns false. The next call pops /sdcard and, finding root on top, reloads the first
        // listing. A third call finds one entry and returns true. A null stack returns false.
        if(folderHistory != null) {
            if (folderHistory.size() == 1) {
                return true;
            } else {
                folderHistory.pop();
                fragment.path.setText(String.valueOf(folderHistory.peek()));
                if (folderHistory.peek().equals("root")) {
                    fragment.populateRecyclerViewValuesFirstTime();
                } else {
                    fragment.populateRecyclerViewValues(folderHistory.peek());
                }
            }
        }
        return false;
    }

    public void setData(List<AudioModel> audioModels) {
        // The list passed must be an ArrayList, since the cast throws ClassCastException for any
        // other List type.
        this.directoryModelsArrayList = (ArrayList<AudioModel>) audioModels;
    }
}
