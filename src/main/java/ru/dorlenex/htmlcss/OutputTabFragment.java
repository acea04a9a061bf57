/*
 * Only inflates the output tab's layout; the fragment keeps no state and sets up no views or
 * listeners of its own.
 */
package ru.dorlenex.htmlcss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class OutputTabFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_output, container, false);
    }
}
