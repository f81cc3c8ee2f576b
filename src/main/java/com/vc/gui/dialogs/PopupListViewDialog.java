/*
 * Shows a white popup list of titled, iconed items beside an anchor view and reports the picked
 * item's command to a listener. Callers fill the item list with add, call createMenu to build the
 * PopupWindow and its ListView, then call show; show and the click handler both depend on
 * createMenu having run first. The adapter shares this class's item list, and a click maps the
 * tapped row back to that list to choose the command id it reports. A touch outside the popup, or
 * a call to dismiss, closes it.
 */
package com.vc.gui.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.ArrayList;

/**
 * Special version of standard popup menu implemented based on ListView.
 * Implementation doesn't contains details about menu behaviour except list of items
 */
public class PopupListViewDialog {

    /**
     * Receives the chosen item's command id, or the row position for items built without one.
     */
    public interface ListViewDialogItemClickListener {
        void onClick(int commandId);
    }

    private static final boolean PRINT_LOG = false;

    /**
     * Read at click time rather than when createMenu runs, so it may be set or replaced after the
     * menu is built; while null, clicks are ignored.
     */
    private ListViewDialogItemClickListener listener;

    /**
     * Shared with the adapter made in createMenu, so positions here line up with the rows shown.
     */
    private ArrayList<ListViewDialogItem> mItems = new ArrayList<ListViewDialogItem>();

    private View mContentView;
    private PopupWindow mPopupWindow;
    
    /**
     * Converted to pixels in show; for example 240 at a scaled density of 2.0 gives a
     * 480-pixel-wide popup.
     */
    private int mWidth = 240;//in dp, default size

    public static class ListViewDialogItem{
        
        public final int titleId;// resource id
        public final int iconId;
        public final int commandId;
        
        /**
         * Leaves commandId at -1, which the click handler reads as "report the row position
         * instead".
         */
        public ListViewDialogItem(int title,int icon){
            this.titleId = title;
            this.iconId = icon;
            this.commandId = -1;
        }

        public ListViewDialogItem(int title, int icon, int commandId){
            this.titleId = title;
            this.iconId = icon;
            this.commandId = commandId;
        }
    }

    public boolean add(ListViewDialogItem object) {
        return mItems.add(object);
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * The root of R.layout.list_item must be a TextView, since getView casts both recycled and
     * newly inflated rows to it.
     */
    private static class ListViewDialogAdapter extends BaseAdapter{
        
        private final LayoutInflater mInflater;
        private ArrayList<ListViewDialogItem> mItems;

        public ListViewDialogAdapter(Context context,ArrayList<ListViewDialogItem> items){
            mItems = items;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ListViewDialogItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions double as ids; the click handler looks items up by position, not by
            // this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ListViewDialogItem item = getItem(position);
            // Reuses a recycled row when the ListView offers one, so only the title and icon need
            // resetting.
            TextView v = (TextView) convertView;
            if(v == null){
                v = (TextView) mInflater.inflate(R.layout.list_item, null);
            }

            v.setText(item.titleId);
            // Puts the icon on the left at its own size; an iconId of 0 shows no icon.
            v.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0);
            
            return v;
        }
    }

    public void setListener(ListViewDialogItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before show, which uses the popup and content view built here; calling it again
     * replaces both.
     */
    public void createMenu(Context ctx){
        
        mPopupWindow = new PopupWindow(ctx);

        ListViewDialogAdapter menuAdapter = new ListViewDialogAdapter(ctx, mItems);
        
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.popup_list_view, null, false);    

        ListView lw = (ListView) mContentView.findViewById(R.id.lv_popup_menu);
        lw.setAdapter(menuAdapter);
        lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    int commandId = mItems.get(position).commandId;
                    // Example: an item built with (title, icon) has commandId -1, so tapping it in
                    // row 2 reports 2, while an item with commandId 7 reports 7 in any row.
                    commandId = (commandId >= 0) ? commandId : position;
                    listener.onClick(commandId);
                }
            }
        });

        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // you touched outside this popup
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    // Outside touches reach this interceptor because show makes the popup
                    // outside-touchable; returning true consumes the event after closing.
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        
        mPopupWindow.setContentView(mContentView);
    }

    /**
     * Throws NullPointerException for a null anchor and IllegalStateException when no items were
     * added.
     */
    public void show(View anchor) {
        if(anchor == null)
            throw new NullPointerException();
        
        if(mItems.size() == 0)
            throw new IllegalStateException();
        
        Context context = anchor.getContext();
        
        context.getResources();
        DisplayMetrics displayMetrics = DeviceScreenInfo.getDisplayMetrics();
        
        int width = (int)(mWidth * displayMetrics.scaledDensity);
        
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), android.R.color.white)));
        
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        
        int xPos = location[0];
        int yPos = location[1];
        
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        
        Rect anchorRect = new Rect(xPos, yPos, xPos + anchorWidth, yPos + anchorHeight);
        mContentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The content must be measured before showing, because its height is needed to place the
        // popup above the anchor's center.
        mContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        int contentHeight = mContentView.getMeasuredHeight();
        
        // popup starts at the anchor's center and ends at its vertical center
        xPos = anchorRect.centerX();
        // Example: an anchor at screen (100, 800) sized 200x100 has center (200, 850); with
        // content 300 tall the popup's top-left is (200, 550).
        yPos = anchorRect.centerY() - contentHeight;
            
        mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xPos , yPos);
    }

    /**
     * Does nothing if createMenu never ran or the popup is not showing.
     */
    public void dismiss(){
        if(mPopupWindow != null
            && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }
    }
}
