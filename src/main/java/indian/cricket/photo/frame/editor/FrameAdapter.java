/*
 * Lists drawable resource ids as thumbnails at a fifth of their size and hands the tapped frame's
 * resource id, not its position, to a FrameClickListener supplied by the caller. The framework
 * calls onCreateViewHolder and onBindViewHolder, which hand off to createHolder and bindHolder.
 */
package indian.cricket.photo.frame.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {

    private ArrayList<Integer> frameIds;
    private FrameClickListener listener;

    public FrameAdapter(FrameClickListener listener, ArrayList<Integer> frameIds) {
        this.frameIds = frameIds;
        this.listener = listener;
    }

    public class FrameHolder extends RecyclerView.ViewHolder {
        ImageView frameImage;

        public FrameHolder(View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.imgFrameView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time and looked up in frameIds, so the listener
                    // gets the resource id this row is currently bound to.
                    listener.onFrameClick(frameIds.get(getAdapterPosition()));
                }
            });
        }
    }

    public FrameHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frame_view, parent, false);
        FrameHolder frameHolder = new FrameHolder(view);
        return frameHolder;
    }

    public void bindHolder(FrameHolder holder, int position) {
        holder.itemView.setTag(frameIds.get(position));
        // Decodes the drawable at full size, then extracts a thumbnail at 20% of each side, e.g.
        // 500x700 gives 100x140.
        Bitmap bitmap = BitmapFactory.decodeResource(holder.itemView.getContext().getResources(), frameIds.get(position));
        int width = (int)(bitmap.getWidth()*0.2), height = (int)(bitmap.getHeight()*0.2);
        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        holder.frameImage.setImageBitmap(thumbImage);
    }

    @Override
    public int getItemCount() {
        return frameIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FrameHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createHolder(parent, viewType);
    }
}
