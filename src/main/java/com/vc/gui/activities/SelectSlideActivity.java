/*
 * Lets the user pick images for a slideshow from the device's image folders and returns their
 * paths to the caller as a string list under SLIDE_LIST_EXTRA. Once read access is granted,
 * getPicturePaths groups MediaStore image paths into Folder objects and fills the spinner with
 * their names. The chosen folder's files then feed PictureFolderAdapter in a three-column grid.
 * Selection changes arrive as EventSelectedSlidesChanged on the EventBus, registered between
 * onStart and onStop, and refresh the counter text.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.gui.logic.adapters.PictureFolderAdapter;
import com.vc.intent.EventSelectedSlidesChanged;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectSlideActivity extends AppCompatActivity {

    /**
     * Folders in spinner order. The spinner listener and the start button both index into this
     * list by spinner position, so it must stay in step with the spinner's adapter; it is replaced
     * by whatever getPicturePaths returns.
     */
    ArrayList<Folder> folds = new ArrayList<>();
    RecyclerView folderRecycler;
    PictureFolderAdapter slidesAdapter;
    Spinner spinner;
    TextView selectedSlidesTextView, startSlideshowTextView;
    View startButton, backButton;

    /**
     * Set in onCreate before any permission check: READ_MEDIA_IMAGES on API 33 and later,
     * READ_EXTERNAL_STORAGE below that.
     */
    String readImagePermission = "";

    private final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Key used in both directions: an incoming list marks files as preselected and picks the
     * starting folder, and the result intent carries the chosen paths under the same key.
     */
    public final static String SLIDE_LIST_EXTRA = "slide_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_slide);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            readImagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            readImagePermission = Manifest.permission.READ_MEDIA_IMAGES;
        }


        folderRecycler = findViewById(R.id.folderRecycler);
        startSlideshowTextView = findViewById(R.id.start_slideshow);
        selectedSlidesTextView = findViewById(R.id.selected_slides);
        spinner = findViewById(R.id.spinner);

        startButton = findViewById(R.id.bottom_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes with RESULT_CANCELED when the adapter reports it is empty, for example
                // when only the placeholder adapter from onCreate exists because images were never
                // loaded.
                if (slidesAdapter.isEmpty()) {
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    // With no explicit selection, every file of the folder currently chosen in the
                    // spinner is returned.
                    if (slidesAdapter.getSelected().size() != 0)
                        data.putStringArrayListExtra(SLIDE_LIST_EXTRA, slidesAdapter.getSelected());
                    else
                        data.putStringArrayListExtra(SLIDE_LIST_EXTRA, folds.get(spinner.getSelectedItemPosition()).files);
                    setResult(Activity.RESULT_OK, data);
                }

                finish();
            }
        });
        backButton = findViewById(R.id.close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Placeholder so that the start button and setButtonText have an adapter to call before
        // folders are loaded; it is replaced once images can be read.
        slidesAdapter = new PictureFolderAdapter(this);

        // Without read access the grid is filled later from onRequestPermissionsResult; with
        // access it is filled right away.
        if (ContextCompat.checkSelfPermission(this, readImagePermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{readImagePermission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else{

            folderRecycler.hasFixedSize();
            folderRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            // The spinner listener installed inside getPicturePaths reads this field, so it only
            // sees the folders after this assignment.
            folds = getPicturePaths();
            if (!folds.isEmpty()) {
                // The grid starts on the first folder, which holds the most recently modified
                // image because the query sorts by DATE_MODIFIED descending; later spinner
                // selections switch content through the listener.
                slidesAdapter = new PictureFolderAdapter(folds.get(0).getFiles(), this);
                if (getIntent().getStringArrayListExtra(SLIDE_LIST_EXTRA) != null) {
                    slidesAdapter.setSelected(getIntent().getStringArrayListExtra(SLIDE_LIST_EXTRA));
                }
                folderRecycler.setAdapter(slidesAdapter);
                setButtonText();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Called on the main thread by EventBus's method-name convention while the activity is
     * registered; keeps the counter in step with the adapter's selection.
     */
    public void onEventMainThread(EventSelectedSlidesChanged event) {
        setButtonText();
    }

    /**
     * Shows the selected count when anything is selected, otherwise the item count of the folder
     * on screen. Example: with 3 selected, the text is the "selected" label followed by the plural
     * string for 3 in parentheses.
     */
    public void setButtonText(){
        if (slidesAdapter.getSelected().size()>0) {
            String firstPart =  getString(R.string.selected);
            selectedSlidesTextView.setText( firstPart  + "(" +
                    getResources().getQuantityString(R.plurals.slides, slidesAdapter.getSelected().size(), slidesAdapter.getSelected().size() ) + ")" );
        }
        else {
            String firstPart =  getString(R.string.current_folder);
            selectedSlidesTextView.setText(  firstPart + "(" +
                    getResources().getQuantityString(R.plurals.slides, slidesAdapter.getItemCount(), slidesAdapter.getItemCount() ) + ")" );

        }

    }

    /**
     * Holds one image folder: its display name, a path ending in '/', and its image paths in query
     * order. getFiles returns the live list, which goes straight into the adapter and into the
     * result intent.
     */
    public class Folder {
        private String folderName, folderPath;
        private ArrayList<String> files;

        public Folder(String folderName, String folderPath) {
            files = new ArrayList<>();
            this.folderName = folderName;
            this.folderPath = folderPath;
        }

        public String getFolderName() {
            return folderName;
        }

        public String getFolderPath() {
            return folderPath;
        }

        public void addFile(String file) {
            files.add(file);
        }

        public ArrayList<String> getFiles() {
            return files;
        }
    }

    /**
     * Queries all external images newest first and groups them by folder path, so folder order
     * follows each folder's newest image. It also rebuilds the spinner from the folder names,
     * selects the starting folder and installs the listener that switches the grid. Any exception
     * while reading stops the grouping but keeps the folders found so far, and the cursor is
     * closed in every case.
     */
    private ArrayList<Folder> getPicturePaths(){
        ArrayList<Folder> picPaths = new ArrayList<>();
        ArrayList<String> folders = new ArrayList<>();
        ArrayList<String> foldersNames = new ArrayList<>();

        Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.ImageColumns.DATA , MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};

        Cursor cursor = getContentResolver().query(allImagesuri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            do {
                String folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String datapath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                // cut the path before the last "<folder>/", then append the folder name again
                int folderIndex = folder == null ? -1 : datapath.lastIndexOf(folder + "/");
                // Rows with no bucket name, or whose path lacks "<bucket>/", are skipped; inside a
                // do-while, continue still advances the cursor through moveToNext.
                if (folderIndex < 0) {
                    continue;
                }
                // Example: path /sdcard/DCIM/Camera/a.jpg with bucket Camera gives the prefix
                // /sdcard/DCIM/ and then the key /sdcard/DCIM/Camera/, which is used to merge
                // rows.
                String folderpaths =  datapath.substring(0, folderIndex);
                folderpaths = folderpaths +""+folder + "/";


                // Folders are keyed by full path, not by name. Two buckets with the same name in
                // different places therefore become separate entries with identical spinner
                // labels.
                if (!folders.contains(folderpaths)) {
                    folders.add(folderpaths);
                    foldersNames.add(folder);
                    Folder newFolder = new Folder(folder, folderpaths);
                    newFolder.addFile(datapath);
                    picPaths.add(newFolder);
                } else {
                    // Linear search for the folder with this key; because keys are unique, at most
                    // one entry matches.
                    for (int i = 0; i < picPaths.size(); i++) {
                        if (picPaths.get(i).getFolderPath().equals(folderpaths)) {
                            picPaths.get(i).addFile(datapath);
                        }
                    }
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.action_bar_spiner_item, R.id.abSpinnerTextView, foldersNames );
        spinner.setAdapter(adapter);
        // With an incoming list, the spinner starts on the first folder that contains the list's
        // last path; if no folder contains it, the spinner keeps its default position.
        if (getIntent().getStringArrayListExtra(SLIDE_LIST_EXTRA)!=null) {
            ArrayList<String> list = getIntent().getStringArrayListExtra(SLIDE_LIST_EXTRA);
            String lastFile = list.get(list.size()-1);
            for (int i = 0; i < picPaths.size(); i++) {
                if (picPaths.get(i).files.contains(lastFile)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
        else spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the folds field, not picPaths, so it relies on the caller having stored
                // this method's result.
                slidesAdapter.setContent(folds.get(i).getFiles());
                setButtonText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return picPaths;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty arrays leave the screen unloaded.
        if ((permissions.length == 0) ||
                (grantResults.length == 0)) {
            return;
        }

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                for (int i = 0; i < grantResults.length; i++) {
                    // Repeats the loading steps from onCreate, but only for a grant of the
                    // permission chosen there.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED && permissions[i].equals(readImagePermission)) {
                        folderRecycler.hasFixedSize();
                        folderRecycler.setLayoutManager(new GridLayoutManager(this, 3));
                        folds = getPicturePaths();
                        if (!folds.isEmpty()) {
                            slidesAdapter = new PictureFolderAdapter(folds.get(0).getFiles(), this);
                            if (getIntent().getStringArrayListExtra(SLIDE_LIST_EXTRA) != null) {
                                slidesAdapter.setSelected(getIntent().getStringArrayListExtra(SLIDE_LIST_EXTRA));
                            }
                            folderRecycler.setAdapter(slidesAdapter);
                            setButtonText();
                        }
                    }
                }
                break;


            default:
                break;
        }
    }
}
