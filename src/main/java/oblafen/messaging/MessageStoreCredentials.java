/*
 * Plain mutable holder for four store access strings, with no validation.
 */
package oblafen.messaging;

public class MessageStoreCredentials {
    public String username;
    public String password;
    public String url;
    public String auth;
}
