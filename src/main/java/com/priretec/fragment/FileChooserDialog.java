/*
 * Activity that lets the user browse the file system to pick a folder, pick a file or enter a save
 * name, and hands the chosen file back as a file Uri in the result intent. onCreate reads the
 * launching intent to set the start directory, the accepted types and the mode, which decides what
 * shows on screen, then calls navigateTo. navigateTo refills the shared files list through
 * fileFilter and pushes a FileEntry onto history, and the back key walks that history. Choices
 * flow through openFile, then confirmFileName, then returnResult, which sets RESULT_OK and
 * finishes.
 */
package com.priretec.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.priretec.constitution.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Stack;

import app.reader.ItemClickListener;
import app.reader2.ChooserMode;
import app.reader2.DeleteFileClickListener;
import app.reader2.FileChooserClickListener;
import app.reader2.FileChooserFilter;
import app.reader2.FileEntry;
import app.reader2.FileListAdapter;
import app.reader2.NewFolderClickListener;

import app.util.FileNameFilter;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TextUtil;

import app.task.DeferredAction;

import ui.DrawerStateListener;

public class FileChooserDialog extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	public static final int DEFAULT_MODE = 0;


	public	Toolbar			toolbar;
	/**
	 * Replaced in onCreate by the intent's "mode" extra whenever an intent is present; the switch
	 * there then sets the title and which controls show.
	 */
	public ChooserMode		mode = ChooserMode.MODE_CHOOSE_FOLDER;
	public	TextView		pathView;
	public ListView		fileList;
	public EditText		fileNameInput;
	public Button 			chooseButton;
	public Button 			saveButton;

	/**
	 * Directory currently listed; updateButtons checks its permissions and confirmFileName
	 * resolves new names against it.
	 */
	public String				currentPath = "/";
	/**
	 * Visited directories with the current one on top; each entry gets the list's scroll state
	 * when the user leaves it, and the stack keeps at most 50 entries.
	 */
	public final Stack<FileEntry> history = new Stack<>();
	/**
	 * Refilled and sorted by every successful navigateTo, which then notifies the list's adapter
	 * if one is set.
	 */
	public final ArrayList<File> files = new ArrayList<>();
	public final ArrayList<String> fileTypes = new ArrayList<>();
	/**
	 * inRootStorage is raised only while fileFilter lists the start or external storage directory;
	 * viewZip lets .zip files match regardless of fileTypes.
	 */
	public boolean				inRootStorage = false, viewZip = false;
	public final FileChooserFilter		fileFilter = new FileChooserFilter(this);

	/**
	 * Returns the first of /mnt and /storage that exists, so a device with only /storage yields
	 * "/storage"; if neither exists it falls back to the external storage path.
	 */
	public static String	getStartDirectory() {
		for (String path: new String[]{"/mnt", "/storage"}){
			File f = new File(path);
			if( !f.exists() ) continue;
			return path;
		}
		return getExternalStoragePath();
	}
	
	
	/**
	 * EXTERNAL_ALT_STORAGE, then EXTERNAL_STORAGE2, are returned as they are; otherwise
	 * EXTERNAL_STORAGE or the platform default is used, and an ext_sd entry under it wins, e.g.
	 * /sdcard becomes /sdcard/ext_sd.
	 */
	public static String getExternalStoragePath() {
		String path;
		if ((path = System.getenv("EXTERNAL_ALT_STORAGE"))!=null)
			return path;
		if ((path = System.getenv("EXTERNAL_STORAGE2"))!=null)
			return path;
		if ((path = System.getenv("EXTERNAL_STORAGE"))==null)
			path = Environment.getExternalStorageDirectory().getPath();
		File f = new File(path + "/ext_sd");
		if (f.exists())
			path = f.getPath();
		Logger.info("FileChooserDialog", path);
		return path;

	}


	/**
	 * Attached to the drawer in onCreate next to the toggle.
	 */
	public	final DrawerStateListener drawerListener = new DrawerStateListener(this, 2);

	/**
	 * Builds an HTML snippet: the name, then in small text the size for a file or the child count
	 * and first names for a directory, a permission note and the modification time.
	 */
	public static String buildFileDescription(Context context, File f) {

		StringBuilder s = new StringBuilder(f.getName()+"<small><br>");

		if( f.isFile() )
			s.append(Formatter.formatFileSize(context, f.length()))
				.append("<br>");
		else {
			String[] files =f.list();
			if( files != null ) {
				s.append(files.length).append(" Files: ");

				// With six children this gives "6 Files: a, b, c, d...more"; with exactly four the
				// condition never holds, so every name is followed by ", ".
				for(int i=0; i<files.length; i++) {
					s.append(files[i]);
					if( i>=3 && files.length > 4 ) {
						s.append("...more");
						break;
					}
					s.append(", ");
				}
				s.append("<br>");
			}

		}

		// A fully readable and writable entry gets no permission note.
		if( f.canRead() && f.canWrite() )
			;
		else if( f.canRead() )
			s.append("Read Only<br>");
		else if( f.canWrite() )
			s.append("Write Only<br>");


		Date date = new Date();
		date.setTime(f.lastModified());
		s.append(DateFormat.format("yyyy/MM/dd (E) kk:mm", date));
		s.append("</small>");

		// Hidden entries and those missing read or write access are wrapped in grey.
		if( f.isHidden()||(!f.canRead())||(!f.canWrite()) )
			return "<font color='#aaaaaa'>"+s+"</font>";
		else
			return s.toString();
	} 


	/**
	 * Reads the files of the given directory and records it in the history.
	 * @param path to read
	 */

	public final void navigateTo(	String	  path) {
		// A path that is not a directory only shows a toast and leaves the current path, the list
		// and history untouched.
		File fsNew = new File(path);
		if (!fsNew.isDirectory()){
			Toast.makeText(this, fsNew.getAbsolutePath()+" is not a directory.", Toast.LENGTH_SHORT).show();
			return;
		}
		// The path is stored first because updateButtons reads currentPath.
		currentPath = path;
		updateButtons();
		pathView.setText(path);
		files.clear();
		// The flag is raised only around the listing call and then put back, so it affects nothing
		// outside fileFilter's run.
		boolean prevState = inRootStorage;
		if (fsNew.getAbsolutePath().equals(getStartDirectory()) ||
				fsNew.getAbsolutePath().equals(getExternalStoragePath()))
			inRootStorage = true;
		File[] l = fsNew.listFiles(fileFilter);
		inRootStorage = prevState;
		
		// listFiles returns null for an unreadable directory, which leaves the list empty; the
		// sort orders by File.compareTo on pathnames.
		if (l != null)
			Collections.addAll(files, l);
        Collections.sort(files);
		// Re-entering the directory already on top returns here without pushing a duplicate entry.
		if (!history.isEmpty()){
			FileEntry fe = history.lastElement();
			if (fe.file.getPath().equals(currentPath))
				return;
			
			// The directory being left keeps its first visible position and the first row's top
			// offset, which onKeyDown restores with setSelectionFromTop.
			fe.scrollOffset = fileList.getFirstVisiblePosition();
			if (fileList.getChildAt(0)!=null)
				fe.selectedIndex = fileList.getChildAt(0).getTop();
		}
		// During the first call from onCreate the adapter is not yet set, hence the null check.
		if (fileList.getAdapter()!=null)
			((BaseAdapter)fileList.getAdapter()).notifyDataSetChanged();
		// Pushing a 51st entry drops the oldest one at the bottom.
		history.push(new FileEntry(fsNew));
		if (history.size()>50)
			history.remove(0);
	}

	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
		String path = null;
		int id = item.getItemId();
		if (id==R.id.Exit)
		{
			finish();
			return true;
		}else if (id == R.id.Root)
			path = getStartDirectory();
		else {
			File f = getDirectoryForMenuId(id);
			if (f != null)
				path = f.getAbsolutePath();
		}

		if (path!=null)
			navigateTo(path);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawers();
		return true;
	}

	/**
	 * Return the directory for a navdrawer menu id, null if the id has none
	 */
	public final File getDirectoryForMenuId(int menuId){
		// These two ids map to no directory, so onCreate always hides them; downloads resolve to
		// the app's own external folder, not the public one.
		if (menuId == R.id.mn_data || menuId == R.id.mn_fullImage ) {
			return null;
		}else if (menuId == R.id.mn_music)
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		else if (menuId == R.id.mn_download)
			return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		else if (menuId == R.id.mn_documents)
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		return null;
	}
	


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// item.getItemId() -> position in list
		File file = (File)fileList.getAdapter()
							.getItem(item.getItemId());
		switch (item.getOrder()) {
			case 0:  openFile(file); break;
			case 1: Logger.showDialog(this, getString(R.string.delete),
					buildFileDescription(this, file),
					new DeleteFileClickListener(this, file,1));
					break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Compares the extension to each type ignoring case, and also accepts a type equal to the
	 * whole name; with fileTypes "txt" and viewZip off, "a.TXT" matches and "a.zip" does not. A
	 * null extension matches nothing.
	 */
	public final boolean matchesFileType(File file) {
		String name = file.getName();
		String ext= FileUtils.getFileExtension(name);
		if (ext != null) {
			if (viewZip && ext.equalsIgnoreCase("zip")) return true;
			for (String type : fileTypes ) {
				if (ext.equalsIgnoreCase(type)) return true;
				if (type.equals(file.getName())) return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser_dialog);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		chooseButton = findViewById(R.id.Choose);
		pathView = findViewById(R.id.pathtext);
		fileList = findViewById(android.R.id.list);
		fileNameInput = findViewById(R.id.enter_name);
		saveButton = findViewById(R.id.Save);
		chooseButton.setOnClickListener(new FileChooserClickListener(this, 2));
		toolbar = findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.file_chooser_menu);
		setSupportActionBar(toolbar);
		FloatingActionButton fb = findViewById(R.id.New);
		fb.setOnClickListener(new FileChooserClickListener(this, 3));

		//drawer
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		drawer.addDrawerListener(drawerListener);
		toggle.syncState();
		NavigationView navigationView = findViewById(R.id.navView);
		navigationView.setNavigationItemSelectedListener(this);
		Menu m = navigationView.getMenu();
		// getExternalFilesDir returns null when external storage is unavailable, so internal
		// storage is used for the free space line.
		File r = getExternalFilesDir(null);
		if (r == null)
			r = getFilesDir();
		MenuItem mi = m.findItem(R.id.mn_free);
		Context ctx = getBaseContext();
		mi.setTitle(getString(R.string.mn_free, Formatter.formatFileSize(ctx, r.getFreeSpace()), Formatter.formatFileSize(getBaseContext(),r.getTotalSpace())));
		
		// Each shortcut shows only if its directory exists and is writable, titled with that
		// directory's name.
		int[] rootIds = {R.id.mn_data,R.id.mn_music,R.id.mn_documents,R.id.mn_download,R.id.mn_fullImage};
		for (int id : rootIds) {
			MenuItem mi2 = m.findItem(id);
			File r2 = getDirectoryForMenuId(id);
			if (r2 != null && r2.exists() && FileUtils.isWritableDirectory(r2)) {
				mi2.setTitle(r2.getName());
				mi2.setVisible(true);
			} else
				mi2.setVisible(false);
		}


		currentPath = getStartDirectory();
		String fileExtensions = null;
		Intent intent = getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			// A data path to a directory starts there without the save row; a path to a file
			// starts in its parent, unless the parent is "/", and fills in its name for saving.
			if (data!=null && data.getPath()!=null) {
				Toast.makeText(this, "Caution FileChooserDialog: intent.getData() is obsolete", Toast.LENGTH_LONG).show();
				File f = new File(data.getPath());
				if (f.isDirectory()) {
					currentPath = f.getPath();
					findViewById(R.id.save_layout).setVisibility(View.GONE);
				} else {
					chooseButton.setVisibility(View.GONE);
					if (f.getParent() != null && f.getParent().length() > 1)
						currentPath = f.getParent();

					fileNameInput.setFilters(new InputFilter[]{new FileNameFilter()});
					fileNameInput.setText(f.getName());
					findViewById(R.id.Save).setOnClickListener(new FileChooserClickListener(this, 0));
				}
			} else {
				// Must be a File; it sets the start directory, hides the choose button and wires
				// Save.
				Serializable f = intent.getSerializableExtra("base_directory");
				if (f != null) {
					currentPath = ((File)f).getPath();
					chooseButton.setVisibility( View.GONE );
					findViewById(R.id.Save).setOnClickListener(new FileChooserClickListener(this,1));
				}
			}

			fileExtensions = intent.getStringExtra("file_type");
			if (fileExtensions!=null) {
				// Split on commas as they are, so "txt,pdf" gives two types that also appear as
				// the toolbar subtitle.
				String[] ff = fileExtensions.split(",");
				Collections.addAll(fileTypes, ff);
				toolbar.setSubtitle(fileExtensions);
			}
			viewZip = intent.getBooleanExtra("view_zip", false);
			mode = (ChooserMode) intent.getSerializableExtra("mode");
		}

		switch(mode){
		case MODE_CHOOSE_FOLDER:
			setTitle(R.string.mn_Folder);
			findViewById(R.id.save_layout).setVisibility(View.GONE);
			chooseButton.setVisibility(View.VISIBLE);
			break;
		case MODE_CHOOSE_FILE:
			setTitle(R.string.mn_Open);
			findViewById(R.id.save_layout).setVisibility(View.GONE);
			break;
		case MODE_SAVE_AS:
			setTitle(R.string.save_as);
			break;
		}
		navigateTo(currentPath);
		
		registerForContextMenu(fileList);
		fileList.setAdapter(new FileListAdapter(this, this));
		fileList.setEmptyView(findViewById(android.R.id.empty));
		fileList.setOnItemClickListener(new ItemClickListener(1, this));

		// Runs the deferred action once, 100 ms after setup.
		new Handler().postDelayed(new DeferredAction(16, this), 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The top entry is the current directory, so it is dropped and the previous one popped
		// too, since navigateTo pushes it again: [A, B] becomes [A] showing A. With one entry the
		// key goes to the default handling.
		if( (keyCode == KeyEvent.KEYCODE_BACK) && (!history.isEmpty())) {
			history.pop();
			if (!history.isEmpty()) {
				FileEntry fs = history.pop();
				navigateTo(fs.file.getPath());
				fileList.setSelectionFromTop(fs.scrollOffset, fs.selectedIndex);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// An open drawer takes the back press before the activity does.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		File file = (File)((ListView)view)
	            .getItemAtPosition( info.position );
		if( file==null ) {
			Toast.makeText(this, "Couldn't open context menu.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		menu.setHeaderTitle(file.getName());
		// the item id carries the list position, the order selects the action
		menu.add(0, info.position, 1, getString(R.string.delete)+"...");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.file_chooser_menu, menu );

		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int	id = item.getItemId();

		if (id==R.id.new_folder)
			showNameInputDialog();
		else return super.onOptionsItemSelected(item);
		
		return true;
	}

	/**
	 * Asks for the name of a new folder.
	 */
	public final void showNameInputDialog() {
		final EditText input = new EditText(this);
		int flag = FileUtils.flag;
		input.setFilters(new InputFilter[]{new FileNameFilter()});
		final String hint = getString(R.string.hint_type_new_name);
		input.setHint( hint );
		// Both buttons share the input field; 0 is wired to OK and 1 to cancel.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.create_new_folder))  // title
				.setCancelable(true)
				.setPositiveButton(getString(android.R.string.ok),
						new NewFolderClickListener(this,input,0))
				.setNegativeButton(getString(android.R.string.cancel),
						new NewFolderClickListener(this,input,1))
				.create();
		dialog.setView(input);
		dialog.show();

	}

	/**
	 * The new-folder item and choose button follow whether the directory is writable, and the
	 * choose button only changes when the menu item is found; in save mode the Save button follows
	 * canWrite.
	 */
	public final void updateButtons(){
		File currentDir = new File(currentPath);
		boolean canCreate = FileUtils.isWritableDirectory(currentDir);
		MenuItem nf = toolbar.getMenu().findItem(R.id.new_folder);
		if (nf != null){
			nf.setVisible(canCreate);
			chooseButton.setEnabled(canCreate);
		}
		if (mode == ChooserMode.MODE_SAVE_AS)
			saveButton.setEnabled(currentDir.canWrite());
	}

	public final void confirmFileName(String filename){
		// An empty name only shows a toast; a name without a dot gets ".txt", so "notes" becomes
		// "notes.txt" while "a.b" stays.
		if( filename.isEmpty() ) {
			Toast.makeText(this, "the selected filename is empty",Toast.LENGTH_SHORT).show();
			return;
		}
		if( !filename.contains(".") )
			filename+=".txt";
		final File file = new File(currentPath,filename);
		// In save mode an existing file needs confirmation first, and OK hands it to
		// DeleteFileClickListener; otherwise the file is returned at once.
		if(file.exists() && mode== ChooserMode.MODE_SAVE_AS){
			String msg = String.format(getString(R.string.message_file_exists), file.getName() );

			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.save_as)
					.setMessage( TextUtil.toSpanned(msg) )
					.setPositiveButton(android.R.string.ok,  new DeleteFileClickListener(this,file,0))
					.setNegativeButton(android.R.string.cancel, null)
					.setCancelable(true)
					.create().show();
		} else returnResult(file);
	}

	/**
	 * Returns the file as a file Uri with RESULT_OK and closes the activity.
	 */
	public final void returnResult(File file){
		Intent result = new Intent();
		result.setData( Uri.fromFile(file) );
		setResult(RESULT_OK, result);
		finish();
	}
		  
	
	public final void openFile(File file) {
		// A matching file is taken as the choice outside folder mode; in folder mode it is opened
		// in a viewer instead, and a non-matching file only shows a toast.
		if (matchesFileType(file) && mode != ChooserMode.MODE_CHOOSE_FOLDER) {
			confirmFileName(file.getName());
			return;
		}
		
		if(!matchesFileType(file)) {
			Toast.makeText(this, getString(R.string.cannot_open_file_type), Toast.LENGTH_SHORT).show(); 
			return;
		}
		
		// The MIME type comes from the extension, and any failure while starting the viewer is
		// shown as a toast.
		try {
			Uri uri = Uri.fromFile(file);
			String ext = FileUtils.getFileExtension(file.getAbsolutePath());
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mime);
			startActivity(intent);
		} catch(Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show(); 
		}
	}

}
