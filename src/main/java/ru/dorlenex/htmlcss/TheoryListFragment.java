/*
 * Shows the theory nodes of a topic as a grid and opens a node when it is unlocked. onViewCreated
 * reads "tid", creates the database helper, remembers the root view and builds the grid. onResume
 * builds it again, so the grid is filled twice on first display and refreshed when the user comes
 * back from a node.
 */
package ru.dorlenex.htmlcss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

public class TheoryListFragment extends Fragment {
    private LessonDatabaseHelper helper;
    private Context context;
    private int topicId;
    private View rootView;

    private void populateGrid(View view){
        // getNodes yields parallel lists of IDs, titles, images, types and states at indexes 0 to
        // 4, all read by grid position.
        ArrayList<ArrayList> arrayList = helper.getNodes(topicId);
        final ArrayList nodeIds = arrayList.get(0);
        final ArrayList titles = arrayList.get(1);
        ArrayList images = arrayList.get(2);
        final ArrayList types = arrayList.get(3);
        final ArrayList state = arrayList.get(4);

        GridView gridView = view.findViewById(R.id.listTopic);

        TopicGridAdapter adapter = new TopicGridAdapter(
                context, titles, images, state
        );
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The state entry has to be an Integer for this cast; only a state of 1 opens the
                // node, and taps on any other state do nothing.
                int flag = (int)state.get(position);
                if(flag==1) {
                Intent intent = new Intent(context, NodeActivity.class);
                intent.putExtra("nid", (Serializable) nodeIds.get(position));
                // The topic ID goes to NodeActivity together with the node's ID, title and type.
                intent.putExtra("tid", topicId);
                intent.putExtra("title", (String) titles.get(position));
                intent.putExtra("type", (String) types.get(position));
                startActivity(intent);}
            }
        });
    }
    /**
     * Rebuilds the grid from rootView, so the node list and states are read again each time onResume()
     * runs. This needs onViewCreated to have set helper and rootView.
     */
    @Override
    public void onResume(){
        populateGrid(rootView);
        super.onResume();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = container.getContext();

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_theory, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // A bundle without "tid" gives topic 1; with no bundle at all topicId stays 0.
            topicId = bundle.getInt("tid",1);
        }
        helper = new LessonDatabaseHelper(context);
        rootView = view;
        populateGrid(view);
    }
}
