/*
 * Turns Actuality news items into ListView rows showing an image, a shortened title, the date and
 * a plain-text excerpt. getView reuses rows through a ViewHolder tag. It strips HTML from the
 * message with Jsoup, truncates title and text, and fetches the item's image through
 * ImageDownloader each time a row is bound.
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
import com.norlelix.ws.v1.Actuality;

import java.util.List;

import org.jsoup.Jsoup;

public class ActualityAdapter extends BaseAdapter {

	LayoutInflater _inflater;
	List<Actuality> _newsList = null;

	public ActualityAdapter(Context context, List<Actuality> actualityList) {
		_inflater = LayoutInflater.from(context);
		_newsList = actualityList;
	}

	@Override
	public int getCount() {
		return _newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return _newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Character limits before "..." is appended; a 30-character title becomes its first 25
		// characters plus "...", 28 in all, while one of exactly 25 is kept whole.
		int titleLen = 25, newsLen = 72;
		
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.item_list_news, null);
			holder.newsListImage = convertView
					.findViewById(R.id.listNewsImage);
			holder.newsListTitle = convertView
					.findViewById(R.id.listNewsTitle);
			holder.newsListDate = convertView
					.findViewById(R.id.listNewsDate);
			holder.newsListContent = convertView
					.findViewById(R.id.listNewsContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String title = _newsList.get(position).getTitle();
		String news = _newsList.get(position).getMessage();
		
		// Jsoup drops tags and decodes entities, so the 72-character limit applies to visible text
		// rather than markup.
		news = Jsoup.parse(news).text();

		if(title.length() > titleLen)
			title = title.substring(0, titleLen) + "...";
		if(news.length() > newsLen)
			news = news.substring(0, newsLen) + "...";
		
		// A new ImageDownloader is created for every bind, including recycled rows while
		// scrolling, and getImage is read right after downloadImage returns.
		ImageDownloader dl = new ImageDownloader(_newsList.get(position).getImage());
		dl.downloadImage();
		
		holder.newsListImage.setImageBitmap(dl.getImage());
		holder.newsListTitle.setText(title);
		holder.newsListDate.setText(_newsList.get(position).getDate());
		holder.newsListContent.setText(news);

		return convertView;
	}

	private class ViewHolder {
		ImageView newsListImage;
		TextView newsListTitle;
		TextView newsListDate;
		TextView newsListContent;
	}
}
