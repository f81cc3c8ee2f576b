/*
 * Base fragment for social-network sign-in. Its grid adapter turns the profile's social-network
 * list into icon buttons, and a click on any button starts that network's login. Clicks are held
 * back twice: by a shared 500 ms timestamp check and by a ButtonsBlocker built with the same 500
 * ms value. onStart notifies one registered start listener. register opens the registration
 * activity only when a register URL property is saved, and shows a toast otherwise.
 */
package com.vc.gui.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vc.data.SocialSettings;
import com.vc.data.WebIcon;
import com.vc.data.contacts.MyProfile;
import com.vc.interfaces.observer.OnFragmentStartListener;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ButtonsBlocker;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.ArrayList;

public class SocialRegistrationFragment extends Fragment {
    private static final String TAG = SocialRegistrationFragment.class.getSimpleName();
    protected TextView tvLoginWith;
    protected ArrayList<SocialSettings.SocialNetwork> mSocialNetworks;
    protected ImageView imSocialNW;
    protected SocialSettings.SocialNetwork mFirstSocialNetwork;
    protected View btnLoginFirstSocialNW;
    protected View btnOtherSocialNW;
    protected ProgressBar progressBar;
    protected View buttonSocialWrapper;
    /**
     * One blocker shared by every grid row, so blockButtons after a click on one row also applies
     * when any other row is clicked.
     */
    private ButtonsBlocker buttonsBlocker;
    protected SocialNetworksGridAdapter mAdapter;
    protected SocialSettings.SocialNetwork facebookSocial;
    /**
     * Time in ms of the last click that passed the 500 ms check, shared by all rows. For example,
     * with a last click at 1000, a click at 1300 is ignored and leaves the value alone, while a
     * click at 1600 passes and stores 1600.
     */
    private long mLastClickTime = 0;
    /**
     * Holds a single listener; addOnFragmentStartListener replaces it rather than adding to it.
     */
    private OnFragmentStartListener mOnFragmentStartListener;
    public SocialRegistrationFragment() {
        super();
        buttonsBlocker = new ButtonsBlocker(ButtonsBlocker.BlockType.CLICK_DISABLE, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mOnFragmentStartListener != null) {
            mOnFragmentStartListener.onFragmentStart();
        }
    }

    public void addOnFragmentStartListener(OnFragmentStartListener listener) {
        mOnFragmentStartListener = listener;
    }

    public class SocialNetworksGridAdapter extends BaseAdapter {

        class ViewHolder {
            private ImageView btn;
            private View clickContainer;
        }
        private ArrayList<SocialSettings.SocialNetwork> mNetworks;
        private final LayoutInflater mInflater;
        public SocialNetworksGridAdapter(ArrayList<SocialSettings.SocialNetwork> networks) {
            mInflater = LayoutInflater.from(SocialRegistrationFragment.this.getActivity());
            mNetworks = networks;
        }

        /**
         * Swaps in the profile's current image list, invalidates the data set so the grid rebuilds
         * from it, and returns the new item count.
         */
        public int update() {
            mNetworks = MyProfile.getSocialSettings().getNetworkListImage();
            if (VCEngine.getConfig().isShowSocialSettingsStates) {
                AppLogger.i(TAG, "update social networks mAdapter");
            }
            notifyDataSetInvalidated();
            return mNetworks.size();
        }

        @Override
        public int getCount() {
            return mNetworks.size();
        }

        @Override
        public Object getItem(int position) {
            return mNetworks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not follow a network when update reorders the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder vh = null;
            // A fresh row is inflated and its views cached in a ViewHolder tag; a recycled row
            // reuses that holder and skips the findViewById lookups.
            if (v == null) {
                v = mInflater.inflate(R.layout.button_image_labeled, parent,false);
                vh = new ViewHolder();
                vh.btn = v.findViewById(R.id.btn_ib);
                vh.clickContainer = v.findViewById(R.id.click_container);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            final SocialSettings.SocialNetwork nw = mNetworks.get(position);
            WebIcon appropriateIcon = nw.getAppropriateIcon();
            // Without an icon, the image on the row is cleared.
            if (appropriateIcon != null) {
                vh.btn.setImageBitmap(appropriateIcon.getBitmap());
            } else {
                vh.btn.setImageDrawable(null);
            }
            // A new listener is set on every bind, so a recycled row logs into the network now at
            // its position, not the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long newClickTime = System.currentTimeMillis();
                    // The comparison is strict, so a click exactly 500 ms after the last accepted
                    // one is still ignored.
                    if ((newClickTime - mLastClickTime) > 500) {
                        if(buttonsBlocker.isElementsAvailible()) {
                            buttonsBlocker.blockButtons();
                            nw.socialLogin();
                        }
                        // The time is stored even when the blocker refuses the click, so that
                        // refused click also restarts the 500 ms window.
                        mLastClickTime = newClickTime;
                    }
                }
            });
            return v;
        }
    }

    protected void register() {
        // Without a saved register URL only a long toast is shown; otherwise the app's REGISTER
        // activity is started.
        if(!PropertiesChecker.isSavedUrlRegister()){
            Toast.makeText(getActivity(), R.string.msg_no_server_property_register, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getActivity(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.REGISTER));
            startActivity(intent);
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void showAbilityRegistrate(boolean registrate) {
    }

    protected String getSocialName(SocialSettings.SocialNetwork scnw) {
        return scnw.getName();
    }

    protected void log(String msg) {
        AppLogger.i(TAG, msg);
    }

}
