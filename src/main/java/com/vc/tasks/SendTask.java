/*
 * Uploads one image as a multipart form body to the slide-show URL and, when the server reports
 * success, asks the native layer to play that slide. The string params are the image path, a
 * description, the slide number and the slide count. resizeFile may first swap the image for a
 * smaller JPEG; the chosen file's dimensions are read from its bounds and its bytes are loaded
 * into memory. Those bytes are wrapped in the form body and posted through HttpUtils. The URL from
 * the JSON response is passed to SlideShowPlay with the dimensions and byte length. Failures end
 * in a toast or a log entry, and the task itself returns nothing.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.vc.data.contacts.MyProfile;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.logic.AvatarHelper;
import com.vc.jnilib.FSM;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.network.HttpUtils;
import com.vc.utils.network.UrlBuilder;
import com.vc.utils.network.UrlPair;
import com.vc.utils.stream.StreamReader;
import com.vc.videochat.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTask extends AsyncTask<String, Void, Void> {

    /**
     * Fixed output name, so each resize overwrites the same file in the VideoChat folder.
     */
    private String filename = "temp.jpg";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String description = params[1];
            // params[2] and params[3] must be decimal integers; any other value throws
            // NumberFormatException, which none of the catches in this method handle.
            int curNumber = Integer.valueOf(params[2]);
            int count = Integer.valueOf(params[3]);

            String lineEnd = "\r\n";
            String minus = "--";
            String boundary = "boundary_.oOo._V2ymHFg03ehbqgZCaKO6jy";

            // Text after the last dot of the original path, e.g. "/x/pic.png" gives "png"; a path
            // with no dot yields the whole path, since lastIndexOf returns -1.
            String fileFormat = params[0].substring(params[0].lastIndexOf(".") + 1, params[0].length());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            File file = new File(params[0]);
            file = resizeFile(file);
            // inJustDecodeBounds reads only the width and height, without allocating pixels; these
            // are the dimensions of the file actually sent.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            int width = opt.outWidth;
            int height = opt.outHeight;
            int size = (int) file.length();

            // The whole file is held in memory; an OutOfMemoryError here is caught by the outer
            // handler, which shows the too-big toast.
            byte[] bytes = new byte[size];
            BufferedInputStream buf = null;
            ByteArrayInputStream bis = null;

            try {
                buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (FileNotFoundException e) {
                AppLogger.printStackTraceI(e);
                return null;
            } catch (IOException e) {
                AppLogger.printStackTraceI(e);
                return null;
            } finally { StreamReader.closeStream(buf); }
            try {
                // Multipart layout: a "--boundary" line, the part headers, a blank line, the raw
                // image bytes, CRLF, and the closing "--boundary--" line.
                dos.writeBytes(minus + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"image.jpg\"" + lineEnd);
                dos.writeBytes("Content-Type: image/*" + lineEnd);
                dos.writeBytes(lineEnd);

                dos.write(bytes);

                dos.writeBytes(lineEnd);
                dos.writeBytes(minus + boundary + minus + lineEnd);

                bis = new ByteArrayInputStream(bos.toByteArray());
                String url = makeSlideShowUrl();

                // Content-length is dos.size(), the number of bytes written into bos, which is
                // also the length of the bis stream sent as the body.
                Pair<Pair<Integer, String>, String> resp = HttpUtils.executeHttpPostRequest(url,
                        new String[] {"Content-Type", "Content-length"},
                        new String[] {"multipart/form-data; boundary=" + boundary , "" + dos.size() }, bis);
                // resp.first.first is taken as the HTTP status: above 0 means a response arrived,
                // and below 300 counts as success. For example, 200 parses the JSON, while 404
                // shows a toast with the server message and the URL.
                if (resp != null && resp.first.first > 0) {
                    Pair<Integer, String> serverResp = resp.first;
                    if (serverResp.first < 300) {
                        JSONObject jsonObject = new JSONObject(resp.second);
                        // Expects the response to have the shape {"data":{"url":...}}; a missing
                        // key throws JSONException, which is only logged.
                        getJniManager().SlideShowPlay(jsonObject.getJSONObject("data").getString("url"), fileFormat,
                                description, width, height, bytes.length, curNumber, count, "");
                    } else {
                        AlertGenerator.showToast(VCEngine.appInfo().getAppCtx().getResources().getString(R.string.failed_to_upload_picture) + " " + serverResp.second + "." + url);
                    }
                } else {
                    AlertGenerator.showToast(VCEngine.appInfo().getAppCtx().getResources().getString(R.string.failed_to_upload_picture) + " " +  url);
                }
            } catch (IOException e) {
                String s = e.getMessage();
                AppLogger.d("Tag", s);
            } catch (JSONException e) {
                String s = e.getMessage();
                AppLogger.d("Tag", s);
            } catch (OutOfMemoryError e) {
                String s = e.getMessage();
                AlertGenerator.showToast(R.string.failed_to_upload_picture_toobig);
                AppLogger.d("Tag", s);
            } finally {
                StreamReader.closeStream(bos);
                StreamReader.closeStream(dos);
                StreamReader.closeStream(bis);
            }
        } catch (OutOfMemoryError e) {
            String s = e.getMessage();
            AlertGenerator.showToast(R.string.failed_to_upload_picture_toobig);
            AppLogger.d("Tag", s);
        }

        return null;
    }

    /**
     * Starts from the query pairs already in the configured URL and appends k, call_id and
     * conf_id, each only when its value is non-empty.
     */
    private String makeSlideShowUrl() {
        String url = PropertiesChecker.getSlideShowUrl();
        String sessionKey = getJniManager().GetLoginSessionKey();
        String callID = MyProfile.getMyId();
        String confId = FSM.GetConferenceId();

        List<UrlPair> pair = UrlBuilder.getUrlQueryList(url);
        if (!TextUtils.isEmpty(sessionKey))
            pair.add(UrlPair.createUrlPair("k", sessionKey));
        if (!TextUtils.isEmpty(callID))
            pair.add(UrlPair.createUrlPair("call_id", callID));
        if (!TextUtils.isEmpty(confId))
            pair.add(UrlPair.createUrlPair("conf_id", confId));

        return UrlBuilder.getParametrizedUrl(url, pair, false);
    }

    /**
     * Returns f unchanged when it is under 1 MiB or cannot be decoded. Otherwise it scales the
     * longer side down to 800 px and writes a JPEG to VideoChat/temp.jpg, under app external files
     * on Android Q and later and under external storage before. Quality is lowered until that file
     * is under 1 MiB. On exceptions or out-of-memory it returns f.
     */
    public File resizeFile(File f) {
        File sdDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdDir = new File("" + VCEngine.appInfo().getAppCtx().getExternalFilesDir(null) + File.separator +
                    "VideoChat");
        } else {
            sdDir = new File("" + Environment.getExternalStorageDirectory() + File.separator +
                    "VideoChat");
        }

        if (!sdDir.exists()) {
            sdDir.mkdir();
        }

        File newFile = new File(sdDir, filename);

        try {
            // Integer division in whole MiB: 900 KiB gives 0 and returns f, while 1.5 MiB gives 1
            // and continues.
            if ((f.length() / 1024) / 1024 <= 0)
                return f;

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
            if (bitmap == null)
                return f;
            int w = opt.outWidth;
            int h = opt.outHeight;

            // The scale factor keeps the aspect ratio; for example, 4000x3000 gives k = 0.2 and a
            // 800x600 bitmap, and images whose longer side is at most 800 are not scaled.
            int w_max = Math.max(w, h);
            int proc = 100;
            double koef = 800;
            FileOutputStream out = new FileOutputStream(newFile);
            if (w_max > koef) {
                double k = koef / w_max;
                w = (int) (w * k);
                h = (int) (h * k);

                bitmap = AvatarHelper.createScaledBitmap(bitmap, w, h, false);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Each pass cuts quality by a tenth in integer steps (100, 90, 81, 73, 66, ...) and
            // rewrites the file, stopping once it is under 1 MiB.
            while ((int) ((newFile.length() / 1024) / 1024) != 0) {
                out = new FileOutputStream(newFile);
                proc -= (proc / 10);
                bitmap.compress(Bitmap.CompressFormat.JPEG, proc, out);
                out.flush();
                out.close();
            }
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            return f;
        } catch (IOException e) {
            AppLogger.printStackTraceI(e);
            return f;
        } catch (OutOfMemoryError e) {
            return f;
        }
        return newFile;
    }

    /**
     * Protected, so a subclass can supply a different JNI manager for both the URL session key and
     * SlideShowPlay.
     */
    protected JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
