package com.baidu.vrbrowser2d.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.heartbeat.client.HeartbeatClient;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser2d.application.ApplicationPresenter;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Mine screens' test setting: stand-in server on a fresh data folder, app presenter, models, session */
public final class MineTestEnv {

    public static File start(TemporaryFolder tmp) throws Exception {
        File data = tmp.newFolder("data");
        TestServer.serve(data);
        PreferenceHelper.clearAllInstances();
        new ApplicationPresenter(RuntimeEnvironment.getApplication(), null);
        HeartbeatClient.init(BaseApplication.getAppContext());
        login(null, null);
        CommonModelEntry.getInstance().init();
        return data;
    }

    public static void stop() {
        CommonModelEntry.getInstance().unInit();
        ServiceManager.getInstance().stop();
    }

    /** Signs in as the sign-in SDK keeps its session (uid null: signed out) */
    public static void login(String uid, String name) {
        Context context = BaseApplication.getAppContext();
        context.getSharedPreferences("sapi_account", 0).edit().clear().commit();
        if (uid != null) {
            context.getSharedPreferences("sapi_account", 0).edit().putString("uid", uid)
                    .putString("displayname", name).putString("bduss", "bduss-" + uid).commit();
        }
        SapiAccountManager.getInstance().init(new SapiConfiguration.Builder(context).build());
    }

    /** Taps a list row as a user does */
    public static void click(AdapterView<?> list, int position) {
        // lays the rows out as a shown screen has them
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** The screen the activity started last, checked for its class */
    public static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Text of the last toast (plain or the app's own CustomToast view) */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View tips = toast.getView() == null ? null : toast.getView().findViewById(com.baidu.vrbrowser2d.R.id.common_toast_tips);
        return tips != null ? ((android.widget.TextView) tips).getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Starts the screen an intent names, as Android does */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
