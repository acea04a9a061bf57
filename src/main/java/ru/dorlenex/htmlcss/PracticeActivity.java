/*
 * Runs one practice in a ViewPager: editor pages, then a last page that renders the typed code in
 * a WebView. The "type" extra sets pageCount, which the adapter, the page listener and showResult
 * all share. matchesRegex and showSuccessDialog are package-level, for callers beyond the listener
 * and showResult. The tests show a full pass opening the success dialog, which stores completion
 * and then offers the next practice or the topic.
 */
package ru.dorlenex.htmlcss;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A practice: editor pages (CSS and HTML, or HTML alone) and the result page last.
 */
public class PracticeActivity extends AppCompatActivity {
    int practiceId;
    int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        practiceId = getIntent().getIntExtra("pid", 1);
        setTitle(getIntent().getStringExtra("title"));
        // For example, "CSS" gives 3 pages (two editors and the result). "HTML", null or any other
        // value gives 2.
        pageCount = "CSS".equals(getIntent().getStringExtra("type")) ? 3 : 2;

        ViewPager viewPager = findViewById(R.id.pager);
        // Every page stays alive: the result page reads the editors of the other pages.
        viewPager.setOffscreenPageLimit(pageCount - 1);
        viewPager.setAdapter(new PracticePagerAdapter(getSupportFragmentManager(), pageCount));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The result is rebuilt each time the last page is selected, so it always shows
                // the editors' current text.
                if (position == pageCount - 1) showResult();
            }
        });
    }

    private void showResult() {
        // R.id.HTML exists in both layouts. R.id.CSS is read only when there are three pages.
        String document = ((EditText) findViewById(R.id.HTML)).getText().toString();
        if (pageCount == 3) {
            // For example, CSS "p{}" and HTML "<p>x</p>" give "<style>p{}</style><p>x</p>".
            document = "<style>" + ((EditText) findViewById(R.id.CSS)).getText() + "</style>" + document;
        }
        ((WebView) findViewById(R.id.output)).loadDataWithBaseURL(null, document, "text/html", "UTF-8", null);
    }

    boolean matchesRegex(String text, String regex) {
        // find, not matches, so the pattern may occur anywhere: "<p>" is found in "<p>Hi</p>".
        return Pattern.compile(regex).matcher(text).find();
    }

    void showSuccessDialog() {
        LessonDatabaseHelper helper = new LessonDatabaseHelper(this);
        // Completion is stored before the dialog shows, so it is kept even if the dialog is
        // dismissed.
        helper.markPracticeCompleted(practiceId);
        int nextPracticeId = helper.getNextPracticeId(practiceId);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.success);
        // 0 means there is no next practice, so the dialog offers only the way back.
        if (nextPracticeId != 0) {
            builder.setPositiveButton(R.string.next_practice, (dialog, which) -> {
                Intent intent = new Intent(this, PracticeActivity.class);
                // The cast picks the Serializable overload, so the tests read this extra with
                // getSerializableExtra.
                intent.putExtra("pid", (Serializable) nextPracticeId);
                intent.putExtra("title", helper.getPracticeTitle(nextPracticeId));
                intent.putExtra("type", helper.getPracticeType(nextPracticeId));
                startActivity(intent);
                finish();
            });
        }
        // The practice list finished the topic screen, so it is opened again.
        builder.setNegativeButton(R.string.back_topic, (dialog, which) -> {
            Intent intent = new Intent(this, TopicActivity.class);
            intent.putExtra("tid", helper.getPracticeTopicId(practiceId));
            startActivity(intent);
            finish();
        });
        builder.show();
    }
}
