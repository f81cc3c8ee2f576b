/*
 * Lets the user answer a call with a text message to the caller's one-to-one chat, then closes via
 * back press and hang-up. The message is either picked from the preset reject_messages_array list
 * or typed. The peer id travels in the arguments and is read again in onViewCreatedImpl. The send
 * button shows only while the text field has focus. Its icon and click action switch between
 * hiding the keyboard and sending, depending on whether the field is empty.
 */
package com.vc.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.vc.gui.activities.Call;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.videochat.R;

public class CallRejectChatFragment extends CtlAppStateFragment {

    ArrayAdapter<String> adapter;
    ListView messagesList;
    EditText messageET;
    ImageView sendMessageBtn;

    String interlocutorId;

    /**
     * getInstance stores the peer id under this key and onViewCreatedImpl reads it back. This way
     * the id survives when the system re-creates the fragment without the field set.
     */
    private static final String ARG_INTERLOCUTOR_ID = "interlocutorId";

    public static CallRejectChatFragment getInstance(String interlocutorId){
        CallRejectChatFragment fragment = new CallRejectChatFragment();
        fragment.interlocutorId = interlocutorId;
        Bundle args = new Bundle();
        args.putString(ARG_INTERLOCUTOR_ID, interlocutorId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.call_reject_chat_layout, null);
        messagesList = v.findViewById(R.id.messagesListView);
        messageET = v.findViewById(R.id.messageET);
        sendMessageBtn = v.findViewById(R.id.sendMessageBtn);
        return v;
    }

    /**
     * Uses the window token of whichever view currently has focus in the activity, then clears
     * focus from the edit text. Clearing focus also hides the send button through the focus
     * listener.
     */
    public void hideSoftKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                requireActivity().getCurrentFocus().getWindowToken(), 0);

        messageET.clearFocus();
    }

    @Override
    protected void onViewCreatedImpl(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        if (getArguments() != null) {
            interlocutorId = getArguments().getString(ARG_INTERLOCUTOR_ID);
        }

        String[] messages = requireContext().getResources().getStringArray(R.array.reject_messages_array);

        messageET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    sendMessageBtn.setVisibility(View.VISIBLE);
                }
                else {
                    sendMessageBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change replaces the click listener. Empty text gives a cancel icon
                // with 8 px padding that only hides the keyboard; non-empty text gives a send icon
                // that sends the current text and closes.
                if(s.length() == 0){
                    sendMessageBtn.setImageResource(R.drawable.ic_cancel1);
                    sendMessageBtn.setPadding(8,8,8,8);

                    sendMessageBtn.setOnClickListener(v -> {
                        hideSoftKeyboard();
                    });
                }
                else {
                    sendMessageBtn.setImageResource(R.drawable.im_btn_send_msg_white);
                    sendMessageBtn.setPadding(0,0,0,0);

                   sendMessageBtn.setOnClickListener(v -> {

                       // The text is read at click time, so the latest edit is sent, not the text
                       // present when the listener was set.
                       String message = messageET.getText().toString();
                       ChatManagerHelper.getMessageSender()
                               .sendTxtMessage(ChatManagerHelper.getP2PChatIdByPeer(interlocutorId),
                                        message, false);

                        close();
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Initial action before any typing, matching the empty-text case.
        sendMessageBtn.setOnClickListener( v -> {
            hideSoftKeyboard();
        });

        adapter = new ArrayAdapter<String>( requireContext(), R.layout.reject_message_item , messages);

        messagesList.setAdapter(adapter);

        messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A preset reply goes to the same P2P chat as typed text and also closes the
                // screen.
                ChatManagerHelper.getMessageSender()
                        .sendTxtMessage(ChatManagerHelper.getP2PChatIdByPeer(interlocutorId),
                                adapter.getItem(position), false);

                close();
            }
        });
    }

    /**
     * Presses back, then hangs up through the host activity, which must be a Call or the cast
     * fails.
     */
    public void close() {
        requireActivity().onBackPressed();
        ((Call) requireActivity()).hangupClick();
    }
}
