/*
 * Shows a shared location as a static map image, sized to fit the chat, that opens the coordinates
 * in an external map app when tapped. bind finds the image view and builds the preview from the
 * item's JniGeoInfo. The geo info gives the image bytes, an optional target width and height, and
 * the coordinates stored as longs. The coordinates are turned into decimal strings for a geo: URI
 * only when the image is tapped.
 */
package com.vc.gui.logic.listview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.vc.gui.logic.adapters.ChatItemsListAdapter;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniGeoInfo;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

public class ChatItemMapViewHolder extends ChatItemContentViewHolder {

    private static final String TAG = "ChatItemMapViewHolder";


    private ImageView imageView;



    public ChatItemMapViewHolder(@NonNull View itemView, ChatItemContentViewHolder.ItemClickListener clickListener,
                                 ChatItemContentViewHolder.ItemLongClickListener longClickListener,
                                 ChatItemContentViewHolder.ReplyClickListener replyViewClickListener) {
        super(itemView, clickListener, longClickListener, replyViewClickListener);
    }

    public static ChatItemMapViewHolder newInstance(View view,
                                                    ChatItemContentViewHolder.ItemClickListener clickListener,
                                                    ChatItemContentViewHolder.ItemLongClickListener longClickListener,
                                                    ChatItemContentViewHolder.ReplyClickListener replyViewClickListener){
        return  new ChatItemMapViewHolder(view, clickListener, longClickListener, replyViewClickListener);
    }

    @Override
    public void bind(JniChatItem _chatItem){
        this.mJniChatItem = _chatItem;
        initUi();
        setupItemPreview();
    }

    @Override
    public void initUi(){
        super.initUi();
        imageView = itemView.findViewById(R.id.wv_map);
    }

    @Override
    public void setTheme(){
        super.setTheme();
        // The time label is forced to white after the base theme is applied, whatever the theme.
        tvItemTime.setTextColor(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.TextWhiteColor));
    }

    private void setupItemPreview(){
         JniGeoInfo jniGeoInfo = (JniGeoInfo) this.mJniChatItem.extInfo;

         // A missing or empty image also clears the old image and click listener, because a reused
         // holder would otherwise show and open the previous item's location.
         if(jniGeoInfo == null || jniGeoInfo.data == null || jniGeoInfo.data.length == 0){
             imageView.setImageDrawable(null);
             imageView.setOnClickListener(null);
             return;
         }

        Bitmap bitmap = BitmapFactory.decodeByteArray(jniGeoInfo.data, 0, jniGeoInfo.data.length);
         // The size stored in the geo info is used only when both sides are non-zero; otherwise
         // the decoded bitmap's own size is used.
         if (jniGeoInfo.width != 0 && jniGeoInfo.height != 0){
             setupImViewSize(jniGeoInfo.width ,jniGeoInfo.height);
        } else{
             setupImViewSize(bitmap.getWidth(),bitmap.getHeight());
         }
         imageView.setImageBitmap(bitmap);
         // Does nothing if either coordinate is too short to parse. Otherwise it starts a view
         // intent from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set. If no
         // activity handles the intent, a toast is shown instead.
         imageView.setOnClickListener(v ->{
             String latStr =  parseGeoCoord(jniGeoInfo.latitude);
             String longitStr =  parseGeoCoord(jniGeoInfo.longitude);
             if (latStr.isEmpty() || longitStr.isEmpty())
                 return;

             int zoom = 13;
             // Example: latitude "55.751244" and longitude "37.618423" give
             // "geo:55.751244,37.618423?z=13".
             String geoURI = "geo:" + latStr + "," + longitStr + "?z=" + zoom;

             Uri geo = Uri.parse(geoURI);
             Intent intent = new Intent(Intent.ACTION_VIEW, geo);
             intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
             try {
                 VCEngine.appInfo().getAppCtx().startActivity(intent);
             } catch (ActivityNotFoundException aNFe){
                 Toast.makeText(VCEngine.appInfo().getAppCtx(), "Activity Not Found", Toast.LENGTH_SHORT).show();
                 aNFe.printStackTrace();
             }
        });
    }

    /**
     * Turns a long into a decimal string with six digits after the point. For example, 55751244
     * becomes "55.751244". A value whose string form has fewer than 6 characters, such as 12345,
     * gives "" and stops the tap handler.
     */
    private String parseGeoCoord(long geoCoord) {
        String geoCoordStr = String.valueOf(geoCoord);

        if (geoCoordStr.length() < 6){
            return "";
        }

        if (!geoCoordStr.contains(".")){
            geoCoordStr = new StringBuilder(geoCoordStr).insert(geoCoordStr.length() - 6 ,".").toString();
        }
        return geoCoordStr;
    }

    /**
     * Sets the image view's layout size from the source size; nothing changes when there is no
     * adapter or chat view. The limits come from 75% of the screen width, and the width limit is
     * reduced by 36dp when the author is shown. An oversized image is scaled by getScale against
     * the limit for its longer side. A small image is scaled up so its shorter side reaches 80dp.
     * Example: with an 80dp minimum of 200 px, a 100x150 source scales by 200/100 = 2 to 200x300.
     */
    private void setupImViewSize(final int widthOriginal, final int heightOriginal){
        final int MIN_SIDE = MeasurementsHelper.dpToPx(80);
        int newWidth = 0;
        int newHeight = 0;
        int maxSide = 0;

        ChatItemsListAdapter adapter = (ChatItemsListAdapter) getBindingAdapter();

        if (adapter != null && adapter.getChatView() != null){
            int widthMax = (int) (adapter.getChatView().getScreenWidth() * 0.75);
            // The height limit is copied before the author adjustment, so it stays at the full 75%
            // of the screen width.
            int heightMax = widthMax;
            if (needShowAuthor){
                widthMax -= MeasurementsHelper.dpToPx(36);
            }

            float scale = 1;
            if (widthOriginal > widthMax || heightOriginal > heightMax){
                maxSide =  widthOriginal > heightOriginal ? widthMax : heightMax;
                scale = getScale(maxSide,widthOriginal, heightOriginal);
            } else if (widthOriginal < MIN_SIDE || heightOriginal < MIN_SIDE){
                if(widthOriginal < heightOriginal){
                    scale = (float) MIN_SIDE / widthOriginal;
                } else {
                    scale = (float) MIN_SIDE / heightOriginal;
                }
            }

            newWidth = (int) (widthOriginal * scale);
            newHeight = (int) (heightOriginal * scale);

            imageView.getLayoutParams().width = newWidth;
            imageView.getLayoutParams().height = newHeight;
            imageView.invalidate();
        }

    }
}
