/*
 * Shows one lesson by placing a LessonFragment that gets the node id, then replaces itself with
 * the next lesson on continue. The id arrives as "nid" (default 1) and is stored in nodeId for
 * onContinue. onContinue looks up the next id and that node's title, type and topic id. It starts
 * a new NodeActivity with them and finishes this one, so lessons never pile up on the back stack.
 */
package ru.dorlenex.htmlcss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * One lesson, shown by a LessonFragment. The fragment's continue button calls onContinue.
 */
public class NodeActivity extends AppCompatActivity {
    private int nodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node);

        nodeId = getIntent().getIntExtra("nid", 1);
        setTitle(getIntent().getStringExtra("title"));

        // After recreation the fragment manager restores the fragment already in R.id.container,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            LessonFragment fragment = new LessonFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("nid", nodeId);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    // Opens the next lesson by node_order; the fragment hides the button on the last one.
    public void onContinue(View view) {
        LessonDatabaseHelper helper = new LessonDatabaseHelper(this);
        int nextNodeId = helper.getNextNodeId(nodeId);
        // getNodeContent returns lists: 0 title, 1 text, 2 type, 3 topic id.
        ArrayList<ArrayList> nodeArr = helper.getNodeContent(nextNodeId);

        Intent intent = new Intent(this, NodeActivity.class);
        intent.putExtra("nid", nextNodeId);
        // Element 0 of each list is the single row for the node. The casts need an Integer and a
        // String there.
        intent.putExtra("tid", (int) nodeArr.get(3).get(0));
        intent.putExtra("title", (String) nodeArr.get(0).get(0));
        intent.putExtra("type", (String) nodeArr.get(2).get(0));
        startActivity(intent);
        finish();
    }
}
