/*
 * A conference reaction panel that lets the local user send one reaction status through the native
 * layer and shows how many participants chose each one. init() inflates the layout, wires buttons
 * to either send a status or open a per-reaction detail list, and then calls update(). update()
 * recounts every participant's reaction from the conference interlocutor list, redraws counters,
 * percentages and bars, and posts the total on the EventBus. The counter fields and currentStatus
 * are shared state: the detail header and list read them, so they show the figures from the latest
 * update().
 */
package com.vc.gui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.LeruaStatus;
import com.vc.gui.activities.Call;
import com.vc.gui.dialogs.ClearReactionsDialogFragment;
import com.vc.gui.dialogs.ShareReactionsStatisticConferenceDialog;
import com.vc.gui.logic.adapters.LsStatisticAdapter;
import com.vc.intent.EventReactionCountChanged;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.ViewUtils;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Three panels live inside one inflated layout: mainZone holds the send and the statistic zones,
 * and currentStatisticZone replaces mainZone while one reaction's participant list is open.
 */
public class ConferenceReactionView extends FrameLayout {

    public ConferenceReactionView(@NonNull Context context) {
        super(context);
        init();
    }

    public ConferenceReactionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Each call resolves the JNI manager afresh through the engine's managers instead of keeping a
     * reference.
     */
    protected JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    View statisticButton;

    View yesButton;
    View noButton;
    View handButton;
    View smileButton;
    View applauseButton;
    View doorButton;

    View clearButton;
    View dropButton;

    View reactionList;

    View statisticZone;
    View sendReactionZone;

    View yesZoneStatistic;
    View noZoneStatistic;
    View handZoneStatistic;
    View smileZoneStatistic;
    View doorZoneStatistic;
    View applauseZoneStatistic;

    /**
     * Detail panel for a single reaction; its visibility decides whether update() refreshes the
     * adapter and header.
     */
    View currentStatisticZone;


    View mainZone;


    ImageView selectedReaction;
    ImageView buttonBack;
    ImageView currentLsImage;

    TextView yesProc;
    TextView yesCount;
    TextView noProc;
    TextView noCount;
    TextView handCount;
    TextView smileCount;
    TextView doorCount;
    TextView applauseCount;
    TextView allCount;
    TextView chooseReaction;
    TextView statisticButtonText;
    TextView shareResults;

    TextView currentLsName;
    TextView currentLsStatistic;
    ListView listViewStatistic;

    /**
     * Height the detail panel snaps back to when a drag ends without net upward movement; taken
     * from mainZone when the panel opens.
     */
    int defaultStatisticSize = 0;
    /**
     * Reaction whose participants the detail list currently shows; update() uses it to rebuild
     * that list.
     */
    LeruaStatus currentStatus = LeruaStatus.LS_NONE;

    /**
     * Runs as a field initializer, before the constructor body, so it reads the interlocutor list
     * as the view is built; openCurrentStatistic replaces the list later.
     */
    LsStatisticAdapter adapter = new LsStatisticAdapter(getPeersByLs(LeruaStatus.LS_NONE));
    /**
     * Per-reaction counts filled by update(); setCurrentStatisticHeader prints them, so they are
     * only as fresh as the last update() call.
     */
    int yes;
    int no;
    int hand;
    int door;
    int smile;
    int applause;

    private void init() {
        // Passing this as the root attaches the inflated layout directly to this FrameLayout, so
        // later findViewById calls on this view find the same children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.reaction_view, this);
        mainZone = view.findViewById(R.id.main_reactions);

        currentLsName = view.findViewById(R.id.current_ls_name);
        currentLsStatistic = view.findViewById(R.id.current_ls_statistic);
        currentLsImage = view.findViewById(R.id.current_ls_image);
        buttonBack = view.findViewById(R.id.buttonBack);

        listViewStatistic = view.findViewById(R.id.current_ls_list);
        currentStatisticZone = view.findViewById(R.id.current_statistic);
        shareResults = view.findViewById(R.id.share_result);
        shareResults.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hosted by the call activity's fragment manager and added without a
                // container, so it shows as a dialog rather than inside this view.
                Call actCall = VCEngine.instance().getLastCallActivity();
                FragmentManager fragmentManager = actCall.getSupportFragmentManager();
                Fragment fragment = new ShareReactionsStatisticConferenceDialog();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(fragment, "");
                transaction.commit();
            }
        });

        statisticButtonText = view.findViewById(R.id.btn_text);
        statisticZone = view.findViewById(R.id.statistic);
        sendReactionZone = view.findViewById(R.id.sendReactions);
        reactionList = view.findViewById(R.id.reaction_list);
        chooseReaction = view.findViewById(R.id.choose_reaction);
        selectedReaction = view.findViewById(R.id.selected_reaction);
        yesProc = view.findViewById(R.id.txt_yes_count_percent);
        yesCount = view.findViewById(R.id.txt_yes_count);
        noProc = view.findViewById(R.id.txt_no_count_percent);
        noCount = view.findViewById(R.id.txt_no_count);
        handCount = view.findViewById(R.id.txt_hand);
        applauseCount = view.findViewById(R.id.txt_applause);
        doorCount = view.findViewById(R.id.txt_door);
        smileCount = view.findViewById(R.id.txt_smile);
        allCount = view.findViewById(R.id.reactions_count);
        statisticButton = view.findViewById(R.id.btn_reactions);
        statisticButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the send zone and the results zone; the button label always
                // names the zone that is not showing, so it reads as the action the next tap
                // performs.
                if (statisticZone.getVisibility() == View.GONE) {
                    statisticZone.setVisibility(View.VISIBLE);
                    sendReactionZone.setVisibility(View.GONE);
                    statisticButtonText.setText(VCEngine.appInfo().getAppCtx().getString(R.string.open_reactions));
                } else {
                    statisticZone.setVisibility(View.GONE);
                    sendReactionZone.setVisibility(View.VISIBLE);
                    statisticButtonText.setText(VCEngine.appInfo().getAppCtx().getString(R.string.poll_results));
                }

            }
        });

        yesButton = view.findViewById(R.id.yes_zone_send);
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send buttons only hand the status to the native layer; nothing on screen
                // changes here, and the panel reflects the choice once update() runs again.
                getJniManager().SetMyLStatus(LeruaStatus.LS_YES);
            }
        });

        noButton = view.findViewById(R.id.no_zone_send);
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getJniManager().SetMyLStatus(LeruaStatus.LS_NO);
            }
        });

        handButton = view.findViewById(R.id.hand_zone_send);
        handButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getJniManager().SetMyLStatus(LeruaStatus.LS_HAND);
            }
        });

        smileButton = view.findViewById(R.id.smile_zone_send);
        smileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getJniManager().SetMyLStatus(LeruaStatus.LS_LAUGH);
            }
        });

        applauseButton = view.findViewById(R.id.applause_zone_send);
        applauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getJniManager().SetMyLStatus(LeruaStatus.LS_APPLAUD);
            }
        });

        doorButton = view.findViewById(R.id.door_zone_send);
        doorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getJniManager().SetMyLStatus(LeruaStatus.LS_STEP_OUT);
            }
        });

        dropButton = view.findViewById(R.id.remove_reaction);
        dropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending LS_NONE withdraws the user's reaction, which makes update() show the
                // reaction choices again.
                getJniManager().SetMyLStatus(LeruaStatus.LS_NONE);
            }
        });

        clearButton = view.findViewById(R.id.clear_reaction);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Call actCall = VCEngine.instance().getLastCallActivity();

                FragmentManager fragmentManager = actCall.getSupportFragmentManager();
                Fragment fragment = new ClearReactionsDialogFragment();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(fragment, "");
                transaction.commit();
            }
        });

        // Leader rights are read once at construction, so clear and share stay shown or hidden as
        // they were then, even if the role changes later.
        Participant person = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
        if (person.isLeader()) {
            clearButton.setVisibility(View.VISIBLE);
            shareResults.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
            shareResults.setVisibility(View.GONE);
        }

        yesZoneStatistic = view.findViewById(R.id.yes_zone);
        yesZoneStatistic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentStatistic(LeruaStatus.LS_YES);
            }
        });

        noZoneStatistic = view.findViewById(R.id.no_zone);
        noZoneStatistic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentStatistic(LeruaStatus.LS_NO);
            }
        });

        handZoneStatistic = view.findViewById(R.id.hand_button);
        handZoneStatistic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentStatistic(LeruaStatus.LS_HAND);
            }
        });

        smileZoneStatistic = view.findViewById(R.id.smile_button);
        smileZoneStatistic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentStatistic(LeruaStatus.LS_LAUGH);
            }
        });

        applauseZoneStatistic = view.findViewById(R.id.applause_button);
        applauseZoneStatistic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentStatistic(LeruaStatus.LS_APPLAUD);
            }
        });

        // The same doorButton field is reassigned here to the statistic zone's door entry, so
        // after init it refers to that view rather than the send button.
        doorButton = view.findViewById(R.id.door_button);
        doorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentStatistic(LeruaStatus.LS_STEP_OUT);
            }
        });

        // Fills the counters and widgets immediately so the panel is not empty before the first
        // external refresh.
        update();
    }

    /**
     * Touch state shared between calls of the drag listener: startY is where the gesture began,
     * deltaY the last Y seen during a move.
     */
    int startY;
    int deltaY;

    /**
     * Rebuilds every count from scratch on each call, so calling it repeatedly never
     * double-counts. The local user's own entry also drives the send zone: with no reaction the
     * choice list is shown, otherwise the chosen icon and the drop button.
     */
    public void update() {
        applause = smile = door = hand = no = yes = 0;
        ArrayList<String> peers = MyProfile.getConferenceInterlocutors().getIdList();

        for (String peer : peers) {
            // The reaction comes from the interlocutor list as an int and is mapped to the enum;
            // LS_NONE matches no case below, so participants without a reaction add to no counter.
            LeruaStatus opponent = LeruaStatus.FromInt(MyProfile.getConferenceInterlocutors().getReaction(peer));
            if (peer.equals(MyProfile.getMyId())) {
                if (opponent.equals(LeruaStatus.LS_NONE)) {
                    chooseReaction.setText(VCEngine.appInfo().getAppCtx().getString(R.string.select_reaction));
                    reactionList.setVisibility(VISIBLE);
                    dropButton.setVisibility(GONE);
                    selectedReaction.setVisibility(GONE);
                } else {
                    chooseReaction.setText(VCEngine.appInfo().getAppCtx().getString(R.string.selected_reaction));
                    reactionList.setVisibility(GONE);
                    selectedReaction.setVisibility(VISIBLE);
                    dropButton.setVisibility(VISIBLE);
                }

                switch (opponent) {
                    case LS_NO:
                        selectedReaction.setImageDrawable(ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_no_back));
                        no++;
                        break;
                    case LS_YES:
                        selectedReaction.setImageDrawable(ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_yes_back));
                        yes++;
                        break;
                    case LS_HAND:
                        selectedReaction.setImageDrawable(ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_hand_back));
                        hand++;
                        break;
                    case LS_LAUGH:
                        selectedReaction.setImageDrawable(ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_smile_back));
                        smile++;
                        break;
                    case LS_STEP_OUT:
                        selectedReaction.setImageDrawable(ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_door_back));
                        door++;
                        break;
                    case LS_APPLAUD:
                        selectedReaction.setImageDrawable(ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_applause_back));
                        applause++;
                        break;
                }

            } else {
                switch (opponent) {
                    case LS_NO:
                        no++;
                        break;
                    case LS_YES:
                        yes++;
                        break;
                    case LS_HAND:
                        hand++;
                        break;
                    case LS_LAUGH:
                        smile++;
                        break;
                    case LS_STEP_OUT:
                        door++;
                        break;
                    case LS_APPLAUD:
                        applause++;
                        break;
                }
            }
        }

        // sum is how many participants have any reaction, not a count of reactions of one kind.
        int sum = no + yes + hand + smile + door + applause;

        // Guarding an empty list avoids integer division by zero.
        if (peers.size() == 0) {
            yesProc.setText("0%");
            noProc.setText("0%");
        } else {
            // Integer division truncates: 3 yes out of 7 participants gives 100*3/7 = 42, shown as
            // 42%, so yes and no percentages may not add up to their true share.
            yesProc.setText(100 * yes / peers.size() + "%");
            noProc.setText(100 * no / peers.size() + "%");
        }

        yesCount.setText(String.valueOf(yes));
        noCount.setText(String.valueOf(no));
        handCount.setText(String.valueOf(hand));
        doorCount.setText(String.valueOf(door));
        smileCount.setText(String.valueOf(smile));
        applauseCount.setText(String.valueOf(applause));
        // The reacted string is formatted with "sum/total", for example 4 reactions among 7
        // participants gives "4/7".
        allCount.setText(String.format(this.getContext().getString(R.string.reacted), sum + "/" + peers.size()));

        View outlineNo = findViewById(R.id.no_progress_empty);
        View outlineYes = findViewById(R.id.yes_progress_empty);

        View solidNo = findViewById(R.id.no_progress_solid);
        View solidYes = findViewById(R.id.yes_progress_solid);

        // Subscribers learn the new number of reacting participants on every update(), even when
        // it has not changed.
        EventBus.getDefault().post(new EventReactionCountChanged(sum));

        // The solid bar width is the outline width scaled by the share of participants: outline
        // 300 px, 2 of 5 voting no gives 300*2/5 = 120 px. getWidth is 0 until the outline has
        // been laid out, so a call before layout gives zero-width bars.
        ViewGroup.LayoutParams params = solidNo.getLayoutParams();

        if (peers.size() != 0) {
            params.width = outlineNo.getWidth() * no / peers.size();
            solidNo.setLayoutParams(params);
            // params is switched to the yes bar's parameters here, and the shared setLayoutParams
            // call after the if-else applies the yes width in both branches.
            params = solidYes.getLayoutParams();
            params.width = outlineYes.getWidth() * yes / peers.size();
        } else {
            params.width = 0;
            solidNo.setLayoutParams(params);
            params = solidYes.getLayoutParams();
            params.width = 0;
        }
        solidYes.setLayoutParams(params);

        // While a detail list is open it is rebuilt for currentStatus and its header redrawn, so
        // it follows reaction changes without being reopened.
        if (currentStatisticZone.getVisibility() == View.VISIBLE) {
            adapter.setList(getPeersByLs(currentStatus));
            setCurrentStatisticHeader(currentStatus);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The back listener is set again on every open; each call replaces the previous one.
     */
    private void openCurrentStatistic(LeruaStatus status) {
        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openReactionStatisticZone();
            }
        });

        currentStatus = status;
        mainZone.setVisibility(GONE);
        // The height is read right after setting GONE, which still returns the last laid-out
        // height because the layout pass has not run yet; the detail panel is then sized to match
        // mainZone.
        defaultStatisticSize = mainZone.getHeight();
        ViewGroup.LayoutParams params = currentStatisticZone.getLayoutParams();
        params.height = mainZone.getHeight();
        currentStatisticZone.setLayoutParams(params);
        currentStatisticZone.setVisibility(VISIBLE);

        // Dragging resizes the panel; on release it expands to full screen if dragged up, otherwise snaps back
        currentStatisticZone.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View view, MotionEvent event) {
                // Raw screen coordinates are used because the panel's own height, and so its
                // position, changes while it is dragged.
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Both markers start at the touch point: startY decides the direction on
                        // release, deltaY tracks each move step.
                        startY = Y;
                        deltaY = Y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only the net direction matters: any release above the start point
                        // expands to the full real display height, any other release returns to
                        // the saved size.
                        if (Y < startY) {
                            DisplayMetrics metrics = new android.util.DisplayMetrics();
                            WindowManager windowManager = (WindowManager) VCEngine.appInfo().getAppCtx().getSystemService(
                                    Context.WINDOW_SERVICE);
                            Display display = windowManager.getDefaultDisplay();
                            // getRealMetrics includes the areas of system bars, so the expanded
                            // panel targets the full physical height.
                            display.getRealMetrics(metrics);
                            ViewUtils.heightAnimationUpDown(currentStatisticZone, metrics.heightPixels);
                        } else {
                            ViewUtils.heightAnimationUpDown(currentStatisticZone, defaultStatisticSize);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        // Moving the finger up lowers Y and grows the panel: last Y 800, new Y 780
                        // adds 20 px to the height.
                        layoutParams.height += deltaY - Y;
                        deltaY = Y;
                        view.setLayoutParams(layoutParams);
                        break;
                }
                // Returning true consumes every event so the panel keeps receiving MOVE and UP for
                // the whole gesture.
                return true;
            }
        });
        // The list must be filled before the header, and the header reads counters from the last
        // update().
        adapter.setList(getPeersByLs(status));
        listViewStatistic.setAdapter(adapter);
        setCurrentStatisticHeader(status);
    }

    /**
     * Public so the figures can be redrawn for the reaction currently displayed; each branch shows
     * the matching counter over the total number of participants, for example "2/7". LS_NONE has
     * no branch and leaves the header unchanged.
     */
    public void setCurrentStatisticHeader(LeruaStatus status) {
        ArrayList<String> peers = MyProfile.getConferenceInterlocutors().getIdList();
        switch (status) {
            case LS_NO:
                currentLsImage.setImageDrawable(VectorDrawableCompat.create(VCEngine.appInfo().getAppCtx().getResources(), R.drawable.ic_ls_no, null));
                currentLsStatistic.setText(no + "/" + peers.size());
                currentLsName.setText(VCEngine.appInfo().getAppCtx().getString(R.string.reactions_no));
                break;
            case LS_YES:
                currentLsImage.setImageDrawable(VectorDrawableCompat.create(VCEngine.appInfo().getAppCtx().getResources(), R.drawable.ic_ls_yes, null));
                currentLsStatistic.setText(yes + "/" + peers.size());
                currentLsName.setText(VCEngine.appInfo().getAppCtx().getString(R.string.reactions_yes));
                break;
            case LS_HAND:
                currentLsImage.setImageDrawable(VectorDrawableCompat.create(VCEngine.appInfo().getAppCtx().getResources(), R.drawable.ic_ls_hand, null));
                currentLsStatistic.setText(hand + "/" + peers.size());
                currentLsName.setText(VCEngine.appInfo().getAppCtx().getString(R.string.reactions_hand));
                break;
            case LS_LAUGH:
                currentLsImage.setImageDrawable(VectorDrawableCompat.create(VCEngine.appInfo().getAppCtx().getResources(), R.drawable.ic_ls_smile, null));
                currentLsStatistic.setText(smile + "/" + peers.size());
                currentLsName.setText(VCEngine.appInfo().getAppCtx().getString(R.string.reactions_laugh));
                break;
            case LS_STEP_OUT:
                currentLsImage.setImageDrawable(VectorDrawableCompat.create(VCEngine.appInfo().getAppCtx().getResources(), R.drawable.ic_ls_exit, null));
                currentLsStatistic.setText(door + "/" + peers.size());
                currentLsName.setText(VCEngine.appInfo().getAppCtx().getString(R.string.reactions_step_out));
                break;
            case LS_APPLAUD:
                currentLsImage.setImageDrawable(VectorDrawableCompat.create(VCEngine.appInfo().getAppCtx().getResources(), R.drawable.ic_ls_applause, null));
                currentLsStatistic.setText(applause + "/" + peers.size());
                currentLsName.setText(VCEngine.appInfo().getAppCtx().getString(R.string.reactions_applaud));
                break;
        }
    }

    /**
     * Reads reactions live from the interlocutor list rather than from the counters, and keeps the
     * list's order. A new list is returned on each call, so the adapter never shares the source
     * list; with LS_NONE it returns participants who have not reacted.
     */
    public ArrayList<String> getPeersByLs(LeruaStatus status) {
        ArrayList<String> peers = MyProfile.getConferenceInterlocutors().getIdList();
        ArrayList<String> idList = new ArrayList<>();
        for (String peer : peers) {
            LeruaStatus opponent = LeruaStatus.FromInt(MyProfile.getConferenceInterlocutors().getReaction(peer));
            if (opponent.equals(status)) {
                idList.add(peer);
            }
        }
        return idList;
    }

    /**
     * Restores the main panel with the send zone; the statistic button label is not changed here.
     */
    public void openSendReactionZone() {
        currentStatisticZone.setVisibility(GONE);
        mainZone.setVisibility(VISIBLE);
        statisticZone.setVisibility(GONE);
        sendReactionZone.setVisibility(VISIBLE);
    }

    /**
     * Back target of the detail panel: returns to the main panel with the results zone showing.
     */
    public void openReactionStatisticZone() {
        currentStatisticZone.setVisibility(GONE);
        mainZone.setVisibility(VISIBLE);
        statisticZone.setVisibility(VISIBLE);
        sendReactionZone.setVisibility(GONE);
    }
}
