/*
 * Shows a list of drawable resource ids as image tiles in a RecyclerView and reports taps back to
 * the hosting activity. The framework calls onCreateViewHolder and onBindViewHolder, which hand
 * off to createHolder and bindHolder. Binding stores each row's resource id as the item view's
 * tag, and a tap turns that tag back into a list position before calling the listener.
 */
package indian.cricket.photo.frame.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    private ArrayList<Integer> categoryIds;
    CategoryClickListener listener;
    Context context;

    public CategoryAdapter(Context context, ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
        // The context is cast to CategoryClickListener, so it must implement that interface or
        // construction throws ClassCastException.
        this.listener = (CategoryClickListener)context;
        this.context = context;
    }

    public interface CategoryClickListener{
        void onCategoryClick(int position);
    }

    public class CategoryHolder extends  RecyclerView.ViewHolder{
        ImageView categoryImage;

        public CategoryHolder(View itemView) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.ivCategoryImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is recovered from the tag set in bindHolder; if the same id
                    // occurs twice in categoryIds, indexOf reports the first of those positions.
                    listener.onCategoryClick(categoryIds.indexOf(view.getTag()));
                }
            });
        }
    }

    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_layout, parent, false);
        CategoryHolder categoryHolder = new CategoryHolder(view);
        return categoryHolder;
    }

    public void bindHolder(CategoryHolder holder, int position) {
        holder.itemView.setTag(categoryIds.get(position));
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), (categoryIds.get(position)));
        // The full resource is decoded, then a thumbnail one fifth the size is extracted, e.g. a
        // 1000x800 drawable gives 200x160.
        double ratio = 0.2;
        int width = (int) (bitmap.getWidth() * ratio);
        int height = (int)(bitmap.getHeight()*ratio);
        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        if(position == 3 || position == 8 || position == 13) // store-link tiles keep the full-size bitmap
            thumbImage = bitmap;

        holder.categoryImage.setImageBitmap(thumbImage);
    }

    @Override
    public int getItemCount() {
        return categoryIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createHolder(parent, viewType);
    }
}
