// Stand-in for the old support library's Fragment, which Glide 3.7.0 was compiled against (see
// FragmentActivity beside it).
package android.support.v4.app;

public class Fragment {
}
