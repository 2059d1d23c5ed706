package com.meldevo.android.verizon.ims.api.licensing;

import oblafen.utils.ClientLicensingAbstract;
import oblafen.utils.ClientVersion;

public class ClientLicensingEnhanced extends ClientLicensingAbstract {
	
	/**
	 * Create a {@link ClientVersion} from a {@link ClientLicensingEnhanced}
	 * 
	 * @param source the source to create an instance of {@link ClientVersion}.
	 * @return the instance of {@link oblafen.utils.ClientVersion}.
	 */
	public static ClientVersion createFrom(ClientLicensingEnhanced source) {
		
		// Copies the four accessor values field by field, so the ClientVersion always carries
		// result "ok" and null reason, newVersion and url.
		ClientVersion client = new ClientVersion();
		client.result = source.result();
		client.reason = source.reason();
		client.newVersion = source.newVersion();
		client.url = source.url();
		
		return client;
		
	}

	@Override
	public void checkLicense(String licenseKey, String appVersion) {
		
		// empty
		
	}

	@Override
	public void ignoreLicenseCheck() {
		
		// empty
		
	}

	@Override
	public int licenseResult() {
		
		// Always reports zero regardless of any earlier check call.
		return 0;
		
	}

	@Override
	public ClientVersion getClientVersion() {
		
		return ClientLicensingEnhanced.createFrom(this);
		
	}

	@Override
	public String newVersion() {
		
		return null;
		
	}

	@Override
	public String reason() {
		
		return null;
		
	}

	@Override
	public String result() {
		
		return "ok";
		
	}

	@Override
	public void setListener(ClientLicensingAbstract.ClientLicensingListener listener) {
		
		// empty
		
	}

	@Override
	public String url() {
		
		return null;
		
	}

	@Override
	public void waitForResult() {
		
		// empty
		
	}

}
