/*
 * Page filling a container that shows the text for a server connection or SSL check error code.
 * runServerErrorFragment stores the code in the fragment arguments and replaces the container's
 * fragment, tagging it with the class's simple name. initUI then reads the code back and maps it
 * to a string resource.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vc.videochat.R;

public class ServerConnectionErrorFragment extends Fragment {
    private TextView tvErrorDesc;
    public static ServerConnectionErrorFragment runServerErrorFragment(FragmentManager fragmentManager, int container, int error) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ServerConnectionErrorFragment connErrorFrag = new ServerConnectionErrorFragment();
        Bundle args = new Bundle();
        // Keeping the code in the arguments lets it survive recreation, and requireArguments in
        // initUI depends on these arguments being set.
        args.putInt("error", error);
        connErrorFrag.setArguments(args);
        ft.replace(container, connErrorFrag, ServerConnectionErrorFragment.class.getSimpleName());
        ft.commit();
        return connErrorFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_server_connection_error, container, false);
        initUI(v);
        return v;
    }

    private void initUI(View v) {
        tvErrorDesc = v.findViewById(R.id.tv_error_desc);
        tvErrorDesc.setText(getErrorDesc(requireArguments().getInt("error")));
    }

    private String getErrorDesc(int error) {
        // Codes 1 to 6 map to error_1 through error_6, 255 maps to error_7, and 257 to 264 map to
        // error_8 through error_15; any other code gets a fixed English message.
        switch (error) {
            case 1:
                return getResources().getString(R.string.error_1);
            case 2:
                return getResources().getString(R.string.error_2);
            case 3:
                return getResources().getString(R.string.error_3);
            case 4:
                return getResources().getString(R.string.error_4);
            case 5:
                return getResources().getString(R.string.error_5);
            case 6:
                return getResources().getString(R.string.error_6);
            // SSL check result codes
            case 255:
                return getResources().getString(R.string.error_7);
            case 256:
                // Code 256 is treated as impossible: the exception is raised from onCreateView,
                // and nothing here catches it.
                throw new IllegalStateException("Problem with JNI, got SSL NO ERROR");
            case 257:
                return getResources().getString(R.string.error_8);
            case 258:
                return getResources().getString(R.string.error_9);
            case 259:
                return getResources().getString(R.string.error_10);
            case 260:
                return getResources().getString(R.string.error_11);
            case 261:
                return getResources().getString(R.string.error_12);
            case 262:
                return getResources().getString(R.string.error_13);
            case 263:
                return getResources().getString(R.string.error_14);
            case 264:
                return getResources().getString(R.string.error_15);
            default:
                return "Very BAD ERROR";
        }

    }
}
