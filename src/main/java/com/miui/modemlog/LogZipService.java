/*
 * Zips each subfolder of PathUtil.diagLogDir into a sibling <name>.zip in the same directory,
 * ignoring the intent's contents. onHandleIntent walks the listing, skips plain files and asks
 * hasZip whether the archive already exists. Because the archive lands in diagLogDir itself, the
 * next run sees it and skips that folder. A missing or unreadable directory makes both methods
 * return early.
 */
package com.miui.modemlog;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.submit.util.ZipUtil;

import java.io.File;

public class LogZipService
    extends IntentService
{
    private static final String TAG=LogZipService.class.getSimpleName();
    /**
     * Message code 1 shows message.obj, which must be a String, as a long toast.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    String str= (String) message.obj;
                    Toast.makeText(LogZipService.this, str, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    public LogZipService() {
        super(TAG);
    }

    /**
     * True when diag_logs (PathUtil.diagLogDir) already holds <name>.zip (folder abc and file
     * abc.zip). This keeps each folder from being zipped twice across runs.
     */
    private boolean hasZip(File file) {
        File[] files=new File(PathUtil.diagLogDir).listFiles();
        if (files==null)
            return false;
        for (File checkFile : files) {
            if (checkFile.getName().equals(file.getName() + ".zip")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.info(TAG, "onHandleIntent, intent=" + intent);
        File[] files=new File(PathUtil.diagLogDir).listFiles();
        if (files==null)
            return;
        // For example, with folders abc and def and only abc.zip present, only def is zipped, to
        // diagLogDir/def.zip.
        for (File file : files) {
            if (file.isDirectory()) {
                Log.debug(TAG, "fd Name =" + file.getName());
                if (!this.hasZip(file)) {
                    Log.debug(TAG, "run zip");
                    ZipUtil.zipDir(file.getAbsolutePath(), file.getAbsolutePath() + ".zip");
                }
            }
        }
    }
}
