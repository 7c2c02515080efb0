package es.norteza.tecnunapp.content;

/**
 * A chat message received over XMPP: its body and the bare address of its sender.
 */
public class XMPPMessage {

	private String text;
	private String from;

	public XMPPMessage(String text, String from) {
		this.text = text;
		this.from = from;
	}

	public String getText() {
		return text;
	}
}
