// Stand-in for the old support library's FragmentActivity, which Glide 3.7.0 was compiled against:
// javac needs it to choose among Glide.with's overloads, and Glide's instanceof checks load it.
// Nothing in the apps extends it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
