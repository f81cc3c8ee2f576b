/*
 * Asks for a slideshow name before starting it, with the slide count shown in the title. The count
 * travels in the fragment arguments and is read back in onCreateDialog, so it is available even
 * when the framework rebuilds the fragment through the empty constructor. Both buttons hide the
 * keyboard, dismiss, and then post an EventBus event: cancel posts EventGoToSelectSlides, and
 * start posts EventStartSlideshow carrying the typed name.
 */
package com.vc.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.intent.EventGoToSelectSlides;
import com.vc.intent.EventStartSlideshow;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class SlideShowNameDialogFragment extends DialogFragment implements ThemeChangeListener {
    private EditText slideshowNameEdt;
    private View startButton;
    private View cancelButton;
    private TextView title;
    /**
     * Stays 0 until onCreateDialog reads it from the arguments.
     */
    private int slideCount = 0;
    private static final String ARG_SLIDE_COUNT = "slideCount";

    public static SlideShowNameDialogFragment newInstance(int slideCount) {
        return new SlideShowNameDialogFragment(slideCount);
    }

    /**
     * The public no-argument constructor lets the fragment framework recreate this dialog; the
     * count then comes from the saved arguments.
     */
    public SlideShowNameDialogFragment() {
    }

    /**
     * The count is put in the arguments bundle rather than a field so that it is restored along
     * with the fragment.
     */
    public SlideShowNameDialogFragment(int slideCount) {
        Bundle args = new Bundle();
        args.putInt(ARG_SLIDE_COUNT, slideCount);
        setArguments(args);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to 0 when the arguments carry no count.
        slideCount = requireArguments().getInt(ARG_SLIDE_COUNT, 0);
        FragmentActivity activity = getActivity();

        View view = initDialogView(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private View initDialogView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.slideshow_name_dialog, null);

        slideshowNameEdt = (EditText) view.findViewById(R.id.slideshow_name_edt);
        title = view.findViewById(R.id.title);
        // slideCount both selects the plural form of the slides string and fills in its number.
        title.setText(getString(R.string.start_slideshow) + " (" + getResources().getQuantityString(R.plurals.slides, slideCount, slideCount) + ")");
        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing, while this view still has a window
                // token to pass.
                hideKeyboard(v, v.getContext());
                SlideShowNameDialogFragment.this.dismiss();
                EventBus.getDefault().post(new EventGoToSelectSlides());
            }
        });
        startButton = view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v, v.getContext());
                SlideShowNameDialogFragment.this.dismiss();
                // The name is read at click time; an untouched field yields an empty string in the
                // event.
                EventBus.getDefault().post(new EventStartSlideshow(slideshowNameEdt.getText().toString()));
            }
        });
        return view;
    }

    /**
     * Does nothing for a null view; otherwise hides the soft keyboard attached to the view's
     * window.
     */
    private void hideKeyboard(View v, Context context) {
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
