/*
 * A list screen that browses the file system, starting at the START_PATH extra, or at the root "/"
 * when that extra is absent. A tap on a folder reloads the list with that folder's contents. A tap
 * on a file, or on the select-folder button, sets RESULT_OK with the path and closes the screen.
 * showFolder fills entries and the adapter's names together, so a list position indexes straight
 * into entries.
 */
package com.zaldato.anthony.views;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldato.anthony.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chooses a file, or a folder when CAN_SELECT_DIR is set: lists the subfolders of the folder shown
 * and its files with a FORMAT_FILTER extension, and returns the chosen path as RESULT_PATH. Back
 * cancels.
 */
public class FileDialog extends ListActivity {
	public static final String START_PATH = "START_PATH";
	public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String RESULT_PATH = "RESULT_PATH";

	private String[] formatFilter;
	private File currentFolder;
	/**
	 * Parallel to the rows shown: index i here is the File behind row i, which onListItemClick
	 * relies on.
	 */
	private ArrayList<File> entries = new ArrayList<>();
	private TextView pathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);
		Intent intent = getIntent();
		formatFilter = intent.getStringArrayExtra(FORMAT_FILTER);
		pathText = (TextView) findViewById(R.id.path_text);

		View selectFolderButton = findViewById(R.id.select_folder_button);
		selectFolderButton.setVisibility(intent.getBooleanExtra(CAN_SELECT_DIR, false) ? View.VISIBLE : View.GONE);
		selectFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPath(currentFolder);
			}
		});

		String startPath = intent.getStringExtra(START_PATH);
		showFolder(new File(startPath == null ? "/" : startPath));
	}

	private void showFolder(File folder) {
		currentFolder = folder;
		pathText.setText(folder.getPath());
		entries.clear();
		ArrayList<String> names = new ArrayList<>();
		// listFiles gives null when the path is not a readable folder, which leaves an empty list
		// rather than failing.
		File[] files = folder.listFiles();
		if (files != null) {
			// File sorts by path name, so folders and files appear mixed in that one order.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory() || hasFilteredExtension(file)) {
					entries.add(file);
					// The trailing slash marks folders in the visible text only; entries keeps the
					// File itself.
					names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean hasFilteredExtension(File file) {
		// With no FORMAT_FILTER extra, every file is listed.
		if (formatFilter == null) {
			return true;
		}
		for (String extension : formatFilter) {
			// Case is ignored and a dot is required, so the extension "gpx" matches "Track.GPX"
			// but not "mygpx".
			if (file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = entries.get(position);
		if (file.isDirectory()) {
			showFolder(file);
		} else {
			returnPath(file);
		}
	}

	private void returnPath(File file) {
		Intent result = new Intent();
		result.putExtra(RESULT_PATH, file.getPath());
		setResult(RESULT_OK, result);
		finish();
	}
}
