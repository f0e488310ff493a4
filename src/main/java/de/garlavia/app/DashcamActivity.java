/*
 * Lists the dashcam's recordings by name and size, and a tap asks whether to delete the recording,
 * handing its file and this activity to DialogClickListener. The rows and the recordings field
 * share positions: refreshRecordings fills both from DashcamUtils.listRecordings in the same
 * order, so a tapped row's position indexes its file.
 */
package de.garlavia.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.DashcamUtils;
import unnamed.DialogClickListener;
import unnamed.Strings;

/**
 * The dashcam's recordings (the .mp4 files in external Movies/dashcam, as DashcamUtils.listRecordings
 * gives them, oldest first); a tap offers to delete one.
 */
public class DashcamActivity extends BaseActivity {

    public ListView list;

    public final List<File> recordings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes recordings directly because the adapter's labels were built
            // from it in the same order.
            File file = recordings.get(position);
            new AlertDialog.Builder(this)
                    .setMessage(Strings.get("Aufnahme löschen?") + "\n" + file.getName())
                    .setPositiveButton(Strings.get("Löschen"), new DialogClickListener(file, 0, this))
                    .setNegativeButton(Strings.get("Abbrechen"), null)
                    .show();
        });
        setContentView(list);
        refreshRecordings();
    }

    /** Lists the recordings again, e.g. after one was deleted. */
    public void refreshRecordings() {
        // Clearing first stops each refresh from appending a second copy of the recordings.
        recordings.clear();
        recordings.addAll(DashcamUtils.listRecordings(this));
        ArrayList<String> labels = new ArrayList<>();
        for (File file : recordings) {
            // Integer division floors the size, so 5,500,000 bytes shows as 5 MB and anything
            // under 1 MiB shows as 0 MB.
            labels.add(file.getName() + " · " + (file.length() / (1024 * 1024)) + " MB");
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }
}
