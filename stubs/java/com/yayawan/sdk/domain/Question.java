// Stand-in for the yayawan SDK (a game-SDK UI kit that builds its views in code): a help question
// with its answer.
package com.yayawan.sdk.domain;

public class Question {

    public String name;
    public String content;
}
