/*
 * Runs a case-insensitive substring search over the text items of a chat after a 350 ms pause, so
 * only the last request in a burst reaches its callback. runSearchTxt cancels the queued run,
 * stores the query, the list and the callback, and posts the run again. The search then runs on
 * the Handler's thread and passes the query and its matches to the callback.
 */
package com.vc.gui.logic;

import android.os.Handler;

import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MsgTextSearchHelper {

    private static MsgTextSearchHelper Instance;
    private static final int SEARCH_DELAY = 350;

    private Handler handler;
    /**
     * Read by the delayed runnable. Each new request replaces these values.
     */
    private AtomicReference<String> mSearchTxt = new AtomicReference<>("");
    private AtomicReference<List<JniChatItem>> mItems = new AtomicReference<>();
    private SearchResultCallBack mCallback;

    public static MsgTextSearchHelper getInstance() {
        if (Instance == null)
            Instance = new MsgTextSearchHelper();
        return Instance;
    }

    private MsgTextSearchHelper() {
        // Bound to the looper of the thread that first calls getInstance.
        handler = new Handler();
    }

    /**
     * Делает запрос с задержкой времени. Если за этот временной интервал приходил запрос с новой строкой,то он отменяется.
     */
    public void runSearchTxt(String searchTxt, ArrayList<JniChatItem> items, SearchResultCallBack callBack) {
        removeCallbacksAndValues();
        mSearchTxt.set(searchTxt);
        mItems.set(items);
        mCallback = callBack;
        handler.postDelayed(searchTxtRunnable, SEARCH_DELAY);
    }

    public void stopSearch() {
        // Removes only the pending run. The stored query, items and callback stay.
        removeCallbacksAndValues();
    }

    private void removeCallbacksAndValues(){
        handler.removeCallbacks(searchTxtRunnable);
    }

    private final Runnable searchTxtRunnable = () -> searchTxtInItems();

    private void searchTxtInItems() {
        ArrayList<JniChatItem> findedItems = new ArrayList<>();
        String originTxt = mSearchTxt.get();
        List<JniChatItem> items = mItems.get();
        for (JniChatItem jniChatItem : items) {
            // Only text-type items are matched. For example, the query "Hi" matches an item
            // reading "oh hi there".
            if (jniChatItem.type == JniChatTypes.ItemType.ITText) {
                String itemTxt = jniChatItem.text;
                if (itemTxt.toLowerCase().contains(originTxt.toLowerCase())) {
                    findedItems.add(jniChatItem);
                }
            }
        }
        mCallback.success(new ChatTxtSearchResult(originTxt, findedItems));
    }

    public interface SearchResultCallBack {
        void success(ChatTxtSearchResult items);
    }
}
