// Stand-in for MagicIndicator's IPagerIndicator (see MagicIndicator): marks the span, in the
// navigator's coordinates, of the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageSelected(int left, int right);
}
