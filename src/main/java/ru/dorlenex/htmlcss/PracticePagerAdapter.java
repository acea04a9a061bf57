/*
 * Maps pager positions to the practice tabs: with three pages they are CSS, HTML and output, with
 * two pages HTML and output, and any other count or position gives an HTML tab. Only the visible
 * fragment is moved to the resumed state.
 */
package ru.dorlenex.htmlcss;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class PracticePagerAdapter extends FragmentPagerAdapter {
    private final int pageCount;

    PracticePagerAdapter(FragmentManager fm, int pageCount) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (pageCount == 3){
            if (position == 0){
                return new CssTabFragment();
            }else if (position == 1) {
                return new HtmlTabFragment();
            }else if (position == 2){
                return new OutputTabFragment();
            }
        } else if (pageCount == 2){
            if (position == 0){
                return new HtmlTabFragment();
            }else if (position == 1){
                return new OutputTabFragment();
            }
        }
        return new HtmlTabFragment();
    }
}
