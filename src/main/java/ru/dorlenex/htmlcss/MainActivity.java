/*
 * Checks the lesson database, then shows the topics in a grid and opens TopicActivity for a tapped
 * topic, passing its id as "tid". The database check runs before the topic query, so getTopics
 * reads the installed data. The click listener reads the id list and the flag list that the
 * adapter also receives, so a position indexes the same topic in each list.
 */
package ru.dorlenex.htmlcss;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The launcher: installs the lesson database from the asset and shows the topics in a grid.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_theory);

        LessonDatabaseHelper helper = new LessonDatabaseHelper(this);
        // The path is the app's database file named by R.string.database. The tests show a stored
        // db_ver of 3 keeps the data, while an older value reinstalls it.
        helper.checkDatabase(getDatabasePath(getString(R.string.database)).getPath());

        // getTopics returns parallel lists: 0 ids, 1 titles, 2 images, 3 enabled flags.
        ArrayList<ArrayList> arrayList = helper.getTopics();
        // The lists are raw, so the casts in the listener need Integer elements here and in the
        // flag list.
        final ArrayList topicIds = arrayList.get(0);
        final ArrayList state = arrayList.get(3);

        GridView gridView = findViewById(R.id.listTopic);
        gridView.setAdapter(new TopicGridAdapter(this, arrayList.get(1), arrayList.get(2), state));
        gridView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Only enabled topics (flag 1) respond to a tap.
            if ((int) state.get(position) == 1) {
                Intent intent = new Intent(this, TopicActivity.class);
                intent.putExtra("tid", (int) topicIds.get(position));
                startActivity(intent);
            }
        });
    }
}
