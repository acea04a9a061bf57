/*
 * Runs the HTML tab of a practice page. onViewCreated loads the practice row and shows its HTML
 * source, but only when the host activity reports two pages does it enable the editor, show the
 * task, tips and check areas, build task rows from the JSON and wire the three tag buttons,
 * validate and reset. With three pages the CSS tab carries the tasks and this tab only displays
 * the HTML. checkAnswers tests whitespace-free editor text against each task pattern through
 * PracticeActivity.matchesRegex, updates each row's icon and requests the success dialog when
 * every task passes.
 */
package ru.dorlenex.htmlcss;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlTabFragment extends Fragment {
    private Context context;
    private EditText editor;
    /**
     * Stays 0 unless the two-page branch parses tasks, and checkAnswers is reachable only from
     * that branch.
     */
    private int taskCount;
    private String [] assertions;
    private String sourceText;
    private int cursorPosition;


    private void checkAnswers(){
        boolean[] taskStatus = new boolean[taskCount];
        // Newlines, carriage returns and spaces are dropped, so "<p> Hi </p>" is tested as
        // "<p>Hi</p>"; tabs are kept.
        String userHTML = editor.getText().toString().
                replace("\n","").replace("\r","").
                replace(" ","");

        for (int i=0;i<taskCount;i++) {
            if (getActivity()!= null) {
                taskStatus[i] = ((PracticeActivity) getActivity()).
                        matchesRegex(userHTML, assertions[i]);
            }
        }
        for(int i=0;i<taskCount;i++) {
            if (getActivity()!= null) {
                // Finds row i by the ID set with setId(i), so the row and its pattern share the
                // index.
                LinearLayout childLayout = getActivity().findViewById(i);
                ImageView taskIcon = childLayout.
                        findViewById(R.id.task_icon);
                if (taskStatus[i]) {
                    taskIcon.setImageResource(R.drawable.ic_ok);
                    taskIcon.setColorFilter(context.getResources().
                            getColor(R.color.primary));
                }
                else {
                    taskIcon.setImageResource(R.drawable.ic_error);
                    taskIcon.setColorFilter(context.getResources().
                            getColor(R.color.accent));
                }
            }
        }
        boolean success = true;
        // Any failed task clears success; with no tasks success stays true and the dialog is
        // shown.
        for (int i=0;i<taskCount;i++){
            if (!taskStatus[i]) success = false;
        }
        if (success && getActivity()!= null) ((PracticeActivity)getActivity()).showSuccessDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the database helper, the error text view and the icon colors.
        context = getContext();
        return inflater.inflate(R.layout.tab_html, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LessonDatabaseHelper practiceDB = new LessonDatabaseHelper(context);
        if (getActivity() != null) {
            // The page count on the host activity decides whether this tab is the editable one: 2
            // for an HTML-only practice, 3 when a CSS tab comes first in the pager.
            int pageCount = ((PracticeActivity) getActivity()).pageCount;
            ArrayList<String> arrayList = practiceDB.getPracticeSource(
                    ((PracticeActivity) getActivity()).practiceId
            );
            // Index 0 of the row is the HTML source and index 2 the task JSON.
            String jsonString = arrayList.get(2);
            sourceText = arrayList.get(0);
            editor = getActivity().findViewById(R.id.HTML);
            editor.setText(sourceText);
            // All task setup and every listener below happen only in this case; with any other
            // page count no handlers are attached here.
            if (pageCount == 2) {
                getActivity().findViewById(R.id.HTML).setEnabled(true);
                getActivity().findViewById(R.id.task).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.tips).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.check).setVisibility(View.VISIBLE);

                LinearLayout taskList = getActivity()
                        .findViewById(R.id.task);
                if (jsonString !=null) {
                    //Создаем список заданий
                    try {
                        // Same format as the CSS tab: a "task" array of objects with "string" and
                        // "assert"; a missing key throws JSONException and stops the loop.
                        JSONArray jsonTask = (new JSONObject(jsonString)).
                                getJSONArray("task");
                        taskCount = jsonTask.length();
                        assertions = new String[taskCount];
                        for (int i = 0; i < taskCount; i++) {
                            JSONObject task = jsonTask.getJSONObject(i);
                            String taskText = task.getString("string");
                            assertions[i] = task.getString("assert");

                            LinearLayout taskLayout = (LinearLayout) getLayoutInflater()
                                    .inflate(R.layout.task_item, null);
                            // The index ID links this row to assertions[i] in checkAnswers.
                            taskLayout.setId(i);
                            TextView displayText = taskLayout.findViewById(R.id.task_text);
                            displayText.setText(taskText);
                            taskList.addView(taskLayout);
                        }
                    } catch (JSONException e) {
                        // Only the rows added before the bad entry are graded.
                        taskCount = taskList.getChildCount();
                        TextView errorText = new TextView(context);
                        errorText.setText(R.string.JSON);
                        taskList.addView(errorText);
                    }
                }

                //Вставляем тэг 1
                final Button tag1 = getActivity().findViewById(R.id.tag1);
                tag1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = tag1.getText().toString();
                        editor.getText().insert(editor.getSelectionStart(), tag);
                        // Each tag button steps the cursor back one after inserting, e.g. a
                        // three-character label inserted at 10 leaves the cursor at 13 and moves
                        // it to 12, before the label's last character; positions 0 and 1 are not
                        // moved.
                        cursorPosition = editor.getSelectionStart();
                        if (cursorPosition > 1)
                            editor.setSelection(cursorPosition-1);
                    }
                });
                //Вставляем тэг 2
                final Button tag2 = getActivity().findViewById(R.id.tag2);
                tag2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = tag2.getText().toString();
                        editor.getText().insert(editor.getSelectionStart(), tag);
                        cursorPosition = editor.getSelectionStart();
                        if (cursorPosition > 1)
                            editor.setSelection(cursorPosition-1);
                    }
                });
                //Вставляем тэг 3
                final Button tag3 = getActivity().findViewById(R.id.tag3);
                tag3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = tag3.getText().toString();
                        editor.getText().insert(editor.getSelectionStart(), tag);
                        cursorPosition = editor.getSelectionStart();
                        if (cursorPosition > 1)
                            editor.setSelection(cursorPosition-1);
                    }
                });

                final Button validateButton = getActivity().findViewById(R.id.validate);
                validateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view){
                        checkAnswers();
                    }
                });

                //reset button
                final Button resetButton = getActivity().findViewById(R.id.reset);
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restores the HTML loaded from the database; task icons keep their last
                        // state.
                        editor.setText(sourceText);
                    }
                });
            }
        }
    }
}
