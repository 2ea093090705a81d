/*
 * Holds an addition question and its sum, both fixed at construction: 3 and 4 give "3 + 4" and 7.
 */
package com.altalio.auth;

public class CaptchaData {
    
    private final String question;
    private final int answer;
    
    public CaptchaData(int first, int second) {
        this.question = first + " + " + second;
        this.answer = first + second;
    }
    
    public String getQuestion() {
        return question;
    }
    
    public int getAnswer() {
        return answer;
    }
}
