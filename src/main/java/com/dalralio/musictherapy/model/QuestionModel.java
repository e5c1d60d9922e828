/*
 * Plain bean tying a question's text to its answers and to the user's choice.
 */
package com.dalralio.musictherapy.model;

import java.util.List;

/**
 * One questionnaire question with its answers. userAnswer holds the tags the user chose, "" until
 * answered.
 */
public class QuestionModel {

    private String questionTitle;
    /**
     * Null until setAnswerList is called; each AnswerInfo carries its own tag, text and score.
     */
    private List<AnswerInfo> answerList;
    /**
     * Starting at "" rather than null lets a caller test for "not yet answered" with isEmpty() and
     * no null check; setUserAnswer can still store null.
     */
    private String userAnswer = "";

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public List<AnswerInfo> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<AnswerInfo> answerList) {
        this.answerList = answerList;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
