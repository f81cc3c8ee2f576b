/*
 * Produces square avatar bitmaps for peers, group chats, conferences and phone numbers. A picture
 * is first sought from the JNI manager's StackGetPicture bytes (getAvatarByPeerIdInternal), a
 * local SQLite avatar database, or the chat manager's chat avatar. When none decodes, a fallback
 * is drawn on a background whose hue comes from the id through getCanvas: either initials from
 * getAvatarLetters or a protocol, chat or phone icon. createScaledBitmap center-crops pictures to
 * the requested size, and getCircleBitmap masks results to a circle. All members are static and
 * keep no state between calls.
 */
package com.vc.gui.logic;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.gui.views.AvatarView;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.convertvalues.Md5Helper;
import com.vc.utils.graphics.bitmap.BitmapUtils;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Random;

public class AvatarHelper {
    private static final String TAG = "AvatarHelper";

    /**
     * Regex that splits a display name on runs of whitespace; getAvatarLetters uses it.
     */
    private static final String SPACE = "\\s+";
    /**
     * Divisor for the initials' text size, so a 100 px avatar gets 40 px text.
     */
    private static final float textDelimiter = 2.5f;
    private static final String AVATAR_DB_FILENAME = ".avatar.sqlite";
    /**
     * Parameterised query that returns the Pic blob column, with the peer id bound to the
     * placeholder.
     */
    private static final String AVATAR_QUERY = "SELECT \"Pic\" FROM \"main\".\"avatars\" WHERE \"PeerId\"=?";
    private static final String MY_ID_TAG = "my_id";
    private static final String PREFIX_TEL_PLUS = "+";

    /**
     * Returns a circular avatar for id at imageSize square, asking the JNI picture source with the
     * urgent flag. If no picture bytes decode, it falls back to a text avatar built with an empty
     * display name, so getAvatarLetters looks the name up itself.
     */
    public static Bitmap getUserAvatarRound(String id, int imageSize, boolean urgent) {
        Bitmap bitmap = getAvatarByPeerIdInternal(id, imageSize, imageSize, urgent, true);
        if (bitmap != null) {
            bitmap = createScaledBitmap(bitmap, imageSize, imageSize, false);
            return getCircleBitmap(bitmap);
        } else {
            return getTextAvatar(imageSize, id, "");
        }
    }

    /**
     * Reads the peer's picture from a per-account SQLite file in the app files directory. The file
     * name is the upper-case hex MD5 of the id stored under the "my_id" preference, followed by
     * ".avatar.sqlite". Only the first matching row is used. Any failure falls through to a text
     * avatar built from displayName: a missing file, table or row, or bytes that don't decode.
     */
    public static Bitmap getUserAvatarFromDB(String peerId, String displayName, int imageSize) {
        String basePath = VCEngine.appInfo().getAppCtx().getFilesDir().getPath() + "/";

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx());
        String id = sp.getString(MY_ID_TAG, "");

        AppLogger.d(TAG, "getUserAvatarFromDB: stored id = " + id);
        String pathToDB = basePath + Md5Helper.getHexMd5String(id).toUpperCase() + AVATAR_DB_FILENAME;

        // try-with-resources closes both the cursor and the database, including when decoding
        // throws.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(pathToDB, null, SQLiteDatabase.OPEN_READWRITE);
             Cursor cursor = database.rawQuery(AVATAR_QUERY, new String[]{peerId})) {
            if (cursor.moveToNext()) {
                byte[] avatar = cursor.getBlob(0);
                Bitmap source = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
                if (source != null) {
                    return getCircleBitmap(AvatarHelper.createScaledBitmap(source, imageSize, imageSize, false));
                }
            }
        } catch (Exception ex) {
            AppLogger.e(TAG, "There is an error while trying to get avatar picture for id = " + peerId);
            ex.printStackTrace();
        }
        return getTextAvatar(imageSize, peerId, displayName);
    }

    @NonNull
    public static Bitmap getTextAvatar(int imageSize, String peerId, String displayName) {
        Bitmap avatarBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = getCanvas(avatarBitmap, peerId);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(imageSize / textDelimiter);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        int xPos = (canvas.getWidth() / 2);
        // Centers the text vertically. Ascent is negative and descent positive, so subtracting
        // their mean from the half height puts the middle of the glyphs on the center line instead
        // of the baseline.
        int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(getAvatarLetters(peerId, displayName, AvatarView.AvatarType.PEER), xPos, yPos, textPaint);
        return AvatarHelper.getCircleBitmap(avatarBitmap);
    }

    /**
     * Chooses the avatar for an id after RemoveInstance. Phone ids ("#tel:" or a leading "+") go
     * to the dialer lookup. Otherwise a stored picture wins, then an icon for a "#sip:", "#h323:",
     * "#rtsp:" or "\c\" prefix, then initials.
     */
    public static Bitmap getUserAvatar(String id, int imageSize) {
        id = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(id);
        if (id.startsWith("#tel:") || id.startsWith(PREFIX_TEL_PLUS)) {
            return getUserAvatarDialer(id, imageSize);
        } else {
            Bitmap bitmap = getAvatarByPeerIdInternal(id, imageSize, imageSize, false, true);
            if (bitmap != null) {
                return createScaledBitmap(bitmap, imageSize, imageSize, false);
            }

            String idNoPrefix = null;
            Drawable prefixDrawable = null;

            // The first matching prefix wins, and the part after it seeds the background hue, so
            // "#sip:x" and "x" get the same color.
            if (id.startsWith("#sip:")) {
                idNoPrefix = id.substring("#sip:".length());
                prefixDrawable = VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_sip);
            } else {
                if (id.startsWith("#h323:")) {
                    idNoPrefix = id.substring("#h323:".length());
                    prefixDrawable = VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_h323);
                } else {
                    if (id.startsWith("#rtsp:")) {
                        idNoPrefix = id.substring("#rtsp:".length());
                        prefixDrawable = VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_rtsp);
                    } else {
                        if (id.startsWith("\\c\\")) {
                            idNoPrefix = id.substring("\\c\\".length());
                            prefixDrawable = VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_conf);
                        }
                    }
                }
            }
            if ((idNoPrefix != null) && (prefixDrawable != null)) {
                Bitmap avatarBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);

                Canvas canvas = getCanvas(avatarBitmap, idNoPrefix);
                // Insets the icon by an eighth on each side, so for 96 px the icon spans 12 to 84.
                int bound = imageSize / 8;
                prefixDrawable.setBounds(bound, bound, avatarBitmap.getWidth() - bound, avatarBitmap.getHeight() - bound);
                prefixDrawable.draw(canvas);

                return getCircleBitmap(avatarBitmap);
            }

            return getTextAvatar(imageSize, id, "");
        }
    }

    /**
     * For a group chat while the chat state is NEW_CHAT, a non-empty chat avatar from the chat
     * manager is decoded, copied to a mutable ARGB_8888 bitmap and stretched to imageSize without
     * circle masking. Otherwise a group-chat icon (CHAT) or a conference icon (any other type) is
     * drawn over the id-colored background and circled. avatarText is not read.
     */
    public static Bitmap getMultiAvatar(String id, int imageSize, AvatarView.AvatarType avatarType, String avatarText) {
        if (!ChatManagerHelper.isP2PChat(id) && JniChatManager.ChatState.NEW_CHAT == JniChatManager.getChatState()) {
            byte[] data = JniChatManager.GetInstance().GetChatAvatar(id);
            if (data != null && data.length > 0) {
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp != null) {
                    Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    return Bitmap.createScaledBitmap(mutableBitmap, imageSize, imageSize, false);
                }
            }
        }

        Bitmap avatarBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = getCanvas(avatarBitmap, id);

        Drawable additionalDrawable;

        switch (avatarType) {
            case CHAT:
                additionalDrawable = VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_group_chat_avatar);
                break;
            default:
                additionalDrawable = VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_conference_avatar);
        }

        int height = canvas.getHeight();
        int width = canvas.getWidth();

        // The icon occupies the middle half: for 100 px the bounds are 25,25 to 75,75.
        additionalDrawable.setBounds((int) (width * 0.25), (int) (height * 0.25),
                                     (int) (width - width * 0.25), (int) (height - height * 0.25));
        additionalDrawable.draw(canvas);
        return getCircleBitmap(avatarBitmap);
    }

    /**
     * For given telephone number returns the avatar of the first contact owning that number,
     * or a phone icon on a randomly colored circle if no such avatar exists.
     */
    private static Bitmap getUserAvatarDialer(String telId, int imageSize) {
        // Strips either "#tel:" or the leading "+" so the remainder can be compared with contact
        // phone strings. "#tel:+123" becomes "+123", and "+123" becomes "123".
        String phone = telId.substring(telId.startsWith("#tel:") ?
                                               "#tel:".length() :
                                               PREFIX_TEL_PLUS.length());
        String peerId = "";

        // Labeled loop, so a match in the inner loop ends the whole search. The search stops at
        // the first contact, in contact-list order, that owns an exactly equal phone string.
        contactLoop:
        for (PeerDescription contact : MyProfile.getContacts().getContactList()) {
            ArrayList<PhoneDescription> contactPhoneList = new ArrayList<>();
            LibUtils.getInstance().getPhoneList(contact.getId(), contactPhoneList);
            for (PhoneDescription phoneDesc : contactPhoneList) {
                if (phoneDesc.getPhone().equals(phone)) {
                    peerId = contact.getId();
                    break contactLoop;
                }
            }
        }

        if (!peerId.isEmpty()) {
            Bitmap bitmap = getAvatarByPeerIdInternal(peerId, imageSize, imageSize, false, true);
            if (bitmap != null) {
                return createScaledBitmap(bitmap, imageSize, imageSize, false);
            }
        }

        Bitmap avatarBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        // A random lower-case letter seeds the hue, so the fallback color can differ on every call
        // for the same number.
        char randomC = (char) ((new Random().nextInt(26)) + 97);
        Canvas canvas = getCanvas(avatarBitmap, String.valueOf(randomC));

        Drawable dPseudo = VCEngine.appInfo().getAppCtx().getDrawable(R.drawable.ic_phone);

        // The phone icon fills the whole square, unlike the inset icons elsewhere.
        dPseudo.setBounds(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight());

        dPseudo.draw(canvas);
        return getCircleBitmap(avatarBitmap);
    }

    @NonNull
    private static Canvas getCanvas(Bitmap bitmap, String id) {
        Canvas canvas = new Canvas(bitmap);
        float hue = PeerDescription.getAvatarBackgroundColorHue(id);
        canvas.drawColor(Color.HSVToColor(new float[]{hue, 0.41f, 0.83f} /* hsv color */));
        return canvas;
    }

    /**
     * Builds initials from the first character of the display name plus the first character of its
     * second whitespace-separated word, upper-cased: "John Ronald Smith" gives "JR" and "anna"
     * gives "A". With no display name given, it is looked up as a group chat title for CHAT, or
     * from the JNI manager otherwise. If it is still empty, the id's first character is used, or
     * "" for an empty id.
     */
    public static String getAvatarLetters(String id, String displayName, AvatarView.AvatarType avatarType) {
        String letters = "";
        if (displayName == null || displayName.isEmpty()) {
            displayName = avatarType == AvatarView.AvatarType.CHAT ?
                    ChatManagerHelper.getGroupChatTitle(id) :
                    VCEngine.getManagers().getAppLogic().getJniManager().GetDisplayName(id);
        }

        if (displayName != null && !displayName.isEmpty()) {
            String[] split = displayName.split(SPACE);
            letters += displayName.charAt(0);
            if (split.length >= 2 && !split[1].isEmpty()) {
                letters += split[1].charAt(0);
            }
        } else {
            letters += !id.isEmpty() ? id.charAt(0) : "";
        }
        return letters.toUpperCase();
    }

    /**
     * Returns a new bitmap of the same size with everything outside the centered circle
     * transparent. The circle is painted first, then SRC_IN keeps source pixels only where the
     * circle was drawn. The radius is half the width, so the input is expected to be square. The
     * input is left untouched.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                                  Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the dimensions;
     * BitmapUtils then picks inSampleSize for the requested size, and the second pass decodes the
     * reduced bitmap. Returns null when no bytes come back, a requested dimension is zero, or
     * decoding fails. When isCircle is set, the decoded picture is masked to a circle.
     */
    public static Bitmap getAvatarByPeerIdInternal(
            String peerId, int iconWidth, int iconHeight, boolean urgent, boolean isCircle) {
        byte[] bitmapArray = VCEngine.getManagers().getAppLogic().getJniManager().StackGetPicture(peerId, urgent);
        if ((null != bitmapArray) && (0 != iconWidth) && (0 != iconHeight)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);
            options.inSampleSize = BitmapUtils.calculateSampleSize(options, iconWidth, iconHeight);
            options.inJustDecodeBounds = false;

            Bitmap decoded = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);
            if (isCircle && decoded != null) {
                return getCircleBitmap(decoded);
            }
            return decoded;
        }
        return null;
    }

    /**
     * Center-crops source to actualWidth by actualHeight: it scales by the larger ratio so both
     * sides cover the target, then centers. A 200x100 source scaled to 50x50 gives ratio max(0.25,
     * 0.5)=0.5, so a 100x50 image is drawn at x=-25, y=0. Recycles source, so callers must not use
     * it afterwards. Any Throwable is logged, and the result may then be null or partly drawn.
     */
    public static Bitmap createScaledBitmap(Bitmap source, int actualWidth, int actualHeight, boolean rounded) {

        Bitmap result = null;

        try {

            result = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // With rounded set, a black rounded rectangle is painted first, and SRC_IN keeps the
            // picture only inside it.
            if (rounded) {
                final RectF resultRect = new RectF(0.0f, 0.0f, actualWidth, actualHeight);
                paint.setColor(Color.BLACK);
                canvas.drawRoundRect(resultRect, 2.0f, 2.0f, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }

            float aspect = Math.max((float) actualWidth / (float) source.getWidth(), (float) actualHeight / (float) source.getHeight());
            int newWidth = (int) ((float) source.getWidth() * aspect);
            int newHeight = (int) ((float) source.getHeight() * aspect);
            Bitmap scaledBm = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
            // centering image
            int centerX = (actualWidth - newWidth) / 2;
            int centerY = (actualHeight - newHeight) / 2;
            canvas.drawBitmap(scaledBm, centerX, centerY, paint);
            source.recycle();
            scaledBm.recycle();
        } catch (Throwable e) {
            AppLogger.printStackTraceI(e);
        }

        return result;
    }
}
