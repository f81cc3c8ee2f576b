/*
 * Text helpers for chat screens that turn native chat items into display strings and spans, and
 * format sizes and timestamps. Message text goes through smiley substitution, link restructuring
 * and Html.fromHtml. Service items (participant changes, title or avatar edits, files, locations)
 * become localized sentences chosen by item type. Escape helpers convert between raw text and its
 * HTML-escaped form in both directions and strip tags for previews and notifications. Contact rows
 * combine a colored sender prefix with the item text. The date helpers choose between today,
 * yesterday, day-month and full-date wording.
 */
package com.vc.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.vc.data.chat.ChatSmiles;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.jnilib.FSM;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatParticipantAction;
import com.vc.jnilib.chat.JniFileInfo;
import com.vc.jnilib.chat.JniGeoInfo;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.txt.LinkHelper;
import com.vc.videochat.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChatUtils {

    /**
     * Picks the largest binary unit not above the size and divides with integer division, so
     * results are truncated: 1536 gives "1 Kb", 1048575 gives "1023 Kb". Only the exabyte branch
     * keeps decimals. Negative sizes fall into the first branch and print as bytes.
     */
    public static String bytesToStr(long size) {

        long Kb = 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size < Kb)                  return size + " B";
        if (size >= Kb && size < Mb)    return (size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return (size / Mb) + " Mb";
        if (size >= Gb && size < Tb)    return (size / Gb) + " Gb";
        if (size >= Tb && size < Pb)    return (size / Tb) + " Tb";
        if (size >= Pb && size < Eb)    return (size / Pb) + " Pb";
        // Long.MAX_VALUE is just under 8 Eb, so this branch covers the rest of the long range; the
        // largest value prints as "8 Eb" after rounding.
        if (size >= Eb)                 return floatForm((double)size / Eb) + " Eb";
        return "";
    }

    public static String floatForm(double d) {
        // The pattern keeps at most two decimals and drops trailing zeros, rounding half-even by
        // default: 1.5 gives "1.5", 2.0 gives "2". The decimal separator follows the default
        // locale.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return twoDForm.format(d);
    }

    public static SpannableString makeDisplayTxt(String text) {
        // Smileys are substituted before HTML parsing, so any markup they insert is parsed
        // together with the message.
        text = ChatSmiles.makeSmiles(text, VCEngine.appInfo().getAppCtx());

        SpannableString displayText;
        try {
            // Text that already has an anchor tag is parsed as is; other text goes through
            // LinkHelper.restructMessege first. Any exception while parsing falls back to the
            // smiley text with no HTML processing.
            if (text.contains("<a href")) {
                displayText = new SpannableString(Html.fromHtml(text));
            } else {
                displayText = new SpannableString(Html.fromHtml(LinkHelper.restructMessege(text)));
            }
        } catch (Exception ex) {
            displayText = new SpannableString(text);
        }

        return displayText;
    }

    public static String removeHtmlTags(String txt) {
        // The escaped br becomes a space before stripping, or the second pattern would delete it
        // with no separator: "a&lt;br&gt;b" gives "a b". The non-greedy patterns remove real and
        // escaped tags, each with an optional parenthesis on either side.
        return txt.replaceAll("&lt;br&gt;", " ").replaceAll("\\(?<.*?>\\)?|\\(?&lt;.*?&gt;\\)?", "");
    }

    /**
     * Strips tags the same way as removeHtmlTags, then Html.fromHtml decodes the remaining
     * entities, such as &amp;, into plain characters.
     */
    public static String makeNotificationString(String str) {
        str = str.replaceAll("&lt;br&gt;", " ");
        str = str.replaceAll("\\(?<.*?>\\)?|\\(?&lt;.*?&gt;\\)?", "");
        return Html.fromHtml(str).toString();
    }

    public static String replaceTags(String txt) {
        // Angle brackets are escaped before newlines become br tags, so the inserted tags stay
        // unescaped. An ampersand is replaced only between whitespace, and that whitespace is
        // consumed: "a & b" gives "a&amp;b".
        return txt.replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("\"","&quot;")
                .replaceAll("\\s(&)\\s", "&amp;")
                .replaceAll("\n", "<br>");
    }

    /**
     * Undoes replaceTags. Because &amp; is decoded after &lt;, "&amp;lt;" becomes "&lt;" rather
     * than "<". Since br is handled last, an escaped "&lt;br&gt;" first becomes "<br>" and then a
     * newline.
     */
    public static String replaceHtmlTags(String txt) {
        return txt.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;","\"")
                .replaceAll("&amp;", "&")
                .replaceAll("<br>", "\n");
    }

    /**
     * Formatting tags become spaces, whitespace runs collapse to one space and the ends are
     * trimmed. For example, "<b>hi</b>  there" becomes " hi   there" and then "hi there". Only the
     * lowercase, attribute-free forms listed match; the br pattern also covers "<br/>" and "<br
     * />".
     */
    public static String deleteTags(String txt) {
        return txt.replaceAll("<b>", " ")
                .replaceAll("</b>", " ")
                .replaceAll("<i>", " ")
                .replaceAll("</i>", " ")
                .replaceAll("<u>", " ")
                .replaceAll("</u>", " ")
                .replaceAll("<s>", " ")
                .replaceAll("</s>", " ")
                .replaceAll("<br\\s*/?>", " ")
                .replaceAll("\\s{2,}", " ")
                .trim();
    }

    public static SpannableString setBackgroundFoundTxt(@NonNull final SpannableString displayTxt,
                                                        String selectedTxt) {
        // Matching ignores case because both strings are lowercased. Only the first occurrence
        // gets a span, which is added to the passed SpannableString itself and then returned.
        String tmp = displayTxt.toString().toLowerCase();
        String sTmp = selectedTxt.toLowerCase();
        int start = tmp.indexOf(sTmp);
        int textSize = sTmp.length();

        // An empty search string would match at index 0, so it is rejected explicitly.
        if (!selectedTxt.isEmpty() && start >= 0) {
            int color = ContextCompat.getColor(VCEngine.appInfo().getAppCtx(), R.color.chat_item_founded_txt_bg);
            displayTxt.setSpan(new BackgroundColorSpan(color), start, start + textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return displayTxt;
    }

    /**
     * Builds the sentence for items where a participant was added, removed or left. Other types
     * give an empty string.
     */
    private static String makeChatPartActionTxt(JniChatItem jniChatItem) {
        String addedPart = "";
        String admin = "";
        String actionTxt = "";
        JniChatParticipantAction item = jniChatItem.GetChatParticipantAction();
        if (item != null) {
            // An admin id containing "@" selects the wording that names who made the change.
            // Otherwise admin stays empty and the passive wording is used below.
            if (item.admin.contains("@")) {
                admin = LibUtils.getInstance().getDisplayName(item.admin);
                addedPart = LibUtils.getInstance().getDisplayName(item.participant);

            } else {
                addedPart = LibUtils.getInstance().getDisplayName(item.participant);
            }
        }

        switch (jniChatItem.type) {
            case ITAddPart: {
                if (!admin.isEmpty()) {
                    actionTxt = String.format(VCEngine.appInfo().getAppCtx()
                            .getString(R.string.chat_action_added_a_participant), admin, addedPart);
                } else {
                    actionTxt = String.format(VCEngine.appInfo().getAppCtx()
                            .getString(R.string.chat_action_participant_was_added_to_conference), addedPart);
                }
            }
            break;
            case ITRemovePart: {
                if (!admin.isEmpty()) {
                    actionTxt = String.format(VCEngine.appInfo().getAppCtx()
                            .getString(R.string.chat_action_removed_a_participant), admin, addedPart);
                } else {
                    actionTxt = String.format(VCEngine.appInfo().getAppCtx()
                            .getString(R.string.chat_action_participant_was_removed_from_the_conference_chat), addedPart);
                }
            }
            break;
            case ITLeaveChat: {
                jniChatItem.GetLeaveChat();
                String leftPart = LibUtils.getInstance().getDisplayName(jniChatItem.peerId);
                actionTxt = String.format(VCEngine.appInfo().getAppCtx().getString(R.string.chat_action_left_chat), leftPart);
            }
            break;
            default:
                break;
        }
        return actionTxt;
    }

    /**
     * The checks run in order and the first match decides the text. Items matching none of them
     * return null, which makeChatItemDisplayTxt treats as a plain message.
     */
    public static SpannableString makeJniExtInfoTxt(JniChatItem jniChatItem) {
        if (ChatManagerHelper.isChatPartActionItem(jniChatItem)) {
            return new SpannableString(makeChatPartActionTxt(jniChatItem));
        } else if (ChatManagerHelper.isChatNameActionItem(jniChatItem)) {
                return new SpannableString(makeChatInfoActionTxt(jniChatItem));
        } else if (ChatManagerHelper.isChatFileItem(jniChatItem)) {
            return new SpannableString(makeJniFileInfoTxt(jniChatItem));
        } else if (jniChatItem.extInfo instanceof JniGeoInfo) {
            return new SpannableString(makeJniGeoInfoTxt(jniChatItem));
        } else return null;
    }

    private static SpannableString makeJniFileInfoTxt(JniChatItem jniChatItem) {
        JniFileInfo info = (JniFileInfo) jniChatItem.extInfo;
        return new SpannableString(info.name);
    }

    private static String makeJniGeoInfoTxt(JniChatItem jniChatItem) {
        JniGeoInfo info = (JniGeoInfo) jniChatItem.extInfo;
        return info.location;
    }

    public static SpannableString makeChatMsgTxt(JniChatItem jniChatItem) {
        String txt;

        if (LinkHelper.restructMessege(jniChatItem.text).contains("<a href")) {
            txt = jniChatItem.text;
        } else {
            txt = jniChatItem.text;
        }

        // The item's own text is parsed by Html.fromHtml, so any tags in it become spans.
        return new SpannableString(Html.fromHtml(txt));
    }

    /**
     * Today and yesterday are tested on the timestamp after getTimestampInPatterLength. Older
     * dates are formatted by getYearMonthNameDayString from the value as passed in.
     */
    public static String makeDayDividerTxt(long date) {
        String dividerTxt;

        Calendar adapterDate = new GregorianCalendar();
        adapterDate.setTimeInMillis(DateTimeHelper.getTimestampInPatterLength(date));

        boolean dateEquality = DateTimeHelper.getTheDatesEquality(DateTimeHelper.getCurrentDate(), adapterDate);
        if (dateEquality) {
            dividerTxt = VCEngine.appInfo().getAppCtx().getResources().getString(R.string.call_history_today);
        } else {
            Calendar yesterdayDate = DateTimeHelper.getYesterdayDate();
            boolean yesterdayDateEquality = DateTimeHelper.getTheDatesEquality(yesterdayDate, adapterDate);

            if (yesterdayDateEquality) {
                dividerTxt = VCEngine.appInfo().getAppCtx().getResources().getString(R.string.call_history_yesterday);
            } else {
                dividerTxt = DateTimeHelper.getYearMonthNameDayString(date);
            }
        }
        return dividerTxt;
    }

    /**
     * When the peer's display name equals FSM.GetSID(), the server wording is used with no actor;
     * otherwise the actor's name is included. Item types other than title and avatar edits return
     * an empty string.
     */
    public static String makeChatInfoActionTxt(JniChatItem item){

        String name = LibUtils.getInstance().getDisplayName(item.peerId);

        switch (item.type) {
            case ITEditChatTitle:
                if (name.equals(FSM.GetSID()))
                    return VCEngine.appInfo().getAppCtx().getString(R.string.chat_action_server_changed_chat_name_to,
                            ChatManagerHelper.getGroupChatTitle(item.chatId));
                else
                    return VCEngine.appInfo().getAppCtx().getString(R.string.chat_action_changed_chat_title,
                            name, ChatManagerHelper.getGroupChatTitle(item.chatId));
            case ITEditChatAvatar:
                return String.format(VCEngine.appInfo().getAppCtx().getString(R.string.chat_action_changed_chat_avatar), name);
        }

        return "";
    }

    /**
     * The label and a space are appended, then the accent color is applied from 0 through the
     * colon found by indexOf(": "). For a six-character label ending in ":", indexOf returns 5 and
     * the span covers 0 to 6, the label itself. The draft text is appended afterwards, uncolored.
     */
    public static SpannableString makeContactViewHolderChatDraftTxt(@NonNull String draftText,
                                                                    @NonNull final ThemeChangeListener listener) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        final ForegroundColorSpan purpleForegroundSpan = new ForegroundColorSpan(listener.getColorAttr(R.attr.accent_2));

        spannableStringBuilder.append(VCEngine.appInfo().getAppCtx().getString(R.string.draft_str)).append(" ");
        int wordSize = spannableStringBuilder.toString().indexOf(": ");
        spannableStringBuilder.setSpan(purpleForegroundSpan, 0, wordSize + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(draftText);

        return new SpannableString(spannableStringBuilder);
    }

    public static SpannableStringBuilder makeContactViewHolderChatTxt(JniChatItem jniChatItem,
                                                                      ThemeChangeListener listener) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // For the user's own items the colored span ends at wordSize, so it stops before the
        // colon. Without a listener, the color comes from the Primary resource.
        if (jniChatItem.isMy) {
            final ForegroundColorSpan purpleForegroundSpan = new ForegroundColorSpan(
                    (listener != null) ? listener.getColorAttr(R.attr.primary_1) :
                    VCEngine.appInfo().getAppCtx().getColor(R.color.Primary));

            spannableStringBuilder.append(VCEngine.appInfo().getAppCtx().getString(R.string.you_str)).append(" ");
            int wordSize = spannableStringBuilder.toString().indexOf(": ");
            spannableStringBuilder.setSpan(purpleForegroundSpan, 0, wordSize, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (!ChatManagerHelper.isP2PChatItem(jniChatItem) &&
                !ChatManagerHelper.isInfoActionItem(jniChatItem)) {
            // Items that are neither P2P nor info actions get the sender's display name and ": "
            // as a prefix; a null or empty name leaves no prefix.
            final String parentName =
                    LibUtils.getInstance().getDisplayName(ChatManagerHelper.getPeerIdByP2PChatItem(jniChatItem));
            if (parentName != null && !parentName.isEmpty()) {
                spannableStringBuilder.append(parentName.concat(": "));
                final ForegroundColorSpan purpleForegroundSpan = new ForegroundColorSpan(
                        (listener != null) ? listener.getColorAttr(R.attr.primary_1) :
                                VCEngine.appInfo().getAppCtx().getColor(R.color.Primary));
                int wordSize = spannableStringBuilder.toString().indexOf(": ");
                spannableStringBuilder.setSpan(purpleForegroundSpan, 0, wordSize, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // The item text follows any prefix; spans already set stay on the prefix only.
        spannableStringBuilder.append(makeChatItemDisplayTxt(jniChatItem));
        return spannableStringBuilder;
    }

    /**
     * Service or attachment text is preferred; only when makeJniExtInfoTxt returns null is the
     * message body parsed as HTML.
     */
    public static SpannableString makeChatItemDisplayTxt(JniChatItem jniChatItem) {
        final SpannableString messageSpannableString = makeJniExtInfoTxt(jniChatItem);
        if (messageSpannableString == null) {
            return makeChatMsgTxt(jniChatItem);
        } else {
            return messageSpannableString;
        }
    }

    /**
     * Text items become plain text. Image, video, location and file items show the attachment name
     * or location when there is one, otherwise a localized type label. Other types give "".
     */
    public static String makePreviewMsgTxtByChatItemType(JniChatItem jniChatItem) {

        Context mContext = VCEngine.appInfo().getAppCtx();

        switch (jniChatItem.type) {
            case ITText: {
                return removeHtml(jniChatItem.text);
            }
            case ITImage: {
                return makeContentDescriptionTxt(
                        jniChatItem, mContext.getString(R.string.chat_reply_action_sub_title_image_str));
            }
            case ITVideo: {
                return makeContentDescriptionTxt(
                        jniChatItem, mContext.getString(R.string.chat_reply_action_sub_title_video_str));
            }
            case ITLocation: {
                return makeContentDescriptionTxt(
                        jniChatItem, mContext.getString(R.string.chat_reply_action_sub_title_location_str));
            }
            case ITFile: {
                return makeContentDescriptionTxt(
                        jniChatItem, mContext.getString(R.string.chat_reply_action_sub_title_file_str));
            }
            default: {
                return "";
            }
        }
    }

    public static String removeHtml(@NonNull String htmlString) {
        // Real br tags become newlines before removeHtmlTags strips the remaining tags, and
        // Html.fromHtml then decodes entities into plain text.
        String msgWithoutBrTag = htmlString.replaceAll("<br>", "\n");
        return Html.fromHtml(removeHtmlTags(msgWithoutBrTag)).toString();
    }

    private static String makeContentDescriptionTxt(@NonNull JniChatItem jniChatItem, @NonNull String contentTypeStr) {
        String contentDescription = "";
        if (jniChatItem.extInfo != null) {
            if (jniChatItem.extInfo instanceof JniFileInfo) {
                contentDescription = ((JniFileInfo) jniChatItem.extInfo).name;
            } else if (jniChatItem.extInfo instanceof JniGeoInfo) {
                contentDescription = ((JniGeoInfo) jniChatItem.extInfo).location;
            }
        }
        // A missing extInfo, an unknown extInfo type or an empty name or location all fall back to
        // the type label.
        if (contentDescription.isEmpty()) {
            return contentTypeStr;
        } else {
            return contentDescription;
        }
    }

    /**
     * Checks go from most recent outward: under a minute gives "just now", the same day gives
     * today with the time, and yesterday gives yesterday with the time.
     */
    public static String makeLastActiveTimeStr(long lastActiveTime) {

        lastActiveTime = DateTimeHelper.getTimestampInPatterLength(lastActiveTime);

        Context mContext = VCEngine.appInfo().getAppCtx();

        if (DateTimeHelper.lessThanMinuteHasPassed(lastActiveTime)) {
            return mContext.getString(R.string.user_last_seen_just_now_status);
        }

        // A different day that is not yesterday falls through to the year checks below.
        if (DateTimeHelper.itDifferentDays(lastActiveTime, System.currentTimeMillis())) {
            if (DateTimeHelper.itYesterdayDate(lastActiveTime)) {
                String time = DateTimeHelper.getTimeOfDayString(lastActiveTime);
                return mContext.getString(R.string.user_last_seen_yesterday_status, time);
            }
        } else {
            String time = DateTimeHelper.getTimeOfDayString(lastActiveTime);
            return mContext.getString(R.string.user_last_seen_today_status, time);
        }

        // In the current year show day and month, otherwise the full date
        if (DateTimeHelper.itCurrentYear(lastActiveTime)) {
            String month = DateTimeHelper.getDayStr(lastActiveTime) + " " + DateTimeHelper.getMonthName(lastActiveTime);
            String time = DateTimeHelper.getTimeOfDayString(lastActiveTime);
            return mContext.getString(R.string.user_last_seen_on_day_at_time_status,
                    month,
                    time);
        }

        // Reached only for dates outside the current year, which get the full year-month-day date.
        if (!DateTimeHelper.itCurrentYear(lastActiveTime)) {
            String date = DateTimeHelper.getYearMonthDayString(lastActiveTime);
            return mContext.getString(R.string.user_last_seen_on_year_status, date);
        }

        return "";
    }

    /**
     * Same day and yesterday get a lowercased label and the time, as in makeLastActiveTimeStr.
     * Every other date, in any year, gets day, month name and time with no year.
     */
    public static String makeLastModificationFileTimeStr(long lastTime) {
        lastTime = DateTimeHelper.getTimestampInPatterLength(lastTime);
        Context mContext = VCEngine.appInfo().getAppCtx();

        if (DateTimeHelper.itDifferentDays(lastTime, System.currentTimeMillis())) {
            if (DateTimeHelper.itYesterdayDate(lastTime)) {
                String time = DateTimeHelper.getTimeOfDayString(lastTime);
                return mContext.getString(R.string.yesterday).toLowerCase().concat(" ").concat(time);
            }
        } else {
            String time = DateTimeHelper.getTimeOfDayString(lastTime);
            return mContext.getString(R.string.today).toLowerCase().concat(" ").concat(time);
        }

        String monthDay = DateTimeHelper.getDayStr(lastTime).concat(" ")
                .concat(DateTimeHelper.getMonthName(lastTime));
        String time = DateTimeHelper.getTimeOfDayString(lastTime);
        return monthDay.concat(" ").concat(time);
    }
}
