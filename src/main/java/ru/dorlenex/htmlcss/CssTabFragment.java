/*
 * Runs the CSS exercise tab of a practice page. onViewCreated loads the practice row for the host
 * PracticeActivity's practiceId, puts the stored CSS into the editor, builds one task row per JSON
 * entry and wires the insert, validate and reset buttons. checkAnswers, run by the validate
 * button, strips line breaks and spaces from the editor text and tests it against each task's
 * pattern through the activity. It then marks each row with an ok or error icon and asks for the
 * success dialog once all tasks pass. It reads taskCount, assertions and the row IDs, so it
 * depends on onViewCreated having run first.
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

public class CssTabFragment extends Fragment {
    private Context context;
    private EditText editor;
    /**
     * Number of tasks graded; stays 0 when the practice has no task JSON, and is cut to the rows
     * built if parsing fails.
     */
    private int taskCount;
    /**
     * One pattern per task, sharing its index with the task row whose view ID is that same index.
     */
    private String [] assertions;
    private String sourceText;
    private int cursorPosition;

    private void checkAnswers(){
        boolean[] taskStatus = new boolean[taskCount];
        // Whitespace is removed before matching, so "a { color: red; }" is tested as
        // "a{color:red;}"; the patterns have to match that form.
        String userCSS = editor.getText().toString().
                replace("\n","").replace("\r","").
                replace(" ","");

        for (int i=0;i<taskCount;i++) {
            if (getActivity()!= null) {
                taskStatus[i] = ((PracticeActivity) getActivity()).
                        matchesRegex(userCSS, assertions[i]);
            }
        }
        for(int i=0;i<taskCount;i++) {
            if (getActivity()!= null) {
                // Rows are found by the IDs given to them with setId(i) in onViewCreated, so row i
                // shows the result of assertions[i].
                LinearLayout childLayout = getActivity().
                        findViewById(i);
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
        // With taskCount 0 no loop runs and success stays true, so validating a practice without
        // tasks shows the success dialog at once.
        boolean success = true;
        for (int i=0;i<taskCount;i++) {
            if (!taskStatus[i]) {
                success = false;
                break;
            }
        }
        if (success && getActivity()!= null)
            ((PracticeActivity)getActivity()).showSuccessDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saved for onViewCreated and checkAnswers, which use it for the database helper, new
        // views and colors.
        context = getContext();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_css, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LessonDatabaseHelper practiceDB = new LessonDatabaseHelper(context);
        if (getActivity() != null) {
            // Index 1 of the returned row is the CSS source and index 2 the task JSON.
            ArrayList<String> arrayList = practiceDB.getPracticeSource(
                    ((PracticeActivity) getActivity()).practiceId
            );
            sourceText = arrayList.get(1);
            String jsonString = arrayList.get(2);
            LinearLayout taskList = getActivity()
                    .findViewById(R.id.task);
            if (jsonString != null) {
                //Создаем список заданий
                try {
                    // Expects an object whose "task" array holds entries with "string", the text
                    // shown, and "assert", the pattern; a missing key throws and ends the loop.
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

            editor = getActivity().findViewById(R.id.CSS);
            editor.setText(sourceText);
            //Вставляем тэг 1
            final Button css1Button = getActivity().findViewById(R.id.css1);
            css1Button.setOnClickListener(v -> {
                String tag = css1Button.getText().toString();
                editor.getText().insert(editor.getSelectionStart(), tag);
                // After the insert the cursor sits just past the button's text; stepping back one
                // puts it before the last character, e.g. a two-character label inserted at 5
                // leaves it at 6. Positions 0 and 1 are not moved.
                cursorPosition = editor.getSelectionStart();
                if (cursorPosition > 1)
                    editor.setSelection(cursorPosition-1);
            });
            //Вставляем тэг 2
            final Button css2Button = getActivity().findViewById(R.id.css2);
            // The second and third buttons only insert their text and leave the cursor after it.
            css2Button.setOnClickListener(v -> {
                String tag = css2Button.getText().toString();
                editor.getText().insert(editor.getSelectionStart(), tag);
            });
            //Вставляем тэг 3
            final Button css3Button = getActivity().findViewById(R.id.css3);
            css3Button.setOnClickListener(v -> {
                String tag = css3Button.getText().toString();
                editor.getText().insert(editor.getSelectionStart(), tag);
            });

            final Button validateButton = getActivity().
                    findViewById(R.id.validate);
            validateButton.setOnClickListener(v -> checkAnswers());

            //reset button
            final Button resetButton = getActivity().
                    findViewById(R.id.reset);
            // Restores the stored CSS; the task icons keep their last state until the next
            // validation.
            resetButton.setOnClickListener(v -> editor.setText(sourceText));
        }
    }
}
