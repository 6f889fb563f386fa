// Stands in for the maker's PwdQuestionTipData: Gson bean of a password question.
package com.wellebex.medclientengine.object;

public class PwdQuestionTipData {

	private String id;
	private String usId;
	private String quId;
	private String question;
	private String answer;

	public String getId() {
		return id;
	}

	public String getUsId() {
		return usId;
	}

	public String getQuId() {
		return quId;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
