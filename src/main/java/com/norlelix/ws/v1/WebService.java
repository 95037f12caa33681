/*
 * Wraps the backend's HTTP endpoints for two account spaces, a provider side and a customer side,
 * behind blocking methods. Each method builds a URL or a JSON body, sends it through the one
 * HttpClient held by the instance, and maps the UTF-8 JSON reply to model objects with the shared
 * Gson. Endpoint strings are assembled once by field initialisers from a base address plus path
 * and query fragments, so the declaration order of those fields matters. Most calls go through the
 * private send helpers and rethrow any failure as a plain Exception carrying only the message. The
 * multipart deposit methods instead report failure through their return value.
 */
package com.norlelix.ws.v1;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.alribex.base.InfoSmartPhone;
import com.alribex.base.PushUserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norlelix.alerterh.Storage;
import com.norlelix.alerterh.UploadResult;
import com.norlelix.tools.AdditionalInformation;
import com.norlelix.tools.ListAdditionalInformation;
import com.norlelix.tools.WSTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Each instance creates its own DefaultHttpClient and Gson, so client state such as the cookie
 * store is shared only among calls made on the same WebService object.
 */
public class WebService {

	/*
	 * WebService - Cette classe contient toutes les fonctions de communications
	 * avec les webservices
	 */

	private String MCF_WS_URL = "https://ws.service.example/";
	/**
	 * The upload host is separate from the web-service host, and only the multipart methods target
	 * it.
	 */
	private String MCF_WS_UPLOAD_URL = "https://upload.service.example/";

	/**
	 * getConnectionGuid completes this string by appending the trimmed guid, then the "&token="
	 * parameter and the trimmed token.
	 */
	private String P_URL_CONNEXION_GUID = MCF_WS_URL + "ProviderService.svc/connexionGuid?guid=";
	private String URL_UPLOAD_FILE = MCF_WS_UPLOAD_URL + "api/uploadmobile/UploadFile";

	// URL pour les interractions OneSignal
	private String MCF_WS_ONESIGNAL_PROVIDER = MCF_WS_URL + "ProviderService.svc/";
	private String MCF_WS_ONESIGNAL_CUSTOMER = MCF_WS_URL + "CustomerService.svc/";

	/**
	 * Fragments ending in "=" close the path and open the query string, so the caller's key is
	 * appended directly after them.
	 */
	private String N_WS = "webservice";
	private String N_CO = "connexion";
	private String N_DECO = "deconnexion?userKey=";
	private String N_NEWS = "news?userKey=";
	private String N_ACTIVITY = "activities?userKey=";
	private String N_CONTACT = "contacts?userKey=";
	private String N_FILE = "files?userKey=";
	private String N_FILE_BIS = "filesBis?userKey=";
	private String N_DEPOT = "zonedepot?userkey=";
	private String N_PROVIDER = "providers?userKey=";
	private String N_FOLDER_BIS = "folderBisOnlyWriteMode?userKey=";

	/**
	 * These parameters start with "&" because they always follow a fragment that already opened
	 * the query with "?". For example, P_URL_ACTUALITY + "abc" + MC_COUNT + 10 gives
	 * "...ProviderService.svc/news?userKey=abc&count=10".
	 */
	private String MC_COUNT = "&count=";
	private String MC_PROVIDER = "&providerId=";
	private String MC_FOLDER = "&folderId=";
	private String MC_CUSTOMER = "&customerid=";
	private String MC_FOLDER_BIS = "&folderID=";

	// URL service OneSignal
	private String MC_GET_ONESIGNAL = "getpushusersettings?userkey=";
	/**
	 * The set and create names carry no query because they are POST targets that get a JSON body.
	 * MC_GET_ONESIGNAL is used with GET and has the key appended.
	 */
	private String MC_SET_ONESIGNAL = "setpushusersettings";
	private String MC_CREATE_ONESIGNAL = "createonesignalplayer";

	/**
	 * These initialisers use this-qualified names, which still compile if moved above the fields
	 * they read. The fields would then still be null, and each URL would start with "null".
	 */
	private String P_URL = this.MCF_WS_URL + "ProviderService.svc/";
	private String P_URL_LAST_VERSION = this.P_URL + this.N_WS;
	private String P_URL_CONNECTION = this.P_URL + this.N_CO;
	private String P_URL_DECONNECTION = this.P_URL + this.N_DECO;
	private String P_URL_ACTUALITY = this.P_URL + this.N_NEWS;
	private String P_URL_ACTIVITY = this.P_URL + this.N_ACTIVITY;
	private String P_URL_CONTACT = this.P_URL + this.N_CONTACT;
	private String P_URL_FOLDER = this.P_URL + this.N_FILE;
	private String P_URL_FOLDER_BIS = this.P_URL + this.N_FILE_BIS;
	private String P_URL_DEPOTID = this.P_URL + this.N_DEPOT;
	private String P_URL_FOLDER_BIS_W = this.P_URL + this.N_FOLDER_BIS;

	/**
	 * Customer-side URLs reuse the same fragments under a different service path. Customer calls
	 * usually add a providerId parameter that the provider side does not send.
	 */
	private String C_URL = this.MCF_WS_URL + "CustomerService.svc/";
	private String C_URL_LAST_VERSION = this.C_URL + this.N_WS;
	private String C_URL_CONNECTION = this.C_URL + this.N_CO;
	private String C_URL_DECONNECTION = this.C_URL + this.N_DECO;
	private String C_URL_GET_PROVIDER = this.C_URL + this.N_PROVIDER;
	private String C_URL_ACTUALITY = this.C_URL + this.N_NEWS;
	private String C_URL_ACTIVITY = this.C_URL + this.N_ACTIVITY;
	private String C_URL_CONTACT = this.C_URL + this.N_CONTACT;
	private String C_URL_FOLDER = this.C_URL + this.N_FILE;
	private String C_URL_FOLDER_BIS = this.C_URL + this.N_FILE_BIS;
	private String C_URL_DEPOTID = this.C_URL + this.N_DEPOT;
	private String C_URL_FOLDER_BIS_W = this.C_URL + this.N_FOLDER_BIS;

	// Types de dépôt pour Depot_ndf_rk
	public int ndf = 1;
	/**
	 * Depot_ndf_rk compares its type argument only against ndf. Any other value, rk included,
	 * selects the Rkm endpoint.
	 */
	public int rk = 2;

	/**
	 * The same Gson instance deserialises every reply in this class.
	 */
	private Gson gson = new Gson();

	// GET
	private InputStream sendGetRequest(String url) throws Exception {

		try {

			// The entity stream is returned without checking the status code, so an error body
			// reaches the caller's JSON parsing. The caller owns the stream and should read and
			// close it so the client can release the connection.
			HttpGet httpget = new HttpGet(url);

			HttpResponse response = this.httpclient.execute(httpget);
			return response.getEntity().getContent();

		} catch (Exception e) {
			// Only the message survives the rethrow. The original exception type and cause are
			// dropped, so callers see a plain Exception whose message may be null.
			throw new Exception(e.getMessage());
		}

	}

	// POST
	private InputStream sendPostRequest(String url, String jsonData) throws Exception {

		try {

			// Same flow as sendGetRequest, but the JSON string is sent as the request body.
			HttpPost httppost = new HttpPost(url);

			// ajout d'un header
			httppost.addHeader("content-type", "application/json");

			// The content-type header is set explicitly on the request because the entity is built
			// from the bare string with no content type of its own.
			httppost.setEntity(new StringEntity(jsonData));
			HttpResponse response = this.httpclient.execute(httppost);
			return response.getEntity().getContent();

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}

	// UPLOAD FICHER
	public boolean sendPostUploadRequest(String userKey, String id, String provider, java.io.File depotFile) {
		// Exceptions end here: false tells the caller that the file was not sent.
		try {
			// Sends a browser-compatible multipart form with UTF-8 text parts for the key, folder
			// and provider, then the raw file as the "file" part.
			HttpPost httppost = new HttpPost(this.URL_UPLOAD_FILE);
			MultipartEntity mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			mEntity.addPart("userkey", new StringBody(userKey));
			mEntity.addPart("folder", new StringBody(id));
			mEntity.addPart("provider", new StringBody(provider));

			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(depotFile.getAbsolutePath());
			if (fileExtension != null) {
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
			}

			mEntity.addPart("file", new FileBody(depotFile));

			httppost.setEntity(mEntity);
			HttpResponse response = httpclient.execute(httppost);
			// Draining the reply lets the client reuse its connection. The body is never
			// inspected, so true means only that no exception occurred, not that the server
			// accepted the file.
			response.getEntity().consumeContent();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// PUT
	private InputStream sendPutRequest(String url, String jsonData) throws Exception {

		try {

			// Mirrors sendPostRequest with the PUT verb, with the same stream ownership and
			// message-only rethrow.
			HttpPut httpput = new HttpPut(url);

			// ajout d'un header
			httpput.addHeader("content-type", "application/json");

			httpput.setEntity(new StringEntity(jsonData));
			HttpResponse response = this.httpclient.execute(httpput);
			return response.getEntity().getContent();

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}

	// httpclient
	private HttpClient httpclient = new DefaultHttpClient();

	// **********************
	// * PROVIDER FUNCTIONS *
	// **********************
	public String getPLastVersion() throws Exception {

		try {

			InputStream inputStream = sendGetRequest(this.P_URL_LAST_VERSION);
			// Stays "" when no stream is returned, so callers can't tell an absent reply from an
			// empty revision string.
			String latestRevision = "";

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				LastVersion lv = this.gson.fromJson(isr, LastVersion.class);

				inputStream.close();
				// The revision is read after closing the stream because the LastVersion object is
				// already fully built in memory.
				latestRevision = lv.getLatestRevision();

			}

			return latestRevision;

		} catch (Exception e) {

			throw new Exception(e.getMessage());

		}

	}

	/**
	 * Unlike the other connection methods, this one does not propagate failures. It logs them,
	 * asks WSTools to handle the lost connection and returns null. A null result therefore covers
	 * both a missing stream and any error.
	 */
	public WSConnection getPConnection(String mail, String password) throws Exception {

		try {

			// JSONObject escapes the email and password values. The "media" value is fixed to
			// "android" for every login call in this class.
			String jsonData = new JSONObject().put("email", mail).put("password", password).put("media", "android")
					.toString();

			InputStream inputStream = sendPostRequest(this.P_URL_CONNECTION, jsonData);

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				WSConnection wsc = this.gson.fromJson(isr, WSConnection.class);

				inputStream.close();
				return wsc;

			}

		} catch (Exception e) {

			Log.w("PConnect", e.getMessage(), e);
			WSTools tools = new WSTools();
			tools.lostConnection();

		}
		return null;

	}

	// CONNEXION PAR GUID
	public WSConnection getConnectionGuid(String p_guid, String p_regId) throws Exception {

		try {

			// Only surrounding whitespace is removed, so " ab12 " becomes "ab12". A null guid or
			// token throws NullPointerException here, which the catch block rethrows as a plain
			// Exception.
			String url = this.P_URL_CONNEXION_GUID + p_guid.trim() + "&token=" + p_regId.trim();

			InputStream inputStream = sendGetRequest(url);

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				WSConnection wsc = this.gson.fromJson(isr, WSConnection.class);

				inputStream.close();
				return wsc;

			} else

				return null;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public String getPDeconnection(String userkey) throws Exception {

		try {

			// The key is appended straight after "deconnexion?userKey=" with no further
			// parameters.
			String url = this.P_URL_DECONNECTION + userkey;

			InputStream inputStream = sendGetRequest(url);
			String succes = "";

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				WSDeconnection wsc = this.gson.fromJson(isr, WSDeconnection.class);

				inputStream.close();
				// The server's message is passed back as the result. It is "" if no stream was
				// returned.
				succes = wsc.getMessage();

			}

			return succes;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public List<Actuality> getPActuality(String userkey, int count) throws Exception {

		try {

			// Example: key "k" and count 20 give the news path "...news?userKey=k&count=20". The
			// server decides how the count limits the list.
			String url = this.P_URL_ACTUALITY + userkey + this.MC_COUNT + count;

			InputStream inputStream = sendGetRequest(url);
			List<Actuality> l_listActualities = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// Actuality objects rather than raw maps.
				l_listActualities = this.gson.fromJson(isr, new TypeToken<List<Actuality>>() {
				}.getType());

				inputStream.close();

			}

			return l_listActualities;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public List<Activity> getPActivity(String userkey, int count) throws Exception {

		try {

			// Same URL shape and parsing as getPActuality, but against the activities path and
			// into Activity elements.
			String url = this.P_URL_ACTIVITY + userkey + this.MC_COUNT + count;

			InputStream inputStream = sendGetRequest(url);
			List<Activity> l_listActivities = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				l_listActivities = this.gson.fromJson(isr, new TypeToken<List<Activity>>() {
				}.getType());

				inputStream.close();

			}

			return l_listActivities;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	// Récupère la présentation d'un prestataire, null si le flux est vide
	public com.alribex.base.Presentation getPresentation(int providerID) throws Exception {

		try {
			// Built from a literal base rather than P_URL, so changing MCF_WS_URL does not
			// redirect this call.
			String url = "https://ws.service.example/ProviderService.svc/providerInfo?providerId=" + providerID;
			InputStream inputStream = sendGetRequest(url);
			com.alribex.base.Presentation rep = null;

			if (inputStream != null) {
				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				// Gson reads straight from the reader. The result stays null only when no stream
				// came back.
				rep = this.gson.fromJson(isr, com.alribex.base.Presentation.class);

			}

			return rep;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public InfoSmartPhone getInfoSmartPhone(int providerID) throws Exception {

		try {
			// Like getPresentation, the address is a literal, independent of the URL fields.
			String url = "https://ws.service.example/ProviderService.svc/infoSmartPhone?providerId=" + providerID;
			InputStream inputStream = sendGetRequest(url);
			InfoSmartPhone rep = null;

			if (inputStream != null) {
				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				// This log prints the reader object's default string form, not the reply body.
				Log.v("getInfoSmartPhone ", " " + isr.toString());
				rep = this.gson.fromJson(isr, InfoSmartPhone.class);

			}
			else {
				Log.v("getInfoSmartPhone - inputStream ", " la valeur est NULL");
			}

			return rep;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public List<Contact> getPContact(String userkey) throws Exception {

		// Parsing is delegated to getContacts, which the customer-side contact call shares.
		String url = this.P_URL_CONTACT + userkey;
		return getContacts(url);

	}

	public FolderDataPackage getPFolder(String userkey, int folderID) throws Exception {

		try {

			// folderID 0 is the value the one-argument overload passes.
			String url = this.P_URL_FOLDER + userkey + this.MC_FOLDER + folderID;

			InputStream inputStream = sendGetRequest(url);
			FolderDataPackage l_folder = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				l_folder = this.gson.fromJson(isr, FolderDataPackage.class);

				inputStream.close();

			}

			return l_folder;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public int getPDepot(String userkey, int customerid) throws Exception {
		try {
			// The provider variant sends the customer id. Note that MC_CUSTOMER uses lowercase
			// "customerid".
			String url = this.P_URL_DEPOTID + userkey + this.MC_CUSTOMER + customerid;
			int l_depot;
			InputStream inputStream = sendGetRequest(url);
			if (inputStream != null) {
				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				// The reply must be a bare JSON number. Any other shape makes Gson throw, and the
				// catch block rethrows it.
				l_depot = gson.fromJson(isr, int.class);
				inputStream.close();
				return l_depot;
			}

			// -1 marks a missing stream, but a server reply of -1 looks the same to the caller.
			return -1;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}

	public FolderDataPackage getPFolder(String userkey) throws Exception {

		// Delegates with folder id 0.
		return getPFolder(userkey, 0);

	}

	// **********************
	// * CLIENT FUNCTIONS *
	// **********************
	public String getCLastVersion() throws Exception {

		try {

			InputStream inputStream = sendGetRequest(this.C_URL_LAST_VERSION);
			// Same parsing and "" fallback as getPLastVersion, but against the customer service.
			String latestRevision = "";

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				LastVersion lv = this.gson.fromJson(isr, LastVersion.class);

				inputStream.close();
				latestRevision = lv.getLatestRevision();

			}

			return latestRevision;

		} catch (Exception e) {

			throw new Exception(e.getMessage());

		}

	}

	/**
	 * Unlike getPConnection, failures here propagate as a rethrown Exception instead of returning
	 * null.
	 */
	public WSConnection getCConnection(String mail, String password) throws Exception {

		try {

			String jsonData = new JSONObject().put("email", mail).put("password", password).put("media", "android")
					.toString();

			InputStream inputStream = sendPostRequest(this.C_URL_CONNECTION, jsonData);
			WSConnection wsc = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				wsc = this.gson.fromJson(isr, WSConnection.class);

				inputStream.close();

			}

			return wsc;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public String getCDeconnection(String userkey) throws Exception {

		try {

			// Mirrors getPDeconnection against the customer service path.
			String url = this.C_URL_DECONNECTION + userkey;

			InputStream inputStream = sendGetRequest(url);
			String succes = "";

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				WSDeconnection wsc = this.gson.fromJson(isr, WSDeconnection.class);

				inputStream.close();
				succes = wsc.getMessage();

			}

			return succes;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public List<Provider> getCProvider(String userkey) throws Exception {

		try {

			// Only the user key is sent. The server returns the providers linked to that customer
			// as a JSON array.
			String url = this.C_URL_GET_PROVIDER + userkey;

			InputStream inputStream = sendGetRequest(url);
			List<Provider> l_listProviders = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				l_listProviders = this.gson.fromJson(isr, new TypeToken<List<Provider>>() {
				}.getType());

				inputStream.close();

			}

			return l_listProviders;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public List<Actuality> getCActuality(String userkey, int providerId, int count) throws Exception {

		try {

			// Example: key "k", providerId 7 and count 5 give
			// "...news?userKey=k&providerId=7&count=5". The customer side needs the provider id,
			// which the provider side omits.
			String url = this.C_URL_ACTUALITY + userkey + this.MC_PROVIDER + providerId + this.MC_COUNT + count;

			InputStream inputStream = sendGetRequest(url);
			List<Actuality> l_listActualities = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				l_listActualities = this.gson.fromJson(isr, new TypeToken<List<Actuality>>() {
				}.getType());

				inputStream.close();

			}

			return l_listActualities;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public List<Activity> getCActivity(String userkey, int providerId, int count) throws Exception {

		try {

			// Same layout as getCActuality, but against the activities path.
			String url = this.C_URL_ACTIVITY + userkey + this.MC_PROVIDER + providerId + this.MC_COUNT + count;

			InputStream inputStream = sendGetRequest(url);
			List<Activity> l_listActivities = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				l_listActivities = this.gson.fromJson(isr, new TypeToken<List<Activity>>() {
				}.getType());

				inputStream.close();

			}

			return l_listActivities;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public List<Contact> getCContact(String userkey, int providerId) throws Exception {

		// Adds the provider id before delegating to the shared contact parser.
		String url = this.C_URL_CONTACT + userkey + this.MC_PROVIDER + providerId;
		return getContacts(url);

	}

	public FolderDataPackage getCFolder(String userkey, int providerId, int folderID) throws Exception {

		try {

			// Parameter order is providerId, then folderId. The two-argument overload passes
			// folder id 0.
			String url = this.C_URL_FOLDER + userkey + this.MC_PROVIDER + providerId + this.MC_FOLDER + folderID;

			InputStream inputStream = sendGetRequest(url);
			FolderDataPackage l_folderDP = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				l_folderDP = this.gson.fromJson(isr, FolderDataPackage.class);
				inputStream.close();

			}

			return l_folderDP;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	/**
	 * The provider id here is a String and is appended as given, unlike the int ids used
	 * elsewhere.
	 */
	public int getCDepot(String userkey, String providerId, int customerId) throws Exception {

		try {

			String url = this.C_URL_DEPOTID + userkey + this.MC_PROVIDER + providerId + this.MC_CUSTOMER + customerId;
			int l_depot;

			InputStream inputStream = sendGetRequest(url);

			if (inputStream != null) {
				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				// Same bare-number parsing as getPDepot, with -1 when no stream is returned.
				l_depot = gson.fromJson(isr, int.class);
				inputStream.close();

				return l_depot;

			}

			return -1;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public FolderDataPackage getCFolder(String userkey, int providerId) throws Exception {

		// Delegates with folder id 0.
		return getCFolder(userkey, providerId, 0);

	}

	/**
	 * Parses contacts by hand rather than by Gson binding, so the free-form "extra" object becomes
	 * a ListAdditionalInformation of name/value pairs.
	 */
	private List<Contact> getContacts(String p_Url) throws Exception {

		try {

			InputStream inputStream = sendGetRequest(p_Url);
			List<Contact> listContact = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

				// ******************************************
				// CONTACT - GET CONTACT PROVIDER & CUSTOMER
				JsonParser parser = new JsonParser();
				// The reply must be a JSON array; any other shape throws from getAsJsonArray. The
				// stream is closed right after parsing because the whole tree is then in memory.
				JsonArray jsonArray = parser.parse(isr).getAsJsonArray();
				inputStream.close();
				// A JsonArray is never JsonNull, so the list is created whenever parsing succeeds.
				// An empty array therefore yields an empty list, not null.
				if (!jsonArray.isJsonNull()) {

					listContact = new ArrayList<Contact>();

				}

				for (int i = 0; i < jsonArray.size(); i++) {

					Contact contact = new Contact();

					// Reading into a raw HashMap makes Gson produce nested maps for objects and
					// Double for numbers, which is why "extra" can later be cast to Map.
					HashMap<String, Object> contactMap = this.gson.fromJson(jsonArray.get(i), HashMap.class);

					// firstname, lastname and email are required. A missing key gives null,
					// toString throws, and the whole call fails. Only image falls back to "".
					contact.firstname = contactMap.get("firstname").toString();
					contact.lastname = contactMap.get("lastname").toString();
					contact.email = contactMap.get("email").toString();
					contact.image = contactMap.get("image") == null ? "" : contactMap.get("image").toString();

					Map<String, String> extra = null;
					if (contactMap.get("extra") == null) {

						extra = null;

					} else {
						// The cast is unchecked. Only each entry's string form is used below, so
						// non-String values still work.
						extra = (Map<String, String>) contactMap.get("extra");
					}

					ListAdditionalInformation ListAdd = new ListAdditionalInformation();
					AdditionalInformation AddInfo;
					String[] cut;
					if (extra != null && !extra.isEmpty()) {
						// chaque entrée "nom=valeur" devient une information additionnelle
						Object[] l_toCut = extra.entrySet().toArray();
						for (int l = 0; l < l_toCut.length; l++) {
							AddInfo = new AdditionalInformation();
							// Each entry prints as "key=value" and the text is split on "=".
							// "Phone=0102" gives name Phone and value 0102. "Note=a=b" keeps only
							// "a". "Fax=" splits to one piece, so its value is left unset.
							cut = l_toCut[l].toString().split("=");

							AddInfo.setName(cut[0]);
							if (cut.length > 1) {
								AddInfo.setValue(cut[1]);
							}
							ListAdd.add(AddInfo);
						}
					}

					// Every contact gets a list, empty when there is no extra data.
					contact.extra = ListAdd;

					listContact.add(contact);

				}

				// Contact must be Comparable for this call to compile. The resulting order is
				// whatever its compareTo defines.
				Collections.sort(listContact);

			}

			return listContact;

		} catch (Exception e) {
			// Logs the message and rethrows it, so callers still see the failure.
			Log.w("WS GET CONTACT FUNCTION", e.getMessage());
			throw new Exception(e.getMessage());
		}

	}

	// *******************************************************
	// *******************************************************
	// * FUNCTIONS BIS WEBSERVICE *
	// *******************************************************
	// *******************************************************
	public FolderDataPackageBis getFolders(String p_userkey, int p_folderid, int p_providerid) throws Exception {

		try {

			// A provider id of 0 selects the provider-side URL. Otherwise the customer side is
			// used with the provider id. Example: ("k", 3, 0) appends "k&folderId=3" to
			// P_URL_FOLDER_BIS, and ("k", 3, 9) appends "k&providerId=9&folderId=3" to
			// C_URL_FOLDER_BIS.
			String url = "";

			if (p_providerid == 0) {

				url = this.P_URL_FOLDER_BIS + p_userkey + this.MC_FOLDER + p_folderid;

			} else {

				url = this.C_URL_FOLDER_BIS + p_userkey + this.MC_PROVIDER + p_providerid + this.MC_FOLDER
						+ p_folderid;

			}

			InputStream inputStream = sendGetRequest(url);
			FolderDataPackageBis l_folder = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				l_folder = this.gson.fromJson(isr, FolderDataPackageBis.class);

				inputStream.close();

			}

			return l_folder;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public FolderDataPackageBis getFoldersWrite(String p_userkey, int p_folderid, int p_providerid) throws Exception {

		try {

			String url = "";

			// Same 0-versus-other choice as getFolders, but this endpoint's folder parameter is
			// spelled "&folderID=" via MC_FOLDER_BIS.
			if (p_providerid == 0) {

				url = this.P_URL_FOLDER_BIS_W + p_userkey + this.MC_FOLDER_BIS + p_folderid;

			} else {

				url = this.C_URL_FOLDER_BIS_W + p_userkey + this.MC_PROVIDER + p_providerid + this.MC_FOLDER_BIS
						+ p_folderid;

			}

			InputStream inputStream = sendGetRequest(url);
			FolderDataPackageBis l_folder = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				l_folder = this.gson.fromJson(isr, FolderDataPackageBis.class);

				inputStream.close();

			}

			return l_folder;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	public FolderDataPackageBis getFolders(String p_userkey, int p_folderid) throws Exception {

		try {
			// Always uses the provider side by passing 0. Failures are rethrown again, keeping
			// only the message.
			return getFolders(p_userkey, p_folderid, 0);

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	// API DEPOT FICHIER RK - NDF CLIENT
	// Depot d'un NDF ou RK par le client
	public boolean Depot_ndf_rk(String userkey, String id, java.io.File depotFile, int NdfOuRK) {
		String Url = "";
		try {
			// Example: with NdfOuRK equal to ndf (1) the form goes to the Ndf path. With 2, or any
			// other number, it goes to the Rkm path.
			if (NdfOuRK == ndf) {
				Url = "https://upload.service.example/api/NdfAndRkm/CustomerSendNdf/1";
			} else {
				Url = "https://upload.service.example/api/NdfAndRkm/CustomerSendRkm/1";
			}

			HttpPost httppost = new HttpPost(Url);
			MultipartEntity mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			mEntity.addPart("userKey", new StringBody(userkey));
			// The id is sent as "storageId" here, whereas sendPostUploadRequest sends it as
			// "folder".
			mEntity.addPart("storageId", new StringBody(id));

			mEntity.addPart("file", new FileBody(depotFile));

			httppost.setEntity(mEntity);
			HttpResponse response = this.httpclient.execute(httppost);
			// As with sendPostUploadRequest, true only means the request completed without an
			// exception. The reply body is discarded.
			response.getEntity().consumeContent();
			return true;
		} catch (Exception e) {
			// false tells the caller that the file was not sent.
			e.printStackTrace();
			return false;
		}
	}

	// Depot de la zone d'alerte RH
	public UploadResult DepotAlerteRH(String userkey, String id, java.io.File depotFile, String typeAlert) {

		InputStream inputStream;
		// This object is returned even on failure, with whatever values UploadResult starts with
		// for any field that was never set.
		UploadResult myUploadResult = new UploadResult();

		try {

			String tag = "WebService Depot_alerte_rh";
			String url = "https://upload.service.example/api/alertrh";

			HttpPost httppost = new HttpPost(url);
			MultipartEntity mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			mEntity.addPart("userKey", new StringBody(userkey));
			mEntity.addPart("storageId", new StringBody(id));
			// The file part is named "za" for this endpoint instead of "file".
			mEntity.addPart("za", new FileBody(depotFile));
			// Only this text part gets an explicit UTF-8 charset. The other StringBody parts use
			// the constructor without one.
			mEntity.addPart("typeAlert", new StringBody(typeAlert, Charset.forName("UTF-8")));

			httppost.setEntity(mEntity);
			HttpResponse response = this.httpclient.execute(httppost);

			inputStream = response.getEntity().getContent();

			if (inputStream != null) {
				Log.i(tag, "inputStream IS NOT NULL");
				// The whole body is read into a string so it can be logged before being parsed as
				// JSON.
				String result = convertInputStreamToString(inputStream);
				Log.i(tag, "result = " + result);

				JSONObject jsonObject = new JSONObject(result);
				// Each getter throws JSONException if its key is missing or has the wrong type,
				// and the catch block then ends parsing. If "Success" is absent, for example,
				// CodeError and Message are already set while Success and StorageLimitReached keep
				// their initial values.
				myUploadResult.setCodeError(jsonObject.getInt("CodeError"));
				myUploadResult.setMessage(jsonObject.getString("Message"));
				myUploadResult.setSuccess(jsonObject.getBoolean("Success"));
				myUploadResult.setStorageLimitReached(jsonObject.getBoolean("StorageLimitReached"));
				Log.v(tag, "myUploadResult = " + myUploadResult.toString());

				response.getEntity().consumeContent();

			} else {
				Log.i(tag, "inputStream IS NULL");
			}
			Log.v(tag, "Fin");

		} catch (Exception e) {
			// Exceptions are logged and swallowed, so the caller must read the UploadResult fields
			// to detect failure.
			Log.e("exception", e.toString());
			Log.v("WebService Depot_alerte_rh", "Fin EXCEPTION = " + e);
			e.printStackTrace();
		}

		return myUploadResult;
	}

	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		// The reader is built without a charset, so it decodes with the platform default, which is
		// UTF-8 on Android.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		// readLine strips line endings, so lines are joined with no separator: "a\nb" becomes
		// "ab". JSON parsing is unaffected because newlines there are only whitespace.
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		/* Close Stream */
		if (null != inputStream) {
			// The stream is closed here, so callers must not read it again.
			inputStream.close();
		}
		return result;
	}

	// *****************************
	// API APPEL WEB H
	// *****************************

	// CONNEXION ESPACE CUSTOMER VIA MOT DE PASSE HASH
	public WSConnectionH getCConnection_Hash(String mail, String password_hash) throws Exception {

		try {

			// Posts to the same C_URL_CONNECTION as getCConnection. Only the result type differs,
			// and the password field carries whatever hash the caller supplies.
			String jsonData = new JSONObject().put("email", mail).put("password", password_hash)
					.put("media", "android").toString();

			InputStream inputStream = sendPostRequest(this.C_URL_CONNECTION, jsonData);
			WSConnectionH wsc = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				wsc = this.gson.fromJson(isr, WSConnectionH.class);

				inputStream.close();

			}

			return wsc;

		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}

	}

	// WS CUSTOMER CONNEXION HASH

	public WSConnectionH getCConnection_Par_Hash(String mail, String password_hash) throws Exception {

		try {
			InputStream inputStream;
			String jsonData = new JSONObject().put("email", mail).put("password", password_hash)
					.put("media", "android").toString();
			// Uses the customer service's connexionHashed path through a literal address rather
			// than a URL field.
			String URL = "https://ws.service.example/CustomerService.svc/connexionHashed";
			inputStream = sendPostRequest(URL, jsonData);
			WSConnectionH wsc = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				wsc = this.gson.fromJson(isr, WSConnectionH.class);

				inputStream.close();

			}

			return wsc;

		} catch (Exception e) {
			Log.e("exception", e.toString());
			throw new Exception(e.getMessage());
		}

	}

	// PROVIDER CONNECTION HASHED
	public WSConnection getPConnection_Par_Hash(String mail, String password_hash) throws Exception {

		try {
			InputStream inputStream;
			String jsonData = new JSONObject().put("email", mail).put("password", password_hash)
					.put("media", "android").toString();
			// Provider counterpart of getCConnection_Par_Hash. It parses into WSConnection rather
			// than WSConnectionH.
			String URL = "https://ws.service.example/ProviderService.svc/connexionHashed";
			inputStream = sendPostRequest(URL, jsonData);
			WSConnection wsc = null;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				wsc = this.gson.fromJson(isr, WSConnection.class);

				inputStream.close();

			}

			return wsc;

		} catch (Exception e) {
			Log.e("exception", e.toString());
			throw new Exception(e.getMessage());
		}

	}

	// WS liste of Storage
	public List<Storage> getliststorage(String userkey, int providerId) throws ClientProtocolException, IOException {

		// Sends the GET directly instead of through sendGetRequest, so ClientProtocolException and
		// IOException reach the caller with their original types.
		String url = C_URL + "customersbyprovider?userkey=" + userkey + "&providerid=" + providerId;

		HttpGet httpget = new HttpGet(url);

		httpget.addHeader("content-type", "application/json");

		HttpResponse response;
		response = httpclient.execute(httpget);
		InputStreamReader isr = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
		// The list is deserialised straight from the reader. An empty JSON body makes Gson return
		// null.
		return this.gson.fromJson(isr, new TypeToken<List<Storage>>() {
		}.getType());

	}

	// création oneSignal
	public Boolean createOneSignalPlayer(Boolean isProvider, String userKey, String appID, String oneSignalUserID,
			int providerId) throws Exception {

		try {

			String jsonData = "";

			String url = "";

			// Unboxing a null isProvider throws NullPointerException, which the catch block
			// rethrows as a plain Exception.
			if (isProvider) {

				// The provider body holds userKey, appId and playerId. The customer body adds
				// providerId as a bare JSON number, e.g. "providerId":7.
				jsonData = "{\"userKey\":\"" + userKey + "\", \"appId\":\"" + appID + "\", \"playerId\":\""
						+ oneSignalUserID + "\"}";
				url = this.MCF_WS_ONESIGNAL_PROVIDER + this.MC_CREATE_ONESIGNAL;

			} else {

				jsonData = "{\"userKey\":\"" + userKey + "\", \"appId\":\"" + appID + "\", \"playerId\":\""
						+ oneSignalUserID + "\", \"providerId\":" + providerId + "}";

				url = this.MCF_WS_ONESIGNAL_CUSTOMER + this.MC_CREATE_ONESIGNAL;

			}

			InputStream inputStream = sendPostRequest(url, jsonData);
			// Stays false when no stream comes back.
			Boolean rep = false;

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				// Returns the Boolean the body holds; a parse failure throws instead.
				rep = Boolean.TRUE.equals(this.gson.fromJson(isr, Boolean.class));
				inputStream.close();
			}

			return rep;

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}

	// récupération des information OneSignal
	public PushUserInfo getpushusersettings(Boolean isProvider, String userKey, int providerId)
			throws ClientProtocolException, IOException {

		String url = "";

		// Example: a customer with key "k" and provider 4 gets the getpushusersettings path with
		// "?userkey=k&providerId=4"; a provider gets only the key.
		if (isProvider == true) {

			url = MCF_WS_ONESIGNAL_PROVIDER + MC_GET_ONESIGNAL + userKey;

		} else {

			url = MCF_WS_ONESIGNAL_CUSTOMER + MC_GET_ONESIGNAL + userKey + MC_PROVIDER + providerId;

		}

		HttpGet httpget = new HttpGet(url);

		httpget.addHeader("content-type", "application/json");

		HttpResponse response;
		// Unlike the wrapped helpers, I/O failures here keep their original exception type.
		response = httpclient.execute(httpget);
		InputStreamReader isr = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
		return this.gson.fromJson(isr, PushUserInfo.class);

	}

	public PushUserInfo setPushUserSettings(Boolean isProvider, int providerId, String userKey, Boolean download,
			Boolean upload, Boolean news) throws Exception {

		try {

			String jsonData = "";

			String url = "";

			if (isProvider) {

				// Boolean values are concatenated as literals: true, false and null print as true,
				// false and null, all valid JSON. For example download=true, upload=false,
				// news=null produce "download":true, "upload":false, "news":null.
				jsonData = "{\"userkey\":\"" + userKey + "\", \"download\":" + download + ", \"upload\":" + upload
						+ ", \"news\":" + news + "}";
				url = MCF_WS_ONESIGNAL_PROVIDER + MC_SET_ONESIGNAL;

			} else {

				jsonData = "{\"userkey\":\"" + userKey + "\", \"download\":" + download + ", \"upload\":" + upload
						+ ", \"news\":" + news + ", \"providerId\":" + providerId + "}";
				url = MCF_WS_ONESIGNAL_CUSTOMER + MC_SET_ONESIGNAL;

			}

			InputStream inputStream = sendPostRequest(url, jsonData);

			if (inputStream != null) {

				InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
				PushUserInfo pushUserInfo = this.gson.fromJson(isr, PushUserInfo.class);
				inputStream.close();

				return pushUserInfo;

			}

			// null here means the server returned no stream. A parse failure throws instead.
			return null;

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}

}
