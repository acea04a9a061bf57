package ru.dorlenex.htmlcss;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class PracticeTheoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final int pageCount;
    private final int topicId;

    PracticeTheoryPagerAdapter(FragmentManager fm, int pageCount, int topicId) {
        // behavior 1: only the current page is resumed
        super(fm, 1);
        this.pageCount = pageCount;
        this.topicId = topicId;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        if (position != 1) {
            bundle.putInt("tid", topicId);
            fragment = new TheoryListFragment();
        } else {
            bundle.putInt("tid", topicId);
            fragment = new PracticeListFragment();
        }

        fragment.setArguments(bundle);
        return fragment;
    }
}
