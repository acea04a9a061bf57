/*
 * Lists the practices of one topic and opens the chosen one. onViewCreated reads the topic ID from
 * the arguments and calls populateList, which loads four parallel lists from the database and
 * binds titles and states to the list. A tap sends that practice's ID, title and type to a new
 * PracticeActivity and finishes the current activity.
 */
package ru.dorlenex.htmlcss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

public class PracticeListFragment extends Fragment {

    private int topicId;
    private Context context;

    private void populateList(View view){
        LessonDatabaseHelper dbHelper = new LessonDatabaseHelper(context);
        ListView listView = view.findViewById(R.id.listPractice);

        // The result holds IDs, titles, types and states at indexes 0 to 3, and each list is read
        // by the tapped row's position, so they line up only if they are the same length and
        // order.
        ArrayList<ArrayList> arrayList  = dbHelper.getPractices(topicId);
        final ArrayList ids = arrayList.get(0);
        final ArrayList titles = arrayList.get(1);
        final ArrayList types = arrayList.get(2);
        ArrayList state = arrayList.get(3);

        final PracticeListAdapter adapter = new PracticeListAdapter(
                context, titles, state
        );

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PracticeActivity.class);
                intent.putExtra("pid",(Serializable)ids.get(position));
                intent.putExtra("title",(String)titles.get(position));
                intent.putExtra("type",(String)types.get(position));
                // The host activity is finished before the practice starts, so it is not left on
                // the back stack beneath it.
                if (getActivity() != null)getActivity().finish();
                startActivity(intent);
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = container.getContext();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // Missing "tid" defaults to 1; without any bundle topicId stays 0.
            topicId = bundle.getInt("tid",1);
        }
        populateList(view);
    }
}
