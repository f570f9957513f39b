package standin;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens a test opens. {@link #close} ends them and the app (its own release path), so no started activity
 * or model singleton set up by the app reaches the next test.
 */
public final class Screens {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Creates, starts and resumes the screen with the intent (null: none) */
    public <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Starts the screen that the manifest resolves the intent to, as the system does */
    public Activity start(Intent intent) throws ClassNotFoundException {
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return start(Class.forName(name).asSubclass(Activity.class), intent).get();
    }

    public void close() {
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        RuntimeEnvironment.getApplication().onTerminate();
    }
}
