/*
 * Handles a page request to save an image. Two replies come before any download starts: an error
 * for a bad request, or nothing yet. After that, the reply is sent later from the bitmap download
 * callback: it is a failure if the download or the file write fails, and a success once the JPEG
 * is written and handleUICall has been notified. saveBitmap writes the file under external
 * storage, then asks the media store and media scanner to pick it up.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.modules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptBridgeManager;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeModel.JSRequestErrorCode;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class SaveImageModule extends BaseBridgeModule {
    public SaveImageModule() {
        methodNames = new HashMap<String, String>();

        methodNames.put("basic/save_img",saveImg(null));

    }

    @InjectConstructor
    public String saveImg(final JSONObject param) {
        String tempMethodName = null;

        if (param == null) {
            tempMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        } else {
            JSRequestErrorCode error = JSRequestErrorCode.UNKNOW_REASON;
            final JSONObject body = new JSONObject();
            // Uses has() and optJSONObject, so a missing "cmd", "callid" or "args" object gets
            // REQUEST_PARAMS_ERROR at once, and no download starts.
            if (!param.has("cmd") || !param.has("callid") || param.optJSONObject("args") == null) {
                error = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
                sendResult(param, body, error);
            } else {
                JSONObject args = param.optJSONObject("args");
                // The load is asynchronous, so this method returns before the reply is sent; param
                // and body are final because the callback captures them.
                RequestManager.getInstance().loadBitmap(args.optString("url"), new RequestManager.ResultCallback<Bitmap>(){
                    @Override
                    public void onSuccess2(Bitmap response) {
                        try {
                            // saveBitmap wraps every write failure in a RuntimeException, so this
                            // catch is how a failed save becomes CLIENT_EXECUTE_FAIL.
                            saveBitmap(response);
                        } catch (RuntimeException e) {
                            sendResult(param, body, JSRequestErrorCode.CLIENT_EXECUTE_FAIL);
                            return;
                        }
                        // The return value of handleUICall is not checked; SUCCESS follows as long
                        // as the file was written.
                        JavascriptBridgeManager.getInstance().handleUICall(param);

                        sendResult(param, body, JSRequestErrorCode.SUCCESS);
                    }

                    @Override
                    public void onError2(String error) {
                        super.onError2(error);
                        // A download error gets its own reply, so the page hears back on both
                        // paths.
                        sendResult(param, body, JSRequestErrorCode.CLIENT_EXECUTE_FAIL);
                    }
                });
            }
        }
        return tempMethodName;
    }

    /**
     * bitmap -> imagefile
     *
     * @param bitmap
     */
    private void saveBitmap(Bitmap bitmap) {
        Context context = ProcessUtils.getAppContext();

        // The result of mkdir is not checked; if the folder cannot be made, opening the file fails
        // and the save is reported as failed.
        File appDir = new File(Environment.getExternalStorageDirectory(), "vrbrowser");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds plus ".jpg", so repeated saves get
        // different names unless they fall in the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Writes a JPEG at quality 100; the finally block closes the stream even when
                // compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        try {
            // A failure here is only logged, so the image still counts as saved even if the
            // gallery did not take it.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));

    }

}
