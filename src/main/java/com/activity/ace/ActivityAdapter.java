/*
 * Turns Activity entries into ListView rows, mapping each entry's action code to an icon and a
 * French label. getView inflates item_list_activity only when no recycled view is given and caches
 * its six child views in a ViewHolder stored as the view's tag. On every call it fills those views
 * from the entry at the requested position. The adapter reads the list it was given on every call.
 */
package com.activity.ace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.valexp.R;
import com.norlelix.ws.v1.Activity;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	LayoutInflater _inflater;
	/**
	 * Must not be null: getCount calls size on it.
	 */
	List<Activity> _activityList = null;

	public ActivityAdapter(Context context, List<Activity> activityList) {
		_inflater = LayoutInflater.from(context);
		this._activityList = activityList;
	}

	@Override
	public int getCount() {
		return _activityList.size();
	}

	@Override
	public Object getItem(int position) {
		return _activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// A non-null convertView is expected to carry the ViewHolder tag set in this branch.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.item_list_activity, null);
			holder.activityListIcon = convertView
					.findViewById(R.id.listActivityImage);
			holder.activityListType = convertView
					.findViewById(R.id.listActivityType);
			holder.activityListDate = convertView
					.findViewById(R.id.listActivityDate);
			holder.activityListName = convertView
					.findViewById(R.id.listActivityName);
			holder.activityListFolder = convertView
					.findViewById(R.id.listActivityFolder);
			holder.activityListAuthor = convertView
					.findViewById(R.id.listActivityAuthor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Icone
		String action = ""; // Sécurité
		// A null action becomes empty so the equals checks cannot throw. An action matching none
		// of the codes keeps the icon the recycled row last had and shows the raw code as its
		// label.
		if(_activityList.get(position).getAction() != null)
			action = _activityList.get(position).getAction();

		// Each check compares the current value of action, but the French labels never equal a
		// later code, so at most one branch applies; "FileDownloaded" becomes "Fichier téléchargé"
		// and no later test matches it.
		if (action.equals("FileDownloaded")) {
			// Author type 1 gets the green download icon; any other value gets the plain one.
			if(_activityList.get(position).getAuthorType() == 1)
				holder.activityListIcon.setImageResource(R.drawable.ic_download_green);
			else
				holder.activityListIcon.setImageResource(R.drawable.ic_download);
			action = "Fichier téléchargé";
		}
		if (action.equals("FileUploaded")) {
			// Uploads reuse the same two icons as downloads.
			if(_activityList.get(position).getAuthorType() == 1)
				holder.activityListIcon.setImageResource(R.drawable.ic_download_green);
			else
				holder.activityListIcon.setImageResource(R.drawable.ic_download);
			action = "Fichier déposé";
		}
		if (action.equals("FileModified")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_edit);
			action = "Fichier modifié";
		}
		if (action.equals("FileDeleted")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_delete);
			action = "Fichier supprimé";
		}
		if (action.equals("FolderCreated")) {
			// For creations, author type 1 gets ic_add and any other value gets ic_add_red.
			if(_activityList.get(position).getAuthorType() == 1)
				holder.activityListIcon.setImageResource(R.drawable.ic_add);
			else
				holder.activityListIcon.setImageResource(R.drawable.ic_add_red);
			action = "Dossier créé";
		}
		if (action.equals("FolderMoved")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_move);
			action = "Dossier déplacé";
		}
		if (action.equals("FolderModified")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_edit);
			action = "Dossier modifié";
		}
		if (action.equals("CustomerCreated")) {
			if(_activityList.get(position).getAuthorType() == 1)
				holder.activityListIcon.setImageResource(R.drawable.ic_add);
			else
				holder.activityListIcon.setImageResource(R.drawable.ic_add_red);
			action = "Client créé";
		}
		if (action.equals("FileMoved")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_move);
			action = "Fichier déplacé";
		}

		// Shows the mapped label, or the raw code when none matched.
		holder.activityListType.setText(action);
		holder.activityListDate.setText(_activityList.get(position).getDate());
		holder.activityListName.setText(_activityList.get(position).getElementTitle());
		holder.activityListFolder.setText(_activityList.get(position).getCustomerFolder());
		holder.activityListAuthor.setText(_activityList.get(position).getAuthor());

		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView activityListIcon;
		TextView activityListType;
		TextView activityListDate;
		TextView activityListName;
		TextView activityListFolder;
		TextView activityListAuthor;
	}
}
