/*
 * Turns a list of ContactsJava into rows, and each row tap into a call to the callback's onClick.
 * It keeps the list reference it is given, not a copy, so setData swaps what is shown and
 * getdatalist hands back exactly that list. This lets the caller map a tapped position to the
 * contact shown.
 */
package com.tellezo.ringtonecutter.mixer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.R;
import com.tellezo.ringtonecutter.mixer.interfaces.RecyclerItemClick;
import com.tellezo.ringtonecutter.mixer.model.ContactsJava;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Shows each contact's name and ringtone title. Taps are reported to the RecyclerItemClick as
 * positions in the current contacts list.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

    private static final String TAG = "ContactsAdapter";

    public Context context;

    /**
     * Whatever list the constructor or setData last received, full or filtered; it is shared with
     * the caller.
     */
    public List<ContactsJava> contacts;
    RecyclerItemClick recyclerItemClick;

    public ContactsAdapter(Context context, List<ContactsJava> contacts, RecyclerItemClick recyclerItemClick) {
        this.context = context;
        this.contacts = contacts;
        this.recyclerItemClick=recyclerItemClick;
    }




    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contacts, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // contacts can be swapped by setData, so positions always refer to the list set most
        // recently.
        final ContactsJava contact = contacts.get(position);

        // The row's second text shows the ringtone title, which may be Default or empty, as the
        // activity stored it.
        holder.textViewUser.setText(contact.getName());
        holder.textViewUser1.setText(contact.getRingtoneTitle());


    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imageViewUserPic;

        TextView textViewUser;
        TextView textViewUser1;

        public MyViewHolder(final View itemView) {
            super(itemView);

            imageViewUserPic = itemView.findViewById(R.id.imageViewUserPic);
            textViewUser = itemView.findViewById(R.id.textViewUser);
            textViewUser1 = itemView.findViewById(R.id.textViewUser1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // getAdapterPosition gives the row's current position; it is NO_POSITION (-1)
                    // while the row is being removed or has not been laid out yet.
                    recyclerItemClick.onClick(getAdapterPosition());
                }
            });
        }


    }

    /**
     * Returns the live list, so the activity reads the same element that the tapped row showed.
     */
    public List<ContactsJava> getdatalist() {
        return contacts;
    }

    /**
     * Only swaps the reference; the caller must then call notifyDataSetChanged, as notifyAdapter
     * does.
     */
    public void setData(List<ContactsJava> contacts) {
        this.contacts = contacts;
    }
}
