package oblafen;

/**
 * Oblafen Client API
 *
 */
public interface OblafenClientPrivate extends OblafenClient {

    /**
     * Redeclared with identical signatures, so implementers see the same contract as OblafenClient.
     */
    @Override
    void init(String ipAddress, int port, String sipAdaptationProtocol, String SipAdapterMDNTagTemplate) throws OblafenException;
    /**
     * Exposes the manager from a client, which the public OblafenClient interface does not offer.
     */
    OblafenManager getOblafenManager();

    @Override
    void addProxy(String addr, int transport);
}
