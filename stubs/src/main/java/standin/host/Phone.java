// Stand-in for the phone: Robolectric is the host that runs an app's activities on a JVM. It starts
// the launcher activity, follows the activities the app itself starts and finishes (handing results
// back), is on Wi-Fi, grants the app's runtime permissions, gives MediaPlayer the lengths of the audio it is
// handed (read from the MP3 frames, as a phone would), and takes the steps a person takes:
// tap:<text or id> (scrolling down to it; in a list row with a switch, the switch),
// type:<id>=<text>, enter:<id> (the keyboard's action key), back, wait:<ms>. After the start and
// after each step it prints the top activity and its visible texts (switches on or off); at the end
// it writes a PNG of the screen.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();

    /** Starts the launcher and lets the app settle; steps are then taken with {@link #step}. */
    public Phone(Class<? extends Activity> launcher) {
        try {
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                shadowOf(app).grantPermissions(permissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(Phone::mediaInfo);
        // on Wi-Fi
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(app, launcher).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        stack.add(Robolectric.buildActivity(launcher, intent).setup());
        requests.add(null);
        settle(3000);
    }

    /** Runs the launcher with the steps, printing each screen, and writes the last screen to png. */
    public static void run(Class<? extends Activity> launcher, String steps, File png) throws Exception {
        Phone phone = new Phone(launcher);
        System.out.println(phone.screen());
        for (String step : steps == null ? new String[0] : steps.split("\n")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                phone.step(step.trim());
                System.out.println(phone.screen());
            }
        }
        phone.png(png);
        System.out.println("screen: " + png);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void step(String step) {
        if (step.equals("back")) {
            top().onBackPressed();
            settle(1500);
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            View view = find(idText[0]);
            if (!(view instanceof EditText)) {
                throw new IllegalArgumentException("no text field " + idText[0]);
            }
            ((EditText) view).setText(idText[1]);
            settle(300);
        } else if (step.startsWith("enter:")) {
            View view = find(step.substring(6));
            if (!(view instanceof EditText)) {
                throw new IllegalArgumentException("no text field " + step.substring(6));
            }
            ((EditText) view).onEditorAction(((EditText) view).getImeOptions() & EditorInfo.IME_MASK_ACTION);
            settle(1500);
        } else if (step.startsWith("tap:")) {
            View view = find(step.substring(4));
            // not on the screen: scroll the lists to it, up then down, as a person does
            for (int direction : new int[]{-1, 1}) {
                for (int i = 0; view == null && i < 30 && scroll(direction); i++) {
                    settle(100);
                    view = find(step.substring(4));
                }
            }
            if (view == null) {
                throw new IllegalArgumentException("nothing to tap: " + step.substring(4));
            }
            tap(view);
            settle(1500);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Runs what is due on the main thread, the clock going with real time, and follows the activities. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    private void follow() {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            // Robolectric hands the newest first: launch them oldest first, each over the last
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                if (next.intent.getComponent() != null) {
                    launch(next);
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(ShadowActivity.IntentForResult request) {
        Class<? extends Activity> c;
        try {
            c = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        below.pause();
        stack.add(Robolectric.buildActivity(c, request.intent).setup());
        requests.add(request);
        below.stop();
    }

    private void finish(int index) {
        ActivityController<? extends Activity> gone = stack.remove(index);
        ShadowActivity.IntentForResult request = requests.remove(index);
        boolean wasTop = index == stack.size();
        gone.pause();
        if (wasTop && !stack.isEmpty()) {
            Activity below = top();
            if (request != null && request.requestCode >= 0) {
                shadowOf(below).receiveResult(request.intent,
                        shadowOf(gone.get()).getResultCode(), shadowOf(gone.get()).getResultIntent());
            }
            stack.get(stack.size() - 1).restart().resume();
        }
        gone.stop().destroy();
    }

    // ---- the screen

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The shown view whose id name or text is this (a dialog's first, one that takes a tap first),
     * else one whose text holds it.
     */
    public View find(String idOrText) {
        View exact = null;
        View loose = null;
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                if (idOrText.equals(idName(v))
                        || (v instanceof TextView && idOrText.equals(((TextView) v).getText().toString()))) {
                    if (tappable(v) != null) {
                        return v;
                    }
                    exact = exact == null ? v : exact;
                }
                if (loose == null && v instanceof TextView && ((TextView) v).getText().toString().contains(idOrText)) {
                    loose = v;
                }
            }
        }
        return exact != null ? exact : loose;
    }

    /** The view, or its nearest ancestor, that takes a tap: a list row or a clickable view. */
    private static View tappable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView || v.hasOnClickListeners() || v.isClickable()) {
                return v;
            }
        }
        return null;
    }

    /** Scrolls each shown list that can go further (1 down, -1 up) by half its height; false if none could. */
    private boolean scroll(int direction) {
        boolean scrolled = false;
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                if (v.canScrollVertically(direction) && v.getHeight() > 0) {
                    if (v instanceof AbsListView) {
                        ((AbsListView) v).scrollListBy(direction * v.getHeight() / 2);
                    } else {
                        v.scrollBy(0, direction * v.getHeight() / 2);
                    }
                    scrolled = true;
                }
            }
        }
        return scrolled;
    }

    /** Taps the view; in a list row that holds a switch or check box, taps that. */
    private void tap(View view) {
        View v = tappable(view);
        CompoundButton toggle = v instanceof ViewGroup && v.getParent() instanceof AdapterView ? toggleIn((ViewGroup) v) : null;
        if (toggle != null) {
            toggle.performClick();
        } else if (v != null && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else if (v != null) {
            v.performClick();
        }
    }

    private static CompoundButton toggleIn(ViewGroup row) {
        List<View> views = new ArrayList<>();
        collect(row, views);
        for (View v : views) {
            if (v instanceof CompoundButton) {
                return (CompoundButton) v;
            }
        }
        return null;
    }

    private static void collect(View view, List<View> out) {
        if (!view.isShown()) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private String idName(View v) {
        try {
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The top activity's class and its shown texts, with the ids of their views. */
    public String screen() {
        StringBuilder out = new StringBuilder("== ").append(top() == null ? "(no activity)" : top().getClass().getName());
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof Checkable)) {
                    String id = idName(v);
                    out.append("\n  ").append(id == null ? "" : "[" + id + "] ")
                            .append(v instanceof Checkable ? ((Checkable) v).isChecked() ? "(on) " : "(off) " : "")
                            .append(((TextView) v).getText());
                }
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return out.toString();
    }

    public void png(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- audio

    /** The length of the MP3 that a data source names (a URL or a file), as a phone's player reads it. */
    public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String name = (String) f.get(source);
            byte[] data;
            if (name.startsWith("http")) {
                try (InputStream in = new URL(name).openStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    in.transferTo(buf);
                    data = buf.toByteArray();
                }
            } else {
                data = Files.readAllBytes(new File(name.replaceFirst("^file://", "")).toPath());
            }
            return new ShadowMediaPlayer.MediaInfo(mp3Millis(data), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** Length of a constant-bit-rate MP3: its audio bytes over the bit rate of its first frame. */
    static int mp3Millis(byte[] data) {
        int start = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            start = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        for (int i = start; i + 3 < data.length; i++) {
            if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xe0) == 0xe0) {
                boolean mpeg1 = (data[i + 1] & 0x18) == 0x18;
                int index = (data[i + 2] & 0xf0) >> 4;
                if (index == 0 || index == 15) {
                    continue;
                }
                int kbps = (mpeg1 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[index];
                return (int) ((data.length - i) * 8L / kbps);
            }
        }
        throw new IllegalArgumentException("not an MP3");
    }
}
