/*
 * Fills a string-to-string settings table for one network from a JSON document, read either from a
 * raw app resource or over HTTP from a directory URL, with a second URL tried if the first fails.
 * fetchSettingsFromServer picks the source from the loadResource and loadDirectory flags. Both
 * paths end in loadJsonResponse, which renames known server fields to internal key names, flattens
 * the nested "rcs_e" object and stores other fields under their raw names. Values are read back
 * through getSetting and the typed getters, or as the whole table from getOblafenSettings, which
 * first adds alias keys. The flags, resource name and URLs are public fields and must be set
 * before fetching.
 */
package oblafen.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.meldevo.utils.HTTPRequest;
import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConfig {
	
	@Deprecated
	public String domain;
	@Deprecated
	public String proxy;

	public Network network;
	/**
	 * Raw resource name, looked up in the app's own package; used only when loadResource is true.
	 */
	public String resourceName;
	/**
	 * When true, fetchSettingsFromServer reads only the resource and never contacts a server,
	 * whatever loadDirectory holds.
	 */
	public boolean loadResource;
	public boolean isNative = false;
	/**
	 * Requested first; directoryIPv6Url is requested only when this request's status is not FOUND.
	 */
	public String directoryUrl;
	public String directoryIPv6Url;
	public boolean loadDirectory = false;
	
	/**
	 * Holds every loaded value. As a Hashtable it throws NullPointerException on a null key or
	 * value, and a later put for the same key replaces the earlier value.
	 */
	public final Hashtable<String, String> settings = new Hashtable<String, String>();
	
	/**
	 * Fetch available settings from a server url.
	 * @param context Application context
	 * @throws IOException @see {@link HTTPRequest} in case communication went wrong
	 */
	@SuppressLint("MissingPermission")
    public void fetchSettingsFromServer(Context context) throws IOException {				
		
		Log.addLog("NetworkConfig: fetchSettingsFromServer: network=", network, ", loadResource=", loadResource, ", loadDirectory=", loadDirectory);
		if (loadResource) {
			loadDocumentFromResource(context);
			return;
		} 
		// With neither source enabled the method returns quietly and settings keeps whatever it
		// held.
		if (!loadDirectory) return;
		
		String url = directoryUrl;
		Log.addLog("NetworkConfig: fetchSettingsFromServer: url=", url);
		HTTPRequest request = new HTTPRequest(context, url, 0);
		// Any status other than FOUND counts as failure and gets one retry with the IPv6 URL. A
		// second failure throws IOException and stores nothing.
		if (request.getStatusCode() != HTTPRequest.StatusCode.FOUND) {

			Log.add("NetworkConfig: trying with IPv6 server");
			//We can now try with IPv6 server:
			url = directoryIPv6Url;
			request = new HTTPRequest(context, url, 0);
			
			if (request.getStatusCode() != HTTPRequest.StatusCode.FOUND) {
				throw new IOException("NetworkConfig: fetchSettingsFromServer: cant fetch server setting");
			}
		}
		//Now we've got the right server url, lets try...
		JSONObject json;
		try {
			Log.addLog("NetworkConfig: server settings : ----------------");
			Log.addLog(request.getOutput());
			// A body that is not a JSON object becomes IOException, so callers handle one
			// exception type for transport and parse errors. If loadJsonResponse fails partway,
			// keys handled before the failure stay stored.
			json = new JSONObject(request.getOutput());
			loadJsonResponse(json);
		} catch (JSONException e) {	
			throw new IOException("NetworkConfig: fetchSettingsFromServer: Failed to parse JSON");
		}		
	}
	
	/**
	 * Dumps every setting name to the log; values are left out so that credentials stored here
	 * (for example IMS_PASSWORD) do not reach the log.
	 */
	public void log() {
		Log.addLog("NetworkConfig: ------- ", network, " ----------");
		Iterator<Map.Entry<String, String>> iterator = settings.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			Log.addLog("NetworkConfig: ", next.getKey());
		}
		Log.addLog("NetworkConfig: -----------------");
	}
	
	public void addSettings(String key, String value) {
		settings.put(key, value);
	}
	
	public void removeSetting(String key) {
		settings.remove(key);
	}
	
	/**
	 * Try to load the config JSON file from a raw resource with the configured name. 
	 * @param context Application context
	 * @throws IOException if the resource is missing, can't be read or isn't valid JSON
	 */
	private void loadDocumentFromResource(Context context) throws IOException {		
		Log.addLog("NetworkConfig: loadDocumentFromResource: resName=", resourceName);
		Resources resources = context.getResources();		
		// getIdentifier returns 0 when no raw resource of that name exists, and the check below
		// turns that into IOException.
		int resId = resources.getIdentifier(resourceName, "raw", context.getPackageName());

		Log.addLog("NetworkConfig: loadDocumentFromResource: resName=", resourceName, ", resId=", resId);
		if (resId <= 0) {
			throw new IOException("NetworkConfig: loadDocumentFromResource: config resource not found");
		}
		
		InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        
        String json = "";
        
        try {
        	inputStream = resources.openRawResource(resId);
        
            outputStream = new ByteArrayOutputStream();
 
            byte buf[] = new byte[1024];
            int len = 0;
            
            while((len = inputStream.read(buf)) > -1) {
                outputStream.write(buf, 0, len);
            }
            // Bytes are decoded with the platform default charset.
            json = new String(outputStream.toByteArray());        	
            
            loadJsonResponse(new JSONObject(json));
            
        } catch (JSONException e) {
        	throw new IOException("NetworkConfig: loadDocumentFromResource: Failed to parse JSON");
        } finally {
            if (inputStream != null) {
            	inputStream.close();	
            }
            
            if (outputStream != null) {
            	outputStream.close();
            }
        }
    
	}
	
	/**
	 * Known server keys are stored under their internal OblafenSettings names, "rcs_e" is expanded
	 * into its own entries, and any other key is stored under its raw name.
	 */
	private void loadJsonResponse(JSONObject json) throws JSONException {
		// Example: {"proxy":"x","rcs_e":{"ft_max_size":"5"},"foo":"y"} stores oblafen_proxy=x,
		// FT_MAX_SIZE=5 and foo=y. Mapped fields only set settingName here, and the store happens
		// at the bottom of the loop through setServerSetting.
		for(Iterator<String> itr = json.keys(); itr.hasNext();) {   
            String key = itr.next();            
            String settingName = null;
                               
            if("proxy".equals(key)) settingName = OblafenSettings.OBLAFEN_PROXY;
            else if("domain".equals(key)) settingName = OblafenSettings.OBLAFEN_DOMAIN;
            else if("avatars".equals(key)) settingName = OblafenSettings.OBLAFEN_AVATAR_REPOSITORY_URL;
            else if("rtmp".equals(key)) settingName = OblafenSettings.OBLAFEN_RTMP;
            else if("rtmpt".equals(key)) settingName = OblafenSettings.OBLAFEN_RTMPT;
            else if("snas".equals(key)) settingName = OblafenSettings.OBLAFEN_SNAS_BASE_URL;
            else if("nab".equals(key)) settingName = OblafenSettings.OBLAFEN_NAB_BASE_URL;
            else if("beammeto".equals(key)) settingName = OblafenSettings.OBLAFEN_BEAM_BASE_URL;
            else if("xdms".equals(key)) settingName = OblafenSettings.OBLAFEN_XDMS;
            else if("voicemail".equals(key)) settingName = OblafenSettings.OBLAFEN_VOICEMAIL_BASE_URL;
            else if (("videocast".equals(key)) || ("videocast".equals(key))) {
            	// Stored at once, so settingName stays null and the bottom of the loop adds
            	// nothing more.
            	setServerSetting(json, key, OblafenSettings.OBLAFEN_VIDEOCAST_BASE_URL);
            } else if ("corg_breakout".equals(key)) {
            	settingName = OblafenSettings.OBLAFEN_CORG_BREAKOUT_URI;
            } else if ("rcs_e".equals(key)) {
            	// An "rcs_e" value that is not an object throws JSONException, which ends the loop
            	// and leaves the remaining fields unread.
            	parseRcsEConfigs(json.getJSONObject(key));
            } else {
            	try {
            		String value = json.getString(key);
	            	
            		if (value != null) {
            			// Each backslash-quote pair becomes a bare quote, so a\"b is stored as
            			// a"b. parseRcsEConfigs and setServerSetting apply the same replacement.
            			value = value.replace("\\\"", "\"");
            		}
	            	
	            	addSettings(key, value);
            	} catch (Exception e) {
            		// A value that cannot be read as a string is logged, that field is skipped and
            		// the loop goes on.
            		Log.printStackTrace(e);
            	}
            }  
            if(settingName != null) {
            	setServerSetting(json, key, settingName);
            }
        }
	}
	
	private void parseRcsEConfigs(JSONObject rcseJson) throws JSONException {
		for(Iterator<String> keys = rcseJson.keys(); keys.hasNext();) {
            String key = keys.next();
            
            // Upper-casing lets rcs_e fields land on the upper-case key constants: "ft_max_size"
            // is stored as FT_MAX_SIZE. Two fields that differ only in case share one key, and one
            // overwrites the other.
            String configKey = key.toUpperCase(); 
            String value = rcseJson.getString(key);
            
            if (value != null) {
            	value = value.replace("\\\"", "\"");
            }
            addSettings(configKey, value);
		}
	}
	
	private void setServerSetting(JSONObject json, String key, String settingName) throws JSONException {		
        if(json.has(key)) {
            String value = json.getString(key);
            
            if (value != null) {
            	value = value.replace("\\\"", "\"");
            }
            Log.addLog("SettingsController: fetched from server: ", settingName, "=", value);
            addSettings(settingName, value);
        }    
	}
	
	/**
	 * Copies internal values to additional key names and leaves the originals in place. An alias
	 * key is created only when its source value exists.
	 */
	private void mapSettings() {
		String xdmsHost = getSetting(OblafenSettings.OBLAFEN_XDMS);
		if (xdmsHost != null) {
			this.settings.put("XDMS.Host", xdmsHost);
		}
		
		String avatarPublishUrl = getSetting(OblafenSettings.OBLAFEN_AVATAR_REPOSITORY_URL);
		if (avatarPublishUrl != null) {
			this.settings.put("Avatar.PublishURL", avatarPublishUrl);
		}
		
		String nabUrl = getSetting(OblafenSettings.OBLAFEN_NAB_BASE_URL);
		if (nabUrl != null) {
			this.settings.put("NAB.URL", nabUrl);
		}
		
		String snasUrl  = getSetting(OblafenSettings.OBLAFEN_SNAS_BASE_URL);
		if (snasUrl != null) {
			this.settings.put("snas.url", snasUrl);
		}
		
		String breakoutUri = getSetting(OblafenSettings.OBLAFEN_CORG_BREAKOUT_URI);
		if (breakoutUri != null) {
			settings.put("CORG.BreakoutURI", breakoutUri);
		}
		
		String reports = getSetting("IM_USE_REPORTS");
		if (reports != null) {
			this.settings.put("MSRP.Chat.Report", reports);
		}
		
		// Always written: a missing value or one other than "true" or "1" becomes "0", so after
		// mapping this key holds "1" or "0", never "true".
		this.settings.put(OblafenSettings.WAVEIN_AGC, (getBoolean(OblafenSettings.WAVEIN_AGC) || OblafenSettings.VALUE_ONE.equals(getSetting(OblafenSettings.WAVEIN_AGC))) ? OblafenSettings.VALUE_ONE : OblafenSettings.VALUE_ZERO);
	}
	
	public String getSetting(String key) {
		return settings.get(key);
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		// The default applies only to a missing key. A present value other than "true" in any case
		// gives false, so "1" reads as false.
		if (getSetting(key) == null) return defaultValue;
		return OblafenSettings.VALUE_TRUE.equalsIgnoreCase(getSetting(key));
	}
	
	public int getInteger(String key, int defaultValue) {
		String value = getSetting(key);
		if (value == null) return defaultValue;
		try {
			// Text that does not parse, such as "abc" or " 5", is logged and yields the default.
			return Integer.parseInt(value); 
		} catch (Exception e) {		
			Log.printStackTrace(e);
			return defaultValue;
		}
	}
	
	public boolean getBoolean(String key) {
		// A missing key gives false, because equalsIgnoreCase(null) returns false.
		return OblafenSettings.VALUE_TRUE.equalsIgnoreCase(getSetting(key));
	}
	
	public Hashtable<String, String> getOblafenSettings() {		
		// Runs mapSettings on every call, so the alias keys follow the current values. The table
		// returned is the field itself, so changes a caller makes to it also show in getSetting.
		mapSettings();
		return settings;
	}
}
