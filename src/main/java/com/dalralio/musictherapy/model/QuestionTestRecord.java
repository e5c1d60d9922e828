/*
 * Plain bean for one saved questionnaire result, with getters and setters only.
 */
package com.dalralio.musictherapy.model;

/**
 * A questionnaire result: time, questionnaire score (score1), self-assessment score (score2)
 * and its description.
 */
public class QuestionTestRecord {

    /**
     * The time as text, kept as given.
     */
    private String time;
    /**
     * An int, so it is 0 when never set.
     */
    private int score1;
    private int score2;
    /**
     * The description of the self-assessment score, as text.
     */
    private String miaoshu;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getScore1() {
        return score1;
    }

    public void setScore1(int score1) {
        this.score1 = score1;
    }

    public int getScore2() {
        return score2;
    }

    public void setScore2(int score2) {
        this.score2 = score2;
    }

    public String getMiaoshu() {
        return miaoshu;
    }

    public void setMiaoshu(String miaoshu) {
        this.miaoshu = miaoshu;
    }
}
