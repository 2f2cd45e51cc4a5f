/*
 * Keeps one process-wide connection to a remote service that decides whether a family entry
 * appears among forward-answer actions and supplies its logo path, title and url. onCreate binds
 * the service; when the connection arrives, the results are cached and an EventBus event lets
 * listeners redraw. checkAndSetMiFamilyItem hides or fills an item from that cache, clicks open
 * the cached url, and onDestroy unbinds and clears it.
 */
package com.miui.systemAdSolution.miFamily;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.event.RobotEvent;
import com.miui.presale.R;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.net.URISyntaxException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MiFamilyHelper {
    /**
     * Channel id passed to the service when asking for the entry url.
     */
    private static final String CID = "20025.00000";
    private static final String PACKAGE_NAME = "com.miui.bugreport";
    private static final String TAG = "MiFamilyHelper";

    private String mTitle;
    private Context mContext;
    /**
     * True only while a bind request was accepted and onDestroy has not yet unbound; it guards the
     * unbindService call.
     */
    private boolean mIsServiceBinded = false;
    private boolean mIsShowMiFamily;
    private String mLogoPath;
    private IMiFamilyService mMiFamilyService;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The flag is read first, and logo, title and url are fetched only when it is
                // true; the event is posted only then, after the data is stored.
                mMiFamilyService = IMiFamilyService.Stub.asInterface(service);
                mIsShowMiFamily = mMiFamilyService.showMiFamily();
                Log.info(TAG, "Shows MI-Family:" + mIsShowMiFamily);
                if (mIsShowMiFamily) {
                    mLogoPath = mMiFamilyService.getMiFamilyLogoPath();
                    mTitle = mMiFamilyService.getMiFamilyTitle();
                    mUrl = mMiFamilyService.getMiFamilyUrl(CID);

                    Log.info(TAG, "url=" + mUrl + ",title=" + mTitle + ",logoPath=" + mLogoPath);
                    EventBus.getDefault().post(new RobotEvent.ForwardAnswerActionsEvent());
                }
            } catch (RemoteException e) {
                Log.error(TAG, "RemoteException", e);
            } catch (Exception e) {
                Log.error(TAG, "Exception", e);
            }
        }

        // When the connection is lost, the cached service, flag and url are cleared, so the item
        // hides and tracking stops.
        public void onServiceDisconnected(ComponentName name) {
            resetMiFamily();
        }
    };
    private String mUrl;

    /**
     * The holder class loads on the first call to instance(), which builds the single helper from
     * the application instance.
     */
    private static class InstanceHolder {
        static MiFamilyHelper instance = new MiFamilyHelper(BugreportApp.getInstance());
    }

    private MiFamilyHelper(Context context) {
        mContext = context;
    }

    /**
     * Acts only on an action whose url is the literal miFamily; other actions leave the views
     * untouched. The item is hidden when no helper is given or the service said not to show it.
     */
    public static void checkAndSetMiFamilyItem(MiFamilyHelper helper, ViewGroup miFamilyItem,
                                               TextView title, ForwardAnswer.ForwardAction action) {
        if (TextUtils.equals("miFamily", action.getUrl())) {
            if (helper == null || !helper.isShowMiFamily()) {
                miFamilyItem.setVisibility(View.GONE);
                return;
            }
            title.setText(R.string.title_mi_family);
            helper.setOnClickListener(miFamilyItem);
        }
    }

    public static boolean containsMiFamily(List<ForwardAnswer.ForwardAction> actions) {
        if (actions == null || actions.size() == 0) {
            return false;
        }
        for (ForwardAnswer.ForwardAction action : actions) {
            if (TextUtils.equals("miFamily", action.getUrl())) {
                return true;
            }
        }
        return false;
    }

    public static MiFamilyHelper instance() {
        return InstanceHolder.instance;
    }

    /**
     * Logo path and title are not cleared here, so their getters can return values from an earlier
     * connection.
     */
    private void resetMiFamily() {
        mMiFamilyService = null;
        mIsShowMiFamily = false;
        mUrl = null;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isShowMiFamily() {
        return mIsShowMiFamily;
    }

    public void onCreate() {
        Intent intent = new Intent("miui.intent.action.ad.MI_FAMILY_HELPER");
        intent.setPackage("com.miui.systemAdSolution");

        // Flag 1 is Context.BIND_AUTO_CREATE; the return value records whether the bind was
        // accepted, not that the service has connected.
        this.mIsServiceBinded = this.mContext.bindService(intent, this.mConnection, 1);
    }

    public void onDestroy() {
        // Does nothing when no bind is active, so repeated calls have no effect.
        if (this.mIsServiceBinded) {
            this.mContext.unbindService(this.mConnection);
            this.mIsServiceBinded = false;
            resetMiFamily();
        }
    }

    public void setOnClickListener(ViewGroup miFamilyItem) {
        miFamilyItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The url is read at click time, so a click after a disconnect, when the url is
                // null, does nothing.
                if (!TextUtils.isEmpty(mUrl)) {
                    try {
                        Intent intent = Intent.parseUri(mUrl, 0);
                        // A new task is needed because the context is the application, not an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        // A click is tracked only after the activity starts; if startActivity
                        // throws, no click is recorded.
                        if (mMiFamilyService != null) {
                            mMiFamilyService.trackClick(PACKAGE_NAME);
                        }
                    } catch (URISyntaxException e) {
                        Log.error(TAG, "Invalid url " + mUrl, e);
                    } catch (ActivityNotFoundException e2) {
                        Log.error(TAG, "ActivityNotFoundException for url " + mUrl, e2);
                    } catch (RemoteException e3) {
                        Log.error(TAG, "RemoteException for url " + mUrl, e3);
                    } catch (Exception e4) {
                        Log.error(TAG, "Exception for url " + mUrl, e4);
                    }
                }
            }
        });
    }

    public void trackClick() {
        // Copying the field to a local keeps the null check and the call on the same reference
        // even if a disconnect clears the field meanwhile.
        IMiFamilyService service = this.mMiFamilyService;
        if (service != null) {
            try {
                service.trackClick(PACKAGE_NAME);
            } catch (RemoteException e) {
                Log.error(TAG, "Failed to track click.");
            }
        }
    }

    public void trackView() {
        IMiFamilyService service = this.mMiFamilyService;
        if (service != null) {
            try {
                service.trackView(PACKAGE_NAME);
            } catch (RemoteException e) {
                Log.error(TAG, "Failed to track view.");
            }
        }
    }
}
