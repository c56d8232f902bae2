/*
 * Memo of a fiscal document: a complementary information text plus a list of messages.
 */
package net.norterel.restotablet.mvc.model;

import java.util.List;

public class Memorando {

	private String infCpl;
	private List<MsgFisco> msgFisco;

	public String getInfCpl() {
		return infCpl;
	}

	public List<MsgFisco> getMsgFisco() {
		return msgFisco;
	}

}
