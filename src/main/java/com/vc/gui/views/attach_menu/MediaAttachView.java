/*
 * Shows media folders in a grid so the user can pick items and send them to the visible chat. The
 * constructors check read permission for images and video, inflate the layout and attach a
 * MediaAdapter to a grid RecyclerView. update() stores a clone of the folders keyed by bucket id
 * and either shows the empty view or points the adapter at a folder. The inner toolbar lists
 * folder names in a spinner and switches the adapter's folder. The send panel sends the adapter's
 * selected entries and dismisses the parent fragment, so setParentFragment() must come before any
 * send or permission click.
 */
package com.vc.gui.views.attach_menu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.chat.Files.TCFileEntry;
import com.vc.data.chat.Files.TCFolderEntry;
import com.vc.data.chat.Files.TCMediaEntry;
import com.vc.data.chat.Files.TCMediaFoldersHolder;
import com.vc.data.chat.VisibleChatsHolder;
import com.vc.gui.dialogs.menu.ChatAttachmentFragment;
import com.vc.gui.logic.adapters.MediaAdapter;
import com.vc.gui.views.MediaSendPanel;
import com.vc.gui.views.opengl.GFXSelfviewSurface;
import com.vc.intent.EventOnBackButtonPressed;
import com.vc.intent.EventRequestPermission;
import com.vc.interfaces.SendingPanelHolder;
import com.vc.interfaces.ToolbarViewHolder;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MediaAttachView extends FrameLayout implements ToolbarViewHolder, SendingPanelHolder {
   private View rootView;
   private TextView tvMsg;
   private RecyclerView folderRecycler;
   private View emptyView;
   private GFXSelfviewSurface gfxSurface;
   private MediaAdapter mediaAdapter;
   /**
    * Keyed by bucket id and replaced by a clone on every update(); spinner positions map to
    * valueAt() indices, which follow the keys in ascending order.
    */
   private SparseArray<TCFolderEntry> folderEntries = new SparseArray();
   private MediaToolbar mToolbar;
   private MediaSendPanel mediaSendPanel;
   private ChatAttachmentFragment parentFragment;
   /**
    * Set once in init() and not checked again while this view exists.
    */
   private boolean hasStoragePermission = true;


   public MediaAttachView(@NonNull Context context) {
      super(context);
      init();
   }

   public MediaAttachView(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      init();

   }

   public MediaAttachView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init();
   }

   public void setParentFragment(ChatAttachmentFragment parentFragment) {
      this.parentFragment = parentFragment;
   }

   private void init() {
      // Below Android 13 one storage grant is enough; from 13 on, both the image and the video
      // grants are needed.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
         hasStoragePermission = PackageManager.PERMISSION_GRANTED == ContextCompat
               .checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.READ_EXTERNAL_STORAGE);
      } else {
         hasStoragePermission = PackageManager.PERMISSION_GRANTED == ContextCompat
               .checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.READ_MEDIA_IMAGES)
               && PackageManager.PERMISSION_GRANTED == ContextCompat
               .checkSelfPermission(VCEngine.appInfo().getAppCtx(), Manifest.permission.READ_MEDIA_VIDEO);
      }
      // With this view passed as root, inflate() attaches the layout here and returns this view,
      // so rootView is this.
      rootView = LayoutInflater.from(getContext()).inflate(R.layout.photo_attach_layout, this);
      emptyView = rootView.findViewById(R.id.photo_empty_view);
      tvMsg = rootView.findViewById(R.id.tv_msg);
      // The GL surface lives inside the empty view, so it shows and hides with it.
      gfxSurface = emptyView.findViewById(R.id.gfx_view);
      folderRecycler = rootView.findViewById(R.id.rv_photo);
      mediaAdapter = new MediaAdapter();
      // Three columns in portrait and six otherwise; onConfigurationChanged() keeps the same
      // mapping after rotation.
      folderRecycler.setLayoutManager(new GridLayoutManager(VCEngine.appInfo().getAppCtx(),
            getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 6));
      folderRecycler.setAdapter(mediaAdapter);
      // With no animator, the notifyDataSetChanged() calls after selection changes rebind items
      // without change animations.
      folderRecycler.setItemAnimator(null);
      // Without permission the empty view stays visible, and onAttachedToWindow() adds the
      // permission message.
      if (hasStoragePermission) {
         emptyView.setVisibility(GONE);
      }
   }

   /**
    * Looks up each selected value in the current folder's entryWithIds and casts it, keeping the
    * adapter's order; an empty selection gives an empty list.
    */
   public ArrayList<TCMediaEntry> getSelectedEntries() {
      ArrayList<TCMediaEntry> selectedEntries = new ArrayList<>();
      ArrayList<Integer> indexes = getSelectedIndexes();
      for (int i = 0; i < indexes.size(); i++) {
         TCMediaEntry mediaEntry = (TCMediaEntry) getCurrentFolder().entryWithIds.get(indexes.get(i));
         selectedEntries.add(mediaEntry);
      }

      return selectedEntries;
   }

   public ArrayList<Integer> getSelectedIndexes() {
      return mediaAdapter.getSelected();
   }

   public TCFolderEntry getCurrentFolder() {
      return mediaAdapter.folderEntry;
   }

   public void updateSelectedEntriesView() {
      mediaAdapter.notifyDataSetChanged();
   }

   @Override
   protected void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      GridLayoutManager gridLayoutManager = (GridLayoutManager) folderRecycler.getLayoutManager();
      if (gridLayoutManager != null) {
         if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(6);
         } else {
            gridLayoutManager.setSpanCount(3);
         }
      }
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if(!hasStoragePermission){
         showNoPermissionView();
      }
      // The folder dropdown is three quarters of the window width, e.g. 1080 px gives 1080 - 270 =
      // 810 px.
      int width = getWindowWidth();
      ((MediaToolbar) getToolbar()).spinnerFolders.setDropDownWidth(width - (width / 4));
   }

   /**
    * A missing or empty gallery folder shows the empty view even if other folders hold items. On
    * the first data, the folder at index 0 is shown. Later, the current folder stays if its bucket
    * id is still present, otherwise the view falls back to index 0. Example: current bucket 7 with
    * new keys {0, 7} stays on 7; with keys {0, 3} it switches to the folder under key 0.
    */
   public void update(SparseArray<TCFolderEntry> entries) {
      if (entries.get(TCMediaFoldersHolder.GALLERY_ID) == null ||
            entries.get(TCMediaFoldersHolder.GALLERY_ID).entries.isEmpty()) {
         showEmptyView();
      } else {
         if (folderEntries.size() == 0) {
            folderEntries = entries.clone();
            showMedia();
         } else {
            folderEntries = entries.clone();
            if (folderEntries.get(getCurrentFolder().bucketId) == null) {
               showMedia();
            } else {
               folderRecycler.setVisibility(VISIBLE);
               emptyView.setVisibility(GONE);
               // The new copy of the same bucket replaces the adapter's folder, so its updated
               // entries show up.
               mediaAdapter.setFolder(folderEntries.clone().get(getCurrentFolder().bucketId));
               ((MediaToolbar) getToolbar()).update();
            }
         }
      }
   }

   @Override
   protected void onDetachedFromWindow() {
      // Clears the selection so the next time the view opens, nothing is selected.
      mediaAdapter.clearSelected();
      mediaAdapter.notifyDataSetChanged();
      super.onDetachedFromWindow();
   }

   /**
    * position is a spinner index, which equals a valueAt() index because both lists are built in
    * key order.
    */
   private void setFolderByIndex(int position) {
      TCFolderEntry folder = folderEntries.valueAt(position);
      mediaAdapter.setFolder(folder);
   }

   private TCFolderEntry getFolderByIndex(int position) {
      return folderEntries.valueAt(position);
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }

   private void showMedia() {
      folderRecycler.setVisibility(VISIBLE);
      emptyView.setVisibility(GONE);
      // Index 0 is the folder with the smallest key, which is not necessarily the gallery.
      mediaAdapter.setFolder(folderEntries.valueAt(0));
      ((MediaToolbar) getToolbar()).update();
      // Removes any permission message and its click handler left by showNoPermissionView().
      tvMsg.setText("");
      tvMsg.setOnClickListener(null);
   }

   private void showEmptyView() {
      folderRecycler.setVisibility(GONE);
      emptyView.setVisibility(VISIBLE);
      tvMsg.setText("");
      tvMsg.setOnClickListener(null);
   }
   private void showNoPermissionView(){
      folderRecycler.setVisibility(GONE);
      emptyView.setVisibility(VISIBLE);
      tvMsg.setText(R.string.no_storage_permission_text);
      tvMsg.setOnClickListener(new OnClickListener() {
         @Override public void onClick(View v) {
            // Posts a permission request and closes the attachment menu.
            EventBus.getDefault().post(new EventRequestPermission());
            parentFragment.dismiss();
         }
      });
   }
   private int getWindowWidth() {
      DisplayMetrics metrics = new DisplayMetrics();
      // getDisplay() returns null while detached, so this is only called from
      // onAttachedToWindow().
      getRootView().getDisplay().getMetrics(metrics);
      return metrics.widthPixels;
   }

   /**
    * Built lazily; the toolbar reads the adapter's current folder while it is built.
    */
   @Override public View getToolbar() {
      if(mToolbar == null){
         mToolbar = new MediaToolbar(getContext());
      }
      return mToolbar;
   }

   @Override public void removeToolbar() {
      // Only drops the reference; the next getToolbar() builds a new toolbar from the current
      // folders.
      mToolbar = null;
   }

   /**
    * Created once and reused; later calls return the same panel and listener.
    */
   @Override public View getSendingPanel() {
      if(mediaSendPanel == null) {
         mediaSendPanel = new MediaSendPanel(getContext());
         mediaSendPanel.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               ArrayList<TCFileEntry> entries = new ArrayList<>(getSelectedEntries());
               String chatId = VisibleChatsHolder.getInstance().getVisibleChatId();
               // Sends the selection to whichever chat is visible at click time, with the panel's
               // comment, then clears the selection and closes the menu.
               ChatManagerHelper.getMessageSender().sendFileMessages(chatId, "", entries, mediaSendPanel.getComment(), true);
               mediaAdapter.clearSelected();
               parentFragment.dismiss();
            }
         });
      }
      return mediaSendPanel;
   }

   public void closeAll() {
      // parentFragment may not be set yet, so it is checked here, unlike in the click handlers.
      if(parentFragment != null){
         parentFragment.dismiss();
      }
   }

   /**
    * Reads and changes the outer view's folders and adapter directly; it keeps no copy of its own.
    */
   private class MediaToolbar extends FrameLayout {
      private View mView;
      private ArrayAdapter<String> adapter;
      private ImageView btnBack;
      public Spinner spinnerFolders;
      /**
       * Set to true so the first onItemSelected callback, which setSelection() or the adapter
       * triggers, does not change the folder.
       */
      private boolean creating = true;

      private MediaToolbar(@NonNull Context context) {
         super(context);
         init();
      }

      public MediaToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
         super(context, attrs);
         init();
      }

      public MediaToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
         super(context, attrs, defStyleAttr);
         init();
      }

      private void init() {
         if(isInEditMode()){
            return;
         }
         mView = LayoutInflater.from(getContext()).inflate(R.layout.media_attach_toolbar_layout, this);
         spinnerFolders = mView.findViewById(R.id.spinner_folders);
         btnBack = mView.findViewById(R.id.iv_back);
         btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               EventBus.getDefault().post(new EventOnBackButtonPressed());
            }
         });
         ArrayList<String> names = new ArrayList<>();
         // keyAt(i) followed by get() gives the value at index i, so spinner position i names
         // folderEntries.valueAt(i).
         for (int i = 0; i < (folderEntries.size()); i++) {
            names.add(folderEntries.get(folderEntries.keyAt(i)).bucketName);
         }
         adapter = new ArrayAdapter<>(getContext(), R.layout.media_chat_attachment_spinner_item, R.id.tv, names);
         spinnerFolders.setAdapter(adapter);
         // indexOfKey() turns the current bucket id into a spinner position.
         spinnerFolders.setSelection(folderEntries.indexOfKey(getCurrentFolder().bucketId));
         spinnerFolders.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
               // Refreshes the names on touch down, before the dropdown opens; returning false
               // lets the spinner still handle the touch.
               if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                  update();
               }
               return false;
            }
         });

         spinnerFolders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               // The first callback comes from the initial selection, not from the user
               if (creating) {
                  creating = false;
               } else {
                  // Picking the bucket already shown leaves the adapter's folder untouched.
                  if (getCurrentFolder().bucketId != getFolderByIndex(i).bucketId) {
                     setFolderByIndex(i);
                  }
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
         });

      }

      protected void update() {
         // The id is read before the list is rebuilt, so the same bucket is reselected even if its
         // position moved.
         int id = getCurrentFolder().bucketId;
         ArrayList<String> names = new ArrayList<>();
         for (int i = 0; i < (folderEntries.size()); i++) {
            names.add(folderEntries.get(folderEntries.keyAt(i)).bucketName);
         }
         adapter.clear();
         adapter.addAll(names);
         spinnerFolders.setSelection(folderEntries.indexOfKey(id));
      }

   }
}
