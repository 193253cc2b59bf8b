// Stand-in for MagicIndicator's ColorTransitionPagerTitleView (see MagicIndicator): the strip
// follows selected pages only, so the colour changes at once.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
