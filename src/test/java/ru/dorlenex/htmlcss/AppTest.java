/*
 * Robolectric tests that drive the activities against the bundled lesson database. They check
 * grids, extras, editor actions, rendered results and dialogs. Each test first starts
 * MainActivity, whose check of the database prepares the data that later helpers and direct SQL
 * read. start runs an activity through its lifecycle and drains the main looper, so posted work
 * has run before any assert; click does the same after a click. started reads the next started
 * intent and checks its target class.
 */
package ru.dorlenex.htmlcss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences hold "db_ver" and "fontSize", which the tests read back.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity main;

    @Before
    public void startApp() {
        main = start(MainActivity.class, new Intent());
    }

    private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setClass points the given intent at the class, so callers pass only extras. setup runs
        // create, start, postCreate and resume and makes the window visible.
        T activity = Robolectric.buildActivity(activityClass, intent.setClass(app, activityClass)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PracticeActivity startPractice(int pid, String type) {
        return start(PracticeActivity.class, new Intent().putExtra("pid", pid).putExtra("type", type));
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // This consumes the intent, so a later call sees only activities started after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int taskIcon(Activity activity, int task) {
        ImageView icon = activity.findViewById(task).findViewById(R.id.task_icon);
        // getCreatedFromResId gives the drawable's resource id, so icons compare with R.drawable
        // values.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainShowsTopicsAndOpensOnlyEnabledOnes() {
        GridView grid = main.findViewById(R.id.listTopic);
        // Four topics show after layout. Position 3 is disabled and position 1 maps to topic id 2.
        assertEquals(4, grid.getChildCount());
        assertEquals("HTML", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
        assertEquals("JavaScript", ((TextView) grid.getChildAt(3).findViewById(R.id.grid_text)).getText().toString());

        grid.performItemClick(null, 3, 3);
        assertNull(shadowOf(main).getNextStartedActivity());
        grid.performItemClick(null, 1, 1);
        assertEquals(2, started(main, TopicActivity.class).getIntExtra("tid", 0));
    }

    @Test
    public void checkDatabaseKeepsCurrentVersionAndReinstallsOlder() {
        LessonDatabaseHelper helper = new LessonDatabaseHelper(app);
        String path = app.getDatabasePath(app.getString(R.string.database)).getPath();
        // Practice 1 is marked done at database version 3. Checking again keeps that flag, index 3
        // of getPractices.
        helper.markPracticeCompleted(1);
        assertEquals(3, preferences.getInt("db_ver", 0));
        helper.checkDatabase(path);
        assertEquals(1, helper.getPractices(1).get(3).get(0));

        // A stored version of 2 makes the next check reinstall. The flag drops back to 0 and
        // db_ver returns to 3.
        preferences.edit().putInt("db_ver", 2).commit();
        helper.checkDatabase(path);
        assertEquals(0, helper.getPractices(1).get(3).get(0));
        assertEquals(3, preferences.getInt("db_ver", 0));
    }

    @Test
    public void topicShowsLessonsAndPractices() {
        TopicActivity topic = start(TopicActivity.class, new Intent().putExtra("tid", 1));
        assertEquals("HTML", topic.getTitle().toString());
        // Topic 1 has practices, so its pager has the theory and practice pages.
        assertEquals(2, ((ViewPager) topic.findViewById(R.id.pager)).getAdapter().getCount());
        GridView lessons = topic.findViewById(R.id.listTopic);
        assertEquals(2, lessons.getCount());
        // The second lesson is node 2. Its intent carries the topic, title and type that
        // NodeActivity expects.
        lessons.performItemClick(null, 1, 1);
        Intent lesson = started(topic, NodeActivity.class);
        assertEquals(2, lesson.getIntExtra("nid", 0));
        assertEquals(1, lesson.getIntExtra("tid", 0));
        assertEquals("Теги", lesson.getStringExtra("title"));
        assertEquals("theory", lesson.getStringExtra("type"));

        ListView practices = topic.findViewById(R.id.listPractice);
        assertEquals(2, practices.getCount());
        // Opening a practice finishes the topic screen, which is why the success dialog starts
        // TopicActivity again.
        practices.performItemClick(null, 1, 1);
        Intent practice = started(topic, PracticeActivity.class);
        assertEquals(2, practice.getSerializableExtra("pid"));
        assertEquals("Заголовок", practice.getStringExtra("title"));
        assertEquals("HTML", practice.getStringExtra("type"));
        assertTrue(topic.isFinishing());

        // Topic 3 has no practices, so it has one page, and tapping its first lesson starts
        // nothing.
        TopicActivity tips = start(TopicActivity.class, new Intent().putExtra("tid", 3));
        assertEquals(1, ((ViewPager) tips.findViewById(R.id.pager)).getAdapter().getCount());
        ((GridView) tips.findViewById(R.id.listTopic)).performItemClick(null, 0, 0);
        assertNull(shadowOf(tips).getNextStartedActivity());
    }

    @Test
    public void lessonLoadsContentChangesFontAndContinues() {
        NodeActivity node = start(NodeActivity.class, new Intent().putExtra("nid", 1).putExtra("title", "Что такое HTML"));
        WebView lesson = node.findViewById(R.id.lesson);
        // The lesson content is an asset page loaded by URL.
        assertEquals("file:///android_asset/content/html_intro.html", shadowOf(lesson).getLastLoadedUrl());
        // The big font item sets the WebView to 18 and stores 18 under "fontSize".
        shadowOf(node).clickMenuItem(R.id.font_big);
        assertEquals(18, lesson.getSettings().getDefaultFontSize());
        assertEquals(18, preferences.getInt("fontSize", 0));

        // Continue from node 1 opens node 2 of the same topic and finishes this lesson.
        click(node, R.id.continueButton);
        Intent next = started(node, NodeActivity.class);
        assertEquals(2, next.getIntExtra("nid", 0));
        assertEquals(1, next.getIntExtra("tid", 0));
        assertEquals("Теги", next.getStringExtra("title"));
        assertEquals("theory", next.getStringExtra("type"));
        assertTrue(node.isFinishing());

        // Node 5 is the last one, so its continue button is GONE.
        NodeActivity last = start(NodeActivity.class, new Intent().putExtra("nid", 5));
        assertEquals(View.GONE, last.findViewById(R.id.continueButton).getVisibility());
    }

    @Test
    public void htmlPracticeMarksWrongAnswerAndResets() {
        PracticeActivity practice = startPractice(1, "HTML");
        EditText editor = practice.findViewById(R.id.HTML);
        assertTrue(editor.isEnabled());
        // A wrong answer marks task 0 with the error icon and opens no dialog.
        editor.setText("<p>Пока</p>");
        click(practice, R.id.validate);
        assertEquals(R.drawable.ic_error, taskIcon(practice, 0));
        assertNull(ShadowDialog.getLatestDialog());

        click(practice, R.id.reset);
        // Reset restores the starting code "<p></p>".
        assertEquals("<p></p>", editor.getText().toString());
        // With the cursor at 3, tag2 inserts "</>", giving "<p></></p>". The cursor lands at 5,
        // before the ">" of the inserted tag.
        editor.setSelection(3);
        click(practice, R.id.tag2);
        assertEquals("<p></></p>", editor.getText().toString());
        assertEquals(5, editor.getSelectionStart());

        ((ViewPager) practice.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Page 1 is the last of two, so selecting it renders the HTML alone, without a style
        // block.
        assertEquals("<p></></p>", shadowOf((WebView) practice.findViewById(R.id.output)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void cssPracticeHasReadOnlyHtmlAndShowsStyledResult() {
        PracticeActivity practice = startPractice(3, "CSS");
        ViewPager pager = practice.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // In a CSS practice the HTML editor is disabled. Only the CSS page is edited.
        assertFalse(practice.findViewById(R.id.HTML).isEnabled());
        EditText editor = practice.findViewById(R.id.CSS);
        editor.setText("p {\n  color: red;\n}");
        click(practice, R.id.validate);
        // "color: red" satisfies task 0 but not task 1, so the rows are graded one by one.
        assertEquals(R.drawable.ic_ok, taskIcon(practice, 0));
        assertEquals(R.drawable.ic_error, taskIcon(practice, 1));

        pager.setCurrentItem(2, false);
        // The result page puts the CSS in a style block ahead of the read-only HTML.
        assertEquals("<style>p {\n  color: red;\n}</style><p>Текст абзаца</p>",
                shadowOf((WebView) practice.findViewById(R.id.output)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void brokenTaskJsonShowsErrorLine() {
        SQLiteDatabase db = new LessonDatabaseHelper(app).getWritableDatabase();
        // Truncated JSON makes the last view in the task list an error line with R.string.JSON.
        db.execSQL("UPDATE practice SET practice_script = ? WHERE practice_id = ?", new Object[]{"{\"task\": [", 2});
        db.close();
        LinearLayout tasks = startPractice(2, "HTML").findViewById(R.id.task);
        TextView error = (TextView) tasks.getChildAt(tasks.getChildCount() - 1);
        assertEquals(app.getString(R.string.JSON), error.getText().toString());

        // An entry without "assert" or "string": the rows before it are still graded.
        db = new LessonDatabaseHelper(app).getWritableDatabase();
        db.execSQL("UPDATE practice SET practice_script = ? WHERE practice_id = ?",
                new Object[]{"{\"task\":[{\"string\":\"a\",\"assert\":\"<p>\"},{\"string\":\"b\"}]}", 1});
        db.execSQL("UPDATE practice SET practice_script = ? WHERE practice_id = ?",
                new Object[]{"{\"task\":[{\"string\":\"a\",\"assert\":\"color\"},{\"assert\":\"b\"}]}", 3});
        db.close();
        PracticeActivity html = startPractice(1, "HTML");
        click(html, R.id.validate);
        // The default "<p></p>" contains "<p>", so the first row passes. Each list still has its
        // two children.
        assertEquals(R.drawable.ic_ok, taskIcon(html, 0));
        assertEquals(2, ((LinearLayout) html.findViewById(R.id.task)).getChildCount());
        PracticeActivity css = startPractice(3, "CSS");
        ((EditText) css.findViewById(R.id.CSS)).setText("p{}");
        click(css, R.id.validate);
        // "p{}" lacks "color", so the first CSS row fails.
        assertEquals(R.drawable.ic_error, taskIcon(css, 0));
        assertEquals(2, ((LinearLayout) css.findViewById(R.id.task)).getChildCount());
    }

    @Test
    public void solvedPracticeIsCompletedAndLeadsOn() {
        PracticeActivity first = startPractice(1, "HTML");
        ((EditText) first.findViewById(R.id.HTML)).setText("<p>\n  Привет\n</p>");
        // A full pass stores completion for practice 1 and opens the success dialog, whose
        // positive button leads to practice 2.
        click(first, R.id.validate);
        assertEquals(R.drawable.ic_ok, taskIcon(first, 0));
        assertEquals(1, new LessonDatabaseHelper(app).getPractices(1).get(3).get(0));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent next = started(first, PracticeActivity.class);
        assertEquals(2, next.getSerializableExtra("pid"));
        assertEquals("Заголовок", next.getStringExtra("title"));
        assertEquals("HTML", next.getStringExtra("type"));
        assertTrue(first.isFinishing());

        // Practice 2 is the last in its topic, so the next button is GONE. The back button reopens
        // topic 1.
        PracticeActivity last = start(PracticeActivity.class, next);
        ((EditText) last.findViewById(R.id.HTML)).setText("<h1>Заголовок</h1><p>Текст</p>");
        click(last, R.id.validate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, started(last, TopicActivity.class).getIntExtra("tid", 0));
    }
}
