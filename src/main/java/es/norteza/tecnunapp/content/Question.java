package es.norteza.tecnunapp.content;

/**
 * One row of the vocation test: the subject or aptitude, the user's 0..10 answer and the hint that
 * explains it.
 */
public class Question {

	private String text;
	private int answer;
	private String hint;

	public Question(String text, int answer, String hint) {
		this.text = text;
		this.answer = answer;
		this.hint = hint;
	}

	public String getText() {
		return text;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public String getHint() {
		return hint;
	}
}
