package com.belsaro.mdc.android.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import stubs.keystore.AndroidKeyStoreProvider;
import stubs.media.MediaPickersStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part of a device for the app under Robolectric: the permissions the user grants, a device id,
 * the device's key store, a Firebase app with placeholder options, the launcher's start, activities started by the app brought up as the system
 * would (the camera and the pickers it asks for answered by MediaPickersStandIn), the main looper driven in small steps, and a finger for taps and typing. The app's own work runs
 * unchanged.
 */
public class AppHost {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final ServiceHost mServices = new ServiceHost(mApp);

    public AppHost() throws Exception {
        AndroidKeyStoreProvider.install();
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageInfo info = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(mApp).grantPermissions(info.requestedPermissions);
        if (FirebaseApp.getApps(mApp).isEmpty()) {
            FirebaseApp.initializeApp(mApp, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setApiKey("placeholder-api-key").setProjectId("placeholder").setGcmSenderId("1").build());
        }
    }

    /** Starts the LAUNCHER activity of the manifest with the given intent (its action and data may be set). */
    public Activity launch(Intent intent) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        ResolveInfo ri = mApp.getPackageManager().resolveActivity(main, 0);
        if (intent == null) intent = main;
        intent.setClassName(mApp, ri.activityInfo.name);
        start(intent);
        return current();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // as the system does, it goes on top of the app's running activities: not the root of their task
        if (current() != null && !current().isFinishing() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
            shadowOf(controller.get()).setIsTaskRoot(false);
        }
        if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause();
        mStack.add(controller);
        controller.setup();
    }

    /** Runs the main looper for the given time in steps of 50 ms, starting the activities the app asks for. */
    public void run(long millis) throws Exception {
        long steps = Math.max(1, millis / 50);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5); // lets the app's background threads (network, database) go on
            mServices.step();
            List<Intent> started = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(mApp).getNextStartedActivity()) != null) started.add(0, next); // latest first: in start order
            for (Intent intent : started) {
                if (intent.getComponent() == null) {
                    if (current() != null) MediaPickersStandIn.answer(current(), intent);
                } else if (!intent.getComponent().getPackageName().equals(mApp.getPackageName())) {
                    continue;
                } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && current() != null
                        && current().getClass().getName().equals(intent.getComponent().getClassName())) {
                    mStack.get(mStack.size() - 1).newIntent(intent); // the top activity gets it (onNewIntent), as on a device
                } else start(intent);
            }
            for (int j = mStack.size() - 1; j >= 0; j--) {
                ActivityController<? extends Activity> c = mStack.get(j);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    mStack.remove(j);
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    if (j > 0) deliverResult(mStack.get(j - 1).get(), c.get());
                    if (j == mStack.size() && j > 0) mStack.get(j - 1).resume();
                }
            }
        }
    }

    /** As the system does: the result of a finished activity goes to the one that started it for a result. */
    private static void deliverResult(Activity caller, Activity finished) {
        try {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result to hand back
        }
    }

    /** The app's services the host runs. */
    public ServiceHost services() {
        return mServices;
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** The view roots a finger can reach: the showing dialogs, latest first, then the top activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null) roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** @return the view with that id name (R.id) or, else, showing that text */
    public View find(String idOrText) {
        int id = mApp.getResources().getIdentifier(idOrText, "id", mApp.getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? findShownById(root, id) : null; // a hidden view may share the id (a panel's own buttons)
            if (v != null) return v;
            v = findByText(root, idOrText);
            if (v != null) return v;
        }
        return null;
    }

    private static View findShownById(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShownById(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findByText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
        if (v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public boolean tap(String idOrText) {
        View v = find(idOrText);
        // as a finger does, scroll the shown lists down to reach an item below their end
        for (int i = 0; v == null && i < 20 && scrollLists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the lists lay out their new items
            v = find(idOrText);
        }
        if (v == null) return false;
        View clickable = v;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        if (!clickable.isClickable()) clickable = v;
        if (clickable instanceof Checkable && !clickable.hasOnClickListeners()) ((Checkable) clickable).toggle();
        else clickable.performClick();
        return true;
    }

    private boolean scrollLists() {
        boolean moved = false;
        for (View root : roots()) moved |= scrollDown(root);
        return moved;
    }

    private static boolean scrollDown(View v) {
        if (!v.isShown()) return false;
        if ((v instanceof AbsListView || v instanceof RecyclerView || v instanceof ScrollView)
                && v.canScrollVertically(1)) {
            if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(v.getHeight() / 2);
            else v.scrollBy(0, v.getHeight() / 2);
            return true;
        }
        boolean moved = false;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) moved |= scrollDown(((ViewGroup) v).getChildAt(i));
        }
        return moved;
    }

    /** A finger on the view (id name or text): down at the first point "x,y" (view pixels), through the others, up at the last; one point taps. */
    public boolean touch(String idOrText, String points) {
        View v = find(idOrText);
        String[] p = points.trim().split("\\s+");
        if (v == null || p[0].isEmpty()) return false;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= p.length; i++) {
            String[] xy = p[Math.min(i, p.length - 1)].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 20L * i, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        return true;
    }

    public boolean type(String idName, String text) {
        View v = find(idName);
        if (!(v instanceof EditText)) return false;
        v.requestFocus();
        ((EditText) v).setText(text);
        return true;
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else if (current() != null) current().onBackPressed();
    }

    /** @return the texts a person sees, top window first */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
            else if (v instanceof EditText && ((EditText) v).getHint() != null) texts.add("[" + ((EditText) v).getHint() + "]");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** Draws the top activity's frames, as a display does, 50 ms apart (a drawer slides in as they are drawn). */
    public void drawFrames(int frames) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            current().getWindow().getDecorView().draw(canvas);
            run(50);
        }
    }

    /** Draws the top activity and, over it, the showing dialog into a PNG. */
    public void shot(File out) throws Exception {
        View decor = current().getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate(Math.max(0, (w - d.getWidth()) / 2f), Math.max(0, (h - d.getHeight()) / 2f));
            d.draw(canvas);
            canvas.restore();
        }
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
