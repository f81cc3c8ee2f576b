/*
 * Shows a file message in the chat list: its name, its size, a round progress bar and an action
 * icon, with an image preview drawn behind the bar when the item carries one. bind fills the
 * static parts and then attaches the holder to the shared file holder from ChatFileManager as both
 * IFileView and IProcessView. From then on, transfer callbacks drive the icon, the progress, the
 * subtitle and the preview. onDetached unhooks those views so a recycled row stops getting updates
 * for its old item. Tapping the row either selects it, opens the finished file, or passes the
 * click to ChatFileManager.
 */
package com.vc.gui.logic.listview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.vc.data.chat.Files.ChatFileManager;
import com.vc.data.chat.Files.IFileHolder;
import com.vc.data.chat.Files.IFileView;
import com.vc.data.chat.Files.IProcessView;
import com.vc.data.chat.Files.LocalFileWrapper;
import com.vc.data.enums.FileTransferState;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.adapters.ChatItemsListAdapter;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.jnilib.chat.JniFileInfo;
import com.vc.model.VCEngine;
import com.vc.utils.ChatUtils;
import com.vc.utils.FileManager;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

public class ChatItemFileViewHolder extends ChatItemContentViewHolder implements IFileView, IProcessView {
    private static final String TAG = "ChatItemFileViewHolder";

    private TextView tvTitle;
    private TextView tvSubTitle;
    private ProgressBar progressBar;
    private ImageView ivActionBtn;

    /**
     * Set at the end of bind and cleared in onDetached; the click listener reads it when the tap
     * happens, not when the listener is installed.
     */
    private IFileHolder fileHolder;
    /**
     * Records that the bitmap preview replaced the plain circle background, so onFileUpdate knows
     * whether to redraw the preview or only swap the icon.
     */
    private boolean previewSetup = false;

    public static ChatItemFileViewHolder newInstance(View view,
                                                     ItemClickListener clickListener,
                                                     ItemLongClickListener longClickListener,
                                                     ReplyClickListener replyViewClickListener){
        return  new ChatItemFileViewHolder(view, clickListener, longClickListener, replyViewClickListener);
    }

    public ChatItemFileViewHolder(@NonNull View itemView, ItemClickListener clickListener,
                                  ItemLongClickListener longClickListener, ReplyClickListener replyClickListener) {
        super(itemView, clickListener, longClickListener, replyClickListener);

    }

    @Override
    public void bind(JniChatItem _chatItem){
        // Holders are reused, so the flag is reset here; otherwise a row that last showed a
        // preview would keep that state.
        previewSetup = false;
        this.mJniChatItem = _chatItem;
        initUi();
        if (itemСontainsPreview()){
            setupItemPreview(true);
        } else {
            setBackgroundProgressbarColor();
        }
        setFileName();
        setFileSize();
        setClickListeners();
        fileHolder = ChatFileManager.getInstance().getFileHolder(_chatItem);
        // The same object is passed twice, once as the file view and once as the process view, so
        // it receives both file-state and transfer-progress callbacks.
        fileHolder.attachViews(this, this);
    }

    @Override
    public void initUi() {
        super.initUi();
        tvTitle = itemView.findViewById(R.id.chat_item_title);
        tvSubTitle = itemView.findViewById(R.id.chat_item_sub_title);
        ivActionBtn = itemView.findViewById(R.id.iv_file_action_btn);
        ivActionBtn.setVisibility(View.VISIBLE);
        progressBar = itemView.findViewById(R.id.download_info_progress);
        // Starts at 100; onTotalSizeChange may replace the maximum later.
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    private void setBackgroundProgressbarColor(){
        progressBar.setBackground((mJniChatItem.isMy) ?
                AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(),R.drawable.download_file_circle_shape_out) :
                AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(),R.drawable.download_file_circle_shape_in));
    }

    /**
     * Decodes the item's embedded image bytes into a square of file_item_preview_icon_size with
     * rounded corners, used as the progress bar background. bind calls it with blur on;
     * onFileUpdate calls it with blur off once the file exists locally.
     */
    private void setupItemPreview(boolean withBlur){
        JniFileInfo fileInfo = mJniChatItem.GetFileInfo();
        previewSetup = true;
        int size = MeasurementsHelper.dimenToPx(R.dimen.file_item_preview_icon_size);
        int cornerPx = MeasurementsHelper.dimenToPx(R.dimen.file_item_preview_icon_corner);
        Bitmap btmSrc = BitmapFactory.decodeByteArray(fileInfo.data, 0, fileInfo.data.length);
        Bitmap bitmap = Bitmap.createScaledBitmap(btmSrc,size ,size , false);
        if (withBlur){
             bitmap = VCEngine.getManagers().getAppLogic().getJniManager().BlurBitmap(btmSrc, 4);
        }
        RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(VCEngine.appInfo().getAppCtx().getResources(),bitmap);
       // Only the blurred version gets the DARKEN filter, which dims the preview behind the
       // progress ring and icon.
       if (withBlur){
        rbd.setColorFilter(VCEngine.appInfo().getAppCtx().getColor(R.color.black_90_proc_transperent), PorterDuff.Mode.DARKEN);
       }
        rbd.setCornerRadius(cornerPx);
        rbd.setAntiAlias(true);
        progressBar.setBackground(rbd);
    }

    private void setFileName(){
         tvTitle.setText(getFileInfo().name);
    }

    private void setFileSize(){
        // A size of 0 or less sets the subtitle to "0"; onTotalSizeChange fills it in while
        // the text is still "0".
        if (getFileInfo().size > 0){
            tvSubTitle.setText(ChatUtils.bytesToStr(getFileInfo().size));
        } else {
            tvSubTitle.setText("0");
        }
    }

    private void setClickListeners(){
        // The click is handled on itemCloud. With no adapter, a tap does nothing.
        itemCloud.setOnClickListener(v ->{
             ChatItemsListAdapter listAdapter = getAdapter();
           if (listAdapter != null){
               // In selection mode the tap goes to the holder's normal item click handling instead
               // of acting on the file.
               if (listAdapter.isSelectedMode()){
                   onClick(itemView);
               } else if (fileHolder.getFileState() == IFileView.FileState.Origin){
                   JniChatTypes.ItemType type = ChatManagerHelper.considerAsType(mJniChatItem);
                   if (type == JniChatTypes.ItemType.ITImage || type ==  JniChatTypes.ItemType.ITVideo){
                       super.openForDetails();
                   } else {
                       FileManager.openForView(fileHolder.getFile());
                   }
               } else {
                   // Any state other than Origin hands the tap to ChatFileManager for this item.
                   ChatFileManager.getInstance().onFileClick(mJniChatItem);
               }
           }
        });
        itemCloud.setOnLongClickListener(v -> super.onLongClick(v));
    }

    @Override
    public void onDetached(){
        ChatFileManager.getInstance().dettach(mJniChatItem);
        if (fileHolder != null){
            fileHolder.detachViews();
            fileHolder = null;
        }
        if (progressBar.getAnimation() != null){
            progressBar.clearAnimation();
            progressBar.setAnimation(null);
        }
    }

    @Override
    public void changeThemeIfNeed() {
        setTheme();
    }

    @Override
    public void onProcessStateChange(FileTransferState fileTransferState){
        setButtonIconByState(fileTransferState);

        switch (fileTransferState){
            case WAITING:
                progressBar.setProgress(5);
                // The animation check keeps repeated WAITING callbacks from restarting the
                // rotation.
                if (progressBar.getAnimation() == null){
                    Animation animation = AnimationUtils.loadAnimation(VCEngine.appInfo().getAppCtx(),R.anim.rotate);
                    animation.setRepeatCount(Animation.INFINITE);
                    progressBar.startAnimation(animation);
                }
                break;
            case IDLE:
                progressBar.setProgress(0);
            case RUNNING:
                progressBar.clearAnimation();
                break;
            case ERROR:
            default:

                break;
        }
    }

    @Override
    public void onProcessChanged(int process){
        if (progressBar != null){
            // Values of 0 or below are ignored, so the 5 shown during WAITING is not wiped by a
            // zero report.
            if (process > 0){
                progressBar.setProgress(process);
            }
        }
    }

    @Override
    public void onTotalSizeChange(int total){
        // The subtitle is replaced only while it still holds the "0" placeholder from setFileSize,
        // so a known size is kept. The progress maximum is always reset to total.
        if (tvSubTitle.getText().toString().equals("0")){
            tvSubTitle.setText(ChatUtils.bytesToStr(total));
        }

         progressBar.setMax(total);

    }

    @Override
    public void onFileUpdate(LocalFileWrapper localFileWrapper) {
        FileState fileState = localFileWrapper.getFileState();
        switch (fileState){
            case Origin:
                if (!previewSetup){
                    ivActionBtn.setImageDrawable(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(),
                            R.drawable.ic_chat_item_file_out));
                }else{
                    setupItemPreview(false);
                    ivActionBtn.setVisibility(View.GONE);
                }

                tvSubTitle.setText(ChatUtils.bytesToStr(localFileWrapper.getFile().length()));
                progressBar.setProgress(0);
                progressBar.setMax(0);
                break;
            default:
                break;
        }
    }

    private JniFileInfo getFileInfo(){
        return ((JniFileInfo) mJniChatItem.extInfo);
    }

    private void setButtonIconByState(FileTransferState fileTransferState){
        // WAITING and RUNNING both show the stop icon, IDLE shows the download icon and ERROR
        // shows the failed icon; any other state keeps the current icon.
        switch (fileTransferState){
            case WAITING:
            case RUNNING:
                ivActionBtn.setImageDrawable(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(),
                        R.drawable.ic_downlod_stop));
                break;
            case IDLE:
                ivActionBtn.setImageDrawable(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(),
                        R.drawable.ic_download));
                break;
            case ERROR:
                ivActionBtn.setImageDrawable(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(),
                        R.drawable.ic_download_failed));
                break;
            default:
                break;
        }
    }

    @Override
    public void setTheme() {
        super.setTheme();
        tvTitle.setTextColor(getColorAttr(R.attr.primaryTextColor));
        tvSubTitle.setTextColor(getColorAttr(R.attr.secondaryTextColor));

        PreferencesManager pm =  new PreferencesManager(VCEngine.appInfo().getAppCtx());
        if (!pm.getSavedTheme(true).equals("THEME_DARK")){
            this.btnMenu.getDrawable().setColorFilter(VCEngine.appInfo().getAppCtx()
                    .getResources().getColor(R.color.TextBlackColor,null), PorterDuff.Mode.SRC_IN);
        }else{
            this.btnMenu.getDrawable().setColorFilter(VCEngine.appInfo().getAppCtx()
                    .getResources().getColor(R.color.TextWhiteColor,null), PorterDuff.Mode.SRC_IN);
        }
    }
}
