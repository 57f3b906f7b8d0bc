/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.abs.IPagerNavigator), a pager
 * indicator library the registry does not serve: the navigator a MagicIndicator shows and feeds
 * with the pager's scroll events.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
