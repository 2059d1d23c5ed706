package com.meldevo.ndk.client;

import oblafen.ClientState;

/** Interface for receiving SipClient events */
public interface SipClientListener
{
	/**
	 * Indicate change of state in SDK.
	 *
	 * @param oldState previous client state
	 * @param newState current client state
	 */
	void onClientStateChange(ClientState oldState, ClientState newState);

	/**
	 * Indicate change of provisioning state
	 *
	 * @param oldState previous provisioning state
	 * @param newState current provisioning state
	 */
	void onProvisioningStateChange(Constants.ProvisioningState oldState, Constants.ProvisioningState newState);

	/**
	 * Indicate that a user identity has been created
	 *
	 * @param userId automatically generated identity data
	 */
	void onIdentityCreated(String userId);

	/**
	 * Provisioning procedure failed.
	 *
	 * @param failCode the relevant failure code
	 * @param extInfo additional info like e.g. texts to show
	 */
	public void onProvisioningFailed(int failCode, SipClient.ProvisionExtInfo extInfo);

	/**
	 * A no-op implementation of every callback. Extend it and override only the events you need,
	 * so the subclass keeps compiling when callbacks are added here.
	 */
	public static class Stub implements SipClientListener
	{
		@Override
		public void onClientStateChange(ClientState oldState,ClientState newState)
		{
		}

		@Override
		public void onProvisioningStateChange(Constants.ProvisioningState oldState, Constants.ProvisioningState newState)
		{
		}

		@Override
		public void onIdentityCreated(String userId)
		{
		}

		@Override
		public void onProvisioningFailed(int failCode, SipClient.ProvisionExtInfo extInfo)
		{
		}
	}

}
