package com.vc.gui.logic;

import android.os.Handler;
import android.os.HandlerThread;

import com.vc.data.enums.LoadItemTask;
import com.vc.interfaces.ItemsHolder;
import com.vc.interfaces.LoadTaskListener;
import com.vc.jnilib.chat.ChatManagerHelper;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs one chat-item load task at a time and queues the rest, each type at most once. Loads run on
 * a private background thread, which must be stopped with release().
 */
public class ChatItemsLoader {
    private static final String TAG = ChatItemsLoader.class.getSimpleName();
    //Задержка для Апдейта основного списка чата
    private final int UPDATE_DELAY = 150;
    //Шаг на подгрузку сообщений
    private final int LOAD_ITEMS_STEP = 50;
    //Шаг на подгрузку сообщений(Старый API)
    private final int LOAD_ITEMS_STEP_OLD = 1000;
    //Текущая задача
    private LoadItemTask curTask = LoadItemTask.NONE;
    //Очередь из задач
    private final Deque<LoadItemTask> taskQueue
            = new ArrayDeque<LoadItemTask>(2);
    //Слушатель обновления задачи
    private LoadTaskListener listener;
    private final HandlerThread bgThread;
    private final Handler bgHandler;
    private final ItemsHolder itemsHolder;
    //Номер чата
    private String chatId = "";
    //Текущий шаг
    private int step = 0;
    private int lastGetItemsCount = 0;

    public ChatItemsLoader(ItemsHolder itemHolder, LoadTaskListener listener) {
        this.itemsHolder = itemHolder;
        this.listener = listener;

        bgThread = new HandlerThread("Bg thread");
        bgThread.start();
        bgHandler = new Handler(bgThread.getLooper());
    }

    //1. Если задача GET_MORE и сдвиг текущих с последним совпадает,
    // или пришел GET_MORE когда выполняется GET_MORE то не выполним
    //2. Еслии текущая задачи NONE то выполняем
    //3. Если текущая не NONE то добавляет в очередь
    public void setTask(final LoadItemTask taskNew) {
        //Проверка на GET_MORE
        if (taskNew.equals(LoadItemTask.GET_MORE) &&
                (lastGetItemsCount == (itemsHolder.getCount() + step) || curTask.equals(taskNew)))
            return;

        // GET_MORE is dropped above if one is already running, or if the last GET_MORE asked for
        // exactly count + step items, meaning nothing new arrived since then.
        if (curTask.equals(LoadItemTask.NONE))
            execute(taskNew);
        else addInQueue(taskNew);
    }

    /**
     * A task type that is already queued is ignored, so repeated UPDATE requests made while busy
     * collapse into a single run.
     */
    public void addInQueue(final LoadItemTask task) {
        if (!taskQueue.contains(task))
            taskQueue.addLast(task);
    }

    //Уст текущей таски и исп
    private void execute(LoadItemTask task) {
        setCurrentTask(task);
        if (curTask.equals(LoadItemTask.NONE))
            return;
        // UPDATE waits 150 ms before loading, while GET_MORE is posted at once.
        if (curTask.equals(LoadItemTask.UPDATE))
            bgHandler.postDelayed(updateRunnable, UPDATE_DELAY);
        else if (curTask.equals(LoadItemTask.GET_MORE))
            bgHandler.post(getMoreRunnable);
    }

    /**
     * The listener hears every change, including the return to NONE.
     */
    private void setCurrentTask(LoadItemTask task) {
        curTask = task;
        listener.onTaskChanged(curTask);
    }

    //Сбросить текущую задачу на выполнение другой и запустить следующую если есть
    public void clearTask() {
        //Текущаю очищаетсяи вытаскиваеться след если есть
        LoadItemTask taskNext = taskQueue.pollFirst();
        // Only this method moves curTask off a running task. If it is never called after a load
        // finishes, every later task just waits in the queue.
        if (taskNext != null &&
                !taskNext.equals(LoadItemTask.NONE))
            execute(taskNext);
        else
            setCurrentTask(LoadItemTask.NONE);
    }

    //При 0 сбрасываем лоадстеп
    public void updateLoadStep(int state) {
        // A non-zero state sets the step to 50 items on the new chat API and to 1000 on the old
        // one.
        if (state == 0) step = 0;
        else step = ChatManagerHelper.isNewChatApi() ? LOAD_ITEMS_STEP : LOAD_ITEMS_STEP_OLD;
    }
    public int getLoadStep() {
        return step;
    }

    public boolean isUpdate() {
        return curTask.equals(LoadItemTask.UPDATE);
    }

    public void setChatId(String chatId){
        this.chatId = chatId;
    }

    public void clearLastGetItemsCount(){
        lastGetItemsCount = 0;
    }

    private class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            // For example, 120 items held, step 50 and 5 unread gives 125. When nothing is held,
            // or fewer than step items, step is requested instead.
            int updateCount = (itemsHolder.getCount() != 0 &&
                    itemsHolder.getCount() >= step)
                    ? (itemsHolder.getCount()) + itemsHolder.getUnreadCount() : step;
            ChatManagerHelper.GetItems(chatId, "", updateCount, false);
        }
    }

    private final UpdateRunnable updateRunnable = new UpdateRunnable();

    private class GetMoreRunnable implements Runnable {
        @Override
        public void run() {
            int getMoreCount = itemsHolder.getCount() + step;
            ChatManagerHelper.GetItems(chatId, "", getMoreCount, false);
            // Recorded so that setTask can skip a repeat GET_MORE for the same total.
            lastGetItemsCount = getMoreCount;
        }
    }
    private final GetMoreRunnable getMoreRunnable = new GetMoreRunnable();

    public void release() {
        // Pending runnables are removed before the looper quits, so no queued load runs
        // afterwards.
        bgHandler.removeCallbacksAndMessages(null);
        bgThread.quitSafely();
    }
}
