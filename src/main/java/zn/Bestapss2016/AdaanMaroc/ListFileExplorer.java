/*
 * Lets the user walk external storage and pick an audio file for the sound chooser. onCreate reads
 * "search_type", wires the list and shows the storage root. Each showFolder call rebuilds two
 * parallel lists in the same order: files holds the File behind each row and adapter holds the
 * row's label, so a row's position finds its File. A click on a folder calls showFolder again. A
 * click on a file starts AudioPlayerDialog for a result, which onActivityResult passes on.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses external storage for an audio file. Rows are "..", then folders, then audio files, each
 * sorted by name. A file opens AudioPlayerDialog with "path" and the "search_type" received here;
 * when that dialog answers RESULTCODE the explorer answers the same and closes.
 */
public class ListFileExplorer extends Activity {

    /**
     * isAudio lowercases the name before matching these endings, so "Adhan.MP3" is listed as well;
     * each entry includes its dot.
     */
    private static final String[] AUDIO_EXT = {".mp3", ".ogg", ".wav", ".m4a", ".aac", ".amr", ".flac", ".mid", ".3gp"};
    /**
     * onActivityResult reacts only to results that carry this code.
     */
    protected int REQUESTCODE = 10;
    private File root;
    /**
     * Entry i is the File behind adapter row i. onItemClick depends on this, so every add here
     * must be matched by an add to adapter.
     */
    private ArrayList<File> files;
    private ArrayAdapter<String> adapter;
    private TextView tv_path;
    private String search_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_file_explorer);

        // ListSoundAlert sends no search_type; AudioPlayerDialog needs a non-null one.
        search_type = getIntent().getStringExtra("search_type");
        if (search_type == null) {
            search_type = "";
        }

        tv_path = (TextView) findViewById(R.id.tv_explorer_path);
        files = new ArrayList<File>();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lv = (ListView) findViewById(R.id.list_file_explorer);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes files directly because showFolder adds each row to files and
                // adapter together.
                File f = files.get(position);
                if (f.isDirectory()) {
                    showFolder(f);
                } else {
                    Intent i = new Intent(ListFileExplorer.this, AudioPlayerDialog.class);
                    i.putExtra("path", f.getAbsolutePath());
                    i.putExtra("search_type", search_type);
                    startActivityForResult(i, REQUESTCODE);
                }
            }
        });

        // root also limits upward navigation: showFolder adds the ".." row only for folders other
        // than this one.
        root = Environment.getExternalStorageDirectory();
        showFolder(root);
    }

    private void showFolder(File dir) {
        tv_path.setText(dir.getAbsolutePath());
        files.clear();
        adapter.clear();
        // At the root there is no ".." row, so the first row is already a folder or a file.
        if (!dir.equals(root)) {
            files.add(dir.getParentFile());
            adapter.add("..");
        }
        // listFiles gives null when dir cannot be listed. The screen then shows only the path and,
        // below the root, the ".." row.
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        // Every entry has the same parent, so sorting by path orders them by name. Both passes
        // below keep that order, which puts folders first and then files.
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                files.add(f);
                adapter.add(f.getName() + "/");
            }
        }
        // This second pass keeps only regular files whose names end in an audio extension. Other
        // files are never shown.
        for (File f : list) {
            if (f.isFile() && isAudio(f.getName())) {
                files.add(f);
                adapter.add(f.getName());
            }
        }
    }

    /**
     * For example, "Sobh.Ogg" becomes "sobh.ogg", which ends in ".ogg" and returns true.
     * "track_mp3" returns false because no entry matches without its dot.
     */
    private static boolean isAudio(String name) {
        String lower = name.toLowerCase();
        for (String ext : AUDIO_EXT) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, such as a cancelled dialog, leave the explorer open on the same
        // folder.
        if (requestCode == REQUESTCODE && resultCode == ListSoundAlert.RESULTCODE) {
            setResult(ListSoundAlert.RESULTCODE);
            finish();
        }
    }
}
