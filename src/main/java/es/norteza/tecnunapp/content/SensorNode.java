package es.norteza.tecnunapp.content;

/**
 * A sensor node of the hammer game, as listed by the server: its id, the text shown for it and its
 * Bluetooth address.
 */
public class SensorNode {

	private int id;
	private String text;
	private String bdAddr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBdAddr(String bdAddr) {
		this.bdAddr = bdAddr;
	}
}
