package com.belsaro.mdc.android.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import stubs.keystore.AndroidKeyStoreProvider;
import stubs.media.MediaPickersStandIn;
import stubs.setefi.SetefiPosAppStandIn;
import stubs.webkit.ShadowRhinoWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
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
 * would (the camera and the pickers it asks for answered by MediaPickersStandIn, the POS app's payments by
 * SetefiPosAppStandIn once installed), the main looper driven in small steps, and a finger on the top window for taps,
 * long taps and typing. The app's own work runs unchanged.
 */
public class AppHost {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final ServiceHost mServices = new ServiceHost(mApp);
    private SetefiPosAppStandIn mPosApp;

    public AppHost() throws Exception {
        // The key store is in place before the app asks for one.
        AndroidKeyStoreProvider.install();
        // A fixed ANDROID_ID gives the app the same device id on every run.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageInfo info = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS);
        // requestedPermissions is null when the manifest asks for none. Otherwise every permission
        // it asks for is granted up front.
        if (info.requestedPermissions != null) shadowOf(mApp).grantPermissions(info.requestedPermissions);
        // Firebase refuses a second default app, so initialization happens only when none exists
        // yet.
        if (FirebaseApp.getApps(mApp).isEmpty()) {
            FirebaseApp.initializeApp(mApp, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setApiKey("placeholder-api-key").setProjectId("placeholder").setGcmSenderId("1").build());
        }
    }

    /** Starts the LAUNCHER activity of the manifest with the given intent (its action and data may be set). */
    public Activity launch(Intent intent) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        // The manifest must declare a LAUNCHER activity, else ri is null here.
        ResolveInfo ri = mApp.getPackageManager().resolveActivity(main, 0);
        // A caller's intent keeps its action and data but is always pointed at the launcher class.
        if (intent == null) intent = main;
        intent.setClassName(mApp, ri.activityInfo.name);
        start(intent);
        return current();
    }

    private void start(Intent intent) throws Exception {
        // The component must name an Activity, else asSubclass throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // as the system does, it goes on top of the app's running activities: not the root of their task
        if (current() != null && !current().isFinishing() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
            shadowOf(controller.get()).setIsTaskRoot(false);
        }
        // The old top is paused before the new activity is set up, the order a device uses.
        if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause();
        mStack.add(controller);
        controller.setup();
    }

    /** Runs the main looper for the given time in steps of 50 ms, starting the activities the app asks for. */
    public void run(long millis) throws Exception {
        // At least one 50 ms step: run(20) still idles 50 ms, and run(130) idles 2 steps, 100 ms.
        long steps = Math.max(1, millis / 50);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5); // lets the app's background threads (network, database) go on
            mServices.step();
            List<Intent> started = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(mApp).getNextStartedActivity()) != null) started.add(0, next); // latest first: in start order
            for (Intent intent : started) {
                // An intent with no component is for another app. The pickers are tried first,
                // then the POS app if it is installed; otherwise it is dropped.
                if (intent.getComponent() == null) {
                    if (current() != null && !MediaPickersStandIn.answer(current(), intent) && mPosApp != null) {
                        mPosApp.answer(current(), intent);
                    }
                } else if (!intent.getComponent().getPackageName().equals(mApp.getPackageName())) {
                    // Explicit intents for other packages' activities are ignored.
                    continue;
                } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && current() != null
                        && current().getClass().getName().equals(intent.getComponent().getClassName())) {
                    mStack.get(mStack.size() - 1).newIntent(intent); // the top activity gets it (onNewIntent), as on a device
                } else start(intent);
            }
            // Walking from the top down keeps removal at j from shifting the indices still to
            // visit.
            for (int j = mStack.size() - 1; j >= 0; j--) {
                ActivityController<? extends Activity> c = mStack.get(j);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    mStack.remove(j);
                    // An activity that called finish is taken through pause, stop and destroy
                    // here, as the system would.
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    if (j > 0) deliverResult(mStack.get(j - 1).get(), c.get());
                    // Only when the removed activity was the top (j now equals the size) does the
                    // one below resume. With 3 activities, when the one at 2 goes, 1 resumes.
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

    /** The POS app (stand-in, never paid here) is on the device from now on and answers the payments asked of it. */
    public void installPosApp() throws Exception {
        mPosApp = SetefiPosAppStandIn.install(mApp);
    }

    /** The app's services the host runs. */
    public ServiceHost services() {
        return mServices;
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** The windows a person sees: the showing dialogs over the top activity, latest first, then the top activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Activity owner = activityOf(dialog.getContext());
            // Only dialogs of the top activity, or with no activity behind them, count as seen.
            if (dialog.isShowing() && dialog.getWindow() != null && (owner == null || owner == current())) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** The window a finger reaches: the top one (a dialog is modal). */
    private View top() {
        List<View> roots = roots();
        return roots.isEmpty() ? null : roots.get(0);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** @return the view of the top window with that id name (R.id) or, else, showing that text */
    public View find(String idOrText) {
        // getIdentifier returns 0 for an unknown id name, and then only text is matched.
        int id = mApp.getResources().getIdentifier(idOrText, "id", mApp.getPackageName());
        View root = top();
        if (root == null) return null;
        View v = id != 0 ? findShownById(root, id) : null; // a hidden view may share the id (a panel's own buttons)
        return v != null ? v : findByText(root, idOrText);
    }

    private static View findShownById(View v, int id) {
        // A hidden view hides its whole subtree from the search.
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
        // Text is matched trimmed and case-insensitively, and the first match depth-first wins.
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

    /**
     * A finger's tap on the view of the top window with that id name or text, else on the item with that title of its
     * toolbar's menu (shown or in the overflow), else on the element with that id of the page its web view shows.
     */
    public boolean tap(String idOrText) {
        View v = find(idOrText);
        // The menu and the web page are tried before any scrolling, so lists move only when
        // neither matches.
        if (v == null && (tapMenuItem(idOrText) || touchPage(idOrText, null))) return true;
        if (v == null) v = scrollTo(idOrText);
        if (v == null) return false;
        View clickable = v;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        if (!clickable.isClickable()) clickable = v;
        // A Checkable with no listener is toggled directly, since performClick is not guaranteed
        // to change its state.
        if (clickable instanceof Checkable && !clickable.hasOnClickListeners()) ((Checkable) clickable).toggle();
        else clickable.performClick();
        return true;
    }

    /** A finger held on the view of the top window with that id name or text (a long press). */
    public boolean longTap(String idOrText) {
        View v = find(idOrText);
        if (v == null) v = scrollTo(idOrText);
        if (v == null) return false;
        View pressed = v;
        while (!pressed.isLongClickable() && pressed.getParent() instanceof View) pressed = (View) pressed.getParent();
        return (pressed.isLongClickable() ? pressed : v).performLongClick();
    }

    /** As a finger does, scrolls the shown lists down, then up, to reach an item below (or above) what they show. */
    private View scrollTo(String idOrText) {
        View v = null;
        // Down first (1), then up (-1). The loop ends once direction reaches -3.
        for (int direction = 1; v == null && direction >= -1; direction -= 2) {
            // Up to 20 half-page scrolls each way, about 10 pages. It stops early when no list
            // moved.
            for (int i = 0; v == null && i < 20 && top() != null && scroll(top(), direction); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the lists lay out their new items
                v = find(idOrText);
            }
        }
        return v;
    }

    /** The visible, enabled item with that title of a toolbar's menu in the top window, selected as its tap does. */
    private boolean tapMenuItem(String title) {
        for (Toolbar toolbar : views(top(), Toolbar.class)) {
            Menu menu = toolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible() && item.isEnabled() && item.getTitle() != null
                        && title.equalsIgnoreCase(item.getTitle().toString().trim())) {
                    return menu.performIdentifierAction(item.getItemId(), 0);
                }
            }
        }
        return false;
    }

    /** A finger on the element with that id of the page a web view of the top window shows: a tap (text null) or typing. */
    private boolean touchPage(String id, String text) {
        for (WebView web : views(top(), WebView.class)) {
            Object shadow = Shadow.extract(web);
            // Only web views shadowed by ShadowRhinoWebView can be touched.
            if (shadow instanceof ShadowRhinoWebView && ((ShadowRhinoWebView) shadow).touchElement(id, text)) return true;
        }
        return false;
    }

    /** The shown views of that class in the window. */
    private static <T extends View> List<T> views(View v, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (v == null || !v.isShown()) return found;
        if (cls.isInstance(v)) found.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), cls));
        }
        return found;
    }

    /** Scrolls the shown lists of the window half a page down (direction 1) or up (-1). @return whether one moved */
    private static boolean scroll(View v, int direction) {
        if (!v.isShown()) return false;
        if ((v instanceof AbsListView || v instanceof RecyclerView || v instanceof ScrollView)
                && v.canScrollVertically(direction)) {
            // A view 600 px high moves by 300 px. A list view moves its items with scrollListBy.
            if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(direction * v.getHeight() / 2);
            else v.scrollBy(0, direction * v.getHeight() / 2);
            return true;
        }
        boolean moved = false;
        if (v instanceof ViewGroup) {
            // Every child is scrolled, not just the first one that moves, so nested lists all
            // advance.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) moved |= scroll(((ViewGroup) v).getChildAt(i), direction);
        }
        return moved;
    }

    /** A finger on the view (id name or text): down at the first point "x,y" (view pixels), through the others, up at the last; one point taps. */
    public boolean touch(String idOrText, String points) {
        View v = find(idOrText);
        String[] p = points.trim().split("\\s+");
        // An empty or blank points string splits to one empty element and touches nothing.
        if (v == null || p[0].isEmpty()) return false;
        long t = SystemClock.uptimeMillis();
        // One step more than there are points, for the UP at the last point. "10,10 50,10" gives
        // DOWN 10,10, then MOVE 50,10, then UP 50,10, each 20 ms apart; a single point gives DOWN
        // and UP in place.
        for (int i = 0; i <= p.length; i++) {
            String[] xy = p[Math.min(i, p.length - 1)].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 20L * i, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        return true;
    }

    /** Types the text into the field of the top window with that id name, else into the element with that id of its web page. */
    public boolean type(String idName, String text) {
        View v = find(idName);
        // A missing view, or one that is not a text field, sends the typing to the web page.
        if (!(v instanceof EditText)) return touchPage(idName, text);
        v.requestFocus();
        ((EditText) v).setText(text);
        return true;
    }

    /** The back key: to the top window. */
    public void back() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only the dialog whose window is the top one gets the key; otherwise the activity
            // does.
            if (dialog.isShowing() && dialog.getWindow() != null && dialog.getWindow().getDecorView() == top()) {
                dialog.onBackPressed();
                return;
            }
        }
        if (current() != null) current().onBackPressed();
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
        // 720 by 1280 px is the configured 360 by 640 dp screen at xhdpi, twice its dp size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            if (current() != null) current().getWindow().getDecorView().draw(canvas);
            run(50);
        }
    }

    /** Draws the top activity and, over it, its top dialog into a PNG. */
    public void shot(File out) throws Exception {
        View decor = current().getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out still gets a 1 by 1
        // image.
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        View d = top();
        if (d != decor) {
            // Translucent black, alpha 0x66 (40%), dims the activity under the dialog.
            canvas.drawColor(0x66000000);
            canvas.save();
            // The dialog is centred: with w 720 and a dialog 600 wide, it is drawn 60 px in.
            canvas.translate(Math.max(0, (w - d.getWidth()) / 2f), Math.max(0, (h - d.getHeight()) / 2f));
            d.draw(canvas);
            canvas.restore();
        }
        // getAbsoluteFile gives a bare file name a parent directory to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
