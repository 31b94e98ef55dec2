/*
 * Shows image files from one of two folders as RecyclerView rows, each with a quote looked up from
 * the file name and the picture loaded by Glide. The type, a string resource id, picks the folder:
 * the favorite id uses the pictures folder under the app name, and any other id uses the external
 * folder under the package name. The files array is shared by binding, deleting and opening rows,
 * which all index it by adapter position. After a delete or clearAll it is replaced by a fresh
 * listing and notifyDataSetChanged redraws every row.
 */
package app.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.activity.HistoryDetailActivity;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

import java.io.File;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * String resource id; only equality with R.string.favorite matters here, and it is also passed
     * on when the detail screen opens.
     */
    public final int type;
    /**
     * Can be null when listFiles fails, which getItemCount and clearAll both allow for.
     */
    public File[] files;
    public final Context context;
    /**
     * Overwritten on every bind, so it holds the quote of the row bound last, not of any chosen
     * row.
     */
    public String currentTitle;

    public HistoryAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        // Files are read here and reloaded only after a successful delete or a clear. Files added
        // on disk later stay hidden until loadFiles runs again.
        files = loadFiles();
        currentTitle = "";
    }


    /**
     * Creating a missing folder first lets a first run list an empty folder instead of a path that
     * does not exist.
     */
    public final File[] loadFiles() {
        File file;
        if (type == R.string.favorite) {
            file = CommonToolsActivity.getPicturesFile(context.getString(R.string.app_name));
        } else {
            file = CommonToolsActivity.getExternalFile(context.getPackageName());

        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.listFiles();
    }

    public final void removeAt(int position) {
        // A failed delete, or a row already being removed (NO_POSITION), leaves files and the view
        // unchanged.
        if (position != RecyclerView.NO_POSITION && deleteFile(files[position])) {
            files = loadFiles();
            notifyDataSetChanged();
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_history, viewGroup, false);
        return new HistoryViewHolder(v);
    }

    public final boolean deleteFile(File file) {
        return file.delete();
    }

    @Override
    public int getItemCount() {
        // A null listing shows as zero rows rather than failing.
        return files != null ? files.length : 0;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, final int position) {
        // The no-argument constructor reads the quote file and picks a random quote; only
        // findQuote's result is used here.
        QuoteProvider quoteProvider = new QuoteProvider();
        String title = extractTitle(files[position].getName());
        currentTitle = quoteProvider.findQuote(title);
        holder.messageView.setText(currentTitle);
        Typeface typeface = Typeface.createFromAsset(holder.itemView.getContext().getAssets(), "fonts/Calligraffiti.ttf");
        holder.messageView.setTypeface(typeface);

        // Each handler reads the position when clicked, not the bound position, because deletions
        // shift rows after binding.
        holder.deleteButton.setOnClickListener(v -> deleteAt(holder.getAdapterPosition()));
        holder.historyImage.setOnClickListener(v -> openDetail(holder));
        holder.messageView.setOnClickListener(v -> openDetail(holder));

        Glide.with(holder.itemView.getContext())
                .load(files[position].getPath())
                .into(holder.historyImage);

    }

    public final void deleteAt(int adapterPosition) {
        removeAt(adapterPosition);
    }

    /**
     * Takes the text between the first "#" and the first "."; for "img#42.jpg", "#" is at 3 and
     * "." at 6, giving "42". Without "#" the start is 0, so "photo.png" gives "photo".
     */
    public final String extractTitle(String name) {

        int hashtagPosition = name.indexOf("#");
        int dotPosition = name.indexOf(".");
        return name.substring(hashtagPosition + 1, dotPosition);

    }

    public final void openDetail(HistoryViewHolder holder) {
        // A row already being removed has no position and opens nothing.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        File file = files[holder.getAdapterPosition()];
        // Open Activity with details
        Intent i = new Intent(context, HistoryDetailActivity.class);
        i.putExtra("image_path", file.getPath());
        i.putExtra("message", holder.messageView.getText());
        // The cast requires the adapter to be built with an Activity context.
        HistoryDetailActivity.launchWithTransition((Activity) context, i, type);
    }

    public void clearAll() {
        // Each listed file is tried once; one that cannot be deleted stays listed.
        if (files != null) for (File file : files) deleteFile(file);
        files = loadFiles();
        notifyDataSetChanged();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public final TextView messageView;
        public final ImageView historyImage;
        public final ImageView deleteButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.tvMessage);
            historyImage = itemView.findViewById(R.id.ivHistory);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }

    /**
     * UP and DOWN are registered as drag directions, but onMove returns false, so rows never
     * reorder; a left or right swipe deletes.
     */
    public static class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
        public final HistoryAdapter adapter;

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // A swiped row with no position reaches removeAt as NO_POSITION and is ignored there.
            removeItemAt(adapter, viewHolder.getAdapterPosition());
        }

        public SwipeDeleteCallback(HistoryAdapter adapter) {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.adapter = adapter;
        }

    }

    public static void removeItemAt(HistoryAdapter history, int adapterPosition) {
        history.removeAt(adapterPosition);
    }

}
