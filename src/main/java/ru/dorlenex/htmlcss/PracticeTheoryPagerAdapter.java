/*
 * Builds the tabs of a topic screen: position 1 is the practice list and every other position a
 * theory list, and each fragment gets the topic ID under "tid" in its arguments. pageCount sets
 * how many tabs the pager asks for.
 */
package ru.dorlenex.htmlcss;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class PracticeTheoryPagerAdapter extends FragmentPagerAdapter {
    private final int pageCount;
    private final int topicId;

    PracticeTheoryPagerAdapter(FragmentManager fm, int pageCount, int topicId) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
