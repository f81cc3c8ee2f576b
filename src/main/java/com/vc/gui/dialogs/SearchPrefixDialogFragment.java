/*
 * Dialog listing five address prefixes (SIP, H.323, RTSP, phone, conference) that passes the
 * chosen prefix string to a callback and then closes. buildList builds the row text as styled
 * spans, and the click handler maps each row position to one of the PREFIX constants, so both
 * depend on the same fixed order. The header bar and row backgrounds take their colors from theme
 * attributes, with the header color chosen by the saved theme name.
 */
package com.vc.gui.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPrefixDialogFragment extends DialogFragment implements ThemeChangeListener {

    /**
     * Handed to the callback unchanged; rows 0 to 4 pair with these constants in declaration
     * order.
     */
    public static final String PREFIX_SIP = "#sip:";
    public static final String PREFIX_H323 = "#h323:";
    public static final String PREFIX_RTSP = "#rtsp:";
    public static final String PREFIX_TEL = "#tel:";
    /**
     * The doubled backslashes are Java escapes, so the string is backslash, c, backslash.
     */
    public static final String PREFIX_CONFERENCE = "\\c\\";

    private ListView mListView;
    private TextView mTitle;
    private LinearLayout mTitleBar;

    private PrefixArrayAdapter mAdapter;

    private OnPrefixSelectedCallback mPrefixCallback;

    /**
     * The callback lives only in a field, not in the fragment arguments, so an instance the
     * framework recreates has none and clicks then just close the dialog.
     */
    public static SearchPrefixDialogFragment getInstance(OnPrefixSelectedCallback callback){
        SearchPrefixDialogFragment fragment = new SearchPrefixDialogFragment();
        fragment.mPrefixCallback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are found here so onViewCreated and onStart can use them.
        View v = inflater.inflate(R.layout.layout_search_prefix_dialog, container, false);

        mListView = v.findViewById(R.id.listView);
        mTitle = v.findViewById(R.id.title);
        mTitleBar = v.findViewById(R.id.title_bar);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A saved theme of "THEME_DARK" selects the header attribute color; any other saved theme
        // uses the primary color.
        mTitleBar.setBackgroundColor(new PreferencesManager(VCEngine.appInfo().getAppCtx()).
                getSavedTheme(true).equals("THEME_DARK")? getColorAttr(R.attr.background_header) : getColorAttr(R.attr.primary_1));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the list and its styling are rebuilt each time the dialog
        // returns to the foreground.
        mAdapter = new PrefixArrayAdapter(requireContext(), R.layout.prefix_item, buildList());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPrefixCallback == null) { dismiss(); return; }
                // Positions follow buildList order: 0 SIP, 1 H.323, 2 RTSP, 3 phone, 4 conference;
                // reordering one requires reordering the other.
                switch (position){
                    case 0:{
                        mPrefixCallback.onPrefixSelected(PREFIX_SIP);
                        break;
                    }
                    case 1:{
                        mPrefixCallback.onPrefixSelected(PREFIX_H323);
                        break;
                    }
                    case 2:{
                        mPrefixCallback.onPrefixSelected(PREFIX_RTSP);
                        break;
                    }
                    case 3:{
                        mPrefixCallback.onPrefixSelected(PREFIX_TEL);
                        break;
                    }
                    case 4:{
                        mPrefixCallback.onPrefixSelected(PREFIX_CONFERENCE);
                    }
                }
                // Closes after any row, whether or not a prefix was sent.
                dismiss();
            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * Построение списка префиксов
     * @return List<SPanableString> - список префиксов
     */
    public List<SpannableString> buildList(){
        List<SpannableString> list = new ArrayList<>();

        String stringSIP = getString(R.string.prefix_sip);
        String sip = "SIP";
        SpannableString spanSIP = new SpannableString(stringSIP);
        // Each of these three resource strings must begin with its protocol name: the bold span
        // runs from the name's index to its length, and all text after the name gets 15sp styling
        // in the disabled text color. Example: for a string starting with "SIP" followed by a
        // description, characters 0 to 3 are bold and 3 to the end are smaller and dimmed.
        spanSIP.setSpan(new TextAppearanceSpan(getContext(), R.style.StyleText15SP), sip.length(), stringSIP.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanSIP.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.disableTextColor)), sip.length(), stringSIP.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanSIP.setSpan(new StyleSpan(Typeface.BOLD), stringSIP.indexOf(sip), sip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        list.add(spanSIP);

        String stringH323 = getString(R.string.prefix_H323);
        String h323 = "H.323";
        SpannableString spanH323 = new SpannableString(stringH323);
        spanH323.setSpan(new TextAppearanceSpan(getContext(), R.style.StyleText15SP), h323.length(), stringH323.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanH323.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.disableTextColor)), h323.length(), stringH323.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanH323.setSpan(new StyleSpan(Typeface.BOLD), stringH323.indexOf(h323), h323.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        list.add(spanH323);

        String stringRTSP = getString(R.string.prefix_RTSP);
        String rtsp = "RTSP";
        SpannableString spanRTSP = new SpannableString(stringRTSP);
        spanRTSP.setSpan(new TextAppearanceSpan(getContext(), R.style.StyleText15SP), rtsp.length(), stringRTSP.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRTSP.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.disableTextColor)), rtsp.length(), stringRTSP.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRTSP.setSpan(new StyleSpan(Typeface.BOLD), stringRTSP.indexOf(rtsp), rtsp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        list.add(spanRTSP);

        SpannableString spanPhone = new SpannableString(getString(R.string.prefix_phone));
        // The phone and conference entries have no separate description part, so their whole text
        // is bold.
        spanPhone.setSpan(new StyleSpan(Typeface.BOLD), 0, spanPhone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        list.add(spanPhone);

        SpannableString spanConference = new SpannableString(getString(R.string.prefix_conference));
        spanConference.setSpan(new StyleSpan(Typeface.BOLD), 0, spanConference.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        list.add(spanConference);
        return list;
    }

    /**
     * Binds each span into a prefix_item TextView and gives the row a pressed-state background.
     */
    private class PrefixArrayAdapter extends ArrayAdapter<SpannableString> implements ThemeChangeListener{

        private List<SpannableString> mList;

        public PrefixArrayAdapter(@NonNull Context context, int resource, List<SpannableString> list) {
            super(context, resource, list);
            mList = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if(convertView == null)
            {
                // Inflates against the parent so prefix_item's layout parameters apply, without
                // attaching it.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.prefix_item, parent, false);
            }
            TextView v = (TextView)convertView;

            v.setText(mList.get(position));

            // Built on every bind, so the theme colors are read again each time a row is shown.
            StateListDrawable stateDrawable = new StateListDrawable();
            Drawable background = new ColorDrawable(getColorAttr(R.attr.background_1));
            Drawable backgroundClicked = new ColorDrawable(getColorAttr(R.attr.secondary));

            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, backgroundClicked);
            // The wildcard matches every state and StateListDrawable uses the first match, so it
            // must follow the pressed entry or pressed rows would never change color.
            stateDrawable.addState(StateSet.WILD_CARD, background);

            convertView.setBackground(stateDrawable);

            return convertView;
        }

        /**
         * Returns the same list the adapter displays, not a copy.
         */
        public List<SpannableString> getList() {
            return mList;
        }
    }

    public interface OnPrefixSelectedCallback {
        void onPrefixSelected(String prefix);
    }
}
