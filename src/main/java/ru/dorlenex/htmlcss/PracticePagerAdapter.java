package ru.dorlenex.htmlcss;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class PracticePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final int pageCount;

    PracticePagerAdapter(FragmentManager fm, int pageCount) {
        // behavior 1: only the current page is resumed
        super(fm, 1);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * With three pages the order is CSS, HTML, output; with two it is HTML, output. Any other
     * count or position falls back to a new HtmlTabFragment.
     */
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
