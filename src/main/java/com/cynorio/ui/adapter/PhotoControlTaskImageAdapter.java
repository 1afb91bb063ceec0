/*
 * Shows an array of photo-control images, each loaded with Picasso as a square 30% of the screen
 * width. When the make-photo button is switched off, each cell shows the image the driver sent, or
 * the reference image if none was sent. When it is on, a sent image hides the button, and a
 * missing one shows the button over a blurred reference image. A button click passes the cell's
 * adapter position to the listener set through setOnImageClickListener.
 */
package com.cynorio.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.cynorio.R;
import com.cynorio.json.PhotoControlImage;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class PhotoControlTaskImageAdapter extends RecyclerView.Adapter<PhotoControlTaskImageAdapter.PhotoControlTaskImageViewHolder> {

    /**
     * Public fields, read on each bind. The array length is the item count.
     */
    public PhotoControlImage[] photoControlImages;
    public boolean isMakePhotoButtonEnabled;
    public Context context;

    /**
     * May stay null, and clicks are then ignored.
     */
    private OnImageClickListener onImageClickListener;

    public class PhotoControlTaskImageViewHolder extends RecyclerView.ViewHolder {
        private ImageButton taskMakePhotoButton;
        private ImageView taskImageView;

        public PhotoControlTaskImageViewHolder(@NonNull View itemView) {
            super(itemView);
            taskImageView = itemView.findViewById(R.id.task_image0);

            taskMakePhotoButton = itemView.findViewById(R.id.image_button_make_photo);
            // The listener is looked up at click time, so it can be set after the holders exist.
            // The position passed is whatever getAdapterPosition reports at that moment.
            taskMakePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onImageClickListener != null) {
                        onImageClickListener.onImageClick(getAdapterPosition());
                    }
                }
            });
        }

        // Image side in pixels: 30% of the screen width
        private int calculateImageWidth(){
            Resources resources = itemView.getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            float density = metrics.density;

            // Width in dp, logged only. For example, 1080 px at density 2.625 gives 411 dp.
            int width = (int) (widthPixels / density);

            Log.d("ScreenSize",  "" + 0.29 * width);
            // Used as both width and height of the Picasso resize. For example, 1080 px gives
            // (int) 324.0 = 324 px.
            return (int) (widthPixels * 0.3);
        }
    }

    public PhotoControlTaskImageAdapter(PhotoControlImage[] photoControlImages, boolean isMakePhotoButtonEnabled, Context context) {
        this.photoControlImages = photoControlImages;
        this.isMakePhotoButtonEnabled = isMakePhotoButtonEnabled;
        this.context = context;
    }

    @NonNull
    @Override
    public PhotoControlTaskImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo_control_task_image_template, parent, false);
        return new PhotoControlTaskImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoControlTaskImageViewHolder holder, int position) {
        PhotoControlImage photoControlImage = photoControlImages[position];
        // Recomputed on every bind from the current display metrics.
        int imageWidth = holder.calculateImageWidth();

        // Every branch sets the button's visibility, because a recycled holder may still carry the
        // state of another cell.
        if (!isMakePhotoButtonEnabled) {
            holder.taskMakePhotoButton.setVisibility(View.GONE);
            // Only null counts as "no image sent". An empty string would still be passed to
            // Picasso.
            if(photoControlImage.sentByDriverImageUrl != null) {
                Picasso.get().load(photoControlImage.sentByDriverImageUrl)
                        .resize(imageWidth, imageWidth)
                        .into(holder.taskImageView);

            } else {
                Picasso.get().load(photoControlImage.imageUrl)
                        .resize(imageWidth, imageWidth)
                        .into(holder.taskImageView);
            }
        } else {
            if (photoControlImage.sentByDriverImageUrl != null) {
                Picasso.get().load(photoControlImage.sentByDriverImageUrl)
                        .resize(imageWidth, imageWidth)
                        .into(holder.taskImageView);
                holder.taskMakePhotoButton.setVisibility(View.GONE);
            } else {
                // With no photo yet, the button shows, the reference image is blurred and the
                // button background is made mostly transparent (alpha 50 of 255).
                holder.taskMakePhotoButton.setVisibility(View.VISIBLE);
                holder.taskMakePhotoButton.getBackground().setAlpha(50);
                Picasso.get().load(photoControlImage.imageUrl)
                        .transform(new BlurTransformation(context, 25, 1))
                        .resize(imageWidth, imageWidth)
                        .into(holder.taskImageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return photoControlImages.length;
    }

    /**
     * Can be called at any time, since holders read the field on each click.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }
}
