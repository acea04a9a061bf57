/*
 * Shows one lesson page: the node id comes from the fragment arguments, the helper supplies the
 * node's text, which names an HTML file under assets/content, and a WebView loads that file. The
 * helper also decides whether the continue button is shown. A modal loading dialog is open from
 * page start to page finish, web links open in an outside app, and the options menu changes the
 * WebView font size, which is saved in shared preferences for later lessons.
 */
package ru.dorlenex.htmlcss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class LessonFragment extends Fragment {
    private Context context;

    private WebView webView;
    private SharedPreferences preferences;
    private int fontSize;
    /**
     * Stays 0 when the fragment has no arguments bundle.
     */
    private int nodeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the container, so the fragment must be inflated into a non-null
        // parent.
        context = container.getContext();
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_lesson, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.appbar_lesson, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Чтение страницы
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to 1 when the bundle lacks the "nid" key.
            nodeId = bundle.getInt("nid", 1);
        }

        LessonDatabaseHelper dbHelper = new LessonDatabaseHelper(context);

        int nextNodeId = dbHelper.getNextNodeId(nodeId);
        // 0 means no node in the whole table has a higher node_order, so there is nothing to
        // continue to.
        if (nextNodeId == 0) {
            // Если следующего объекта нет, то кнопка Продолжить не видна
            Button btnNext = view.findViewById(R.id.continueButton);
            btnNext.setVisibility(View.GONE);
        }

        // Читаем запись
        ArrayList<ArrayList> nodeArr = dbHelper.getNodeContent(nodeId);
        // List 1 holds node_text; the node must exist, or get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String fileName = (String) nodeArr.get(1).get(0);

        webView = view.findViewById(R.id.lesson);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default 16 is also the value the "normal" menu item resets to.
        fontSize = preferences.getInt("fontSize", 16);

        // Отобразим страницу из Ассетов
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true); // включаем JS
            webView.getSettings().setDomStorageEnabled(true); // включаем DOM
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                webView.getSettings().setAllowFileAccessFromFileURLs(true);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }

            // Покажем, что идёт загрузка
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.loading);
            // The dialog cannot be dismissed by the user; only onPageFinished cancels it.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            webView.loadUrl("file:///android_asset/content/" + fileName);
            webView.getSettings().setDefaultFontSize(fontSize);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    dialog.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // http and https links go to an outside app through ACTION_VIEW, and returning
                    // true stops the WebView from loading them; any other scheme, such as links
                    // between asset pages, loads in place.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.font_big:
                // No upper or lower limit: from 16, two "big" taps give 18 then 20, and each
                // "small" tap subtracts 2.
                fontSize = fontSize + 2;
                break;
            case R.id.font_normal:
                fontSize = 16;
                break;
            case R.id.font_small:
                fontSize = fontSize - 2;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // The new size is applied at once and saved under "fontSize", which onViewCreated reads
        // for the next lesson.
        webView.getSettings().setDefaultFontSize(fontSize);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fontSize", fontSize);
        editor.apply();
        return super.onOptionsItemSelected(item);
    }
}
