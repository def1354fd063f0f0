/*
 * Lets a block take one image, showing either a picker (gallery and camera buttons) or a preview
 * (the image plus a remove button). Picking sends a local broadcast that asks for the gallery or
 * the camera, then registers mImageReceiver for the "PrireRo#ImageResult" reply. The receiver
 * decodes the returned URI, switches to preview and unregisters itself. imageUri keeps the picked
 * image, and getUrl uses it only when the content has no URL. The holder's getInputValue turns the
 * shown bitmap into a downscaled or upscaled JPEG stream plus its size, as the block's input
 * value.
 */
package com.prirero.android.models.block.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.exception.BitmapDecoderException;
import com.prirero.android.helpers.ContextHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AttachmentBlockCreator extends NewBlockCreator<AttachmentContent, AttachmentBlockCreator.AttachmentViewHolder> {



    /**
     * Set by the receiver when an image comes back. Cleared when decoding fails or the image is
     * removed.
     */
    private Uri imageUri;

    public static final String THEME_BUTTON_GRAVITY = "button_gravity";
    public static final String THEME_LABEL_COLOR = "color_label";

    private BroadcastReceiver mImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply without resultCode counts as canceled; only RESULT_OK reads the image URI.
            final int resultCode = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
            if (resultCode== Activity.RESULT_OK){
                imageUri = intent.getParcelableExtra("imageUri");
                try {
                    // The image is decoded before switching to preview. If decoding fails,
                    // imageUri is cleared and a dialog offers to retry through the gallery,
                    // whether the image came from the gallery or the camera.
                    Bitmap bitmap = ImageHelper.getImageFromUri(PrireRoApplication.getInstance().getContentResolver(), imageUri, true);
                    setPreviewMode();
                    viewHolder.mImage.setImageBitmap(bitmap);
                } catch (BitmapDecoderException e) {
                    e.printStackTrace();
                    imageUri = null;

                    AlertDialog.Builder alertBuilder;
                    alertBuilder= new AlertDialog.Builder(viewHolder.blockContentView.getContext());

                    alertBuilder.setMessage(TrHelper.getInstance().find("camera_nav.image_format_not_supported"));
                    alertBuilder.setPositiveButton(
                            TrHelper.getInstance().find("general.try_again"),
                            (dialog, which) -> {
                                requestImageFromGallery();
                                dialog.dismiss();
                            });

                    alertBuilder.setNegativeButton(
                            TrHelper.getInstance().find("general.dismiss"),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertBuilder.show();
                }
            }
            // The receiver unregisters on every reply, whatever the result. The retry button in
            // the dialog registers it again through requestImageFromGallery.
            LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(this);
        }
    };


    AttachmentBlockCreator() {
    }

    @Override
    public AttachmentBlockCreator setupBlockView() {
        super.setupBlockView();

        // Null and empty URLs both open the picker.
        if (TextUtils.isEmpty(getUrl())) {
            this.setPickerMode();
        } else {
            this.setPreviewMode();
        }
        return this;
    }

    /**
     * The content URL wins whenever it is non-null, even if it is empty. imageUri is used only
     * when the content URL is null, and the result is null when both are missing.
     */
    private String getUrl() {
        String url = getBlockContent().getUrl();
        if (url == null) {
            if (imageUri != null)
                url = imageUri.toString();
            else
                url = null;
        }

        return url;
    }

    private void setPickerMode() {
        ImageLoader imageLoader = getImageLoader();

        viewHolder.mPickerLayout.setVisibility(View.VISIBLE);
        viewHolder.mPreviewLayout.setVisibility(View.GONE);

        // Each icon is requested only when it has a URL that differs from the one already loading
        // into that view.
        String loadingUri = imageLoader.getLoadingUriForView(viewHolder.mGalleryIcon);
        String imageUrl = optionalRender(getBlockContent().getGalleryIconUrl());
        if (!Strings.isNullOrEmpty(imageUrl) && !imageUrl.equals(loadingUri)) {
            imageLoader.displayImage(imageUrl, viewHolder.mGalleryIcon, noCacheOptions);
        }

        loadingUri = imageLoader.getLoadingUriForView(viewHolder.mCameraIcon);
        imageUrl = optionalRender(getBlockContent().getCameraIconUrl());
        if (!Strings.isNullOrEmpty(imageUrl) && !imageUrl.equals(loadingUri)) {
            imageLoader.displayImage(imageUrl, viewHolder.mCameraIcon, noCacheOptions);
        }


        // Both buttons get the theme's borderless selectable background, resolved to a resource
        // id.
        TypedValue outValue = new TypedValue();
        viewHolder.blockContentView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        viewHolder.rlGallery.setBackgroundResource(outValue.resourceId);
        viewHolder.rlCamera.setBackgroundResource(outValue.resourceId);

        // On devices with no camera, the camera button is hidden.
        if (Camera.getNumberOfCameras() == 0)
        {
            viewHolder.rlCamera.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.rlCamera.setVisibility(View.VISIBLE);
            // throttleFirst passes the first tap and ignores further taps for the next 2 seconds.
            RxView.clicks(viewHolder.rlCamera)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe(aVoid -> {

                        Intent intent = new Intent("PrireRo#StartCameraIntent");

                        // Centre of the camera button on screen
                        int[] viewPos = new int[2];
                        viewHolder.rlCamera.getLocationOnScreen(viewPos);
                        viewPos[0] = viewHolder.rlCamera.getMeasuredWidth() / 2 + viewPos[0];
                        viewPos[1] = viewHolder.rlCamera.getMeasuredHeight() / 2 + viewPos[1];

                        intent.putExtra("FeedCameraDialogFragment#EVENT_X", viewPos[0]);
                        intent.putExtra("FeedCameraDialogFragment#EVENT_Y", viewPos[1]);

                        Activity activity = ContextHelper.searchForActivity(viewHolder.blockContentView.getContext());

                        // A screenshot of the whole window is attached only when an Activity can
                        // be found from the view's context.
                        if (activity != null) {
                            Bitmap screenshot = ImageHelper.createBitmapFromView(activity.getWindow().getDecorView().getRootView());
                            intent.putExtra("BaseDialogFragment#ClippingBackground", screenshot);
                        }

                        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
                        // The receiver is registered after the request is sent; it then
                        // unregisters itself when the result arrives.
                        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(mImageReceiver, new IntentFilter("PrireRo#ImageResult"));

                    });
        }
        // Assigning the listener replaces any earlier one, so repeated calls to setPickerMode
        // leave a single gallery handler.
        viewHolder.rlGallery.setOnClickListener(v -> {
            this.requestImageFromGallery();
        });
    }

    /**
     * Follows the same request-then-register pattern as the camera button, but with the gallery
     * action.
     */
    private void requestImageFromGallery() {
        Intent intent = new Intent("PrireRo#StartGalleryIntent");
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(mImageReceiver, new IntentFilter("PrireRo#ImageResult"));
    }


    /**
     * Removes the image receiver as well, so a result that arrives later does not reach this
     * creator.
     */
    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(mImageReceiver);
    }

    private void setPreviewMode() {
        ImageLoader imageLoader = getImageLoader();

        viewHolder.mPickerLayout.setVisibility(View.GONE);
        viewHolder.mPreviewLayout.setVisibility(View.VISIBLE);

        String loadingUri;
        String imageUrl;
        loadingUri = imageLoader.getLoadingUriForView(viewHolder.mImage);
        // getUrl may return the picked imageUri, so a freshly picked image is also requested
        // through the loader.
        imageUrl = optionalRender(getUrl());
        if (!Strings.isNullOrEmpty(imageUrl) && !imageUrl.equals(loadingUri)) {
            imageLoader.displayImage(imageUrl, viewHolder.mImage, noCacheOptions);
        }

        viewHolder.mRemoveBtn.setText(optionalRender(getBlockContent().getRemoveLabel()));
        // Removing the image clears the drawable, the content URL and imageUri. getUrl then
        // returns null and getInputValue returns "" until a new image is picked.
        viewHolder.mRemoveBtn.setOnClickListener(v->{
            viewHolder.mImage.setImageDrawable(null);
            getBlockContent().setUrl(null);
            imageUri = null;
            setPickerMode();
        });
    }

    @Override
    public AttachmentBlockCreator themeBlockView() {
        JsonNode directives = this.getBlockDirectives();

        // The label colour goes through Mustache with rv before it is parsed as a colour.
        if (directives.has(THEME_LABEL_COLOR)) {
            viewHolder.mRemoveBtn.setTextColor(
                    themeHelper.parseColor(MustacheHelper.execute(directives.path(THEME_LABEL_COLOR).asText(), this.rv)).intValue()
            );
        }

        if (directives.has(THEME_BUTTON_GRAVITY)) {
            String buttonGravity = directives.path(THEME_BUTTON_GRAVITY).asText();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.mRemoveBtn.getLayoutParams();
            // Any value other than "center" or "right" falls back to left gravity.
            switch (buttonGravity) {
                case "left":
                    params.gravity = Gravity.LEFT;
                    break;
                case "center":
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case "right":
                    params.gravity = Gravity.RIGHT;
                    break;
                default:
                    params.gravity = Gravity.LEFT;
                    break;
            }
            viewHolder.mRemoveBtn.setLayoutParams(params);
        }

        return this;
    }


    public static class AttachmentViewHolder extends BlockCreator.BlockViewHolder {

        private RelativeLayout mPickerLayout;
        private LinearLayout mPreviewLayout;

        private RelativeLayout rlGallery;
        private RelativeLayout rlCamera;
        private AppCompatImageView mGalleryIcon;
        private AppCompatImageView mCameraIcon;
        private AppCompatImageView mImage;
        private Button mRemoveBtn;

        public AttachmentViewHolder(ViewGroup blockView) {
            super(blockView);

            mPickerLayout = blockView.findViewById(R.id.rlPicker);
            mPreviewLayout = blockView.findViewById(R.id.llPreview);

            rlGallery = blockView.findViewById(R.id.rlGallery);
            rlCamera = blockView.findViewById(R.id.rlCamera);
            mGalleryIcon = blockView.findViewById(R.id.ivGallery);
            mCameraIcon = blockView.findViewById(R.id.ivCamera);
            mImage = blockView.findViewById(R.id.ivImage);
            mRemoveBtn = blockView.findViewById(R.id.btnRemove);
        }

        /**
         * Returns "" when no image is shown. Otherwise it expects the drawable to be a
         * BitmapDrawable.
         */
        @Override
        public Object getInputValue() {
            if (mImage.getDrawable() == null) {
                return "";
            } else {
                Bitmap realBitmap = ((BitmapDrawable) mImage.getDrawable()).getBitmap();
                int width = realBitmap.getWidth(),height = realBitmap.getHeight();
                double ratio = ((double) width)/height;

                // Scale the longer side to 1200 px, keeping the aspect ratio
                if(height>width){
                    height = 1200;
                    width = (int) (height * ratio);
                } else {
                    width = 1200;
                    height = (int) (width / ratio);
                }

                // false turns off bilinear filtering for the scale.
                Bitmap bitmap = Bitmap.createScaledBitmap(realBitmap, width, height, false);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The image is JPEG-compressed at quality 60, fully in memory, and returned as an
                // input stream over those bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                byte[] bitmapdata = bos.toByteArray();
                ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

                Map<String, Object> inputValue = new HashMap<>();
                inputValue.put("content_type", "image/jpeg");
                inputValue.put("image_data", bs);

                Map<String, Integer> sizes = new HashMap<>();
                // The reported size is the scaled size that was encoded, not the size of the
                // source bitmap.
                sizes.put("image_height", height);
                sizes.put("image_width", width);
                inputValue.put("size", sizes);
                return inputValue;
            }
        }

        @Override
        protected int getBlockTitleId() {
            // Returns 0 for the title id.
            return 0;
        }
    }
}
