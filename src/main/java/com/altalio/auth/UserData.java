/*
 * Holds one account as Gson stores it in users.json. Name, password and first IP are fixed at
 * construction; email, last IP, registration date, birth date and recovery phrase are set later
 * through setters.
 */
package com.altalio.auth;

public class UserData {
    
    private final String playerName;
    private final String password;
    private String email;
    private final String ip;
    private String lastIP;
    private String registrationDate;
    private String birthDate;
    private String recoveryPhrase;
    // Состояние текущего захода: в users.json не пишется
    private transient boolean authenticated;
    /**
     * Gson skips transient fields, so every loaded account starts unauthenticated and without a
     * pending captcha.
     */
    private transient boolean captchaRequired;
    
    /**
     * Last IP, registration date, birth date and recovery phrase start as null.
     */
    public UserData(String playerName, String password, String email, String ip) {
        this.playerName = playerName;
        this.password = password;
        this.email = email;
        this.ip = ip;
    }
    
    public String getPassword() {
        return password;
    }
    
    public String getLastIP() {
        return lastIP;
    }
    
    public void setLastIP(String lastIP) {
        this.lastIP = lastIP;
    }
    
    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }
    
    public void setRecoveryPhrase(String recoveryPhrase) {
        this.recoveryPhrase = recoveryPhrase;
    }
    
    public boolean isAuthenticated() {
        return authenticated;
    }
    
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
    
    public void setCaptchaRequired(boolean captchaRequired) {
        this.captchaRequired = captchaRequired;
    }
}
