package briveno.cloudclearergame;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists one folder at a time, starting at the external storage folder. Picking a file returns its
 * path to CloudClearerActivity as the music chooser's result.
 */
public class FileChooserActivity extends ListActivity {
	private final ArrayList<File> entries = new ArrayList<File>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_main);
		showFolder(Environment.getExternalStorageDirectory());
	}
	
	private void showFolder(File dir) {
		((TextView) findViewById(R.id.TextView01)).setText(dir.getAbsolutePath());
		
		entries.clear();
		final ArrayList<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("..");
		}
		
		// listFiles gives null for a folder that cannot be read, which lists as empty
		final File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				entries.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		
		setListAdapter(new ArrayAdapter<String>(this, R.layout.file_view, R.id.TextView02, names));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final File f = entries.get(position);
		if (f.isDirectory()) {
			showFolder(f);
		} else {
			// "which" 0 is the music branch of CloudClearerActivity.onActivityResult
			final Intent data = new Intent();
			data.putExtra("which", CloudClearerActivity.MUSIC_SETTINGS);
			data.putExtra("musicPath", f.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
