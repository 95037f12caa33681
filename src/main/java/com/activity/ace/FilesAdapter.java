/*
 * Feeds a ListView with two kinds of rows built from two name arrays: every folder name first,
 * then every file name. Positions below the folder count become folder rows drawn with a custom
 * layout, and the rest become file rows drawn with a two-line platform layout. A null array counts
 * as empty.
 */
package com.activity.ace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activity.valexp.R;

public class FilesAdapter extends BaseAdapter {

	LayoutInflater _inflater;
	int _filesLen;
	int _foldersLen;
	String[] _files;
	String[] _folders;

	private static final int T_FOLDERS = 0;
	private static final int T_FILES = 1;

	public FilesAdapter(Context context, String[] files, String[] folders) {
		_inflater = LayoutInflater.from(context);
		_files = files;
		_folders = folders;
		if (_files != null) {
			_filesLen = _files.length;
		} else {
			_filesLen = 0;
		}
		if (_folders != null) {
			_foldersLen = _folders.length;
		} else {
			_foldersLen = 0;
		}
	}

	@Override
	public int getCount() {
		return _filesLen + _foldersLen;
	}

	@Override
	public Object getItem(int position) {
		// With 2 folders and 3 files, position 3 maps to _files[1].
		return ((position < _foldersLen) ? _folders[position] : _files[position - _foldersLen]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return (position < _foldersLen ? T_FOLDERS : T_FILES);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder holder = new ViewHolder();
		// A fresh row view is inflated on every call, so each row always gets the layout that
		// matches its own type.
		int ItemViewType = getItemViewType(position);
		if (ItemViewType == T_FOLDERS) {
			v = _inflater.inflate(R.layout.item_list_folders, null);
			holder.FolderName = v.findViewById(R.id.listFolderName);
		} else {
			// Only text1 of this two-line layout is filled; text2 stays empty.
			v = _inflater.inflate(android.R.layout.simple_expandable_list_item_2, null);
			holder.FileName = v.findViewById(android.R.id.text1);
		}
		v.setTag(holder);
		String nameObj = (String) getItem(position);
		if (ItemViewType == T_FOLDERS) {
			holder.FolderName.setText(nameObj);
		} else {
			holder.FileName.setText(nameObj);
		}

		return v;
	}

	private class ViewHolder {
		TextView FolderName;
		TextView FileName;
	}

}
