/*
 * Copies a prebuilt SQLite database out of the app's assets and answers read queries about topics,
 * lesson nodes and practice tasks, plus one write that marks a practice done. Callers run
 * checkDatabase first: it keeps the installed file only if it has a topic table and the version
 * saved in shared preferences is at least DATABASE_VERSION, otherwise it deletes it and copies the
 * asset again. Each query method opens the helper's database, reads through a raw cursor, then
 * closes both cursor and database, so calls do not depend on one another. Multi-column results
 * come back column by column: an outer list of parallel lists, where index i in every inner list
 * belongs to the same row. Any query failure is rethrown as java.lang.Error.
 */
package ru.dorlenex.htmlcss;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class LessonDatabaseHelper extends SQLiteOpenHelper {
    // Номер версии базы данных
    private static final int DATABASE_VERSION = 3;

    private final Context context;
    /**
     * Holds the same string resource as the database name, so the asset file and the database
     * share one name.
     */
    private final String assetName;

    LessonDatabaseHelper(Context context_) {
        super(context_, context_.getString(R.string.database), null, DATABASE_VERSION);
        context = context_;
        assetName = context_.getString(R.string.database);
    }

    /**
     * Empty, so opening a file with an older user_version changes nothing in it; new content
     * arrives only through checkDatabase's reinstall.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Empty: when no file exists the framework creates a blank database, and tables come only from
     * the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // With write-ahead logging off, SQLite writes changes straight into the main database file
        // instead of a separate -wal file.
        db.disableWriteAheadLogging();
    }

    // Определяем, есть ли база данных
    private boolean hasTopicTable() {
        // Opens the helper's own database, not a path argument, and counts sqlite_master entries
        // of type table named topic; returns true only for a count above zero, and the cursor is
        // closed on both branches.
        SQLiteDatabase db = this.getReadableDatabase();
        boolean hasTopic = false;
        if (db != null && db.isOpen()) {
            String countQuery = "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = 'topic'";
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                if (count > 0) {
                    hasTopic = true;
                }
            } else {
                cursor.close();
            }
        }
        return hasTopic;
    }

    // Определяет, существует ли файл и готов ли к использованию
    private boolean isDatabaseReady(String dbName) {
        boolean result = false;
        // The file is checked before hasTopicTable runs, because getReadableDatabase would
        // otherwise create an empty database where none existed.
        File file = new File(dbName);

        // Проверим, существует ли файл
        // Проверим, есть ли в нём таблица topic
        if (file.exists()) {
            result = hasTopicTable();
        }

        return result;
    }

    // Копирование актива
    private void copyAsset(String dbName) throws IOException {
        // Streams the asset into dbName in 1024-byte chunks; read returns -1 at end of stream,
        // which ends the loop, and try-with-resources closes both streams even when an IOException
        // escapes to installDatabase.
        try (InputStream inputStream = context.getAssets().open(assetName);
             OutputStream outputStream = new FileOutputStream(dbName)) {
            byte[] buffer = new byte[1024];
            int length;

            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();
        }
    }

    // Устанавливает базу данных
    private void installDatabase(String dbName) {
        // Копирование базы данных
        this.getReadableDatabase();

        // The getReadableDatabase call above has already opened, and if needed created, the
        // helper's database, so the file and its directory exist for the copy to overwrite.
        try {
            copyAsset(dbName);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The version is saved only after a successful copy, so a failed copy leaves the old
            // value and the next checkDatabase tries again.
            preferences.edit().putInt("db_ver", DATABASE_VERSION).apply();
        } catch (IOException e) {
            // java.lang.Error is unchecked and not an Exception, so callers that catch Exception
            // do not intercept it.
            throw new Error("Ошибка копирования базы данных");
        }

        // Closes the handle opened before the copy, so the next getReadableDatabase opens the
        // freshly copied file.
        this.close();
    }

    /**
     * Returns four parallel lists: 0 topic ids, 1 titles, 2 image names, 3 enabled flags, ordered
     * by topic_id. With three topic rows each inner list has three entries; an empty table gives
     * four empty lists.
     */
    ArrayList<ArrayList> getTopics() {
        ArrayList<Integer> arrTid = new ArrayList<>();
        ArrayList<String> arrTitle = new ArrayList<>();
        ArrayList<String> arrImage = new ArrayList<>();
        ArrayList<Integer> arrEnabled = new ArrayList<>();
        ArrayList<ArrayList> arrTopics = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;
        try {
            query =  "SELECT * FROM topic ORDER BY topic_id";
            cursor = db.rawQuery(query, null);
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                int tid = cursor.getInt(cursor.getColumnIndex("topic_id"));
                String title = cursor.getString(cursor.getColumnIndex("topic_title"));
                String image = cursor.getString(cursor.getColumnIndex("topic_img"));
                int enabled = cursor.getInt(cursor.getColumnIndex("topic_enabled"));
                arrTid.add(tid);
                arrTitle.add(title);
                arrImage.add(image);
                arrEnabled.add(enabled);
            }
        } catch (Exception e) {
            // A missing column makes getColumnIndex return -1, and the getter then throws, which
            // also ends up here.
            throw new Error("Не могу открыть таблицу topic.");
        }
        cursor.close();
        // Closing the database after each query means the next getReadableDatabase call reopens
        // it.
        db.close();

        arrTopics.add(arrTid);
        arrTopics.add(arrTitle);
        arrTopics.add(arrImage);
        arrTopics.add(arrEnabled);
        return arrTopics;
    }

    /**
     * Nodes of one topic ordered by node_order, returned as five parallel lists: 0 ids, 1 titles,
     * 2 images, 3 types, 4 enabled flags. The topic int is placed directly into the SQL text.
     */
    ArrayList<ArrayList> getNodes(int topic) {
        ArrayList<Integer> arrNodeId = new ArrayList<>();
        ArrayList<String> arrNodeTitle = new ArrayList<>();
        ArrayList<String> arrNodeImg = new ArrayList<>();
        ArrayList<String> arrNodeType = new ArrayList<>();
        ArrayList<ArrayList> arrNodes = new ArrayList<>();
        ArrayList<Integer> arrNodeEnabled = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;
        try {
            query = "SELECT node_id, node_title, node_img, node_type, node_enabled FROM node WHERE topic_id="+topic+" ORDER BY node_order";
            cursor = db.rawQuery(query, null);

            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                int nodeId = cursor.getInt(cursor.getColumnIndex("node_id"));
                String nodeTitle = cursor.getString(cursor.getColumnIndex("node_title"));
                String nodeImg = cursor.getString(cursor.getColumnIndex("node_img"));
                String nodeType = cursor.getString(cursor.getColumnIndex("node_type"));
                int nodeEnabled = cursor.getInt(cursor.getColumnIndex("node_enabled"));
                arrNodeId.add(nodeId);
                arrNodeTitle.add(nodeTitle);
                arrNodeImg.add(nodeImg);
                arrNodeType.add(nodeType);
                arrNodeEnabled.add(nodeEnabled);
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу node.");
        }
        cursor.close();
        db.close();

        // The order of these add calls sets the index of each column for callers, whatever order
        // the lists were declared in.
        arrNodes.add(arrNodeId);
        arrNodes.add(arrNodeTitle);
        arrNodes.add(arrNodeImg);
        arrNodes.add(arrNodeType);
        arrNodes.add(arrNodeEnabled);
        return arrNodes;
    }

    /**
     * Example: the file exists with a topic table and db_ver is 2, so 2 < 3 and the file is
     * deleted and copied again; with db_ver 3 nothing happens. A missing file or missing topic
     * table also leads to a copy.
     */
    void checkDatabase(String dbName) {
        boolean needsInstall = true;
        if (isDatabaseReady(dbName)) { // Файл БД существует
            // Проверим версию базы данных
            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to 1 when nothing has been saved, so an existing file with no saved version
            // counts as outdated.
            int version = preferences.getInt("db_ver", 1);
            if (version >= DATABASE_VERSION) {
                needsInstall = false;
            } else { //Удаляем базу и переустанавливаем
                // A reinstall replaces the whole file, so completion marks written by
                // markPracticeCompleted return to the asset's values.
                context.deleteDatabase(dbName);
            }
        }

        if (needsInstall)  {
            installDatabase(dbName);
        }
    }

    /**
     * Practices of one topic ordered by practice_order, as four parallel lists: 0 ids, 1 titles, 2
     * types, 3 completed flags set by markPracticeCompleted.
     */
    ArrayList<ArrayList> getPractices(int tid) {
        ArrayList<Integer> arrPracticeId = new ArrayList<>();
        ArrayList<String> arrPracticeTitle = new ArrayList<>();
        ArrayList<String> arrPracticeType = new ArrayList<>();
        ArrayList<Integer> arrPracticeCompleted = new ArrayList<>();
        ArrayList<ArrayList> arrPractices = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;
        try {
            query = "SELECT practice_id, practice_title, practice_type, practice_completed FROM practice WHERE topic_id="+tid+" ORDER BY practice_order";
            cursor = db.rawQuery(query, null);

            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                int practiceId = cursor.getInt(cursor.getColumnIndex("practice_id"));
                String practiceTitle = cursor.getString(cursor.getColumnIndex("practice_title"));
                String practiceType = cursor.getString(cursor.getColumnIndex("practice_type"));
                int practiceCompleted = cursor.getInt(cursor.getColumnIndex("practice_completed"));
                arrPracticeId.add(practiceId);
                arrPracticeTitle.add(practiceTitle);
                arrPracticeType.add(practiceType);
                arrPracticeCompleted.add(practiceCompleted);
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу practice.");
        }
        cursor.close();
        db.close();

        arrPractices.add(arrPracticeId);
        arrPractices.add(arrPracticeTitle);
        arrPractices.add(arrPracticeType);
        arrPractices.add(arrPracticeCompleted);
        return arrPractices;
    }

    /**
     * node_id matches at most one row, so each of the four lists (0 title, 1 text, 2 type, 3 topic
     * id) holds one element, or none for an unknown id. LessonFragment reads element 0 of list 1
     * as the lesson file name.
     */
    ArrayList<ArrayList> getNodeContent(int nid) {
        ArrayList<String> arrNodeTitle = new ArrayList<>();
        ArrayList<String> arrNodeText = new ArrayList<>();
        ArrayList<String> arrNodeType = new ArrayList<>();
        ArrayList<Integer> arrTopicId = new ArrayList<>();
        ArrayList<ArrayList> arrNode = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;
        try {
            query = "SELECT node_title, node_text, node_type, topic_id FROM node WHERE node_id="+nid;
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                String nodeTitle = cursor.getString(cursor.getColumnIndex("node_title"));
                String nodeText = cursor.getString(cursor.getColumnIndex("node_text"));
                String nodeType = cursor.getString(cursor.getColumnIndex("node_type"));
                int topicId = cursor.getInt(cursor.getColumnIndex("topic_id"));
                arrNodeTitle.add(nodeTitle);
                arrNodeText.add(nodeText);
                arrNodeType.add(nodeType);
                arrTopicId.add(topicId);
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу node.");
        }
        cursor.close();
        db.close();

        arrNode.add(arrNodeTitle);
        arrNode.add(arrNodeText);
        arrNode.add(arrNodeType);
        arrNode.add(arrTopicId);
        return arrNode;
    }

    /**
     * Returns a flat list with three entries per matching row: html, css, script. One match gives
     * [html, css, script]; no match gives an empty list.
     */
    ArrayList<String> getPracticeSource(int pid) {
        ArrayList<String> arrPracticeSource = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;
        try {
            query = "SELECT practice_html, practice_css, practice_script FROM practice WHERE practice_id="+pid;
            cursor = db.rawQuery(query, null);

            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                String practiceHTML = cursor.getString(cursor.getColumnIndex("practice_html"));
                String practiceCSS = cursor.getString(cursor.getColumnIndex("practice_css"));
                String practiceScript = cursor.getString(cursor.getColumnIndex("practice_script"));
                arrPracticeSource.add(practiceHTML);
                arrPracticeSource.add(practiceCSS);
                arrPracticeSource.add(practiceScript);
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу practice.");
        }
        cursor.close();
        db.close();
        return arrPracticeSource;
    }

    /**
     * Searches by node_order across the whole node table, not just one topic. With orders 1, 2, 5,
     * a node at order 2 yields the node at order 5, and the one at 5 yields 0. An unknown nid
     * makes the subquery NULL, no row compares greater, and the result is 0.
     */
    int getNextNodeId(int nid) {
        int nodeId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;
        try {
            query = "SELECT node_id FROM node WHERE node_order > (SELECT node_order FROM node WHERE node_id="+nid+") ORDER BY node_order LIMIT 1";
            cursor = db.rawQuery(query, null);

            nodeId = 0;
            if (cursor.moveToFirst()) {
                nodeId = cursor.getInt(cursor.getColumnIndex("node_id"));
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу node.");
        }
        cursor.close();
        db.close();
        return nodeId;
    }

    int getNextPracticeId(int pid) {
        // The topic is looked up first, in its own open and close, so the next practice is
        // searched only within the same topic; an unknown pid gives topic 0, a NULL subquery and a
        // result of 0.
        int topicId = this.getPracticeTopicId(pid);
        int practiceId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;
        try {
            query = "SELECT practice_id FROM practice WHERE practice_order > (SELECT practice_order FROM practice WHERE practice_id="+pid+") AND topic_id="+topicId+" ORDER BY practice_order LIMIT 1";
            cursor = db.rawQuery(query, null);

            practiceId = 0;
            if (cursor.moveToFirst()) {
                practiceId = cursor.getInt(cursor.getColumnIndex("practice_id"));
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу practice.");
        }
        cursor.close();
        db.close();
        return practiceId;
    }

    String getPracticeTitle(int pid) {
        String title;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;

        try {
            query = "SELECT practice_title FROM practice WHERE practice_id ="+pid;
            cursor = db.rawQuery(query, null);
            // An empty string is returned when no practice has this id.
            title = "";
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex("practice_title"));
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу practice.");
        }
        cursor.close();
        db.close();

        return title;
    }

    int getPracticeTopicId(int pid) {
        int topicId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String query;
        try {
            query = "SELECT topic_id FROM practice WHERE practice_id="+pid;
            cursor = db.rawQuery(query, null);

            // 0 is returned when no practice has this id.
            topicId = 0;
            if (cursor.moveToFirst()) {
                topicId = cursor.getInt(cursor.getColumnIndex("topic_id"));
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу practice.");
        }
        cursor.close();
        db.close();
        return topicId;
    }

    String getTopicTitle(int tid) {
        String title;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            String query = "SELECT topic_title FROM topic WHERE topic_id="+tid;
            cursor = db.rawQuery(query, null);
            // An empty string is returned when the topic id is not found.
            title = "";
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex("topic_title"));
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу topic.");
        }
        cursor.close();
        db.close();

        return title;
    }

    String getPracticeType(int pid) {
        String practiceType;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            String query = "SELECT practice_type FROM practice WHERE practice_id ="+pid;
            cursor = db.rawQuery(query, null);

            // Falls back to "CSS" when no practice has this id.
            practiceType = "CSS";
            if (cursor.moveToFirst()) {
                practiceType = cursor.getString(cursor.getColumnIndex("practice_type"));
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу practice.");
        }
        cursor.close();
        db.close();
        return practiceType;
    }

    String getTopicName(int tid) {
        String topicName;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            String query = "SELECT topic_title FROM topic WHERE topic_id ="+tid;
            cursor = db.rawQuery(query, null);

            // Same query and empty-string fallback as getTopicTitle.
            topicName = "";
            if (cursor.moveToFirst()) {
                topicName = cursor.getString(cursor.getColumnIndex("topic_title"));
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу topic.");
        }
        cursor.close();
        db.close();
        return topicName;
    }

    boolean hasPractices(int tid) {
        int practiceCount;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        try {
            String query = "SELECT count(topic_id) AS num FROM practice WHERE topic_id=" + tid;
            cursor = db.rawQuery(query, null);

            practiceCount = 0;
            if (cursor.moveToFirst()) {
                practiceCount = cursor.getInt(cursor.getColumnIndex("num"));
            }
        } catch (Exception e) {
            throw new Error("Не могу открыть таблицу practice.");
        }
        cursor.close();
        db.close();

        // True when at least one practice row references this topic.
        return practiceCount > 0;
    }

    void markPracticeCompleted(int pid) {
        // Sets practice_completed to 1 in the installed copy; if no row matches, the update
        // changes nothing and reports no error.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("practice_completed", 1);

        // Обновление строки
        db.update("practice", values, "practice_id=" + pid, null);
        db.close();
    }
}
