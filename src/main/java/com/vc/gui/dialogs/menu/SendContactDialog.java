/*
 * Bottom sheet that shows one contact before it is sent, with the peer's avatar, display name and
 * normalized peer id, plus a send button. The peer travels in the fragment arguments and is read
 * back in onCreate. The send listener is a plain field, set through setClickListener and attached
 * only in onCreateView. So it must be set before the view is created, and it is not kept when the
 * fragment is recreated. The sheet is limited to 213 dp and cannot be dragged or swiped away.
 */
package com.vc.gui.dialogs.menu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.SendSelectedView;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

public class SendContactDialog extends BottomSheetDialogFragment implements ThemeChangeListener, SendSelectedView {

    private PeerDescription peer;
    private AvatarView avatarView;
    private TextView tvName;
    private TextView tvEmail;

    private View btnSend;
    private View.OnClickListener clickListener;

    private static final String ARG_PEER = "peer";

    /**
     * The peer is kept in the fragment arguments, so a recreated sheet shows it again. It must be
     * non-null, because onCreateView reads it without checks.
     */
    public static SendContactDialog getInstance(PeerDescription peerDescription) {
        SendContactDialog dialog = new SendContactDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PEER, peerDescription);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public SendContactDialog() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the sheet was created without getInstance and so has no
        // arguments.
        setPeer(requireArguments().getParcelable(ARG_PEER));
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AttachFragmentStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Peek and max height are both 213 dp converted to pixels, so the collapsed sheet already
        // shows its full allowed height.
        dialog.getBehavior().setMaxHeight(MeasurementsHelper.dpToPx(213));
        dialog.getBehavior().setPeekHeight(MeasurementsHelper.dpToPx(213));
        dialog.getBehavior().setHideable(false);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setFitToContents(true);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_send_dialog_layout, container, false);
        avatarView = view.findViewById(R.id.avatar);
        tvName = view.findViewById(R.id.tv_name);
        tvEmail = view.findViewById(R.id.tv_email);
        btnSend = view.findViewById(R.id.btn_send);

        // The normalized peer id feeds both the avatar and the second text line.
        avatarView.setPeerId(peer.getNormalizedPeerId());
        tvName.setText(peer.getDisplayName());
        tvEmail.setText(peer.getNormalizedPeerId());

        // A listener set after this point is never attached, and without one the button does
        // nothing.
        if (clickListener != null){
            btnSend.setOnClickListener(clickListener);
        }
        return view;
    }

    private void setPeer(PeerDescription peer) {
        this.peer = peer;
    }

    @Override
    public void showCount(int count) {
        // Not used
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
    }

    @Override
    public void changeThemeIfNeed() {
        ThemeChangeListener.super.changeThemeIfNeed();
    }
}
