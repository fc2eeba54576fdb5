package com.zalnelio.mykj;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from the manifest's launcher activity (or -Dactivity with
 * -Dextras), with the stand-ins running, and does the host's part: it starts each activity the app asks
 * for, hands results back, and carries out the steps given in -Dsteps, printing the screen after each
 * and writing target/screen-N.png.
 *
 * Steps, separated by ';':  tap:ID_OR_TEXT  longtap:ID_OR_TEXT  type:ID=TEXT  back  wait:MS  pull:ID
 *   (ID_OR_TEXT#N: the N-th match; tap:ID_OR_TEXT*N: N quick taps; type:ID=code:ACCOUNT types the code the
 *   cloud stand-in last mailed to ACCOUNT)
 *   (an ID_OR_TEXT may be PARENT/CHILD: the child found inside the parent view)
 *   launch:CLASS[,key=value...]   push:DID,EVENT (alarm from a simulated camera through the push stand-in)
 *   fcm:DID,EVENT (the same alarm delivered by Firebase)
 *   wifi:SSID (the person puts the phone on that Wi-Fi; empty: off Wi-Fi)   reset:DID (a camera's reset button)
 *   camsees:PNG_FILE (what the phone camera sees; camsees:qr=TEXT a QR code of TEXT; empty: nothing)
 *   showqr:VIEW (the camera in front of the phone reads the QR code shown in that view)
 *   type:HINT=TEXT types into the empty field showing that hint
 *   scroll:ID[*N] (a swipe on that list or scroll view: two thirds of its height, N times)
 *   tap:TEXT also taps the link (ClickableSpan) of that text inside a text view; a WebView prints its URL
 *   notification (taps the newest notification in the tray: its content PendingIntent is sent)
 *   PARENT/#N names the N-th child on screen of the parent view
 *   While a dialog or popup window of the top activity is shown, steps reach only the topmost one (the print shows them all);
 *   a calendar's day cells print and are tapped by their day number.
 * Extras: key=value pairs separated by ',' (value "true"/"false" gives a boolean, "i:5" an int).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private int mShot = 0;
    private int mToastsSeen = 0;

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        // the person using the app answers every permission request with yes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent;
        String cls = System.getProperty("activity", "");
        if (cls.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            if (!cls.contains(".")) cls = findActivity(cls);
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls);
        }
        putExtras(intent, System.getProperty("extras", ""));
        // a screen started straight away for a camera: the app must know it and it must be online
        if (!cls.isEmpty() && intent.getStringExtra("devid") != null) {
            String did = intent.getStringExtra("devid");
            System.out.println("[host] camera " + did + (StandIns.knowCamera(RuntimeEnvironment.getApplication(), did) ? " online" : " NOT online"));
        }
        launch(intent, null, -1);
        settle(300);
        print("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            doStep(step);
            settle(300);
            print(step);
        }
        StandIns.stop();
    }

    private String findActivity(String simple) throws Exception {
        for (android.content.pm.ActivityInfo ai : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            if (ai.name.endsWith("." + simple)) return ai.name;
        }
        throw new IllegalArgumentException("no activity " + simple);
    }

    private static void putExtras(Intent intent, String extras) {
        for (String kv : extras.split(",")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            String k = kv.substring(0, eq).trim(), v = kv.substring(eq + 1).trim();
            if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
            else if (v.startsWith("i:")) intent.putExtra(k, Integer.parseInt(v.substring(2)));
            else intent.putExtra(k, v);
        }
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            System.out.println("[host] not an app screen, not opened: " + intent);
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn.getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).get().getClass() == c) {
                    while (mStack.size() > i + 1) finishTop();
                    ActivityController<? extends Activity> top = mStack.get(i);
                    top.newIntent(intent);
                    top.restart().resume();
                    System.out.println("[host] brought back " + c.getSimpleName());
                    return;
                }
            }
        }
        if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause().stop();
        System.out.println("[host] starting " + c.getSimpleName() + " " + (intent.getExtras() != null ? intent.getExtras() : ""));
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
        mStack.add(ctl);
        if (caller != null && requestCode >= 0) mResultTo.add(new Object[]{ctl.get(), caller, requestCode});
    }

    private final List<Object[]> mResultTo = new ArrayList<>();
    private final java.util.Set<Intent> mLaunched = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private void finishTop() {
        ActivityController<? extends Activity> top = mStack.remove(mStack.size() - 1);
        Activity a = top.get();
        top.pause().stop().destroy();
        for (Object[] r : new ArrayList<>(mResultTo)) {
            if (r[0] == a) {
                mResultTo.remove(r);
                shadowOf((Activity) r[1]).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
        }
        System.out.println("[host] closed " + a.getClass().getSimpleName());
        if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).restart().resume();
    }

    /**
     * Runs the main looper for ms, its clock advanced by the wall time that passed,
     * starting what the app asked for and closing what finished.
     */
    private void settle(long ms) throws Exception {
        long start = System.currentTimeMillis(), end = start + ms, advanced = 0;
        do {
            ShadowLooper.idleMainLooper();
            boolean changed = true;
            while (changed) {
                changed = false;
                if (!mStack.isEmpty()) {
                    Activity a = mStack.get(mStack.size() - 1).get();
                    org.robolectric.shadows.ShadowActivity.IntentForResult ifr;
                    while ((ifr = shadowOf(a).getNextStartedActivityForResult()) != null) {
                        // every start is logged twice (here and in the application's list): the first one seen is started
                        if (mLaunched.remove(ifr.intent)) continue;
                        mLaunched.add(ifr.intent);
                        launch(ifr.intent, a, ifr.requestCode);
                        changed = true;
                    }
                }
                Intent app;
                while ((app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (mLaunched.remove(app)) continue;
                    mLaunched.add(app);
                    launch(app, null, -1);
                    changed = true;
                }
                for (int i = mStack.size() - 1; i >= 0; i--) {
                    if (mStack.get(i).get().isFinishing()) {
                        if (i == mStack.size() - 1) finishTop();
                        else { ActivityController<? extends Activity> f = mStack.remove(i); f.pause().stop().destroy(); }
                        changed = true;
                        break;
                    }
                }
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(20);
            long due = System.currentTimeMillis() - start - advanced;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due));
            advanced += due;
        } while (System.currentTimeMillis() < end);
    }

    private void doStep(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        // "ID*N" (tap, longtap, scroll): the step N times
        int times = 1;
        if (verb.matches("tap|longtap|scroll") && arg.matches(".*\\*\\d+")) {
            times = Integer.parseInt(arg.substring(arg.lastIndexOf('*') + 1));
            arg = arg.substring(0, arg.lastIndexOf('*'));
        }
        switch (verb) {
            case "tap":
            case "longtap": {
                // "tap:ID*N": N quick taps in a row (a person tapping fast, no settling in between)
                for (int i = 1; i < times; i++) {
                    View q = find(arg);
                    if (q != null) { q.performClick(); ShadowLooper.idleMainLooper(); }
                }
                View v = find(arg);
                if (v == null && verb.equals("tap") && tapLink(topWindow(), arg)) break;
                if (v == null) { System.out.println("[host] no view " + arg); return; }
                View row = rowOf(v);
                if (row == null && verb.equals("tap") && !v.isClickable()) {
                    // a view that takes no taps: the tap lands on the nearest ancestor that does (e.g. a banner page)
                    for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                        if (c.isClickable()) { v = c; break; }
                    }
                }
                if (row != null && verb.equals("tap")) {
                    // a list row: the list takes the tap, as a finger on the row does
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int pos = list.getPositionForView(row);
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                } else if (row != null && ((android.widget.AdapterView<?>) row.getParent()).getOnItemLongClickListener() != null) {
                    // a long press on a list row goes to the list's item long-click listener
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int pos = list.getPositionForView(row);
                    list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
                } else if (verb.equals("tap")) v.performClick(); else v.performLongClick();
                break;
            }
            case "type": {
                String id = arg.substring(0, arg.indexOf('=')), text = arg.substring(arg.indexOf('=') + 1);
                // "code:ACCOUNT" types the code the cloud stand-in last "mailed" to ACCOUNT, "captcha:" its last picture code
                if (text.startsWith("code:")) text = String.valueOf(com.zalnelio.cloudsim.LuCloudServer.lastVerificationCode(text.substring(5)));
                else if (text.equals("captcha:")) text = String.valueOf(com.zalnelio.cloudsim.LuCloudServer.lastCaptchaCode());
                View v = find(id);
                if (v instanceof TextView) ((TextView) v).setText(text);
                else System.out.println("[host] no text view " + id);
                break;
            }
            case "back": {
                // the topmost dialog of the top activity, else that activity (a dialog under a started screen stays hidden)
                Dialog d = null;
                for (View w : windows()) if (dialogOf(w) != null) d = dialogOf(w);
                if (d != null) d.onBackPressed();
                else if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).get().onBackPressed();
                break;
            }
            case "pull": {
                // pull:ID pulls a SmartRefreshLayout down (pull-to-refresh)
                View v = find(arg);
                if (v instanceof com.scwang.smart.refresh.layout.api.RefreshLayout) ((com.scwang.smart.refresh.layout.api.RefreshLayout) v).autoRefresh();
                else System.out.println("[host] no refresh layout " + arg);
                break;
            }
            case "scroll": {
                // scroll:ID*N: N swipes up on that list or scroll view, each moving it two thirds of its height
                View v = find(arg);
                if (v == null) { System.out.println("[host] no view " + arg); return; }
                for (int i = 0; i < times; i++) {
                    if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(v.getHeight() * 2 / 3);
                    else v.scrollBy(0, v.getHeight() * 2 / 3);
                    ShadowLooper.idleMainLooper();
                }
                break;
            }
            case "notification": {
                // the person taps the newest notification in the tray: the system sends its content PendingIntent
                android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
                android.service.notification.StatusBarNotification newest = null;
                for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
                    if (newest == null || n.getPostTime() >= newest.getPostTime()) newest = n;
                }
                if (newest == null || newest.getNotification().contentIntent == null) { System.out.println("[host] no notification to tap"); return; }
                System.out.println("[host] tapped notification \"" + newest.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + "\"");
                if ((newest.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(newest.getTag(), newest.getId());
                newest.getNotification().contentIntent.send();
                break;
            }
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "launch": {
                String[] parts = arg.split(",", 2);
                String cls = parts[0].contains(".") ? parts[0] : findActivity(parts[0]);
                Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls);
                if (parts.length > 1) putExtras(i, parts[1]);
                launch(i, null, -1);
                break;
            }
            case "press":
            case "release": {
                // holding a button down (push-to-talk) and letting it go
                View v = find(arg);
                if (v == null) { System.out.println("[host] no view " + arg); return; }
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, verb.equals("press")
                        ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, 1, 1, 0));
                break;
            }
            case "pclogin": {
                // a PC client shows its login code and the person scans it
                org.json.JSONObject code = com.zalnelio.cloudsim.LuCloudServer.newVmsLoginCode();
                Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), findActivity("LuScanLoginVMSClientActivity"));
                i.putExtra("datetime", code.getString("datetime")).putExtra("cipherText", code.getString("cipherText"));
                launch(i, null, -1);
                break;
            }
            case "push": {
                String[] p = arg.split(",");
                System.out.println("[host] alarm sent: " + StandIns.alarm(p[0], p.length > 1 ? p[1] : "1"));
                break;
            }
            case "wifi": {
                System.out.println("[host] phone on Wi-Fi " + arg + ": " + StandIns.phoneJoinsWifi(arg));
                break;
            }
            case "reset": {
                System.out.println("[host] reset button of " + arg + ": " + StandIns.pressReset(arg));
                break;
            }
            case "camsees": {
                sim.phonecamera.PhoneCamera.setPicture(arg.isEmpty() ? null : arg.startsWith("qr=") ? StandIns.qrPicture(arg.substring(3)) : new File(arg).getAbsolutePath());
                System.out.println("[host] phone camera sees " + arg);
                break;
            }
            case "showqr": {
                View v = find(arg);
                Bitmap bmp = null;
                if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
                    bmp = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap();
                } else if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
                    bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                    v.draw(new Canvas(bmp));
                }
                System.out.println("[host] camera read the QR code: " + (bmp == null ? "no view " + arg : StandIns.cameraSeesQR(bmp)));
                break;
            }
            case "fcm": {
                String[] p = arg.split(",");
                StandIns.fcm(p[0], p.length > 1 ? p[1] : "1");
                break;
            }
            default:
                System.out.println("[host] unknown step " + step);
        }
    }

    /** The windows on screen, bottom first: the top activity's, then the dialogs and popup windows shown over it. */
    private List<View> windows() {
        List<View> r = new ArrayList<>();
        if (mStack.isEmpty()) return r;
        Activity top = mStack.get(mStack.size() - 1).get();
        r.add(top.getWindow().getDecorView());
        List<View> all = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (View w : new ArrayList<>(all)) {
            if (w.getVisibility() != View.VISIBLE || !(w.getLayoutParams() instanceof WindowManager.LayoutParams)
                    || ((WindowManager.LayoutParams) w.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) continue;
            Context c = w.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            // a window of an activity below the top one stays hidden behind it
            if (c == top || !(c instanceof Activity)) r.add(w);
        }
        return r;
    }

    /** Clicks the link (ClickableSpan) showing text inside a text view of root. */
    private boolean tapLink(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText() instanceof android.text.Spanned) {
            android.text.Spanned s = (android.text.Spanned) ((TextView) root).getText();
            for (android.text.style.ClickableSpan link : s.getSpans(0, s.length(), android.text.style.ClickableSpan.class)) {
                // the link's words, without the marks around them (e.g. 《User Agreement》)
                String words = s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString().replaceAll("^[\\p{P}\\s]+|[\\p{P}\\s]+$", "");
                if (text.replaceAll("^[\\p{P}\\s]+|[\\p{P}\\s]+$", "").equalsIgnoreCase(words)) {
                    link.onClick(root);
                    return true;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapLink(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private View find(String key) {
        if (key.contains("/")) {
            // "parent/child": the child inside the view found for parent
            View parent = find(key.substring(0, key.lastIndexOf('/')));
            return parent == null ? null : findIn(parent, key.substring(key.lastIndexOf('/') + 1));
        }
        View top = topWindow();
        return top == null ? null : findIn(top, key);
    }

    /** The window a person's taps reach: a shown dialog or popup, else the activity. */
    private View topWindow() {
        List<View> windows = windows();
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    /** key, or "key#N": the N-th visible match (1-based), e.g. the play button of the second list row; "#N": root's N-th child. */
    private View findIn(View root, String key) {
        if (key.matches("#\\d+")) {
            // the N-th of root's children on screen (hidden ones are not counted)
            int n = Integer.parseInt(key.substring(1));
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                if (((ViewGroup) root).getChildAt(i).getVisibility() == View.VISIBLE && --n == 0) return ((ViewGroup) root).getChildAt(i);
            }
            return null;
        }
        if (!key.matches(".*#\\d+")) return find(root, key);
        List<View> all = new ArrayList<>();
        findAll(root, key.substring(0, key.lastIndexOf('#')), all);
        int n = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
        return n >= 1 && n <= all.size() ? all.get(n - 1) : null;
    }

    private void findAll(View v, String key, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if ((v.getId() != View.NO_ID && key.equals(idName(v))) || key.equals(dayOf(v))
                || (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim()))) {
            out.add(v);
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) findAll(g.getChildAt(i), key, out);
        }
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if ((v.getId() != View.NO_ID && key.equals(idName(v))) || key.equals(dayOf(v))) return v;
        if (v instanceof EditText && ((EditText) v).getHint() != null && key.equalsIgnoreCase(((EditText) v).getHint().toString().trim())) return v;
        if (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
            View c = v;
            // a list row's text stays itself (the list, not the row, takes the tap: see rowOf)
            while (c != null && !c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof android.widget.AdapterView)) c = (View) c.getParent();
            return c != null && c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The list row holding v when neither v nor anything between it and the list has a tap listener of its own. */
    private static View rowOf(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.hasOnClickListeners()) return null;
            if (c.getParent() instanceof android.widget.AdapterView) return c;
        }
        return null;
    }

    /** The day a calendar's day cell draws (it has no text of its own), else null. */
    private static String dayOf(View v) {
        return v instanceof com.zalnelio.mykj.View.calendar.DateWidgetDayCell ? String.valueOf(((com.zalnelio.mykj.View.calendar.DateWidgetDayCell) v).iDateDay) : null;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void print(String title) {
        System.out.println("==== after " + title);
        if (mStack.isEmpty()) { System.out.println("(no activity)"); return; }
        Activity top = mStack.get(mStack.size() - 1).get();
        System.out.println("activity: " + top.getClass().getName() + (top.getTitle() != null ? "  title: " + top.getTitle() : ""));
        StringBuilder sb = new StringBuilder();
        List<View> windows = windows();
        dump(windows.get(0), sb, 1);
        for (View w : windows.subList(1, windows.size())) {
            Dialog d = dialogOf(w);
            sb.append(d != null ? "dialog: " + d.getClass().getSimpleName() : "popup:").append('\n');
            dump(w, sb, 1);
        }
        System.out.print(sb);
        // the toast shown since the last print
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > mToastsSeen) {
            System.out.println("toast: \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        }
        mToastsSeen = toasts.size();
        shot(top.getWindow().getDecorView());
    }

    private static Dialog dialogOf(View window) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().peekDecorView() == window) return d;
        }
        return null;
    }

    private void dump(View v, StringBuilder sb, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() != View.NO_ID ? idName(v) : null;
        String text = null;
        if (v instanceof android.webkit.WebView) {
            text = "url: " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
        } else if (v instanceof EditText) {
            text = "[" + ((EditText) v).getText() + "]" + (((EditText) v).getHint() != null ? " hint: " + ((EditText) v).getHint() : "");
        } else if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) {
            text = "\"" + ((TextView) v).getText() + "\"";
        } else if (dayOf(v) != null) {
            text = "\"" + dayOf(v) + "\"" + (((com.zalnelio.mykj.View.calendar.DateWidgetDayCell) v).getRecord() ? " (video)" : "") + (v.isSelected() ? " (selected)" : "");
        }
        if (id != null || text != null) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) sb.append(" #").append(id);
            if (text != null) sb.append(' ').append(text);
            if (v instanceof android.widget.CompoundButton) sb.append(((android.widget.CompoundButton) v).isChecked() ? " (on)" : " (off)");
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, depth + 1);
        }
    }

    private void shot(View root) {
        try {
            if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            List<View> windows = windows();
            for (View dv : windows.subList(1, windows.size())) {
                if (dv.getWidth() <= 0 || dv.getHeight() <= 0) continue;
                canvas.save();
                if (dialogOf(dv) != null) {
                    canvas.drawColor(0x66000000);
                    canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, Math.max(0, (bmp.getHeight() - dv.getHeight()) / 2f));
                } else {
                    // a popup window sits where its gravity and offsets put it
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) dv.getLayoutParams();
                    android.graphics.Rect at = new android.graphics.Rect();
                    android.view.Gravity.apply(lp.gravity, dv.getWidth(), dv.getHeight(), new android.graphics.Rect(0, 0, bmp.getWidth(), bmp.getHeight()), lp.x, lp.y, at);
                    canvas.translate(at.left, at.top);
                }
                dv.draw(canvas);
                canvas.restore();
            }
            File f = new File("target/screen-" + (mShot++) + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + f.getPath());
        } catch (Throwable t) {
            System.out.println("picture not written: " + t);
        }
    }
}
