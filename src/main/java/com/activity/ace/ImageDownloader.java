/*
 * Each download overwrites _url and _image, and the getters return whatever the most recent call
 * left there.
 */
package com.activity.ace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class downloads images from the web as bitmaps.
 * 
 */

public class ImageDownloader {
	Bitmap _image = null;
	String _url = "";

	public ImageDownloader(String url) {
		this._url = url;
	}

	public Bitmap downloadImage(String url) {
		this._url = url;
		return downloadImage();
	}

	/**
	 * The call blocks while the data arrives, so it belongs off the main thread. On an IOException
	 * the previous _image is returned, which is null if no download has succeeded yet;
	 * decodeStream also gives null when the data is not a decodable image.
	 */
	public Bitmap downloadImage() {
		try {
			URL urlImage = new URL(_url);
			HttpURLConnection connection = (HttpURLConnection) urlImage.openConnection();
			InputStream inputStream = connection.getInputStream();
			_image = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return _image;
	}

	public Bitmap getImage() {
		return this._image;
	}

	public String getUrl() {
		return this._url;
	}

	public void setImage(Bitmap image) {
		this._image = image;
	}

	public void setUrl(String url) {
		this._url = url;
	}
}
