/*
 * Shows password entries in a RecyclerView, binding each row to an icon loaded from the app's
 * assets, a name and a website. It keeps the full list it was given and a separate filteredEntries
 * list, which is what the view actually displays. filter and sort rebuild filteredEntries from the
 * full list. Clicks and long clicks report the entry's position in the full list, not the shown
 * row, so EntryViewActivity and MainActivity receive the same index after filtering or sorting.
 */
package com.soldaza.pstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntryListAdapter extends RecyclerView.Adapter<EntryListAdapter.ViewHolder> {  //adapter for List View

    private Context context;    //stores the context of the caller
    private List<Entry> entries, filteredEntries;   //all entries and the currently shown entries

    public EntryListAdapter(Context context, List<Entry> objects) { //initialize adapter
        this.context = context;
        this.entries = objects;
        // A separate list, so clearing and refilling it never touches the list held in entries,
        // which is the caller's own list kept by reference.
        this.filteredEntries = new ArrayList<>(objects.size()); //filteredEntries is used for filtering
        this.filteredEntries.addAll(objects);   //makes filtered list equal to actual list
    }

    @Override
    public int getItemCount() { //called by RecyclerView

        return filteredEntries.size();  //includes only filtered entries
    }

    //creates a view holder from the list layout
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_layout, parent, false); //root element of the view cannot be null so use parent to make the getLayoutParams() happen. Parent defines the environment for itemView.
        return new ViewHolder(itemView);
    }

    //called by RecyclerView
    @Override
    public void onBindViewHolder(final EntryListAdapter.ViewHolder holder, int position) {

        // position indexes the shown list, which may be filtered or sorted.
        final Entry entry = filteredEntries.get(position);

        //adapter for loading ui elements of a single item in the list
        InputStream imgStream;
        try {
            // If the asset cannot be opened, the exception is printed and no new drawable is set
            // on this holder.
            imgStream = context.getAssets().open(entry.getIconPath());
            holder.icon.setImageDrawable(Drawable.createFromStream(imgStream, null));
            imgStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.title.setText(entry.getName());
        holder.website.setText(entry.getWebsite());

        // indexOf returns the first position in the full list whose element equals this entry, or
        // -1 if there is none. For example, with the full list [Bank, Mail, Bike] and a filter of
        // "b" showing [Bank, Bike], shown row 1 gets index 2.
        final int index = entries.indexOf(entry);   //stores the original position of the element in the array.

        holder.itemView.setOnClickListener(new View.OnClickListener() {     //set an on click listener for a single item in list. v is the view that was clicked.

            @Override
            public void onClick(View v) {

                Intent viewEntryPage = new Intent(context, EntryViewActivity.class);
                viewEntryPage.putExtra("index", index);                 //set the index value to be used in EntryViewActivity.java
                context.startActivity(viewEntryPage);                      //open EntryViewActivity of the corresponding entry

            }
        });

        //long click listener for list item
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MainActivity) context).selectedIndex = index; //to the corresponding item number
                ((MainActivity) context).registerForContextMenu(holder.itemView);                  //registers the item for a context menu
                ((MainActivity) context).openContextMenu(holder.itemView);                         //opens the context menu for the item
                // Returning true consumes the long click, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    //for filtering the list based on query
    void filter(String query) {
        // Always rebuilt from the full list, so each query replaces the previous one rather than
        // narrowing it.
        filteredEntries.clear();    //clears previous filters
        if (query.isEmpty()) {  //when query is empty and reset has to be done
            filteredEntries.addAll(entries);
        } else {
            // Case-insensitive prefix test on the name: "gm" matches "Gmail" but not "MyGmail".
            String lcase = query.toLowerCase(); //converts all characters in query string to lowercase

            for (Entry entry : entries) {    //adds only those entries to filteredList where the entry name matches query
                if (entry.getName().toLowerCase().startsWith(lcase))
                    filteredEntries.add(entry);
            }
        }
        // A full rebind, since rows can appear, vanish or change position.
        notifyDataSetChanged();  //updates UI
    }

    /**
     * State 1 also drops any active filter, because it starts from the full list; the full list
     * itself is never reordered. Neither branch notifies the view.
     */
    void sort(int state) {  //1 sorts by name, 2 restores the original order
        if (state == 1) {

            filteredEntries.clear();
            filteredEntries.addAll(entries);    //make filteredEntries same as entries

            Collections.sort(filteredEntries, new Comparator<Entry>() {    //sorts the list using Collections class
                public int compare(Entry entry1, Entry entry2) {
                    // Ignoring case puts "apple" before "Bank", although a plain compareTo would
                    // put 'B' before 'a'.
                    return entry1.getName().compareToIgnoreCase(entry2.getName());   //for lexicographical order. Positive when greater than.
                }
            });
        } else if (state == 2) {

            filteredEntries.clear();
            filteredEntries.addAll(entries);

        }
    }

    //class to store elements of a single item in the list
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;     //icon of the entry
        private TextView title;     //title of the entry
        private TextView website;   //website associated with entry

        /**
         * The views are looked up once per holder, so binding does not search the layout again.
         */
        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imageViewListIcon);
            title = (TextView) view.findViewById(R.id.textViewListItems);
            website = (TextView) view.findViewById(R.id.textViewItemWeb);

        }
    }
}
