package unnamed;

/**
 * Sends the purchase text message of the note view and resumes its script with the result. Only a
 * message the phone reports as sent counts as paid.
 */
public class SmsSender {
	private NoteScreen screen;

	private String address;

	private String text;

	public SmsSender(NoteScreen screen, String address, String text) {
		this.screen = screen;
		this.address = address;
		this.text = text;
	}

	public void send() {
		boolean sent = MainMenuScreen.sendSms(address, text) == 4000;
		DebugLog.log("SmsSender " + address + (sent ? " sent" : " failed"));
		if(NoteScreen.currentRequest != null) {
			NoteScreen.currentRequest.setResult(sent);
			NoteScreen.currentRequest.setWaiting(true);
		}
	}
}
