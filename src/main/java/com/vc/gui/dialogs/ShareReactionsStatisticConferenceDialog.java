/*
 * Builds a text summary of how conference participants reacted and lets the user either share it
 * through the system share sheet or open the current call's chat with it. generateStatisticMessage
 * sorts each interlocutor id into one of seven per-reaction list fields, then formats counts and
 * integer percentages, and appends numbered name lists unless the anonymous switch is on. The
 * lists are fields and are only ever added to during generation, so they must be emptied between
 * runs or ids would be counted twice; clearLists runs on dismiss and on the share and null-chat
 * paths. For chat, the text is parked in the static message field, which getChatMessage hands out
 * once.
 */
package com.vc.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.app.App;
import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.LeruaStatus;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.ArrayList;

public class ShareReactionsStatisticConferenceDialog extends DialogFragment implements ThemeChangeListener {
    private static final String TAG = ShareReactionsStatisticConferenceDialog.class.getSimpleName();
    private InputMethodManager mInputMethodManager;
    private TextView cancelTxt;
    private TextView moreTxt;
    private TextView sendToChatTxt;
    private Switch anonymousSwitch;
    /**
     * Static, so it outlives this dialog instance; it holds the send-to-chat text until
     * getChatMessage reads and resets it.
     */
    public static String message = "";
    /**
     * Reaction buckets filled by generateStatisticMessage, each keeping ids in the order they
     * appear in the interlocutor id list.
     */
    private ArrayList<String> yesList = new ArrayList<>();
    private ArrayList<String> noList = new ArrayList<>();
    private ArrayList<String> smileList = new ArrayList<>();
    private ArrayList<String> applaudList = new ArrayList<>();
    private ArrayList<String> doorList = new ArrayList<>();
    private ArrayList<String> handList = new ArrayList<>();
    private ArrayList<String> notRespondList = new ArrayList<>();

    public static ShareReactionsStatisticConferenceDialog newInstance() {
        return new ShareReactionsStatisticConferenceDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        View view = initDialogView(activity);

        // Kept in a field so onDismiss can hide the soft keyboard after the dialog closes.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing here covers the send-to-chat path, which dismisses without clearing the lists
        // itself.
        clearLists();
        // The catch absorbs the NullPointerException raised when the activity, its window or the
        // input manager is not available at dismiss time.
        try {
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        } catch (NullPointerException ignored) {
        }
    }

    private View initDialogView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_reactions_statistic_dialog, null);

        cancelTxt = view.findViewById(R.id.negativeButton);
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        moreTxt = view.findViewById(R.id.more_txt);
        moreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND wrapped in a chooser with no title, so the user picks
                // the receiving app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, generateStatisticMessage());
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
                // The lists are cleared before dismissing; onDismiss clears them again, which does
                // nothing on empty lists.
                clearLists();
                dismiss();
            }
        });

        sendToChatTxt = view.findViewById(R.id.chat_conference_txt);
        sendToChatTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored before the chat page is looked up, so it stays in message
                // even when the null branch below returns early.
                message = generateStatisticMessage();

                ChatPage mChatPage = ChatManagerHelper.getChatPageForCurrentCall();
                if (mChatPage == null) {
                    AppLogger.w(TAG, "ChatPage is null");
                    clearLists();
                    return;
                }

                // Starts the chat activity type from the last call activity;
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running chat activity forward
                // instead of stacking a new one.
                Intent intent = new Intent(VCEngine.instance().getLastCallActivity(), App.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
                intent.putExtra("CHAT", mChatPage);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                dismiss();
            }
        });

        anonymousSwitch = view.findViewById(R.id.anonymous_switch);

        return view;
    }

    private String generateStatisticMessage() {
        String message = "";
        // reacted starts at the full participant count and drops by one for each id that falls
        // into the default branch.
        ArrayList<String> idList = MyProfile.getConferenceInterlocutors().getIdList();
        int reacted = idList.size();
        for (String id : idList) {
            // Any status other than the six listed, including no reaction at all, lands in
            // notRespondList.
            switch (LeruaStatus.FromInt(MyProfile.getConferenceInterlocutors().getReaction(id))) {
                case LS_NO: {
                    noList.add(id);
                    break;
                }
                case LS_YES: {
                    yesList.add(id);
                    break;
                }
                case LS_HAND: {
                    handList.add(id);
                    break;
                }
                case LS_LAUGH: {
                    smileList.add(id);
                    break;
                }
                case LS_STEP_OUT: {
                    doorList.add(id);
                    break;
                }
                case LS_APPLAUD: {
                    applaudList.add(id);
                    break;
                }
                default: {
                    notRespondList.add(id);
                    reacted--;
                    break;
                }
            }
        }


        // Example: 5 participants with 2 non-responders give the format arguments "3" and "5"
        // followed by three newlines.
        message += getString(R.string.reacted_statistic, reacted + "", idList.size() + "\n\n\n");
        message += getString(R.string.results_statistic) + "\n";
        // Returning here on an empty id list keeps the percentage divisions below from dividing by
        // zero.
        if (idList.isEmpty()) {
            return message;
        }

        // Integer division truncates, so 1 of 3 gives 33 and the seven percentages together can
        // sum to less than 100.
        int procent = 100 * yesList.size() / idList.size();
        message += getString(R.string.results_yes, procent + "" + "% (" + yesList.size() + ")\n");
        procent = 100 * noList.size() / idList.size();
        message += getString(R.string.results_no, procent + "" + "% (" + noList.size() + ")\n");
        procent = 100 * applaudList.size() / idList.size();
        message += getString(R.string.results_applaud, procent + "" + "% (" + applaudList.size() + ")\n");
        procent = 100 * handList.size() / idList.size();
        message += getString(R.string.results_hand, procent + "" + "% (" + handList.size() + ")\n");
        procent = 100 * smileList.size() / idList.size();
        message += getString(R.string.results_smile, procent + "" + "% (" + smileList.size() + ")\n");
        procent = 100 * doorList.size() / idList.size();
        message += getString(R.string.results_door, procent + "" + "% (" + doorList.size() + ")\n");
        procent = 100 * notRespondList.size() / idList.size();
        message += getString(R.string.results_not_respond, procent + "" + "% (" + notRespondList.size() + ")\n");

        // With the anonymous switch on, only the totals are returned and no display names are
        // added.
        if (anonymousSwitch.isChecked()) {

            return message;
        }
        message += "\n\n\n";

        // Each reaction below gets its header line only when its list is non-empty, followed by
        // its members numbered from 1 by display name; empty lists add nothing.
        message += getString(R.string.results_peer_reactions) + "\n";

        if (yesList.size() > 0) {
            procent = 100 * yesList.size() / idList.size();
            message += getString(R.string.results_yes, procent + "" + "% (" + yesList.size() + ")\n");
        }
        for (int i = 0; i < yesList.size(); i++) {
            message += (i + 1) + ". " + LibUtils.getInstance().getDisplayName(yesList.get(i)) + "\n";
        }

        if (noList.size() > 0) {
            procent = 100 * noList.size() / idList.size();
            message += getString(R.string.results_no, procent + "" + "% (" + noList.size() + ")\n");
        }
        for (int i = 0; i < noList.size(); i++) {
            message += (i + 1) + ". " + LibUtils.getInstance().getDisplayName(noList.get(i)) + "\n";
        }

        if (applaudList.size() > 0) {
            procent = 100 * applaudList.size() / idList.size();
            message += getString(R.string.results_applaud, procent + "" + "% (" + applaudList.size() + ")\n");
        }
        for (int i = 0; i < applaudList.size(); i++) {
            message += (i + 1) + ". " + LibUtils.getInstance().getDisplayName(applaudList.get(i)) + "\n";
        }

        if (handList.size() > 0) {
            procent = 100 * handList.size() / idList.size();
            message += getString(R.string.results_hand, procent + "" + "% (" + handList.size() + ")\n");
        }
        for (int i = 0; i < handList.size(); i++) {
            message += (i + 1) + ". " + LibUtils.getInstance().getDisplayName(handList.get(i)) + "\n";
        }

        if (smileList.size() > 0) {
            procent = 100 * smileList.size() / idList.size();
            message += getString(R.string.results_smile, procent + "" + "% (" + smileList.size() + ")\n");
        }
        for (int i = 0; i < smileList.size(); i++) {
            message += (i + 1) + ". " + LibUtils.getInstance().getDisplayName(smileList.get(i)) + "\n";
        }

        if (doorList.size() > 0) {
            procent = 100 * doorList.size() / idList.size();
            message += getString(R.string.results_door, procent + "" + "% (" + doorList.size() + ")\n");
        }
        for (int i = 0; i < doorList.size(); i++) {
            message += (i + 1) + ". " + LibUtils.getInstance().getDisplayName(doorList.get(i)) + "\n";
        }

        if (notRespondList.size() > 0) {
            procent = 100 * notRespondList.size() / idList.size();
            message += getString(R.string.results_not_respond, procent + "" + "% (" + notRespondList.size() + ")\n");
        }
        for (int i = 0; i < notRespondList.size(); i++) {
            message += (i + 1) + ". " + LibUtils.getInstance().getDisplayName(notRespondList.get(i)) + "\n";
        }

        return message;
    }

    /**
     * Empties all seven buckets so the next generateStatisticMessage call starts from zero counts.
     */
    private void clearLists() {
        yesList.clear();
        noList.clear();
        smileList.clear();
        applaudList.clear();
        doorList.clear();
        handList.clear();
        notRespondList.clear();
    }

    /**
     * Returns the stored chat text once and resets it, so a second call returns an empty string
     * until the send-to-chat button stores new text.
     */
    public static String getChatMessage() {
        String res = message;
        message = "";
        return res;
    }

}
