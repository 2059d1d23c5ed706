/*
 * Holds the id, title and message of one confirmation as public fields. The no-argument
 * constructor leaves all three null so they can be filled in later.
 */
package oblafen;

/**
 * A confirmation the network asks of the end user during provisioning; the answer goes back
 * through OblafenClient.responseEndUserConfirmation with the same id.
 */
public class EndUserConfirmation {
	public String id;
	public String title;
	public String message;

	public EndUserConfirmation() {
	}

	public EndUserConfirmation(String id, String title, String message) {
		this.id = id;
		this.title = title;
		this.message = message;
	}

	@Override
	public String toString() {
		// Prints all three fields, showing "null" for any that are unset.
		return "EndUserConfirmation{id=" + id + ", title=" + title + ", message=" + message + "}";
	}
}
