/*
 * Binds one row per OptionType, looking up the icon and label by position, which equals the enum
 * ordinal. A tap maps the holder's position back to its option. For FAVORITE, the adapter first
 * flips its own isFavorite flag and rebinds that row, so the icon has changed before the listener
 * hears of the choice. The listener is told of every tap, FAVORITE included.
 */
package indian.cricket.photo.frame.editor.options;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import indian.cricket.photo.frame.editor.R;

/**
 * Options strip: one item, an icon and a label, for each OptionType. The FAVORITE item shows
 * whether the frame is a favorite, and the other state each time it is chosen.
 */
public class OptionsAdapter extends RecyclerView.Adapter {

    /**
     * Indexed by OptionType ordinal, so both arrays must keep the enum's order and length. The
     * FAVORITE slot holds the off icon, which onBindViewHolder swaps for the on icon while
     * isFavorite is set.
     */
    private static final int[] icons = {R.drawable.ic_camera, R.drawable.ic_gallery,
            R.drawable.ic_frame, R.drawable.ic_favorite_off, R.drawable.ic_share};
    private static final String[] labels = {"Camera", "Gallery", "Frame", "Favorite", "Share"};
    private OptionListener listener;
    /**
     * Starts from the caller's value; after that, only a FAVORITE tap changes it.
     */
    private boolean isFavorite;

    public OptionsAdapter(OptionListener listener, boolean isFavorite) {
        this.listener = listener;
        this.isFavorite = isFavorite;
    }

    public interface OptionListener {
        void onOptionSelected(OptionType opt);
    }

    public class OptionHolder extends RecyclerView.ViewHolder {
        ImageView optionImage;
        TextView optionText;

        public OptionHolder(View itemView) {
            super(itemView);
            optionImage = itemView.findViewById(R.id.imgOption);
            optionText = itemView.findViewById(R.id.tvOption);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position equals ordinal because getItemCount covers every enum value in
                    // order.
                    OptionType opt = OptionType.values()[getAdapterPosition()];
                    if (opt == OptionType.FAVORITE) {
                        isFavorite = !isFavorite;
                        notifyItemChanged(getAdapterPosition());
                    }
                    listener.onOptionSelected(opt);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return OptionType.values().length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionHolder optionHolder = (OptionHolder) holder;
        boolean favoriteOn = OptionType.values()[position] == OptionType.FAVORITE && isFavorite;
        optionHolder.optionImage.setImageResource(favoriteOn ? R.drawable.ic_favorite_on : icons[position]);
        optionHolder.optionText.setText(labels[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_option, parent, false);
        return new OptionHolder(view);
    }
}
