/*
 * Wraps one file download for Android's DownloadManager. A URL, a description, a display name and
 * a context are kept in fields, and the extension is taken from the name into _type as soon as the
 * name arrives through the constructor or the four-argument getFile. getFile() then builds a
 * request whose MIME type comes from that extension and shows a completion notification on newer
 * platforms. It queues the request to be saved in the public Downloads folder under the name.
 * setName does not recompute _type, so after a rename, call getType or setType before getFile() to
 * keep the MIME type in step.
 */
package com.activity.ace;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

public class DownloadFile {

	public String _url = "";
	public String _desc = "";
	public String _name = "";
	/**
	 * Holds the extension with its leading dot, as getType produces it; getFile() matches it in
	 * lower case.
	 */
	public String _type = "";

	/**
	 * Used only to look up the system DownloadManager; FilesActivity passes the application
	 * context here.
	 */
	public Context _context;

	public DownloadFile(String url, String desc, String name, Context context) {
		this._url = url;
		this._desc = desc;
		this._name = name;
		this._context = context;
		// Derives _type now, so a plain getFile() call right after construction picks the matching
		// MIME type.
		getType();

	}

	/**
	 * Replaces all stored values, recomputes the extension from the new name and queues the
	 * download in one call.
	 */
	public void getFile(String url, String desc, String name, Context context) throws InterruptedException {
		this._url = url;
		this._desc = desc;
		this._name = name;
		this._context = context;
		getType();
		getFile();

	}

	/**
	 * Builds the request from the stored fields and returns once it is queued; DownloadManager
	 * runs the transfer itself, so nothing here waits for the file.
	 */
	public void getFile() throws InterruptedException {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this._url));

		// The description and the name show in the system download entry; the name is also used as
		// the saved file name below.
		request.setDescription(this._desc);
		request.setTitle(this._name);

		// Lower-casing lets mixed-case names match: ".JPG" becomes ".jpg" and selects image/jpeg.
		String type = this._type.toLowerCase();

		// An extension missing from this chain, or the empty string from a name without a dot,
		// sets no MIME type on the request.
		if (type.equals(".bmp")) {
			request.setMimeType("image/bmp");
		} else if (type.equals(".css")) {
			request.setMimeType("text/css");
		} else if (type.equals(".doc") || type.equals(".dot")) {
			request.setMimeType("application/msword");

		} else if (type.equals(".docx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		} else if (type.equals(".dotx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
		} else if (type.equals(".docm")) {
			request.setMimeType("application/vnd.ms-word.document.macroEnabled.12");
		} else if (type.equals(".dotm")) {
			request.setMimeType("application/vnd.ms-word.template.macroEnabled.12");
		} else if (type.equals(".gif")) {
			request.setMimeType("image/gif");
		} else if (type.equals(".gtar")) {
			request.setMimeType("application/x-gtar");
		} else if (type.equals(".gz")) {
			// ".gz" and ".tgz" share one type here, while ".gzip" maps to a different one.
			request.setMimeType("application/x-compressed");
		} else if (type.equals(".gzip")) {
			request.setMimeType("application/x-gzip");
		} else if (type.equals(".htm") || type.equals(".html")) {
			request.setMimeType("text/html");
		} else if (type.equals(".jpe") || type.equals(".jpg") || type.equals(".jpeg")) {
			request.setMimeType("image/jpeg");
		} else if (type.equals(".mp3")) {
			request.setMimeType("audio/mpeg3");
		} else if (type.equals(".odt")) {
			request.setMimeType("application/vnd.oasis.opendocument.text");
		} else if (type.equals(".ott")) {
			request.setMimeType("application/vnd.oasis.opendocument.text-template");
		} else if (type.equals(".oth")) {
			request.setMimeType("application/vnd.oasis.opendocument.text-web");
		} else if (type.equals(".odm")) {
			request.setMimeType("application/vnd.oasis.opendocument.text-master");
		} else if (type.equals(".odg")) {
			request.setMimeType("application/vnd.oasis.opendocument.graphics");
		} else if (type.equals(".otg")) {
			request.setMimeType("application/vnd.oasis.opendocument.graphics-template");
		} else if (type.equals(".odp")) {
			request.setMimeType("application/vnd.oasis.opendocument.presentation");
		} else if (type.equals(".otp")) {
			request.setMimeType("application/vnd.oasis.opendocument.presentation-template");
		} else if (type.equals(".ods")) {
			request.setMimeType("application/vnd.oasis.opendocument.spreadsheet");
		} else if (type.equals(".ots")) {
			request.setMimeType("application/vnd.oasis.opendocument.spreadsheet-template");
		} else if (type.equals(".odc")) {
			request.setMimeType("application/vnd.oasis.opendocument.chart");
		} else if (type.equals(".odf")) {
			request.setMimeType("application/vnd.oasis.opendocument.formula");
		} else if (type.equals(".odb")) {
			request.setMimeType("application/vnd.oasis.opendocument.database");
		} else if (type.equals(".odi")) {
			request.setMimeType("application/vnd.oasis.opendocument.image");
		} else if (type.equals(".oxt")) {
			request.setMimeType("application/vnd.openofficeorg.extension");
		} else if (type.equals(".pdf")) {
			request.setMimeType("application/pdf");
		} else if (type.equals(".png") || type.equals(".x-png")) {
			request.setMimeType("image/png");
		} else if (type.equals(".ppt") || type.equals(".pot") || type.equals(".pps") || type.equals(".ppa")) {
			request.setMimeType("application/powerpoint");
		} else if (type.equals(".pptx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		} else if (type.equals(".potx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.template");
		} else if (type.equals(".ppsx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		} else if (type.equals(".ppam")) {
			request.setMimeType("application/vnd.ms-powerpoint.addin.macroEnabled.12");
		} else if (type.equals(".pptm")) {
			request.setMimeType("application/vnd.ms-powerpoint.presentation.macroEnabled.12");
		} else if (type.equals(".potm")) {
			request.setMimeType("application/vnd.ms-powerpoint.template.macroEnabled.12");
		} else if (type.equals(".ppsm")) {
			request.setMimeType("application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
		} else if (type.equals(".rar")) {
			request.setMimeType("application/x-rar-compressed");
		} else if (type.equals(".tar")) {
			request.setMimeType("application/x-tar");
		} else if (type.equals(".tgz")) {
			request.setMimeType("application/x-compressed");
		} else if (type.equals(".tif") || type.equals(".tiff")) {
			request.setMimeType("image/tiff");
		} else if (type.equals(".txt") || type.equals(".text")) {
			request.setMimeType("text/plain");
		} else if (type.equals(".xls") || type.equals(".xlt") || type.equals(".xla")) {
			request.setMimeType("application/vnd.ms-excel");
		} else if (type.equals(".xlsx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		} else if (type.equals(".xltx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
		} else if (type.equals(".xlsm")) {
			request.setMimeType("application/vnd.ms-excel.sheet.macroEnabled.12");
		} else if (type.equals(".xltm")) {
			request.setMimeType("application/vnd.ms-excel.template.macroEnabled.12");
		} else if (type.equals(".xlam")) {
			request.setMimeType("application/vnd.ms-excel.addin.macroEnabled.12");
		} else if (type.equals(".xlsb")) {
			request.setMimeType("application/vnd.ms-excel.sheet.binary.macroEnabled.12");
		} else if (type.equals(".zip")) {
			request.setMimeType("application/zip");
		} else if (type.equals(".zsh")) {
			request.setMimeType("text/x-script.zsh");
		}
		// These two calls run only from HONEYCOMB_MR2 on; below that the request is not marked for
		// media scanning and keeps the manager's default notification behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			request.allowScanningByMediaScanner();
			// VISIBLE_NOTIFY_COMPLETED shows the notification during the transfer and keeps it
			// shown after completion.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		// The file is saved in the shared Downloads directory under _name exactly, so "report.pdf"
		// becomes Downloads/report.pdf; the name must carry its own extension.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this._name);
		// The service is looked up on each call, so the stored context must still be usable
		// whenever getFile() runs.
		DownloadManager manager = (DownloadManager) this._context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}

	public String getUrl() {
		return this._url;
	}

	public String getDesc() {
		return this._desc;
	}

	public String getName() {
		return this._name;
	}

	/**
	 * Takes everything from the last dot on, so "a.tar.gz" gives ".gz". A name with no dot, or
	 * whose only dot is its first character, gives "".
	 */
	public String getType() {
		if (this._name.lastIndexOf(".") > 0)
			this._type = this._name.substring(this._name.lastIndexOf("."));
		else
			this._type = "";
		return this._type;
	}

	public void setUrl(String _url) {
		this._url = _url;
	}

	public void setDesc(String _desc) {
		this._desc = _desc;
	}

	/**
	 * Only the name changes here; _type keeps the previous name's extension until getType runs
	 * again.
	 */
	public void setName(String _name) {
		this._name = _name;
	}

	/**
	 * Overrides the derived extension; getFile() expects the leading dot, as in ".pdf".
	 */
	public void setType(String _type) {
		this._type = _type;
	}

}
