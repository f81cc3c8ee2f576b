/*
 * Builds media folders keyed by bucket id, plus a combined gallery folder, from images and videos
 * read through MediaContentObserver, and publishes them through LiveData. A background collection
 * queries image and video pages at growing offsets. It hands each page to collectEntries on the
 * main handler, which crops both pages to their shared date range and files the entries newest
 * first. entryChanged and entryRemoved apply single updates, and changes are announced by
 * re-posting the same map.
 */
package com.vc.data.chat.Files;

import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class TCMediaFoldersHolder {
	private final String TAG = TCMediaFoldersHolder.class.getSimpleName();
	
	private static TCMediaFoldersHolder Instance;
	/**
	 * Page size of each query; a full page means more entries may follow.
	 */
	private final int DEF_COUNT_OF_MEDIA_QUERY = 500;
	private final MutableLiveData<SparseArray<TCFolderEntry>> tcMediaFolderEntries;
	
	/**
	 * Key of the combined folder, which receives every media entry in addition to the entry's own
	 * bucket folder.
	 */
	public static int GALLERY_ID = Integer.MIN_VALUE;
	/**
	 * Resolved when the class loads, so the app context must be available before first use.
	 */
	public static final String GALLERY_NAME = VCEngine.appInfo().getAppCtx().getString(R.string.gallery_str);
	private final Executor executor = Executors.newSingleThreadExecutor();
	private final AtomicBoolean isRunning = new AtomicBoolean(false);

	/**
	 * Entries kept so far per type, used as the offset of the next query.
	 */
	private int countOfImages = 0;
	private int countOfVideos = 0;
	private int countOfFiles  = 0;
	private boolean isInitialized = false;
	
	
	public static TCMediaFoldersHolder getInstance() {
		if(Instance == null) {
			synchronized (TCMediaFoldersHolder.class) {
				Instance = new TCMediaFoldersHolder();
			}
		}
		
		return Instance;
	}

	private TCMediaFoldersHolder() {
		tcMediaFolderEntries = new MutableLiveData<>(new SparseArray<>());
	}

	/**
	 * Does nothing once initialized or when storage cannot be read, so a later call retries.
	 */
	public void initIfNeed() {
		if(!isInitialized) {
			if (MediaContentObserver.getInstance().canReadStorage()) {
				init();
			}
		}
	}

	public MutableLiveData<SparseArray<TCFolderEntry>> getMediaFolderEntries() {
		initIfNeed();
		return tcMediaFolderEntries;
	}

	private void init() {
		if(isRunning.get()) return;
		
		// Queries images and videos page by page on the single executor thread, starting from the
		// current offsets. Each page is collected on the main thread, which reads and changes the
		// same folders, and this thread waits for it, as the offsets are read right after.
		executor.execute(() -> {
			boolean hasMore;
			isRunning.set(true);
			AppLogger.i(TAG, "Start collect");

			do {
				ArrayList<TCFileEntry> images = MediaContentObserver.getInstance().getImages(DEF_COUNT_OF_MEDIA_QUERY, countOfImages);
				ArrayList<TCFileEntry> videos = MediaContentObserver.getInstance().getVideos(DEF_COUNT_OF_MEDIA_QUERY, countOfVideos);
				// Non-short-circuit OR; e.g. 500 images and 120 videos make the image page full,
				// so another round follows.
				hasMore =  images.size() == DEF_COUNT_OF_MEDIA_QUERY | videos.size() == DEF_COUNT_OF_MEDIA_QUERY;
				int fetched = images.size() + videos.size();
				int keptBefore = countOfImages + countOfVideos;
				// Wraps collectEntries with a null result, so get blocks this thread until the
				// main thread has run it and updated the offsets.
				FutureTask<Void> collect = new FutureTask<>(() -> collectEntries(images, videos), null);
				VCEngine.getHandler().post(collect);
				try {
					collect.get();
				} catch (InterruptedException | ExecutionException e) {
					throw new RuntimeException(e);
				}
				// Entries dropped by the cropping are fetched again with the next page.
				hasMore = hasMore || countOfImages + countOfVideos - keptBefore < fetched;
			} while (hasMore);

			isInitialized = true;

			AppLogger.i(TAG, "Stop collect");
			isRunning.set(false);
		});
	}

	/**
	 * Both lists must be newest first, since the cropping reads index 0 as newest and the last
	 * index as oldest. Empty input changes nothing and sends no notification. Runs on the main
	 * thread, where the folders are read and changed.
	 */
	public void collectEntries(ArrayList<TCFileEntry> images, ArrayList<TCFileEntry> videos) {
		if(images.isEmpty() && videos.isEmpty())
			return;

		long dateOfEarlyEntry;

		if(tcMediaFolderEntries.getValue() == null) {
			tcMediaFolderEntries.setValue(new SparseArray<>());
		}

		checkFolderExistsIfNotCreate(tcMediaFolderEntries.getValue(), GALLERY_ID, GALLERY_NAME);

		// The later of the two oldest dates, which is the oldest date both pages still cover.
		dateOfEarlyEntry = getEarlyDate(images, videos);

		// Offsets advance only by the entries kept, not by those fetched.
		images = cropEntriesListByDate(images, dateOfEarlyEntry);
		countOfImages += images.size();

		videos = cropEntriesListByDate(videos, dateOfEarlyEntry);
		countOfVideos += videos.size();

		ArrayList<TCFileEntry> mediaEntries = new ArrayList<>(images);
		mediaEntries.addAll(videos);

		mediaEntries.sort((o1, o2) -> {
			if(o1.date < o2.date) return 1;
			if(o1.date > o2.date) return -1;
			return 0;
		});

		for(int i = 0; i < mediaEntries.size(); i++) {
			// The lists are typed as file entries but must hold media entries, or this cast throws
			// ClassCastException.
			TCMediaEntry mediaEntry = (TCMediaEntry) mediaEntries.get(i);
			checkFolderExistsIfNotCreate(tcMediaFolderEntries.getValue(), mediaEntry.bucketId, mediaEntry.bucketName);
			tcMediaFolderEntries.getValue().get(mediaEntry.bucketId).addMediaEntry(mediaEntry);
			tcMediaFolderEntries.getValue().get(GALLERY_ID).addMediaEntry(mediaEntry);
		}

		notifyOnChanged();
	}

	/**
	 * Needs a non-empty list; e.g. images ending at 100 and videos ending at 150 give 150.
	 */
	private long getEarlyDate(ArrayList<TCFileEntry> images, ArrayList<TCFileEntry> videos) {
		if(!images.isEmpty() && !videos.isEmpty())
			return Math.max(images.get(images.size() - 1).date, videos.get(videos.size() - 1).date);
		if(!images.isEmpty())
			return images.get(images.size() - 1).date;
		return videos.get(videos.size() - 1).date;
	}

	/**
	 * Keeps entries strictly newer than date, except that a list ending exactly at date is kept
	 * whole. E.g. with date 150, [250, 150] is kept whole and [300, 200, 100] becomes [300, 200].
	 * A list whose newest entry is older than 150 is cleared in place.
	 */
	private ArrayList<TCFileEntry> cropEntriesListByDate(ArrayList<TCFileEntry> entries, long date) {
		if(entries.isEmpty()) return entries;
		if( date == entries.get(entries.size() - 1).date) return entries;
		if( date > entries.get(0).date) {
			entries.clear();
			return entries;
		}

		ArrayList<TCFileEntry> croppedList;
		croppedList = new ArrayList<>();

		if(date <= entries.get(0).date && date >= entries.get(entries.size() - 1).date) {
			for (int i = 0; i < entries.size() && entries.get(i).date > date; i++) {
				croppedList.add(entries.get(i));
			}
		}

		entries = new ArrayList<>(croppedList);
		return entries;
	}

	private void checkFolderExistsIfNotCreate(SparseArray<TCFolderEntry> mediaFolderEntries, int bucketId, String bucketName) {
		if(mediaFolderEntries.get(bucketId) == null ) {
			mediaFolderEntries.set(bucketId, new TCFolderEntry(bucketId, bucketName));
		}
	}

	public void entryChanged(TCMediaEntry tcMediaEntry) {
		if(tcMediaFolderEntries.getValue() != null) {
			checkFolderExistsIfNotCreate(tcMediaFolderEntries.getValue(), GALLERY_ID, GALLERY_NAME);
			checkFolderExistsIfNotCreate(tcMediaFolderEntries.getValue(), tcMediaEntry.bucketId, tcMediaEntry.bucketName);

			// Single | runs both additions; observers are notified only if either folder reported
			// a change.
			if(addToGallary(tcMediaEntry) | addToFolder(tcMediaEntry)) {
				notifyOnChanged();
			}
		}
	}

	private boolean addToGallary(TCMediaEntry tcMediaEntry) {
		return tcMediaFolderEntries.getValue().get(GALLERY_ID).addMediaEntryByDate(tcMediaEntry);
	}

	private boolean addToFolder(TCMediaEntry tcMediaEntry) {
		return tcMediaFolderEntries.getValue().get(tcMediaEntry.bucketId).addMediaEntryByDate(tcMediaEntry);
	}


	public void entryRemoved(int entryId) {
		if (tcMediaFolderEntries.getValue() != null) {
			for (int i = 0; i < tcMediaFolderEntries.getValue().size(); i++) {
				int key = tcMediaFolderEntries.getValue().keyAt(i);
				tcMediaFolderEntries.getValue().get(key).removeEntryById(entryId);
			}
			notifyOnChanged();
		}
	}
	
	/**
	 * Posted to the handler because LiveData.setValue must run on the main thread; setting the
	 * same array still dispatches to active observers.
	 */
	private void notifyOnChanged() {
		VCEngine.getHandler().post(() -> {
			tcMediaFolderEntries.setValue(tcMediaFolderEntries.getValue());
		});
	}

}
