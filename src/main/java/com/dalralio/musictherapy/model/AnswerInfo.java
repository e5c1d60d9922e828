/*
 * Plain bean for one questionnaire answer; a QuestionModel holds a list of these.
 */
package com.dalralio.musictherapy.model;

/**
 * One answer of a question: its tag ("A", "B", ...), text and score.
 */
public class AnswerInfo {

    private String answerTag;
    private String answerStr;
    /**
     * The points this answer is worth; as an int it is 0 when the reply or caller never sets it.
     */
    private int score;

    public String getAnswerTag() {
        return answerTag;
    }

    public void setAnswerTag(String answerTag) {
        this.answerTag = answerTag;
    }

    public String getAnswerStr() {
        return answerStr;
    }

    public void setAnswerStr(String answerStr) {
        this.answerStr = answerStr;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
