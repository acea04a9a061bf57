/*
 * Shows one topic by the id in "tid" (default 1). The title comes from the database. The pager
 * gets two pages when the topic has practices and one otherwise, so the practice page exists only
 * when it has something to list.
 */
package ru.dorlenex.htmlcss;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * One topic: the theory page and, when the topic has practices, the practice page.
 */
public class TopicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        int topicId = getIntent().getIntExtra("tid", 1);
        LessonDatabaseHelper helper = new LessonDatabaseHelper(this);
        setTitle(helper.getTopicTitle(topicId));

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new PracticeTheoryPagerAdapter(getSupportFragmentManager(),
                helper.hasPractices(topicId) ? 2 : 1, topicId));
    }
}
