/*
 * Draws a transparent window over the conference render area for each participant cell and shows
 * emoji-style reactions on those windows. Layout and reaction data arrive as EventBus events
 * handled on the main thread. EventGfxLayout rebuilds every window from the layout cells.
 * EventUserCellChanged replaces the window for one peer. Each window is recorded in
 * conferencePeerVideoScreens, so hide, show and clear can reach it later. The fragment registers
 * with the sticky bus and GFXStateController in onCreateView and leaves both in onDestroy. It also
 * relays page counts as dot events, shows an empty-page message for VAD page states, and opens a
 * contact menu on long tap.
 */
package com.vc.gui.fragments;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.enums.CallVideoMode;
import com.vc.data.enums.LeruaStatus;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.views.AvatarView;
import com.vc.gui.views.opengl.GFXStateController;
import com.vc.intent.EventConferenceLongTap;
import com.vc.intent.EventDeviceStatusChangedConference;
import com.vc.intent.EventDismissDialog;
import com.vc.intent.EventDotsCountChanged;
import com.vc.intent.EventDotsSelectedChanged;
import com.vc.intent.EventGfxLayout;
import com.vc.intent.EventHideShowRender;
import com.vc.intent.EventPageUpdate;
import com.vc.intent.EventReactionArrivedOff;
import com.vc.intent.EventUpdatePeerList;
import com.vc.intent.EventUserCellChanged;
import com.vc.intent.EventVADPageStateChanged;
import com.vc.intent.EventVideoModeChange;
import com.vc.intent.SurfaceLoadedEvent;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.GfxLayout;
import com.vc.jnilib.data.GfxUserCell;
import com.vc.model.VCEngine;
import com.vc.utils.ConferencePeerVideoScreen;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.ViewUtils;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ConferencePageFragment extends Fragment implements GFXStateController.GFXStateCallback {

    private static final int REACTION_TIME = 1000;
    private static final int PADDING_TOP_DP = 5;
    private static final int PADDING_BOTTOM_DP = 40;

    /**
     * Field initializers have already run here, so the window list and handler exist, but
     * currentPeerDialog has not been set by any long tap yet.
     */
    public ConferencePageFragment()
    {
        updateUsers();
    }

    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // No parent is passed, so layout_* attributes on the root of the inflated XML are not
        // applied.
        View view = inflater.inflate(R.layout.conference_page_layout, null);

        // A retained instance keeps conferencePeerVideoScreens and the other fields across
        // configuration changes instead of rebuilding them.
        setRetainInstance(true);

        vgCamera = (RelativeLayout)view.findViewById(R.id.screen);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        // -1 is RelativeLayout.TRUE, so the empty-page placeholder is centred inside vgCamera
        // whenever it is added.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        emptyInVoice = getLayoutInflater().inflate(R.layout.empty_invoice_list_view, null);

        emptyInVoice.setLayoutParams(layoutParams);
        emptyTextView = emptyInVoice.findViewById(R.id.empty_text);

        if (!ConfigurationHelper.isAndroidTvMode()) {
            Resources r = getResources();
            float density = r.getDisplayMetrics().density;

            // Converts dp to px with rounding to nearest. At density 2.0 the top becomes 10 px and
            // the bottom 80 px. At density 1.5 the top becomes 8 px (7.5 + 0.5) and the bottom 60
            // px.
            int paddingTopPx = (int)(PADDING_TOP_DP * density + 0.5f);
            int paddingBottomPx = (int) (PADDING_BOTTOM_DP * density + 0.5f);
            vgCamera.setPadding(0, paddingTopPx, 0, paddingBottomPx);
        }
        // Makes OnRenderReady reach this fragment so vgCamera follows the renderer's readiness;
        // onDestroy undoes this.
        GFXStateController.Get().Register(this);

        // The guard prevents a second registration when the retained fragment creates its view
        // again. Sticky registration delivers the last posted sticky events, such as the current
        // layout, right away.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().registerSticky(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {

        GFXStateController.Get().Unregister(this);

        if (EventBus.getDefault().isRegistered(this)) {
            // This clears every sticky event on the default bus, not only the ones this fragment
            // handles.
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().unregister(this);

        }

        super.onDestroy();
    }

    private JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    public IConferenceManager getConferenceManager() {
        return VCEngine.getManagers().getAppLogic().getConferenceManager();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Windows hidden here become visible again only when an EventHideShowRender with hide
        // false arrives.
        setRendererVisibilityGone();
    }

    /**
     * Closes the contact menu opened by a long tap once its peer is marked as not in the
     * conference. It also clears currentPeerDialog so the dismissal is posted only once.
     */
    public void updateUsers() {
        PeerConference curPeerDialog = MyProfile.getConferenceInterlocutors().findPeerById(currentPeerDialog);
        if (curPeerDialog != null && !currentPeerDialog.isEmpty() && curPeerDialog.prNotInConference) {
            currentPeerDialog = "";
            EventBus.getDefault().post(new EventDismissDialog());
        }
    }

    /**
     * Builds one overlay window sized to the cell rect and records it. Peers unknown to the
     * interlocutor list get no window. On phones a negative top is clamped to 0, so a rect with
     * top -20 is drawn at y 0. On TV the raw top is kept. The reaction image is set to half the
     * cell size after the first layout pass. The listener removes itself first so this resizing
     * runs once.
     */
    public void addRendererRect(Rect rect, String peerId){
        PeerConference peer = MyProfile.getConferenceInterlocutors().findPeerById(peerId);
        if (peer == null)
            return;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        View view = getLayoutInflater().inflate(R.layout.view_transparent_video_window, null );
        view.setLayoutParams(params);
        float y = Math.max(rect.top, 0);
        if(ConfigurationHelper.isAndroidTvMode())
            y = rect.top;
        view.setX(rect.left);
        view.setY(y);

        ImageView imageView = (ImageView) view.findViewById(R.id.reaction_image);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.width = rect.width() / 2;
                params.height = rect.height() / 2;
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                imageView.setLayoutParams(params);
            }
        });

        vgCamera.addView(view);

        // The window width passed here is rect.width(), taken from params.
        ConferencePeerVideoScreen peerVideoScreen = new ConferencePeerVideoScreen(peer, view, params.width);
        conferencePeerVideoScreens.add(peerVideoScreen);
    }

    void setRendererVisibilityVisible() {
        for (int i = 0; i < conferencePeerVideoScreens.size(); i++) {
            conferencePeerVideoScreens.get(i).getView().setVisibility(View.VISIBLE);
        }
    }

    void setRendererVisibilityGone() {
        for (int i = 0; i < conferencePeerVideoScreens.size(); i++) {
            conferencePeerVideoScreens.get(i).getView().setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(EventUpdatePeerList evtPeerList) {
        updateUsers();
    }


    ///////////////////////////////////////////////
    // GFXStateCallback
    ///////////////////////////////////////////////

    @Override
    public String GetListenerName() {
        // The simple class name identifies this listener to GFXStateController.
        return this.getClass().getSimpleName();
    }

    @Override
    public void OnRenderAndCameraReady(boolean ready) {
    }

    @Override
    public void OnRenderReady(boolean ready)
    {
        // vgCamera is null until onCreateView, so a callback that arrives earlier is ignored.
        if (vgCamera != null) {
            vgCamera.setVisibility(ready ? View.VISIBLE : View.GONE);
        }
    }

    public void onEventMainThread(EventPageUpdate event) {
        // On non-VAD pages, negative page counts and indices are clamped to 0, so pageCount -1
        // becomes 0 dots. On VAD pages the values are passed on raw. contentPageCount is never
        // clamped.
        if (event.vadPage <= 0) {
            EventBus.getDefault().post(new EventDotsCountChanged(Math.max(event.pageCount, 0), event.contentPageCount));
            EventBus.getDefault().post(new EventDotsSelectedChanged(Math.max(event.currentPage, 0)));
        } else {
            EventBus.getDefault().post(new EventDotsCountChanged(event.pageCount, event.contentPageCount));
            EventBus.getDefault().post(new EventDotsSelectedChanged(event.currentPage));
        }

    }

    public void onEventMainThread(SurfaceLoadedEvent e) {
        updateUsers();
    }

    public void onEventMainThread(EventConferenceLongTap e) {
        // Remembered so that updateUsers can dismiss this menu if the peer leaves the conference.
        currentPeerDialog = e.PeerId;
        Bundle arg = new Bundle();
        arg.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA, e.PeerId);
        MenuBottomFragment.showMenuDialog(getActivity(), MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID, arg, false);
    }

    public void onEventMainThread(EventDeviceStatusChangedConference e) {
        updateUsers();
        // Removing the sticky copy stops it being delivered again on a later sticky registration.
        EventBus.getDefault().removeStickyEvent(e);
    }

    /**
     * Replaces the window of the peer whose cell changed. The loop breaks right after the removal,
     * so the list is not modified while iteration continues. If no window matched, a new one is
     * simply added. addRendererRect may still add nothing when the peer is unknown.
     */
    public void onEventMainThread(EventUserCellChanged e) {
        for (ConferencePeerVideoScreen conferencePeerVideoScreen : conferencePeerVideoScreens) {
            if (conferencePeerVideoScreen.getPeerId().equals(e.Cell.Id))
            {
                conferencePeerVideoScreens.remove(conferencePeerVideoScreen);
                vgCamera.removeView(conferencePeerVideoScreen.getView());
                break;
            }
        }
        addRendererRect(e.Cell.UIZone, e.Cell.Id);
    }

    /**
     * A reaction on a peer that has a window fades that window's background in over 1000 ms. After
     * 1000 ms it fades back and shows the status image. After another 1000 ms it blanks the image.
     * A peer without a window instead gets a small avatar bubble at the bottom-end corner,
     * animated after layout and removed after 11000 ms. LS_NONE does nothing in either case.
     */
    public void onEventMainThread(EventReactionArrivedOff e) {
        screen = null;
        for (ConferencePeerVideoScreen conferencePeerVideoScreen : conferencePeerVideoScreens) {
            if (conferencePeerVideoScreen.getPeerId().equals(e.peerId))
            {
                screen = conferencePeerVideoScreen;
                break;
            }
        }

        // The delayed lambdas need an effectively final local. The copy also keeps them bound to
        // this window if a later reaction reassigns the screen field.
        ConferencePeerVideoScreen finalScreen = screen;
        if (screen != null && e.status != LeruaStatus.LS_NONE) {

            Drawable[] layers = new Drawable[2];
            layers[0] = AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.background_full_transparent);
            layers[1] = AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.background_half_transparent);

            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
            finalScreen.getView().findViewById(R.id.c).setBackground(transitionDrawable);
            transitionDrawable.startTransition(REACTION_TIME);

            handler.postDelayed(() -> {
                transitionDrawable.reverseTransition(REACTION_TIME);
                ((ImageView)finalScreen.getView().findViewById(R.id.reaction_image)).setImageDrawable(VCEngine.appInfo().getGuiHelper().getLeruaStatusDrawable(e.status));
                handler.postDelayed(() -> {
                    ((ImageView)finalScreen.getView().findViewById(R.id.reaction_image)).setImageDrawable(
                            AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.background_full_transparent));
                }, REACTION_TIME);

            }, REACTION_TIME);


        } else if (screen == null && e.status != LeruaStatus.LS_NONE) {
            View view = getLayoutInflater().inflate(R.layout.conference_reation_avatarview, null);
            // The bubble is a square whose side is the list item height dimension.
            float params = VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.list_item_height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)params, (int)params);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
            view.setLayoutParams(layoutParams);
            AvatarView avatarView = (AvatarView) view.findViewById(R.id.avatar);
            avatarView.setPeerId(e.peerId, avatarView.getWidth(), new AvatarView.AvatarType[]{AvatarView.AvatarType.PEER});
            ImageView imageView = (ImageView) view.findViewById(R.id.reaction);
            imageView.setImageDrawable(VCEngine.appInfo().getGuiHelper().getLeruaStatusDrawable(e.status));
            vgCamera.addView(view);

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Starting the animation only after the first layout pass lets it work with
                    // the bubble's measured size.
                    ViewUtils.reactionAnim(view);
                    handler.postDelayed(() -> vgCamera.removeView(view), 11000);
                }
            });
        }
    }

    public void onEventMainThread(EventHideShowRender e) {
        if (e.hide) {
            setRendererVisibilityGone();
        }
        else {
            setRendererVisibilityVisible();
        }
    }


    /**
     * Holds one entry for each window added by addRendererRect, in insertion order. Every view in
     * it is a child of vgCamera.
     */
    private final  ArrayList<ConferencePeerVideoScreen>	conferencePeerVideoScreens = new ArrayList<>();

    /**
     * A null layout only clears the windows. Otherwise each cell yields one window, subject to the
     * unknown-peer skip in addRendererRect.
     */
    void createRects(GfxLayout layout) {
        clearRenderRects();

        if (layout != null) {
            GfxUserCell[] userCells = layout.GetCells();

            for (GfxUserCell cell : userCells) {
                addRendererRect(cell.UIZone, cell.Id);
            }
        }

    }

    void clearRenderRects() {
        for (ConferencePeerVideoScreen conferencePeerVideoScreen : conferencePeerVideoScreens) {
            vgCamera.removeView(conferencePeerVideoScreen.getView());
        }

        conferencePeerVideoScreens.clear();
    }

    /**
     * Holds the peer id of the open contact menu, or an empty string after updateUsers dismisses
     * it.
     */
    private String currentPeerDialog;
    private View emptyInVoice = null;
    private RelativeLayout vgCamera;
    private TextView emptyTextView;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment; the reaction
     * timers post their steps through it.
     */
    public Handler handler = new Handler();
    ConferencePeerVideoScreen screen = null;

    /**
     * Maps VAD page states 1 to 4 to their empty-page messages; any other value falls back to
     * no_participants.
     */
    private @StringRes int getEmptyStringId(int emptyCase){
        @StringRes int result = R.string.no_participants;
        switch (emptyCase) {
            case 1:
                result = R.string.no_participants;
                break;
            case 2:
                result = R.string.no_sharing_video;
                break;
            case 3:
                result = R.string.no_one_on_podium;
                break;
            case 4:
                result = R.string.no_others_on_podium;
                break;
        }
        return result;
    }

    public void onEventMainThread(EventVADPageStateChanged event) {
        if(event.state != 0) {
            // Removing before adding stops addView from failing when the placeholder already has
            // vgCamera as its parent.
            vgCamera.removeView(emptyInVoice);
            vgCamera.addView(emptyInVoice);
            emptyTextView.setText(getEmptyStringId(event.state));
        }
        else {
            vgCamera.removeView(emptyInVoice);
        }
        // The sticky copy is dropped so an old page state is not replayed on re-registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEventMainThread(EventGfxLayout gfxLayoutEvent) {
        // This repeats the placeholder logic of EventVADPageStateChanged using the state carried
        // in the layout. A null layout removes the placeholder and clears all windows.
        if(gfxLayoutEvent.GetLayout() != null && gfxLayoutEvent.GetLayout().GetVADPageState() != 0) {
            vgCamera.removeView(emptyInVoice);
            vgCamera.addView(emptyInVoice);
            emptyTextView.setText(getEmptyStringId(gfxLayoutEvent.GetLayout().GetVADPageState()));
        }
        else {
            vgCamera.removeView(emptyInVoice);
        }
        createRects(gfxLayoutEvent.GetLayout());
    }

    public void onEventMainThread(EventVideoModeChange videoModeEvent) {
        CallVideoMode videoMode = videoModeEvent.toMode;
        // VIDEO_ZOOM zooms the user in the native engine; every other mode unzooms.
        zoomPeerVideoScreen(videoMode == CallVideoMode.VIDEO_ZOOM);
    }

    public void zoomPeerVideoScreen(boolean bZoom) {
        if (bZoom)
            getJniManager().ZoomUser();
        else
            getJniManager().UnzoomUser();
    }

}
